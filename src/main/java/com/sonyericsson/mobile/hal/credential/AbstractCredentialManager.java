package com.sonyericsson.mobile.hal.credential;

/**
 * The Abstract class to provide credentials that are needed for Sony
 * Ericsson unique/vendor specific features such as payment etc. 
 */
public abstract class AbstractCredentialManager {
    /**
     * Holds the most recently constructed subclass instance, or null before any exists.
     */
    private static AbstractCredentialManager credentialManager;
    
    /**
     * Constructor for the credential manager
     */
    protected AbstractCredentialManager(){
        // Because each instance registers here, a later instance replaces an earlier one.
        credentialManager = this;
    }
    
    /**
     * Return the credential manager.
     * @return credential manager
     */
    public static AbstractCredentialManager getCredentialManager(){
        return credentialManager;
    }
    
    /**
     * Method that calls the manager implementation to return the credential.
     * @return the credential as a string
     */
    public abstract String getCredential();
    
    /**
     * Method that decides whether the application is using the first client id
     * or not.
     * @return true if the first client id is used and false if not
     */
    public abstract boolean usesFirstClientId();
}
