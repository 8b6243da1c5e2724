package com.sonyericsson.mobile.authorization.authentication;

import com.sonyericsson.mobile.authorization.authentication.utils.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.io.HttpConnection;

/**
 * Signs each request with the credential, in one header:
 * <pre>
 * Authorization: {method} realm="{realm}", profile="{profile}", deviceid="{device id}",
 *     clientid="{client id}", timestamp="{seconds}", nonce="{nonce}", signature="{signature}"
 * </pre>
 * The signature is the Base64 HMAC-SHA1, keyed with the Base64-decoded credential, of the values
 * from realm to nonce joined by '&amp;'. A 401 reply names its error code in its
 * WWW-Authenticate header, e.g. {@code error="40110"}.
 */
public class ZeroAuthenticator implements Authenticator {

    /** Error code of a 401 reply that names none: authentication required. */
    private static final String AUTHENTICATION_REQUIRED = "40100";

    private static final String ERROR_PARAMETER = "error=\"";

    private static final Random random = new Random();

    private String method;

    private String profile;

    private String realm;

    private String deviceID;

    public String unauthorizedResponse(HttpConnection connection) throws IOException {
        String challenge = connection.getHeaderField("WWW-Authenticate");
        int start = (challenge == null) ? -1 : challenge.indexOf(ERROR_PARAMETER);
        if (start < 0) {
            return AUTHENTICATION_REQUIRED;
        }
        start += ERROR_PARAMETER.length();
        return challenge.substring(start, challenge.indexOf('"', start));
    }

    /**
     * @param credential the credential, Base64
     * @param clientId the client id
     */
    public void populateHttpHeaders(String credential, String clientId, HttpConnection connection)
            throws IOException {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = Long.toHexString(random.nextLong());
        String data = realm + '&' + profile + '&' + deviceID + '&' + clientId + '&' + timestamp
                + '&' + nonce;
        byte[] mac;
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(Base64.decodeString(credential), "HmacSHA1"));
            mac = hmac.doFinal(data.getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage());
        }
        connection.setRequestProperty("Authorization", method + " realm=\"" + realm
                + "\", profile=\"" + profile + "\", deviceid=\"" + deviceID + "\", clientid=\""
                + clientId + "\", timestamp=\"" + timestamp + "\", nonce=\"" + nonce
                + "\", signature=\"" + Base64.encodeToString(mac, 0, mac.length) + "\"");
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
