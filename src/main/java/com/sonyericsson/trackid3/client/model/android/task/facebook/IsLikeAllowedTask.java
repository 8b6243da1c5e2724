/*
 * Asks a server whether the current match may be liked on Facebook and passes the answer, with a
 * link URL, to a callback. doInBackground receives the request URL and the callback, performs a
 * GET, parses the reply, and caches the flag and the current time in Storage. It returns callback,
 * URL and flag in one array, which onPostExecute unpacks in the same order on the main thread.
 */
package com.sonyericsson.trackid3.client.model.android.task.facebook;

import android.content.Context;
import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.domain.facebook.FacebookStatusResponse;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.facebook.FacebookStatusParser;

import java.io.InputStream;

/**
 * Determines if the facebook match can be liked. 
 *
 */
public class IsLikeAllowedTask extends AsyncTask<Object, Integer, Object[]> {
    
    private static final String LOG_TAG = "IsLikeAllowedTask";
    private Context context;

    /**
     * Creates a new IsLikeAllowedTask.
     * @param context the context used to cache the result.
     */
    public IsLikeAllowedTask(Context context) {
        log("IsLikeAllowedTask");
        this.context = context;
    }

    @Override
    protected Object[] doInBackground(Object... params) {
        log("IsLikeAllowedTask.doInBackground");
        // Index 0 must be the request URL and index 1 the callback; the callback travels through
        // the result array so onPostExecute can reach it.
        String url = (String) params[0];
        FacebookLikeTaskCallback callback = (FacebookLikeTaskCallback) params[1];
        boolean allowed = false;
        HttpConnectionManager connManager = new HttpConnectionManager(url);
        connManager.get(true);
        if (connManager.getErrorCode() == null) {
            InputStream is = connManager.getResponseStream();
            FacebookStatusParser parser = new FacebookStatusParser();
            parser.parse(is);
            FacebookStatusResponse response = parser.getResponse();
            if (response != null) {
                log("done parsing facebook like response. allowed = "
                        + response.isAllowed() + " and url = " + response.getUrl());
                allowed = response.isAllowed();
                // From here on url holds the link from the response rather than the request URL;
                // if parsing yields no response, the request URL is returned unchanged.
                url = response.getUrl();
                // The cache is written only when a response was parsed, so a failed connection or
                // parse leaves any earlier cached value in place.
                Storage.set(context, "likeAllowed", allowed);
                Storage.set(context, "likeAllowedCachedTime",
                        System.currentTimeMillis());
            }
            // A missing or empty link forces the flag to false, even when the server reported that
            // liking is allowed.
            if (url == null || url.equals("")) {
                allowed = false;
            }
        } else {
            log("The connection to the like api failed with error code: "
                    + connManager.getErrorCode());
            allowed = false;
        }
        
        log("done parsing facebook like response");
        // The order here must match the casts in onPostExecute; the boolean is autoboxed, which is
        // why it is read back as a Boolean.
        return new Object[] { callback, url, allowed };
    }

    @Override
    protected void onPostExecute(Object... params) {
        log("facebook like onPostExecute");
        FacebookLikeTaskCallback callback = (FacebookLikeTaskCallback) params[0];
        String url = (String) params[1];
        Boolean allowed = (Boolean) params[2];
        log("onPostExecute with allowed = " + allowed);
        callback.setFacebookLikeAllowedResult(allowed.booleanValue(), url);
    }
    
    protected void log(String s) {
        ModelImpl.log(LOG_TAG, s);
    }

}
