package com.sonyericsson.trackid3.client.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

/**
 * Helper class that holds a <code>HashMap</code> containing album art images, it uses
 * singleton pattern to maintain the image list.
 */
public class AlbumArtImageList {

    private static final boolean DOLOG = false;

    private static final String TAG = AlbumArtImageList.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstnace never returns null.
     */
    private static AlbumArtImageList sInstance = new AlbumArtImageList();

    /**
     * Keyed by URL string; entries are only added or replaced, never removed by this class.
     */
    private HashMap<String, Bitmap> mImages = null;

    private AlbumArtImageList() {
        mImages = new HashMap<String, Bitmap>();
    }

    /**
     * @return AlbumArtImageList
     */
    public static AlbumArtImageList getInstnace() {
        return sInstance;
    }

    /**
     * add Image to the HashMap
     * @param url, String
     * @param bm, Bitmap
     */
    public void addImage(final String url, final Bitmap bm) {
        log("Image url: " + url);
        // Adding the same URL again replaces the earlier bitmap.
        mImages.put(url, bm);
        log("addImage: " + mImages.size());
    }

    /**
     * get Image from the HashMap
     * @param url, String
     * @return Bitmap
     */
    public Bitmap getBitmapImage(final String url) {
        return mImages.get(url);
    }

    /**
     * check if Image exists in HashMap
     * @param url, URL
     * @return boolean
     */
    public boolean hasImage(final String url) {
        // True even when the stored bitmap is null, while getBitmapImage returns null in both
        // cases.
        log("hasImage: " + mImages.containsKey(url));
        return mImages.containsKey(url);
    }

    private void log(final String string) {
        if (DOLOG) {
            Log.e(TAG, string);
        }
    }
}
