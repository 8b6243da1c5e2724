package com.sonyericsson.trackid3.client.model.handler.identification.hello;

import com.sonyericsson.trackid3.client.model.error.ErrorCodeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * tries to resolve errors codes from the service.
 *
 */
public class HelloErrorResolver {
    /**
     * A fixed table filled in the constructor. Codes not listed resolve to null.
     */
    private List knownErrors = null;

    public HelloErrorResolver() {
        // should load this from file!
        knownErrors = new ArrayList();
        knownErrors.add(new ErrorCodeMessage(40100, "SEMCAuthenticationException returned from server : the SEMC auth header was missing or incomplete"));
        knownErrors.add(new ErrorCodeMessage(40101, "SEMCAuthenticationException returned from server : bad client id"));
        knownErrors.add(new ErrorCodeMessage(40103, "SEMCAuthenticationException returned from server : incomplete or missing nonce"));
        knownErrors.add(new ErrorCodeMessage(40110, "SEMCAuthenticationException returned from server : bad signature - we have an actual credential problem"));
    }

    /**
     * @param errorCode the error code returned by the service
     * @return - null if the errorCode is unknown.
     */
    public ErrorCodeMessage resolveErrorCode(int errorCode) {
        // Linear scan that returns the first entry with an equal code. Any other value, including
        // 0, gives null.
        for (int i = 0; i < knownErrors.size(); i++) {
            ErrorCodeMessage codeMessage = (ErrorCodeMessage)knownErrors.get(i);
            if (codeMessage.getErrorCode() == errorCode ) {
                return codeMessage;
            }
        }
        return null;
    }
}
