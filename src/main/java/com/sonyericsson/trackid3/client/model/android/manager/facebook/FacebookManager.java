/*
 * Declares the Facebook operations a screen can invoke, namely login, token handling, logout,
 * like, unlike, like-status and permission queries, and cancelling pending work, with results
 * arriving through FacebookUI.
 */
package com.sonyericsson.trackid3.client.model.android.manager.facebook;

import android.content.Intent;

public interface FacebookManager {

    void login();

    void authorizeCallback(int requestCode, int resultCode, Intent data);

    void logout();

    void like(String publicTrackId, String comment);

    void like(String publicTrackId);

    void unlike(String publicTrackId);

    void isLiked(String publicTrackId);

    boolean isLoggedIn();

    void isLikeAllowed();

    FacebookUI getUI();

    void cancel();

}
