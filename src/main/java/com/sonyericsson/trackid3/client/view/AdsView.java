/*
 * Shows ads in a given layout. The constructor registers this object with the ad manager as its
 * callback, and getAds asks that manager for an ad. The manager later calls adLoaded, error or
 * noAdLoaded. Loaded ads and errors are each handed to a fresh AdsSetter bound to the same
 * activity and layout. The listener set through setOnAdsLoadedListener is passed along with each
 * loaded ad.
 */
package com.sonyericsson.trackid3.client.view;

import android.app.Activity;
import android.view.View;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.ads.AdManager;
import com.sonyericsson.trackid3.client.model.android.manager.ads.AdUI;
import com.sonyericsson.trackid3.client.model.domain.ads.Ad;
import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;
import com.sonyericsson.trackid3.client.utils.AdsSetter;
import com.sonyericsson.trackid3.client.utils.OnAdsLoadedListener;

public class AdsView implements AdUI{
    private static final boolean DOLOG = false;
    private View mAdsLayout;
    private Activity mActivity;
    private AdManager mAdManager = null;
    private OnAdsLoadedListener mAdsLoadedListener = null;

    public AdsView(Activity act, View adsLayout) {
        this.mActivity = act;
        this.mAdsLayout = adsLayout;
        // The manager may be null; getAds and cancel both check it first, so a null manager makes
        // them no-ops.
        mAdManager = ApplicationManager.getInstance().getAdsManager(this);
    }

    public void getAds(AdLocation location, boolean isFromHistory) {
        if (mAdManager != null) {
            if(isFromHistory){
                // From history, an ad is requested only while the activity's android.R.id.empty
                // view is not visible.
                if (mActivity.findViewById(android.R.id.empty).getVisibility() != View.VISIBLE)
                    mAdManager.getAd(location);
            }else{
                mAdManager.getAd(location);
            }
        }
    }

    @Override
    public void adLoaded(Ad ads) {
        log("adLoaded()");
        // An Ad carrying a non-null error is only logged, and no AdsSetter runs for it.
        if (ads.getError() == null) {
            log("imageUrl: " + ads.getImageURL());
            log("LinkUrl: " + ads.getClickURL());

            AdsSetter adsSetter = new AdsSetter(mActivity, mAdsLayout);
            // The listener is read at this moment, so one set after the ad arrives is not applied
            // to that ad.
            adsSetter.setOnAdsLoadedListener(mAdsLoadedListener);
            adsSetter.execute(ads);
        } else {
            log("Error on load ads");
        }
    }

    @Override
    public void error(String errorCode, String errorMessage) {
        log("Error on load ads");
        log("errorCode: " + errorCode);
        log("errorMessage: " + errorMessage);
        AdsSetter adsSetter = new AdsSetter(mActivity, mAdsLayout);
        adsSetter.error(mAdsLayout);
    }

    private void log(String log) {
    }

    @Override
    public void noAdLoaded() {
        log("noAdsLoaded");
    }

    public void setOnAdsLoadedListener(OnAdsLoadedListener adsLoadedListener) {
        mAdsLoadedListener = adsLoadedListener;
    }

    public void cancel() {
        if (mAdManager != null) {
            mAdManager.cancel();
        }
    }

}
