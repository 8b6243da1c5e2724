/*
 * Fetches full details for one track URL in the background and reports either the loaded TrackItem
 * or an error to the track UI. doInBackground stores the URL, registers the task as a listener and
 * starts the handler's fetch; engineStopped then reads the track item and error code from the
 * handler.
 */
package com.sonyericsson.trackid3.client.model.android.task.track;

import android.os.AsyncTask;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.track.TrackInfoUI;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.handler.track.TrackInfoHandler;

public class TrackInfoTask extends AsyncTask<String, Integer, TrackInfoTask> implements EngineListener {

    private static final String LOG_PREFIX = TrackInfoTask.class.getName();

    private TrackInfoUI ui;

    private TrackInfoHandler handler;
    
    private String url;

    public TrackInfoTask(TrackInfoUI ui, TrackInfoHandler handler) {
        this.ui = ui;
        this.handler = handler;
    }

    @Override
    protected TrackInfoTask doInBackground(String... params) {
        // Only params[0] is used, and it is kept for the failure log in engineStopped.
        url = params[0];
        handler.addEngineListener(this);
        // Start fetching the track info; this listener is notified when done.
        handler.startFetchingTrackInfo(url);

        return this;
    }

    @Override
    public void engineStarted(Engine engine) {
        log("Got notified from our " + engine.getEngineName()
                + " that track info fetching has started");
    }

    @Override
    public void engineStopped(Engine engine) {
        log("Got notified from our " + engine.getEngineName()
                + " that track info fetching has ended");

        TrackItem trackItem = handler.getTrackItem();
        // A non-null item counts as success whatever the handler's error code is.
        if (trackItem != null) {
            // The server returned an answer successfully - update UI
            log("Successfully retrieved complete track info (track details)!");
            ui.trackInfoLoaded(trackItem);
        } else {
            log("No track info returned from server - URL was : " + url);
            String errorCode = handler.getErrorCode();
            // The error code is the key for a user-facing message in the application's string
            // properties. When there is no entry, a fixed connection message is used, and the UI
            // receives the raw code alongside whichever message was chosen.
            String errorMessage = ApplicationManager.getInstance().getStringsProperty(errorCode);
            if (errorMessage == null) {
                errorMessage = "A connection error occured when retrieving track info.";
            }
            log(errorMessage + " Code: " + errorCode);
            ui.error(errorCode, errorMessage);
        }
    }

    private static void log(String s) {
        ModelImpl.log(LOG_PREFIX, s);
    }
}
