package com.sonyericsson.trackid3.client.utils;

/**
 * interface to manage the adsLoadCompleted event
 */
public interface OnAdsLoadedListener {

    /**
     * Invoked when the ads loading has finished, whether or not an ad is shown.
     */
    void adsLoadCompleted();

}
