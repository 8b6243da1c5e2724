/*
 * Downloads an ad's image in the background and then either shows it or hides the ad container.
 * doInBackground copies the bytes from the ad's image URL into an app-private file, decodes that
 * file to a bitmap, and rejects images that fail to decode or are one pixel wide or high. It
 * stores the image view, ad and drawable in fields that onPostExecute reads afterwards.
 * onPostExecute then shows the drawable, makes a click open the ad's click URL, and reveals the
 * layout, or hides the layout. On both paths it notifies the listener, so the listener should be
 * set before execute.
 */
package com.sonyericsson.trackid3.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.domain.ads.Ad;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AsyncTask class responsible to download
 * the ads trough the URL link and
 * set the image in the respective ImageView.
 */
public class AdsSetter extends AsyncTask<Ad, Integer, Integer> {

    /**
     * Stays false, so log() writes nothing.
     */
    public static final boolean DOLOG = false;

    private static final String TAG = AdsSetter.class.getSimpleName();

    /**
     * The app-private file that holds the downloaded bytes; MODE_PRIVATE replaces it on each run,
     * so only the latest ad is kept.
     */
    private static final String FILE = "advertisement";

    private Activity mAct;

    private Drawable mDrawable;

    private Ad mAds;

    private ImageView mImageView;

    private View mLayout;

    private OnAdsLoadedListener mAdsLoadedListener;

    /**
     * Set the OnAdsLoadedListener
     * @param adsLoadedListener, OnAdsLoadedListener
     */
    public void setOnAdsLoadedListener(final OnAdsLoadedListener adsLoadedListener) {
        mAdsLoadedListener = adsLoadedListener;
    }

    /**
     * @param act Activity
     * @param layout View
     */
    public AdsSetter(final Activity act, final View layout) {
        mAct = act;
        mLayout = layout;
    }

    /**
     * set visibility as GONE in case of error
     * @param layout, container view that will not be visible
     */
    public void error(final View layout) {
        // Acts on the layout given to the constructor, not on the parameter; if that layout is
        // null, the listener is not called either.
        mAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLayout != null) {
                    mLayout.setVisibility(View.GONE);
                    if (mAdsLoadedListener != null) {
                        mAdsLoadedListener.adsLoadCompleted();
                    }
                }
            }
        });
    }

    /**
     * @param result Integer
     * @see android.os.AsyncTask#onPostExecute(Object)
     *
     */
    @Override
    protected void onPostExecute(final Integer result) {
        // A result of 1 is not enough; the image view must also have been found in the layout.
        if (result.intValue() == 1
                && mImageView != null
                && mLayout != null) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            mAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mImageView.setImageDrawable(mDrawable);
                    mImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The click URL is read when the user clicks, and a null URL makes the
                            // click do nothing.
                            if (mAds.getClickURL() != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(mAds.getClickURL().toString()));
                                mAct.startActivity(intent);
                            }
                        }
                    });
                    mLayout.setVisibility(View.VISIBLE);
                    if (mAdsLoadedListener != null) {
                        mAdsLoadedListener.adsLoadCompleted();
                    }
                }
            });
        } else {
            // Failure path: the layout is hidden, and the listener is notified only when the
            // layout exists.
            mAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mLayout != null) {
                        mLayout.setVisibility(View.GONE);
                        if (mAdsLoadedListener != null) {
                            mAdsLoadedListener.adsLoadCompleted();
                        }
                    }
                }
            });
        }
        super.onPostExecute(result);
    }

    /**
     * Loads the ImageView from an URL.
     *
     * @param params Ad, Advertisement to be downloaded and displayed.
     *
     * @return 1 if it has downloaded and loaded
     * 0 If the download has failed or the image could not be used.
     */
    @Override
    protected Integer doInBackground(final Ad... params) {
        log("enter in doInBackground");
        if (mLayout != null) {
            mImageView = (ImageView) mLayout.findViewById(R.id.ti_imageview_advertisement);
        }
        // Only the first Ad is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        mAds = params[0];
        try {
            if (mAds.getImageURL() != null) {
                log("creating drawable with the URL: " + mAds.getImageURL());
                BufferedInputStream bis = new BufferedInputStream(mAds.getImageURL().openStream());
                FileOutputStream fos = null;
                try {
                    fos = mAct.openFileOutput(FILE, Context.MODE_PRIVATE);
                    byte[] buffer = new byte[8192];
                    int bytesRead = 0;
                    // read returns -1 at end of stream, which ends the loop; each pass writes at
                    // most 8192 bytes.
                    while ((bytesRead = bis.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // The nested finally still closes the download stream if closing the file
                    // throws.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        bis.close();
                    }
                }
                // Decodes from the saved file rather than the network stream, so decoding reads
                // the fully written copy.
                FileInputStream fis = mAct.openFileInput(FILE);
                final Bitmap bitmap = BitmapFactory.decodeStream(fis);
                // A file that is not a decodable image gives a null bitmap, which yields 0 and
                // hides the layout.
                if (bitmap == null) {
                    fis.close();
                    return 0;
                }
                Resources res = mAct.getResources();
                mDrawable = new BitmapDrawable(res, bitmap);
                if (mDrawable == null) {
                    return 0;
                }
                log("height: " + mDrawable.getMinimumHeight()
                        + " \n width: " + mDrawable.getMinimumWidth());
                log("height intrinsic: " + mDrawable.getIntrinsicHeight()
                        + " \n width intrinsic: " + mDrawable.getIntrinsicWidth());
                fis.close();
                // For example, a 1x1 tracking image or a 300x1 strip returns 0, so the layout is
                // hidden instead of showing an empty ad.
                if (mDrawable.getMinimumHeight() == 1
                        || mDrawable.getMinimumWidth() == 1) {
                    log("1 pixel ads");
                    return 0;
                }
            }
        } catch (IOException e) {
            // Network, file and close failures all return 0; other exception types are not caught
            // here.
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    private void log(final String string) {
        if (DOLOG) {
            Log.e(TAG, string);
        }
    }

}
