package com.sonyericsson.trackid3.client.model.android.task.history;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryUI;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;

/**
 * Task for downloading the last history item from the DB and return it.
 * 
 */
public class LastHistoryItemTask extends AsyncTask<Integer, Integer, Cursor> {

    /**
     * The context is used on the background thread to query the provider.
     */
    private Context context = null;
    private HistoryUI ui = null;

    /**
     * Constructor.
     * 
     * @param context The Context
     * @param ui The UI to handle the callback.
     */
    public LastHistoryItemTask(Context context, HistoryUI ui) {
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
        new HistoryHelper(context.getContentResolver());
        if (result != null) {
            result.close();
        }
    }

    /**
     * Perform the actual work in a separate Thread.
     * 
     * @param params The id of the track to query.
     */
    @Override
    protected Cursor doInBackground(Integer... params) {
        // The id is appended to TRACK_URI, giving the URI of a single track; a null id throws
        // NullPointerException on unboxing.
        Uri uri = ContentUris.withAppendedId(HistoryProviderInternal.TRACK_URI, params[0]);
        return context.getContentResolver().query(uri, null, null, null, null);
    }
}
