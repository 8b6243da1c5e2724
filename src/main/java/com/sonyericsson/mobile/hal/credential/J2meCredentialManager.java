package com.sonyericsson.mobile.hal.credential;

import com.sonyericsson.mobile.authorization.credential.Credentials;
import com.sonyericsson.mobile.authorization.credential.CredentialsImpl;

/**
 * The Manager class for providing credentials that
 * are needed for Sony Ericsson unique/vendor specific features such as payment etc.
 */
public class J2meCredentialManager extends AbstractCredentialManager{
    private String clientId;
    /**
     * Construct an instance of the credential manager.
     */
    public J2meCredentialManager(String clientId){
        this.clientId=clientId;
    }    
    
    /**
     * Get the credential as a string.
     * 
     * @return a string containing the credential.
     */
    public String getCredential() {
        Credentials creds = CredentialsImpl.getInstance();
        // Overwrites the stored id with its dash-free form. Repeated calls give the same result
        // because stripping twice changes nothing.
        clientId = replaceSign();
        return creds.getSharedSecret(clientId);
    }

    /**
     * Strips dashes like the Android manager does, but without hex decoding; the id is passed on
     * as text.
     */
    private String replaceSign() {
        StringBuffer strBuffer = new StringBuffer(clientId); 
        StringBuffer clientIdStringBuffer = new StringBuffer();  

        for (int i = 0; i < strBuffer.length(); i++) {
            if (strBuffer.charAt(i) != '-') {
                clientIdStringBuffer.append(strBuffer.charAt(i)); 
            } 
        }  
        
        return clientIdStringBuffer.toString();
    }
    
    /**
     * Returns always true.
     */
    public boolean usesFirstClientId() {
        // This manager holds a single client id, so it always reports the first.
        return true;
    }
}
