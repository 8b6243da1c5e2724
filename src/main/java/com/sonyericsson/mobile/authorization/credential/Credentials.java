/*
 * Contract mapping one string argument to a shared-secret string.
 */
package com.sonyericsson.mobile.authorization.credential;

public interface Credentials {

    public String getSharedSecret(String password);

}
