package com.sonyericsson.trackid3.client.model.android.task.history;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryUI;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;

/**
 * Task for grabbing a new History Cursor from the Provider in the background
 *
 */
public class RefreshHistoryTask extends AsyncTask<String, Integer, Cursor> {

    /** The log prefix for this class. */
    private static final String LOG_TAG = RefreshHistoryTask.class.getName();
    private Context context = null;
    private HistoryUI ui = null;

    /**
     * Constructor.
     *
     * @param context The Context
     * @param ui The UI to handle the callback.
     */
    public RefreshHistoryTask(Context context, HistoryUI ui) {
        this.context = context;
        this.ui = ui;
    }

    /**
     * Call back when the AsyncTask has completed.
     *
     * @param result The result, the real Cursor.
     */
    @Override
    protected void onPostExecute(Cursor result) {

        // A null result means the query threw or the provider returned null; it is only logged and
        // the UI is not notified.
        if (result != null) {
            if (result.getCount() > 0) {
                HistoryHelper helper = new HistoryHelper(context.getContentResolver());
                // A non-empty cursor is passed on through the helper and is not closed here.
                ui.historyLoaded(helper.buildCursor(result));
            } else {
                // An empty cursor is closed here because nothing else receives it.
                result.close();
                ui.historyEmpty("Text need to be fixed!");
            }
        } else {
            log("Got NO result in onPostExecute()");
        }
    }

    private void log(final String pMsg) {
        ModelImpl.log(LOG_TAG, pMsg);
    }

    /**
     * Perform the actual work in a separate Thread.
     *
     * @param params Not used.
     */
    @Override
    protected Cursor doInBackground(String... params) {
        Cursor c = null;
        try {
            // Any exception is caught, so a failed query reaches onPostExecute as null.
            c = context.getContentResolver().query(HistoryProviderInternal.TRACK_URI, null, null, null, null);
        } catch (Exception e) {
            log("Could not fetch history - database closed? - " + e.getClass().getSimpleName()
                    + " - " + e.getMessage());
        }
        return c;
    }
}
