package com.sonyericsson.trackid3.client.model.android.task.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryUI;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid3.client.model.handler.history.HistoryHandler;

/**
 * Task for deleting a track and return info about it.
 * 
 */
public class DeleteHistoryTask extends AsyncTask<String, Integer, Cursor> {
    
    private HistoryUI ui = null;
    private Context context = null;

    /**
     * Constructor.
     * 
     * @param context The Context
     * @param ui The UI to handle the callback.
     */
    public DeleteHistoryTask(Context context, HistoryUI ui) {
        this.ui = ui;
        this.context = context;
    }

    /**
     * Perform the actual work in a separate Thread.
     * 
     * @param params match key (null to delete all), base url, history url, user id url, match id
     */
    @Override
    protected Cursor doInBackground(String... params) {
        // Five parameters are expected; a null match key deletes every match locally and, when a
        // user id URL is given, on the server.
        String matchKey = params[0];
        String url = params[1];
        String deleteHistoryUrl = params[2];
        String userIdUrl = params[3];
        String matchId = params[4];

        boolean deleteAll = (matchKey == null);
        if (deleteAll) {
            Uri uri = HistoryProviderInternal.MATCH_URI;
            context.getContentResolver().delete(uri, null, null);
        } else {
            // The match key must be a decimal int; it is the local row id, while matchId
            // identifies the match on the server.
            int matchRowId = Integer.parseInt(matchKey);
            ContentResolver cr = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(HistoryProviderInternal.MATCH_URI, matchRowId);
            cr.delete(uri, null, null);
        }
        
        // Queried after the delete, so the UI is handed only the remaining tracks.
        Cursor cursor = context.getContentResolver().query(HistoryProviderInternal.TRACK_URI, null, null,
                null, null);
       
        if (cursor.getCount() > 0) {
            HistoryHelper helper = new HistoryHelper(context.getContentResolver());
            ui.historyLoaded(helper.buildCursor(cursor));
        } else {
            cursor.close();
            ui.historyEmpty("Text need to be fixed!");
        }

        // Server deletion happens only with a user id URL; the local delete above has already run
        // either way.
        if (userIdUrl != null) {
            HistoryHandler handler = new HistoryHandler();
            String userId = handler.getUserId(userIdUrl);
            if (deleteAll) {
                // send command to delete the whole history on the server
                deleteHistoryUrl = deleteHistoryUrl.substring(0, deleteHistoryUrl.length() - 1);
                // Layout: base url + userId + "/" + history path.
                url = url + userId + "/" + deleteHistoryUrl;
                handler.deleteHistory(url);
            } else {
                url = url + userId + "/" + deleteHistoryUrl + matchId;
                handler.deleteHistory(url);
           }
        }
        
        // Results reach the UI only through the calls above, never through onPostExecute.
        return null;
    }
}
