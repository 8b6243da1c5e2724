package com.sonyericsson.trackid3.client.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sonyericsson.trackid3.client.R;

/**
 * This class displays Album Art images on UI thread.
 */
public class AlbumArtDisplayer implements Runnable {

    /**
     * Kept only until run() executes; null shows the placeholder artwork instead.
     */
    private Bitmap mBmp;

    private ImageView mView;

    /**
     * Constructor AlbumArtDisplayer.
     *
     * @param view ImageView to display track image
     * @param bmp Bitmap to display as track image
     */
    public AlbumArtDisplayer(final ImageView view, final Bitmap bmp) {

        mView = view;

        mBmp = bmp;
    }

    @Override
    public void run() {

        // Run once only: both references are dropped at the end, so a second run would find no
        // view.
        if (mBmp != null) {
            mView.setImageBitmap(mBmp);
        } else {
            mView.setImageResource(R.drawable.fbi_album_art);
        }

        // Releasing the references stops this Runnable from keeping the view and bitmap alive
        // after it has been posted.
        mView = null;
        mBmp = null;
    }
}
