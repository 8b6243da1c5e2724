/*
 * Defines the integer result codes reported by the Credential Manager service and maps each one to
 * a readable description. CredentialManagerException.toString uses that mapping to describe the
 * number it stores.
 */
package com.sonyericsson.credentialmanagerservice;

/**
 * CredentialManagerServiceTypes holds the result codes of the Credential
 * Manager service and their descriptions.
 */
public class CredentialManagerServiceTypes {
    /**
     * Credentials constants
     */
    public static final int RESULT_OK = 0 ;
    /**
     * The codes run consecutively from RESULT_OK at 0 up to 12. Because they are plain ints, any
     * other int can also reach toString, so the mapping has to cope with unlisted values.
     */
    public static final int RESULT_GENERIC_ERROR = 1;
    public static final int RESULT_NOT_ENOUGH_MEMORY = 2;
    public static final int RESULT_INVALID_INPUT_PARAMETER = 3;
    public static final int RESULT_NOT_FOUND = 4;
    public static final int RESULT_SERVICE_ERROR = 5;
    public static final int RESULT_APPID_RETRIEVAL = 6;
    public static final int RESULT_OBSOLETE = 7;
    public static final int RESULT_TEST_CERT_IN_LIVE_PHONE_ERROR = 8;
    public static final int RESULT_CERTIFICATE_EXPIRED = 9;
    public static final int RESULT_CERTIFICATE_NOT_YET_VALID = 10;
    public static final int RESULT_CERTIFICATE_EXCEPTION = 11;
    public static final int RESULT_KEYID_NOT_MATCH_APPID = 12;

    /**
     * Maps a result code to its description.
     * @param error_no
     *            A result code
     * @return Returns the string to the corresponding error code
     */    
    public static String toString(int error_no) {
        // Each case returns a fixed string; for example, RESULT_CERTIFICATE_EXPIRED (9) yields the
        // expired-certificate text. Any int without a case label, whether negative, above 12 or
        // otherwise unlisted, lands in the default branch.
        switch (error_no) {
        case RESULT_OK:
            return "Success";
        case RESULT_GENERIC_ERROR:
            return "Unknown/unclassified error";
        case RESULT_NOT_ENOUGH_MEMORY:
            return "Not enough memory on the heap";
        case RESULT_INVALID_INPUT_PARAMETER:
            return "One of input parameters has invalid value (usually NULL)";
        case RESULT_NOT_FOUND:
            return "AppId/KeyId pair not found";
        case RESULT_SERVICE_ERROR:
            return "Cryptoki error";
        case RESULT_APPID_RETRIEVAL:
            return "Application ID retrieval";
        case RESULT_TEST_CERT_IN_LIVE_PHONE_ERROR:
            return "Test credential requested in a live phone";
        case RESULT_CERTIFICATE_EXPIRED:
            return "Calling applications certificate has expired";
        case RESULT_CERTIFICATE_NOT_YET_VALID:
            return "Calling applications certificate is not yet valid";  
        case RESULT_CERTIFICATE_EXCEPTION:
            return "Calling applications certificate is corrupt or invalid"; 
        case RESULT_KEYID_NOT_MATCH_APPID:
            return "The requested KeyID doesn't belong to the Application";                     
        // The default branch keeps the method total: it never returns null and never throws,
        // whatever number it is given.
        default:
            return "Unknown error";
        }
    }
}
