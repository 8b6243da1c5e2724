/*
 * Reacts to the outcome of a track-info load started while ArtistInfoActivity's progress dialog is
 * up. showDialog shows that dialog and starts a 15-second timeout; trackInfoLoaded and error stop
 * the timer. On success, unless ArtistInfoActivity's cancel flag is set, the track is handed to
 * ArtistInfoActivity and TrackDetailsActivity is started. On failure, or when the timer fires
 * first, a parsed error is sent through MenuHandler and the cancel flag is set. trackLoaded and
 * the timer fields are guarded by this object's monitor.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid3.client.activity.ArtistInfoActivity;
import com.sonyericsson.trackid3.client.activity.TrackDetailsActivity;
import com.sonyericsson.trackid3.client.helper.ErrorMessageHelper;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.manager.track.TrackInfoUI;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.utils.MessageUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles responses from the track info loading logic.
 */
public class TrackInfoHandler implements TrackInfoUI {

    private static final boolean DOLOG = false;
    private Activity mActivity;
    private MenuHandler mMenuHandler = new MenuHandler();
    /**
     * Only the constructor sets this false, so after one successful load a later timeout on the
     * same instance reports no error.
     */
    private boolean trackLoaded;
    /**
     * Static, so the task is shared by all instances: stopTimer on any instance cancels the task
     * most recently scheduled by any of them.
     */
    private static TimerTask mCancelTimerTask;
    /**
     * Seconds; startTimer multiplies by 1000, giving a 15000 ms delay.
     */
    private static final int mLoadTimeOut = 15;
    private Timer mTimer;

    /**
     * TrackInfoHandler constructor.
     *
     * @param activity the activity showing the loading dialog
     */
    public TrackInfoHandler(final Activity activity) {
        mActivity = activity;
        trackLoaded = false;
    }

    @Override
    public void trackInfoLoaded(final TrackItem trackItem) {
        // Setting the flag and stopping the timer under the same lock as
        // checkIfLoadShouldBeCancelled means a firing timeout sees either the loaded flag or no
        // longer runs.
        synchronized (this) {
            trackLoaded = true;
            stopTimer();
        }
        log("is canceled?" + ArtistInfoActivity.isCancelled());
        if (!ArtistInfoActivity.isCancelled() && mActivity != null) {
            ArtistInfoActivity.setArtistTrackItem(trackItem);
            Intent intent = new Intent(mActivity, TrackDetailsActivity.class);
            intent.putExtra("history", false);
            // The "favourite" extra is true exactly when Facebook is not enabled.
            intent.putExtra("favourite", MarketHelper.getInstance().isFacebookEnabled() ? false
                    : true);
            intent.putExtra("artist", false);
            intent.putExtra("publicid", trackItem.getPublicId());
            try {
                mActivity.removeDialog(ArtistInfoActivity.PROGRESS_DIALOG);
                mActivity.startActivityForResult(intent, 0);
            } catch (NullPointerException e) {
            }
        }
        // The cancel flag is reset after every load result, whether or not the details screen was
        // opened.
        ArtistInfoActivity.setCancelLoad(false);
    }

    public void error(final String errorCode, final String errorMessage) {
        // Called both by the loading code and by the timeout task on the timer thread.
        stopTimer();
        if (!ArtistInfoActivity.isCancelled() && mActivity != null) {
            try {
                mActivity.removeDialog(ArtistInfoActivity.PROGRESS_DIALOG);
                String mErrorMsg = ErrorMessageHelper.getInstance().getParsedErrorMessage(
                        getClass().getSimpleName(),
                        errorCode, errorMessage);
                if (mMenuHandler != null && !mActivity.isFinishing()) {
                    mMenuHandler.setActivity(mActivity);
                    mMenuHandler.sendMessage(MessageUtils.getMessage(
                            MenuHandler.SHOW_ERROR, mErrorMsg));
                }
            } catch (NullPointerException e) {
            }
            // Raising the cancel flag makes a late trackInfoLoaded skip opening the details
            // screen; that call then resets the flag.
            ArtistInfoActivity.setCancelLoad(true);
        }
    }

    public void showDialog(final int contentDialog) {
        // The progress dialog is always ArtistInfoActivity.PROGRESS_DIALOG, and the timeout starts
        // even without an activity.
        if (mActivity != null) {
            mActivity.showDialog(ArtistInfoActivity.PROGRESS_DIALOG);
        }
        startTimer();
    }

    private synchronized void startTimer() {
        // Cancelling the previous task first keeps at most one timeout pending.
        stopTimer();
        // A daemon timer thread does not keep the process alive.
        mTimer = new Timer(true);
        log("startTimer, mLoadTimeout: " + mLoadTimeOut);
        mCancelTimerTask = new TimerTask() {

            @Override
            public void run() {
                checkIfLoadShouldBeCancelled();
            }
        };
        mTimer.schedule(mCancelTimerTask, 1000 * mLoadTimeOut);
    }

    private synchronized void stopTimer() {
        log("stopTimer");
        if (mCancelTimerTask != null) {
            mCancelTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the timer thread 15 s after showDialog; it reports a timeout only if no track
     * arrived and the user did not cancel.
     */
    private synchronized void checkIfLoadShouldBeCancelled() {
        log("checkIfLoadShouldBeCancelled");
        if (!trackLoaded && !ArtistInfoActivity.isCancelled()) {
            log("Aborting load because of timeout.");
            // Report the timeout as a load error
            error(HttpConnectionManager.TIMEOUT_ERROR, "");
        }
    }

    private void log(final String msg) {
    }

    /**
     * Stops the load timeout timer.
     */
    public void cancel() {
        log("trackInfoHandler.cancel()");
        stopTimer();
    }
}
