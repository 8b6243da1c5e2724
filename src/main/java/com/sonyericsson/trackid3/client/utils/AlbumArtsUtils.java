package com.sonyericsson.trackid3.client.utils;

import android.graphics.Bitmap;

/**
 * Utility class to handle Bitmap objects from the AlbumArtImageList
 */
public class AlbumArtsUtils {

    /**
     * Return the Bitmap from the AlbumArtImageList
     * @param url, Art Album url
     * @return Bitmap object if the url was found in the AlbumArtImageList
     * null otherwise
     */
    public static Bitmap getAlbumArt(final String url) {
        AlbumArtImageList images = AlbumArtImageList.getInstnace();
        // Returns null both for a URL never added and for one stored with a null bitmap.
        return images.getBitmapImage(url);
    }
}
