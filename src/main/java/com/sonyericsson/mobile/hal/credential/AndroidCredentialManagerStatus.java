package com.sonyericsson.mobile.hal.credential;

/**
 * Method to callback to the implemented credential manager status
 */
public interface AndroidCredentialManagerStatus {
    
    /**
     * Sets the status of the credential manager.
     * @param usesFirstClientId true if the 1st client id is used and false if the 2nd client id is used. 
     * @param result <code>0</code> if the job succeeded and some other value 
     * if not.
     */
    public void setCredentialStatus(boolean usesFirstClientId, int result);
}
