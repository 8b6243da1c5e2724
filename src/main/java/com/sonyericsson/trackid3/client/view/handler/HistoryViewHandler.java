/*
 * Updates a HistoryActivity from messages chosen by msg.arg1. HISTORY_EMPTY shows an empty history
 * and puts the advertisement frame into its error display through AdsSetter. HISTORY_LOADED passes
 * the Cursor in obj to showHistory. Any other arg1 value is ignored.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.HistoryActivity;
import com.sonyericsson.trackid3.client.utils.AdsSetter;

public class HistoryViewHandler extends Handler {

    private static final String TAG = HistoryViewHandler.class.getSimpleName();
    private static final boolean DOLOG = false;
    public static final int HISTORY_EMPTY = 1;
    public static final int HISTORY_LOADED = 2;
    public static final int SHOW_ERROR = 2;
    private final HistoryActivity mHistoryActivity;

    /**
     * Initialize viewhandler's target activity
     *
     * @param historyActivity - HistoryActivity
     */
    public HistoryViewHandler(final HistoryActivity historyActivity) {
        this.mHistoryActivity = historyActivity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.arg1) {
        case HISTORY_EMPTY:
            log("handleMessage(SHOW_WELCOME_BODY)");

            // A null cursor tells showHistory there are no entries to list.
            mHistoryActivity.showHistory(null);

            View bannerFrame = mHistoryActivity.findViewById(R.id.advertisement_frame);
            // A new AdsSetter is built on each empty-history message and bound to the
            // advertisement frame.
            AdsSetter banners = new AdsSetter(mHistoryActivity, bannerFrame);
            // The frame is looked up again here and passed as the view to mark with the error.
            banners.error(mHistoryActivity.findViewById(R.id.advertisement_frame));

            break;
        case HISTORY_LOADED:
            log("handleMessage(HISTORY_LOADED)");
            // obj must hold a Cursor here, or the cast throws ClassCastException.
            Cursor cursor = (Cursor) msg.obj;
            mHistoryActivity.showHistory(cursor);
            break;
        }
    }

    private void log(final String logMsg) {
    }
}
