package com.sonyericsson.credentialmanagerservice;

/**
 * CredentialManagerExceptions is thrown when an error occurs in the Credential
 * Manager service.
 */
public class CredentialManagerException extends Throwable {
    private static final long serialVersionUID = -7412920983433901626L;
    /**
     * Holds a CredentialManagerServiceTypes result code; toString maps codes it does not know to
     * "Unknown error".
     */
    public int exception_no;

    /**
     * 
     * @param exc_no
     *            An exception number
     */
    CredentialManagerException(int exc_no) {
        exception_no = exc_no;
    }

    /**
     * @return The exception string connected to the exception number.
     */
    @Override
    public String toString() {
        return CredentialManagerServiceTypes.toString(exception_no);
    }
}
