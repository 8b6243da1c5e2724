/*
 * Turns each history request into a task object built with the stored Context and HistoryUI, then
 * starts it with execute. Results reach the caller through those tasks, since every method here
 * returns void. Both delete paths build the same endpoint strings from the configured base URL and
 * config properties. They pass these strings to DeleteHistoryTask as a positional String array.
 * The user ID endpoint is optional and depends on stored subscriber info.
 */
package com.sonyericsson.trackid3.client.model.android.manager.history;

import android.content.Context;

import com.rsane.enright.lang.Utils;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.task.history.DeleteHistoryTask;
import com.sonyericsson.trackid3.client.model.android.task.history.LastHistoryItemTask;
import com.sonyericsson.trackid3.client.model.android.task.history.RefreshHistoryTask;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

/**
 * The <code>HistoryManagerImpl</code> implementation class of the
 * {@link HistoryManager} interface.
 */
public class HistoryManagerImpl implements HistoryManager {
    /** The Tag used for logging. */
    private static final String LOG_TAG = "HistoryManagerImpl";
    /**
     * Handed unchanged to every task this class creates, so all task results go to this one UI
     * instance.
     */
    private HistoryUI historyUI = null;
    private Context context = null;
    private ApplicationManager aManager = null;

    public HistoryManagerImpl(Context context, ApplicationManager aManager, HistoryUI historyUI) {
        this.context = context;
        this.aManager = aManager;
        this.historyUI = historyUI;
    }

    @Override
    public HistoryUI getHistoryUI() {
        return this.historyUI;
    }

    @Override
    public void deleteTrack(int database_row_id, String spotify_id) {
        String service_url = null;
        log("deleteTrack(" + database_row_id + ", " + spotify_id + ")");

        // Plain string concatenation with no separator added, so any slash between the base URL
        // and the UserApiURL value must already be in the configuration.
        service_url = ConfigurationHandler.getInstance()
                .getConfigurationItem().getUrl() + aManager.getConfigProperty("UserApiURL");
        String user_service_url = aManager.getConfigProperty("HistoryURL");
        /*
         * Retrieves the user ID URL, or null when no subscriber info is
         * stored.
         */
        String userIdUrlEndpoint = getUserIdUrl();

        DeleteHistoryTask deleteHistoryTask = new DeleteHistoryTask(context,
                historyUI);
        // Array positions: 0 row ID, 1 user API URL, 2 history URL, 3 user ID URL (may be null), 4
        // Spotify ID. Because of the string concatenation, a null spotify_id arrives as the text
        // "null", and row 7 arrives as "7".
        deleteHistoryTask.execute(new String[] { "" + database_row_id, service_url,
                user_service_url, userIdUrlEndpoint, "" + spotify_id });
    }

    @Override
    public void deleteAllTracks() {
        String service_url = null;
        String user_service_url = null;
        log("deleteAllTracks()");

        service_url = ConfigurationHandler.getInstance()
                .getConfigurationItem().getUrl() + aManager.getConfigProperty("UserApiURL");
        user_service_url = aManager.getConfigProperty("HistoryURL");
        /*
         * Retrieves the user ID URL, or null when no subscriber info is
         * stored.
         */
        String userIdUrlEndpoint = getUserIdUrl();
        DeleteHistoryTask deleteHistoryTask = new DeleteHistoryTask(context,
                historyUI);
        // Same positions as deleteTrack, but slots 0 and 4 hold real nulls instead of IDs, which
        // is what separates delete-all from a single delete.
        deleteHistoryTask.execute(new String[] { null, service_url, user_service_url,
                userIdUrlEndpoint, null });
    }

    @Override
    public void refreshHistory() {
        log("refreshHistory()");
        RefreshHistoryTask refreshHistoryTask = new RefreshHistoryTask(context,
                historyUI);
        // An empty array is passed, so the refresh task gets no URLs or IDs.
        refreshHistoryTask.execute(new String[] {});
    }

    @Override
    public void trackAdded(int trackId) {
        log("trackAdded(" + trackId + ")");
        LastHistoryItemTask lastHistoryItemTask = new LastHistoryItemTask(context,
                historyUI);
        // The single Integer is the database row ID of the added track.
        lastHistoryItemTask.execute(new Integer[] { trackId });
    }

    private void log(String message) {
        ModelImpl.log(LOG_TAG, message);
    }

    /**
     * Returns base URL + UserIdRetrievalURL + the encoded subscriber info. It returns null when
     * nothing is stored under "subscriberInfo", and callers pass that null straight into the task
     * array.
     */
    private String getUserIdUrl() {
        String url = null;
        String subscriberInfo = Storage.getString(context, "subscriberInfo");
        if (subscriberInfo != null) {
            subscriberInfo = Utils.encode(subscriberInfo);
            url = ConfigurationHandler.getInstance().getConfigurationItem()
                    .getUrl() + aManager.getConfigProperty("UserIdRetrievalURL") + subscriberInfo;
        } else {
            log("The subscriber info was null. The user ID URL will return null.");
        }
        return url;
    }
}
