package com.sonyericsson.trackid3.client.adapter;

import android.util.Log;

import java.util.ArrayList;

/**
 * This class is a queue to promote downloads of Album Art one at a time.
 */
public class AlbumArtLoaderQueue {

    private static final boolean DOLOG = false;

    private static final String TAG = AlbumArtLoaderQueue.class.getSimpleName();

    /**
     * Static flag: true from the moment a download starts until downloadFinished finds the queue
     * empty.
     */
    private static boolean sIsRunning = false;

    private static AlbumArtLoaderQueue sInstance = new AlbumArtLoaderQueue();

    private ArrayList<AlbumArtLoader> mQueue = new ArrayList<AlbumArtLoader>();

    /**
     * Get instance of AlbumArtLoaderQueue.
     *
     * @return SINGLETON Of AlbumArtLoaderQueue
     */
    public static AlbumArtLoaderQueue getInstance() {
        return sInstance;
    }

    /*
     * Singleton Hidden constructor.
     */
    private AlbumArtLoaderQueue() {
        // Do NOTHING.
    }

    /**
     * Add the AlbumArtLoader to be processed in the queue.
     *
     * @param item AlbumArtLoader for force a new album art request.
     */
    public void addItem(final AlbumArtLoader item) {

        // The first item starts at once. While a download runs, or others wait, it is queued
        // instead. An item already waiting (by equals) is not added twice.
        if (sIsRunning || mQueue.size() != 0) {
            if ((mQueue.indexOf(item) == -1)) {
                log("addItem: added to queue");
                mQueue.add(item);
            }
        } else {
            log("addItem: start downloading");
            // Each started download must end with a call to downloadFinished, or the flag stays
            // set and later items only ever wait.
            item.downloadAlbumArt();
            setRunning(true);
        }
    }

    /**
     * Notifies queue manager that download has finished.
     *
     * Will run next item in Queue if any.
     */
    protected void downloadFinished() {
        // Items run first in, first out: the head is removed and started, and the flag stays set.
        if (mQueue != null && mQueue.size() > 0) {
            log("downloadFinished: starting next download" + mQueue.size());
            mQueue.remove(0).downloadAlbumArt();
        } else {
            log("downloadFinished - no more downloads");
            setRunning(false);
        }
    }

    /**
     * Set state if queue is running.
     *
     * @param running <code>true</code> if NOT the queue is empty
     * <code>false</code> if the queue is empty
     */
    private static void setRunning(final boolean running) {
        sIsRunning = running;

    }

    /**
     * Log the given String if the DOLOG flag is set.
     * Hide internal class log with custom TAG.
     *
     * @param logStr log String
     */
    private void log(final String logStr) {
        if (DOLOG) {
            Log.d(TAG, logStr);
        }
    }
}
