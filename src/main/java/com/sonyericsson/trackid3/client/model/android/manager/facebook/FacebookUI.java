/*
 * Callbacks through which a FacebookManager reports login, logout, like results, like status,
 * permission answers and errors.
 */
package com.sonyericsson.trackid3.client.model.android.manager.facebook;

public interface FacebookUI {

    void loggedIn();

    void loggedOut();

    void trackLiked();

    void trackUnliked();

    void facebookError(int errorCode, String errorMessage);

    void trackIsLiked(boolean result);

    void likeAllowed(boolean result);

}
