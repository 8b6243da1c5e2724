package com.sonyericsson.trackid3.client.model.android.manager.recognition;

import android.content.Context;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;

import device.Device;

import org.robolectric.RuntimeEnvironment;

/** A recognition screen that notes how the recognition manager says a recognition ended. */
public class ScreenUI implements RecognitionUI {

    /** The outcome and its id, e.g. "noMatch 2001", or "match" and the title. */
    public String outcome;
    public MediaItem match;
    private volatile boolean done;

    /** Starts a recognition as the record button does and waits for its outcome. */
    public static ScreenUI identify() {
        ScreenUI ui = new ScreenUI();
        ApplicationManager.getInstance().getRecognitionManager(ui, RuntimeEnvironment.getApplication()).start(ui);
        Device.idleUntil(() -> ui.done);
        return ui;
    }

    public void startRecognition(Context context) {
    }

    public void recording() {
    }

    public void identifying() {
    }

    public void cancelling() {
    }

    public void match(MediaItem mediaItem) {
        match = mediaItem;
        end("match", mediaItem.getTrackItem().getTitle());
    }

    public void noMatch(String id, String description) {
        end("noMatch", id);
    }

    public void silent(String id, String description) {
        end("silent", id);
    }

    public void error(String id, String description) {
        end("error", id);
    }

    private void end(String event, String id) {
        outcome = event + " " + id;
        done = true;
    }
}
