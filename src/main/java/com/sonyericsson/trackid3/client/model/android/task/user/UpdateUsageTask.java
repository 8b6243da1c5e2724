/*
 * Runs one usage update through UsageManager off the calling thread, passing the stored context
 * and three string parameters.
 */
package com.sonyericsson.trackid3.client.model.android.task.user;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.android.manager.user.usage.UsageManager;

/**
 * Task that updates the user usage in a background thread.
 */
public class UpdateUsageTask extends AsyncTask<String, Integer, Cursor> {
    private final Context context;

    public UpdateUsageTask(Context context) {
        this.context = context;
    }

    @Override
    protected Cursor doInBackground(String... params) {
        // Needs at least three parameters, passed on in order; the task always returns null.
        UsageManager.getInstance().updateUserUsage(context, params[0], params[1], params[2]);
        return null;
    }
}
