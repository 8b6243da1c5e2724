// Stands in for the Facebook Android SDK's error of a Facebook call.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
