/*
 * Runs one ad fetch in the background and turns the AdHandler's outcome into a single AdUI
 * callback. doInBackground stores the URL, registers the task as the handler's EngineListener and
 * starts the fetch. engineStopped then reads the fetched Ad or the handler's error code and calls
 * one of adLoaded, noAdLoaded or error with a numeric code string. The task removes itself from
 * the caller-supplied taskList in onPostExecute, synchronizing on that list.
 */
package com.sonyericsson.trackid3.client.model.android.task.ad;

import android.os.AsyncTask;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.manager.ads.AdUI;
import com.sonyericsson.trackid3.client.model.domain.ads.Ad;
import com.sonyericsson.trackid3.client.model.handler.ads.AdHandler;

import java.util.List;

/**
 * Class managing the process of fetching an Ad (Advertisement).
 *
 */
public class AdTask extends AsyncTask<String, Integer, AdTask> implements EngineListener {

    private static final String LOG_PREFIX = AdTask.class.getName();
    private AdUI adUI;
    private AdHandler adsHandler;
    /**
     * Shared with the creator of the task; this class only removes itself from it, under the
     * list's own lock.
     */
    private List<AsyncTask<String, Integer, AdTask>> taskList;
    private String url;

    /**
     * Constructor for the AdTask
     *
     * @param taskList
     *            for holding this AsyncTask
     * @param adUI
     *            the Ad user interface.
     * @param adsHandler
     *            handling of the fetching of the Ad.
     */
    public AdTask(final List<AsyncTask<String, Integer, AdTask>> taskList,
            final AdUI adUI, final AdHandler adsHandler) {
        this.adUI = adUI;
        this.adsHandler = adsHandler;
        this.taskList = taskList;
    }

    @Override
    public void engineStarted(final Engine engine) {
        log("Got notified from our " + engine.getEngineName() + " that Ad-fetching has started");
    }

    @Override
    public void engineStopped(final Engine engine) {
        log("Got notified from our " + engine.getEngineName() + " that Ad-fetching has ended");
        // Order of checks: an Ad with an error is reported first, even if it has an image URL; an
        // Ad without an error is delivered only when it has an image URL, otherwise it is error
        // 1006.
        Ad ad = adsHandler.getAd();
        if (ad != null) {
            if (ad.getError() != null) {
                // Format errors map to 1002, encoding errors to 1003, and any other error value to
                // 1005.
                switch (ad.getError()) {
                case Ad.AD_URL_FORMAT_ERROR:
                    log("Ad URL Format error");
                    adUI.error("1002", "Ad URL Format error");
                    break;

                case Ad.AD_URL_ENCODING_ERROR:
                    log("Ad URL UTF-8 encoding error");
                    adUI.error("1003", "Ad URL UTF-8 encoding error");
                    break;

                default:
                    log("Unknown problem when trying to fetch Ad");
                    adUI.error("1005", "Unknown problem when trying to fetch Ad");
                    break;
                }
            } else if (ad.getImageURL() != null) {
                log("Ad returned succefully from server - used URL : " + url);
                adUI.adLoaded(ad);
            } else {
                log("Ad was fetched and parsed yet is missing image URL");
                adUI.error("1006", "Ad was fetched and parsed yet is missing image URL");
            }
        } else {
            log("No Add returned from server - URL was : " + url);
            // With no Ad, a null error code means there was simply no ad (noAdLoaded); a non-null
            // code becomes error 1004 with the code appended to the message.
            String err = adsHandler.getErrorCode();
            if (err == null) {
                adUI.noAdLoaded();
            } else {
                String errMsg = "Error when trying to fetch ad - connection problem " + err;
                log(errMsg);
                adUI.error("1004", errMsg);
            }
        }
    }

    @Override
    protected void onPostExecute(final AdTask result) {
        synchronized (taskList) {
            // Removal is tied to doInBackground returning after startFetchingAd, not to
            // engineStopped.
            taskList.remove(this);
        }
    }

    @Override
    protected AdTask doInBackground(final String[] params) {
        // Only the first parameter is read; it is kept in url for the log messages in
        // engineStopped.
        this.url = params[0];
        // Registering before the fetch starts lets engineStarted and engineStopped from this fetch
        // reach the task.
        this.adsHandler.addEngineListener(this);
        this.adsHandler.startFetchingAd(url);
        // Returning this makes the task itself the result passed to onPostExecute.
        return this;
    }

    /**
     * Logs through ModelImpl.
     *
     * @param s
     *            Strings.
     */
    private static void log(final String s) {
        ModelImpl.log(LOG_PREFIX, s);
    }
}
