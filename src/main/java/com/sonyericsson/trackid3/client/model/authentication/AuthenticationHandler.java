package com.sonyericsson.trackid3.client.model.authentication;

import com.sonyericsson.mobile.authorization.authentication.AuthenticationManager;
import com.sonyericsson.mobile.authorization.authentication.AuthenticationManagerImpl;
import com.sonyericsson.mobile.authorization.authentication.Authenticator;
import com.sonyericsson.mobile.hal.credential.AbstractCredentialManager;
import com.sonyericsson.mobile.properties.PropertiesParser;
import com.sonyericsson.trackid3.client.model.ModelImpl;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Singleton holding the deviceID, method, profile and realm that select the Authenticator. All
 * four must be set before setAuthenticationHeaders is called.
 */
public class AuthenticationHandler {

    /**
     * Log TAG
     */
    private static final String LOG_TAG = "AuthenticationHandler";
    /**
     * Singleton instance.
     */
    private static AuthenticationHandler handler = null;

    private String deviceID;

    private String method;

    private String profile;

    private String realm;

    private String errorCode;

    /**
     * Protected constructor for singleton access.
     */
    protected AuthenticationHandler() {
    }

    /**
     * Gets (or creates) a AuthenticationHandler object.
     * 
     * @return an AuthenticationHandler object
     */
    public static synchronized AuthenticationHandler getInstance() {
        // Created lazily. The synchronized accessor makes concurrent first calls share one
        // instance. It always creates the base class, even though the constructor is protected.
        if (handler == null) {
            handler = new AuthenticationHandler();
        }
        return handler;
    }

    /**
     * This will set authentication headers with the correct parameters specified to the given
     * HttpConnection.
     * 
     * @param hcon HttpConnection to set properties to.
     * @param clientId Optional parameter that not always will be used in the sony erricsson
     *            authentication, but the Authenticator implementation might use it anyway, so for
     *            simplicity it exists here as well.
     * @throws IOException if populating the headers fails
     */
    public void setAuthenticationHeaders(HttpConnection hcon, String clientId) throws IOException {
        // Check so that all necessary parameters are set to a valid state
        checkValues();
        // The Authenticator is looked up from the current settings on every call, so a setter
        // change applies to the next request.
        getAuthenticator().populateHttpHeaders(
                AbstractCredentialManager.getCredentialManager().getCredential(),
                clientId, hcon);
    }

    /**
     * Check so that all necessary parameters are set.
     * 
     * @throws IllegalArgumentException thrown if any of the parameters has an illegal value.
     */
    private void checkValues() {
        // Checked in the order deviceID, method, realm, profile, and only the first missing one is
        // reported. Empty strings pass.
        if (deviceID == null) {
            throw new IllegalArgumentException(
                    "The deviceID parameter can not be null!");
        } else if (method == null) {
            throw new IllegalArgumentException(
                    "The method parameter can not be null!");
        } else if (realm == null) {
            throw new IllegalArgumentException(
                    "The realm parameter can not be null!");
        } else if (profile == null) {
            throw new IllegalArgumentException(
                    "The profile parameter can not be null!");
        }
    }

    /**
     * Get an error code from the server.
     * 
     * @param hcon HttpConnection where the header might include a specific code
     * @return error code as String or null if the parsing fails
     */
    public String getErrorCode(HttpConnection hcon) {
        String s = null;
        try {
            // Returns null when this throws. The fallback code from the properties is then stored
            // in errorCode, not returned. errorCode is written only here, so it keeps the value
            // from the last failed call.
            s = getAuthenticator().unauthorizedResponse(hcon);
        } catch (IOException e) {
            errorCode = getPropertiesErrorCode();
            log("Retrieving error code failed: " + e.getMessage());
        }
        return s;
    }

    /**
     * Gets the error code from the properties.
     * 
     * @return error code, null if properties is not found
     */
    private String getPropertiesErrorCode() {
        // errors.properties is loaded from the classpath root on every failure. If it cannot be
        // loaded, the result is null.
        PropertiesParser properties = new PropertiesParser();
        boolean result = properties
                .initProperties(getClass().getResourceAsStream("/errors.properties"));
        if (result) {
            // Returns the value of the property.
            return properties.getProperty("errorParsingAuthCode").getValue();
        }
        return null;
    }

    /**
     * Use the current set methods and method return an Authenticator object, which can be manipulate
     * such as populate HttpConnection headers.
     * 
     * @return the Authenticator for the current method, profile, realm and deviceID
     */
    protected Authenticator getAuthenticator() {
        // Argument order is method, profile, realm, deviceID.
        return getAuthenticationManager().getAuthenticator(method, profile, realm,
                deviceID);
    }

    /**
     * Return an instance of AuthenticationManagerImpl
     * 
     * @return An AuthenticationManager object to allow fetch of authenticators
     */
    protected AuthenticationManager getAuthenticationManager() {
        // Subclasses can override this to supply a different manager.
        return AuthenticationManagerImpl.getInstance();
    }

    /**
     * Setter for the deviceID parameter.
     * 
     * @param deviceID the deviceID parameter value to set.
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Setter for the method parameter.
     * 
     * @param method the method parameter value to set.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Setter for the profile parameter.
     * 
     * @param profile the profile parameter value to set.
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * Setter for the realm parameter.
     * 
     * @param realm the realm parameter value to set.
     */
    public void setRealm(String realm) {
        this.realm = realm;
    }

    /**
     * Getter for the error code.
     * 
     * @return error code, might be null if parsing failed or no error occurred
     */
    public String getErrorCode() {
        // Set only when getErrorCode(HttpConnection) fails.
        return errorCode;
    }

    /**
     * Print out log.
     * 
     * @param msg log to print out in console
     */
    protected void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }
}
