// Stands in for the Facebook Android SDK: a local sign-in and an in-memory set of likes.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Signs in at once with a fresh token and answers the REST like calls from the URLs liked.
 */
public class Facebook {

    /**
     * Listener of authorize.
     */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private final Set<String> likes = new HashSet<String>();

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = appId + "|" + UUID.randomUUID();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /**
     * authorize starts no activity, so there is no result to take.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void logout(Context context) throws IOException {
        accessToken = null;
    }

    /**
     * connections.add and connections.remove answer "true" or "false"; connections.get answers
     * whether the URL is liked as JSON. Without a session every call answers a JSON error.
     */
    public String request(String graphPath, Bundle parameters, String httpMethod) {
        String method = parameters.getString("method");
        String url = parameters.getString("url");
        if (!isSessionValid()) {
            return "{\"error_code\":\"no session\"}";
        } else if ("connections.add".equals(method)) {
            likes.add(url);
            return "true";
        } else if ("connections.remove".equals(method)) {
            return String.valueOf(likes.remove(url));
        }
        return "{\"viewer_connected\":" + likes.contains(url) + "}";
    }
}
