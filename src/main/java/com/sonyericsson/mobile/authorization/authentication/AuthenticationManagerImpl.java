/*
 * A lazily created singleton whose getAuthenticator builds a ZeroAuthenticator from
 * getZeroAuthenticator and copies the four given settings into it before returning it.
 */
package com.sonyericsson.mobile.authorization.authentication;

public class AuthenticationManagerImpl implements AuthenticationManager {
    private static AuthenticationManager manager = null;

    private AuthenticationManagerImpl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AuthenticationManager getInstance() {
        if (manager == null) {
            manager = new AuthenticationManagerImpl();
        }
        return manager;
    }

    /**
     * Each call gets its own object from getZeroAuthenticator, so settings passed by one caller
     * are not seen by another.
     */
    public Authenticator getAuthenticator(String method, String profile, String realm, String deviceID) {
        ZeroAuthenticator zeroAutenticator = getZeroAuthenticator();
        zeroAutenticator.setMethod(method);
        zeroAutenticator.setProfile(profile);
        zeroAutenticator.setRealm(realm);
        zeroAutenticator.setDeviceID(deviceID);
        return zeroAutenticator;
    }

    protected ZeroAuthenticator getZeroAuthenticator(){
    	return new ZeroAuthenticator();
    }
}
