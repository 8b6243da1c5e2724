/*
 * Checks the "Zero" authenticator against a proxy connection instead of a network.
 * populateHttpHeaders must write an Authorization header that matches a fixed pattern. Its
 * signature must equal a Base64 HMAC-SHA1 that the test computes itself over realm, profile,
 * device id, client id, timestamp and nonce, joined by "&". unauthorizedResponse must return the
 * error code from WWW-Authenticate, or "40100" when the reply has none.
 */
package com.sonyericsson.mobile.authorization.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.io.HttpConnection;

import org.junit.Test;

public class ZeroAuthenticatorTest {

    /**
     * Every proxy built here shares this map, and it is never cleared.
     */
    private final Map<String, String> headers = new HashMap<>();

    /** A connection that records the request headers and answers with the given reply headers. */
    private HttpConnection connection(Map<String, String> reply) {
        return (HttpConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setRequestProperty")) {
                        headers.put((String) args[0], (String) args[1]);
                    }
                    // Every other method answers null, so a call to one returning a primitive,
                    // such as getResponseCode, would throw a NullPointerException on unboxing.
                    return method.getName().equals("getHeaderField") ? reply.get(args[0]) : null;
                });
    }

    @Test
    public void signsTheRequestAndReadsThe401Code() throws Exception {
        Authenticator authenticator = AuthenticationManagerImpl.getInstance()
                .getAuthenticator("Zero", "default", "http://127.0.0.1/hello", "35000001");
        byte[] secret = "s3cret".getBytes("ISO-8859-1");
        // The key is passed in Base64, but the check keys the Mac with the raw bytes, so the
        // authenticator must decode it first.
        authenticator.populateHttpHeaders(Base64.getEncoder().encodeToString(secret), "0011",
                connection(Map.of()));

        Matcher m = Pattern.compile("Zero realm=\"http://127.0.0.1/hello\", profile=\"default\", "
                + "deviceid=\"35000001\", clientid=\"0011\", timestamp=\"(\\d+)\", "
                + "nonce=\"(\\w+)\", signature=\"(.+)\"").matcher(headers.get("Authorization"));
        assertTrue(headers.get("Authorization"), m.matches());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        // The signed text takes the fields in header order, with the timestamp and nonce read back
        // from groups 1 and 2.
        String data = "http://127.0.0.1/hello&default&35000001&0011&" + m.group(1) + "&" + m.group(2);
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8"))), m.group(3));

        assertEquals("40110", authenticator.unauthorizedResponse(connection(Map.of(
                "WWW-Authenticate", "Zero realm=\"http://127.0.0.1/hello\", error=\"40110\""))));
        assertEquals("40100", authenticator.unauthorizedResponse(connection(Map.of())));
    }
}
