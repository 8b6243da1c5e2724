package com.sonyericsson.trackid3.client.model.android.domain;

import android.graphics.Bitmap;

/**
 * An image of a list row and the url it was fetched from.
 */
public interface ListImage {

    /**
     * @return the image
     */
    Bitmap getBitmap();

    /**
     * @return the url the image came from
     */
    String getUrl();
}
