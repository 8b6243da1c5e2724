/*
 * Contract for obtaining an Authenticator configured by method, profile, realm and device ID.
 */
package com.sonyericsson.mobile.authorization.authentication;

public interface AuthenticationManager {

    public Authenticator getAuthenticator(String method, String profile, String realm, String deviceID);
}
