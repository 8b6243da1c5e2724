/*
 * Contract for authenticators that work on a J2ME HttpConnection: one turns an unauthorized
 * response into a string, the other populates request headers from a credential and client ID.
 */
package com.sonyericsson.mobile.authorization.authentication;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

public interface Authenticator {

    public String unauthorizedResponse(HttpConnection connection) throws IOException;

    public void populateHttpHeaders(String credential, String clientId,
            HttpConnection connection) throws IOException;
}
