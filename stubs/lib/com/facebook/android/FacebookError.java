// Stands in for the Facebook Android SDK's error of a Facebook call.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private final int errorCode;

    public FacebookError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
