package com.sonyericsson.trackid3.client.model.android.task.facebook;

/**
 * Receives the result of IsLikeAllowedTask from its onPostExecute, on the UI thread.
 */
public interface FacebookLikeTaskCallback {

    /**
     * Sets a boolean determining whether the match can be liked by the user.
     * 
     * @param allowed true if the user can like the song.
     * @param url the url use to "like" the song.
     */
    void setFacebookLikeAllowedResult(boolean allowed, String url);

}
