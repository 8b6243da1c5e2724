package com.sonyericsson.trackid3.client.widget;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid3.client.utils.WidgetUtils;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class for updating periodically the Widget.
 * 
 * The main functionality is:
 * 1. Checks if the Widget is enabled: 
 *       {@link com.sonyericsson.trackid3.client.utils.WidgetUtils#isWidgetEnabled(Context)}
 * 2. Gets the next track from the user recognized history
 * 3. Construct the intent and send it for processing
 * 
 * This is done in a separate thread with intervals
 * 
 * 1.  Only while the Widget is enabled
 * 2.  Only if the screen is on
 */
public class WidgetService extends Service {
    private static final boolean DOLOG = false;

    private static final String TAG = "WidgetService";

    /**
     * These are static so start, stop, empty and setPosition can reach the running service;
     * onDestroy clears them.
     */
    private static ScheduledThreadPoolExecutor sExecutor;

    private static Context sContext;

    private static TrackIdWidgetUpdater sUpdater;

    /**
     * Set in onCreate and cleared in onDestroy; start skips startService while it is true, and
     * stop acts only while it is true.
     */
    private static boolean sIsRunning = false;

    private static WidgetDataModel sLastData;

    /**
     * Setter for the internal executor
     * 
     * @param executor
     */
    public static void setsExecutor(ScheduledThreadPoolExecutor executor) {
        sExecutor = executor;
    }

    /**
     * Setter for the service running flag
     * 
     * @param isRunning  
     */
    public static void setsIsRunning(boolean isRunning) {
        sIsRunning = isRunning;
    }

    /**
     * Setter for the context to be used
     * 
     * @param context
     */
    public static void setsContext(Context context) {
        sContext = context;
    }

    /**
     * Setter for the TrackIdWidgetUpdater
     * 
     * @param updater
     */
    public static void setsUpdater(TrackIdWidgetUpdater updater) {
        sUpdater = updater;
    }

    /**
     * Setter for the last displayed data by the Widget
     * 
     * @param lastData
     */
    public static void setsLastData(WidgetDataModel lastData) {
        sLastData = lastData;
    }

    /**
     * Clears the cached item first, so the timer does not resend it while history is empty, then
     * asks the widget to show the logo layout.
     */
    public static void empty() {
        sLastData = null;
        if (sContext != null && WidgetUtils.isWidgetEnabled(sContext)) {
            Intent intent = new Intent("com.sonyericsson.trackid3.client.WIDGET_UPDATE");
            intent.putExtra("empty", true);
            sContext.sendBroadcast(intent);
        }
    }

    public static void start(Context context) {
        if (!sIsRunning && context != null) {
            sContext = context;
            Intent i = new Intent(sContext, WidgetService.class);
            context.startService(i);
        }
    }

    public static void stop(Context context) {
        if (sIsRunning) {
            if (sContext == null && context != null) {
                setsContext(context);
            }
            if (sContext != null) {
                Intent i = new Intent(sContext, WidgetService.class);
                sContext.stopService(i);
            }
        }
    }

    /**
     * The executor first runs the updater 8 s after creation and then every 8 s. The direct run()
     * below gives an immediate update on the service's main thread.
     */
    @Override
    public void onCreate() {
        // Create only one internal thread
        setsExecutor(new ScheduledThreadPoolExecutor(1));

        // Save the context
        setsContext(getApplicationContext());

        // Initialize the updater
        setsUpdater(new TrackIdWidgetUpdater(sContext));

        // Initialize the timer task
        sExecutor.scheduleAtFixedRate(sUpdater,
                8L,
                8L,
                TimeUnit.SECONDS);

        setsIsRunning(true);

        // Clear the Data
        setsLastData(null);

        sUpdater.run();

        log("WidgetService started");
    }

    @Override
    public void onDestroy() {
        log("WidgetService destroyed");
        if (sExecutor != null) {
            // Stops the periodic updates; with the references cleared, setPosition becomes a no-op
            // until the service is created again.
            sExecutor.shutdownNow();
            // Clear all references
            setsExecutor(null);
            setsUpdater(null);
            setsLastData(null);
            setsContext(null);
        }

        setsIsRunning(false);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported
        return null;
    }

    private void log(String msg) {
        if (DOLOG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Periodic task that broadcasts the next history item
     * to the Widget while it is enabled and the screen is on.
     */
    private class TrackIdWidgetUpdater extends TimerTask {

        private int mPosition;
        Context mContext;

        /**
         * Constructor.
         * 
         * @param context
         */
        public TrackIdWidgetUpdater(Context context) {
            super();
            this.mContext = context;
            this.mPosition = 0;
        }

        @Override
        public synchronized void run() {
            log("WidgetService run: " + mContext);
            if (WidgetUtils.isWidgetEnabled(mContext)) {
                log("WidgetService run: WidgetEnabled");
                Intent intent = new Intent("com.sonyericsson.trackid3.client.WIDGET_UPDATE");
                // Defaults to empty; replaced below when there is an item to show.
                intent.putExtra("empty", true);
                
                // Check if the screen is on
                PowerManager powerManager = (PowerManager) mContext
                        .getSystemService(Context.POWER_SERVICE);

                // Nothing is broadcast while the screen is off, and the position does not advance.
                if (powerManager != null && powerManager.isScreenOn()) {
                    // Get a cursor containing the current database
                    ContentResolver resolver = mContext.getContentResolver();
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(HistoryProviderInternal.TRACK_URI,
                                null, null, null, null);
                    } catch (SQLiteException sQLiteException) {
                        // Treated as no history available
                    }
                    // With no readable history, the last item shown is resent if there is one;
                    // otherwise the widget is told it is empty.
                    if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {                       
                        if (sLastData != null) {
                            intent.putExtra("empty", false);
                            intent.putExtra("data", sLastData);
                        }
                    } else { 
                        // Wraps to the first row. For example, with 3 rows the positions shown are
                        // 0, 1, 2, 0, 1...
                        if (this.mPosition >= cursor.getCount()) {
                            this.mPosition = 0;
                        }
                        WidgetDataModel data = new WidgetDataModel(cursor, this.mPosition);
                        sLastData = data;
                        intent.putExtra("empty", false);
                        intent.putExtra("data", data);
                        this.mPosition ++;
                    }
                    mContext.sendBroadcast(intent);                    
                    if (cursor != null) {
                        // Closing here is fine because WidgetDataModel has already copied the
                        // strings out of the row.
                        cursor.close();
                    }
                }
            } else {
                log("WidgetService run: Widget Disabled");
            }
        }
    }

    /**
     * Sets the history position to show next and updates the Widget at once.
     * @param num int from the adapter 
     */
    public static void setPosition(int num) {
        TrackIdWidgetUpdater updater = sUpdater;
        if (updater != null) {
            synchronized (updater) {
                updater.mPosition = num;
                updater.run();
            }
        }
    }
}
