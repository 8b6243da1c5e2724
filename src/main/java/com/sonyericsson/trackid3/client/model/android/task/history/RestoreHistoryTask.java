package com.sonyericsson.trackid3.client.model.android.task.history;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.rsane.enright.lang.Utils;
import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.handler.history.HistoryHandler;
import com.sonyericsson.trackid3.client.model.utils.SHA1;

import java.util.Vector;

/**
 * Task for restoring the history of the user from the server.
 *
 */
public class RestoreHistoryTask extends AsyncTask<String, Integer, Cursor> {

    /** The log prefix for this class. */
    private static final String LOG_TAG = "RestoreHistoryTask";

    private ApplicationManager aManager = null;
    private Context context = null;
    private HistoryHandler handler = null;

    /**
     * The Constructor.
     *
     * @param aManager the application manager to notify when done.
     * @param context required since not from ui thread.
     */
    public RestoreHistoryTask(ApplicationManager aManager, Context context) {
        this.aManager = aManager;
        this.context = context;
        handler = new HistoryHandler();
    }

    @Override
    protected void onPostExecute(Cursor result) {
        log("onPostExecute()");
        if (result != null) {
            result.close();
        }
        // Called whether or not the restore succeeded; the "historyRestore" flag in Storage tells
        // which.
        aManager.historyRestored();
    }

    @Override
    protected Cursor doInBackground(final String... params) {
        log("doInBackground()");

        // start by setting to false, if something goes wrong we want restore again on next start
        Storage.set(context, "historyRestore", false);

        // The flag is reset first and becomes true only after a successful fetch, or when the
        // server reports no such user.
        String userId = getUserId();
        // Both null (lookup failed) and "" (no user) skip the server calls; getUserId has already
        // set the flag differently for each.
        if (userId != null && !userId.equals("")) {
            updateUser(userId);
            fetchHistory(userId);
        }
        // The track cursor is queried whether or not anything was restored; onPostExecute does not
        // read it.
        Cursor cursor = context.getContentResolver().query(HistoryProviderInternal.TRACK_URI, null,
                null, null, null);
        return cursor;
    }

    private void fetchHistory(String userId) {
        log("fetchHistory(" + userId + ")");
        Vector<MediaItem> history = handler.getHistory(getHistoryUpdateUrl(userId));
        // A null history leaves the flag false so the restore runs again on the next start; an
        // empty vector counts as success.
        if (history != null) {
            log("Fetched " + history.size() + " history items for user " + userId);
            HistoryHelper helper = new HistoryHelper(context.getContentResolver());
            for (MediaItem item : history) {
                helper.addMediaItem(item);
            }
            Storage.set(context, "historyRestore", true);
        }
    }

    private void updateUser(String userId) {
        log("updateUser(" + userId + ")");
        String url = getUserUpdateUrl(userId);
        // A null URL, from a missing user or a null device hash, skips the update.
        if (url != null) {
            handler.updateUserId(url);
        }
    }

    private String getUserId() {
        log("getUserId()");
        String userId = null;
        try {
            // The URL is null when no subscriber number is available.
            userId = handler.getUserId(getUserIdUrl());
            if (userId == null) {
                // not sure what to do: error in connection or no user
                Storage.set(context, "historyRestore", false);
            } else if (userId.equals("")) {
                // no such user
                Storage.set(context, "historyRestore", true);
            }
        } catch (IllegalArgumentException e) {
            // Treated like a connection failure: the flag stays false and null is returned.
            Storage.set(context, "historyRestore", false);
        }
        return userId;
    }

    /**
     * Create URL for fetching the history for a user.
     *
     * @param userId the user to fetch history for
     * @return the URL
     */
    private String getHistoryUpdateUrl(String userId) {
        log("getHistoryUpdateUrl(" + userId + ")");
        if (userId == null) {
            return null;
        }
        // Layout: base url + UserApiURL + userId + "/" + HistoryURL.
        return ConfigurationHandler.getInstance().getConfigurationItem().getUrl()
                + aManager.getConfigProperty("UserApiURL") + userId + "/"
                + aManager.getConfigProperty("HistoryURL");
    }

    /**
     * Create URL for updating user with new device id.
     *
     * @param userId the user to update
     * @return the URL
     */
    private String getUserUpdateUrl(String userId) {
        log("getUserUpdateUrl(" + userId + ")");
        if (userId != null) {
            // The getImei value is sent only as its SHA1 hash, appended after UserUpdateURL in the
            // query part.
            String strDeviceId = AbstractDeviceInfoManager.getInfoManager().getImei();
            String deviceId = SHA1.encode(strDeviceId);
            if (deviceId != null) {
                return ConfigurationHandler.getInstance().getConfigurationItem().getUrl()
                        + aManager.getConfigProperty("UserApiURL") + userId
                        + "?" + aManager.getConfigProperty("UserUpdateURL") + deviceId;
            }
        }
        return null;
    }

    /**
     * Creates the url in order to retrieve a user id based on subscriber number.
     *
     * @return the url to use, null if unable to fetch subscriber number
     */
    private String getUserIdUrl() {
        log("getUserIdUrl()");
        // Without a subscriber number no lookup URL can be built.
        String number = AbstractDeviceInfoManager.getInfoManager().getSubscriberNumber();
        if (number == null) {
            return null;
        } else {
            // first do an SHA-1 encoding
            number = SHA1.encode(number);

            // store the hashed subscriber number
            Storage.set(context, "subscriberInfo", number);

            // then encode it for the URL
            number = Utils.encode(number);

            // Storage keeps the hash before URL encoding; only the URL carries the encoded form.
            return ConfigurationHandler.getInstance().getConfigurationItem().getUrl()
                    + aManager.getConfigProperty("UserIdRetrievalURL") + number;
        }
    }

    /**
     * Log method.
     *
     * @param msg The message to be logged.
     */
    private void log(final String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }
}
