/*
 * Callbacks a recognition uses to show its progress (recording, identifying, cancelling) and its
 * outcome: a match, or noMatch, silent or error with an ID and description.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition;

import android.content.Context;

import com.sonyericsson.trackid3.client.model.domain.MediaItem;

public interface RecognitionUI {

    public void startRecognition(Context context);

    public void error(String ID,String description);

    public void identifying();

    public void recording();

    public void cancelling();

    public void match(MediaItem mediaItem);

    public void noMatch(String ID,String description);

    public void silent(String ID,String description);

}
