package com.sonyericsson.trackid3.client.model.android.domain.facebook;

import com.sonyericsson.trackid3.client.model.error.ErrorCodeMessage;

/**
 * Codes run from 60001 to 60006. The messages are fixed English text, not looked up through a
 * strings property. FACEBOOK_NOT_ALLOWED is the error to use when isLikeAllowed() was not called
 * first.
 */
public class FacebookErrorClass {

    /**
     * Error code when posting a like fails
     */
    public static final ErrorCodeMessage FACEBOOK_LIKE_ERROR = new ErrorCodeMessage(60001, "An error occurend when posting a like to facebook.");

    /**
     * Error code when posting an unlike fails
     */
    public static final ErrorCodeMessage FACEBOOK_UNLIKE_ERROR = new ErrorCodeMessage(60002, "An error occurend when posting an unlike to facebook.");

    /**
     * Error code when checking the like status fails
     */
    public static final ErrorCodeMessage FACEBOOK_LIKE_STATUS_ERROR = new ErrorCodeMessage(60003, "An error occurend when checking the like status of the track on facebook.");

    /**
     * Error code when liking has not been checked as allowed first
     */
    public static final ErrorCodeMessage FACEBOOK_NOT_ALLOWED = new ErrorCodeMessage(60004, "Please run the isLikeAllowed() method before any other method in the FacebookManager.");

    /**
     * Error code when something wrong during login
     */
    public static final ErrorCodeMessage FACEBOOK_LOGIN_ERROR = new ErrorCodeMessage(60005, "Failure when logging in to facebook.");

    /**
     * Error code when something wrong during logout
     */
    public static final ErrorCodeMessage FACEBOOK_LOGOUT_ERROR = new ErrorCodeMessage(60006, "An error occured when loging out of facebook");

}
