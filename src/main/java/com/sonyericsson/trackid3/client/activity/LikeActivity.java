/*
 * Runs one recognize-then-like flow: once the asynchronous app init reports back, it starts a
 * timed track recognition, follows the recognizer's callbacks through a small shared state, and on
 * a match shows the track and asks the Facebook manager whether it is already liked, logging in
 * first if needed. Results arrive through the RecognitionUI, FacebookUI and ApplicationUI
 * callbacks, so UI changes are posted with runOnUiThread. The state, recognition manager, public
 * ID, timeout and cancel task are static, so they outlive a single instance and a new instance can
 * see a recognition still in progress. Most paths end in finish(): RESULT_CANCELED on cancel or
 * init failure, or RESULT_OK with a success flag and a message after a like or a Facebook error.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.ErrorMessageHelper;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.ApplicationUI;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.FacebookManager;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.FacebookUI;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionUI;
import com.sonyericsson.trackid3.client.model.android.manager.toasts.AdaptivToastManager;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.utils.SoundUtils;
import com.sonyericsson.trackid3.client.utils.ThemeSelector;
import com.sonyericsson.trackid3.client.utils.UserInteraction;
import com.sonyericsson.trackid3.client.utils.WidgetUtils;
import com.sonyericsson.trackid3.client.widget.WidgetService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * The LikeActivity class defines the activity that recognizes a track and lets the
 * user like it on Facebook. It links the UI with the recognition and facebook managers.
 */
public class LikeActivity extends Activity implements RecognitionUI, FacebookUI, ApplicationUI {

    /**
     * A compile-time false, so log() writes nothing; facebookError logs through Log.e directly and
     * is not affected.
     */
    private static final boolean DOLOG = false;

    /**
     * Activity meta-data key whose float value is passed, as text, to the app init as the bitrate.
     */
    private static final String BITRATE_KEY = "Bitrate";

    /**
     * Static, so it survives across instances; it holds either the recognition timeout task or the
     * 60 second Facebook timeout task, and stopTimer cancels whichever one is current.
     */
    private static TimerTask mCancelTimerTask = null;

    /**
     * Built in showErrorDialog; its OK button dismisses it, and the dismiss listener finishes the
     * activity.
     */
    private AlertDialog mDialog;

    /**
     * Looked up lazily by getProgressBar, which also sets its maximum on first use.
     */
    private ProgressBar mProgressBar;

    /**
     * Seconds, taken from the "RecTimeout" extra with a default of 40; startTimer converts it to
     * milliseconds, and a value of 0 or less arms no timeout.
     */
    private static int mRecognitionTimeout;

    /**
     * Wall-clock milliseconds set in recording(); both the progress bar and the identifying check
     * measure elapsed time from it.
     */
    private static long mRecognitionStartingTime = 0;

    /**
     * Public ID of the matched track, used by the liked check and by the like call; cleared in
     * onDestroy.
     */
    private static String sPublicID = null;

    /**
     * Set in notifyApplicationInitiated and null before that, which is why the callbacks check it
     * before use.
     */
    private static RecognitionManager sRecognitionManager;

    private FacebookManager mFacebookManager;

    /**
     * Created in notifyApplicationInitiated; startTimer schedules on it, so no timeout can be
     * armed before init succeeds.
     */
    private Timer mTimer;

    /**
     * Volatile because the progress thread reads it on every loop pass while the callbacks and the
     * UI set or clear it.
     */
    private volatile boolean updateProgressBar;

    /**
     * 3499 ms of recording must pass before an identifying callback counts as the move to the
     * identifying phase.
     */
    private long RECORDING_TIME = 3500 - 1;

    /**
     * Modes for showRecordScreen; the value 0 of NORMAL_INIT is also used as the idle state.
     */
    private static final int ERROR_INIT = 1;

    private static final int NORMAL_INIT = 0;

    /**
     * Counts identifying callbacks since the last reset; identifying() raises an error only while
     * this count is at most 1.
     */
    private int identCount = 0;

    /**
     * Shared state: 0 idle, 2 recording (set in recording), 3 identifying (set in identifying),
     * and 4 error, which the code writes as a literal; isProcessingState is true for 2 and 3.
     */
    private static int sCurrentState;

    /**
     * Command ids for updateProgressBar; PROGRESS_IDENTIFYING and PROGRESS_FINISH also serve as
     * the state values 2 and 3.
     */
    private static final int PROGRESS_UPDATE = 1;

    private static final int PROGRESS_IDENTIFYING = 2;

    private static final int PROGRESS_FINISH = 3;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme and the custom-title request come before setContentView, because window
        // features must be requested before content is set.
        ThemeSelector.setTheme(this);
        final boolean customSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // The splash layout stays up until init completes; notifyApplicationInitiated then swaps
        // in the like layout.
        setContentView(R.layout.splash);
        if (customSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_like);
        }

        // With no meta-data bundle or no such key the value is 0.0, so "0.0" is passed on.
        String bitrate = Float.toString(getFloatAppProperty(BITRATE_KEY));
        log("initialize ApplicationManager");
        ApplicationManager mApplicationManager = ApplicationManager.getInstance();
        boolean fbManifestMetaData = getFingerprintManifestMetaData();
        // Init runs asynchronously and reports back through notifyApplicationInitiated or
        // notifyApplicationInitFailed; nothing else starts until one of them is called.
        mApplicationManager.initAsync(getApplicationContext(), bitrate, fbManifestMetaData, this.getLocalClassName(), this);

    }

    /**
     * Used by the back key during processing and by the cancel button. It stops the timeout and
     * the progress loop, cancels the manager only while recording or identifying, resets to idle,
     * and finishes with RESULT_CANCELED.
     */
    protected void stopRecognition() {
        stopTimer();
        setUpdateProgressBar(false);
        // first we cancel any recognitions going on
        if (sRecognitionManager != null && isProcessingState()) {
            sRecognitionManager.cancel();
        }

        // notify no error
        setCurrentState(NORMAL_INIT);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A null view is ignored.
     */
    private void moveScrollUp(final ScrollView scroll) {
        if (scroll == null) {
            return;
        }
        // Schedule the scroll action
        runOnUiThread(new Runnable() {
            public void run() {
                // post queues the scroll behind the pending UI work, so it runs after the newly
                // set content has had a chance to lay out.
                scroll.post(new Runnable() {
                    public void run() {
                        scroll.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        log("onDestroy\n Manager: " + sRecognitionManager + " \nState: " + isProcessingState());
        // Teardown runs only when the state is neither recording nor identifying. Otherwise the
        // static manager and state are left alone, and the next instance's
        // notifyApplicationInitiated finds the processing state and shows the error dialog.
        if (sRecognitionManager != null && !isProcessingState()) {
            setCurrentState(NORMAL_INIT);
            log("cancel rec manager");
            sRecognitionManager.cancel();
            stopTimer();
            if (mTimer != null) {
                mTimer.cancel();
            }
            setUpdateProgressBar(false);
            if (mFacebookManager != null) {
                mFacebookManager.cancel();
            }
            // Clears the shared ID so a later instance starts with no matched track.
            setPublicID(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        log("onKeyDown");
        boolean used = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back during recording or identifying cancels and finishes; in any other state,
                // or for any other key, Activity's default handling decides.
                if (isProcessingState()) {
                    log("onKeyDown: stopRecognition");
                    stopRecognition();
                    used = true;
                }
                break;
            default:
                break;
        }

        if (!used) {
            used = super.onKeyDown(keyCode, event);
        }
        return used;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("got callback from facebook");
        if (mFacebookManager != null) {
            // The result of the Facebook login activity goes to the manager first; a null data
            // intent is then treated as a failed login and reported as code 60005, which finishes
            // with a failure result.
            mFacebookManager.authorizeCallback(requestCode, resultCode, data);
            if (data == null) {
                // login error
                facebookError(60005, "login error");
            }
        }
    }

    @Override
    public void cancelling() {
        log("cancelling");
        // Only the timeout is stopped here; state and UI are left to the other callbacks.
        stopTimer();
    }

    @Override
    public void error(String errorCode, String errorMessage) {
        log("errorCode: " + errorCode + " errorMessage: " + errorMessage);
        // Can be reached from the recognizer or from the Timer thread. Setting state 4 also makes
        // any later facebookError or trackIsLiked call return without acting.
        identCount = 0;
        stopTimer();
        // error state
        setCurrentState(4);
        // The message text is resolved from this class's simple name together with the error code
        // and message.
        String mErrorMsg = ErrorMessageHelper.getInstance().getParsedErrorMessage(this.getClass().getSimpleName(),
                errorCode,
                errorMessage);
        showErrorDialog(mErrorMsg);
        showRecordScreen(ERROR_INIT);
    }

    /**
     * The builder is prepared on the calling thread, and creating and showing the dialog happen on
     * the UI thread; it also stops the progress loop.
     */
    private void showErrorDialog(final String mErrorMsg) {
        setUpdateProgressBar(false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // For right-to-left markets the message becomes a right-aligned TextView at size 18
        // instead of the builder's standard message.
        if (MarketHelper.getInstance().isReverseWritting()) {
            TextView text = new TextView(getApplicationContext());
            text.setText(mErrorMsg);
            text.setTextSize(18);
            text.setGravity(Gravity.RIGHT);
            builder.setView(text);
        } else {
            builder.setMessage(mErrorMsg);
        }
        builder.setPositiveButton(R.string.ti_button_ok_txt, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                mDialog.dismiss();
            }
        });

        runOnUiThread(new Runnable() {

            public void run() {
                mDialog = builder.create();
                mDialog.setCanceledOnTouchOutside(false);
                // Any dismissal, whether from OK or back, resets the state to idle and finishes
                // the activity; touches outside the dialog do not dismiss it.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(final DialogInterface dialog) {
                        setCurrentState(NORMAL_INIT);
                        finish();
                    }
                });
                // Not shown if the activity is already finishing, for example when an error
                // arrives after a Facebook result.
                if (!isFinishing()) {
                    mDialog.show();
                }
            }
        });
    }

    @Override
    public void identifying() {
        // Example with recording starting at T: a call at T+3600 while the state is 2 passes,
        // since 3600 >= 3499, so the state moves to 3, the progress loop stops and the bar turns
        // indeterminate. A first call at T+2000 fails the time check with identCount 1, so
        // error("0", "") ends the flow. Later calls that reach the else branch, including those
        // after the state is 3, only log once identCount exceeds 1.
        identCount++;
        // recording time has passed and the recording phase is active
        if (sRecognitionManager != null
                && ((System.currentTimeMillis() - mRecognitionStartingTime) >= RECORDING_TIME)
                && getCurrentState() == PROGRESS_IDENTIFYING) {
            setCurrentState(PROGRESS_FINISH);
            UserInteraction.getInstance().isAllowedToExecute();
            setUpdateProgressBar(false);
            // Fills the bar and makes it indeterminate while the server identifies.
            updateProgressBar(PROGRESS_IDENTIFYING);
            runOnUiThread(new Runnable() {

                public void run() {
                    ((TextView) findViewById(R.id.like_progress_txt)).setText(R.string.ti_dialog_identifying_txt);
                }
            });
        } else {
            log("identifying called " + identCount + " times");
            if (identCount <= 1) {
                log("forcing error message, what's wrong?");
                if (sRecognitionManager != null) {
                    log("Manager !=  null");
                    log("mRecognitionManager.getRecordingTime(): " + sRecognitionManager.getRecordingTime());
                }
                log("(System.currentTimeMillis() - mRecognitionStartingTime) "
                        + (System.currentTimeMillis() - mRecognitionStartingTime));
                log("RecognitionState.getState() : " + getCurrentState());
                log("error identifying");
                error("0", "");
            }
        }
    }

    @Override
    public void match(MediaItem media) {
        log("match");
        // Stops the recognition timeout, then arms a 60 second Facebook timeout whose expiry
        // reports facebookError with code 0.
        identCount = 0;
        stopTimer();
        runOnUiThread(new Runnable() {

            public void run() {
                // The Facebook spinner stays visible until trackIsLiked hides it.
                ProgressBar faceProgress = (ProgressBar)findViewById(R.id.progress);
                if (faceProgress != null) {
                    faceProgress.setVisibility(View.VISIBLE);
                }
            }
        });
        startTimer(false, 60);
        setCurrentState(NORMAL_INIT);
        // The ID is stored before the login starts, so loggedIn and likeAllowed can query the
        // liked status for this track.
        setPublicID(media.getTrackItem().getPublicId());
        showResultScreen(media.getTrackItem());
        // When already logged in, the answer arrives in trackIsLiked; otherwise the flow continues
        // in loggedIn, or in onActivityResult when the login returns with no data.
        if (mFacebookManager.isLoggedIn()) {
            mFacebookManager.isLiked(media.getTrackItem().getPublicId());
        } else { // user not logged in to facebook, start the login
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFacebookManager.login();
                }
            });
        }
    }

    @Override
    public void noMatch(String code, String message) {
        log("noMatch");
        identCount = 0;
        stopTimer();
        showNoMatchView(message);
        setCurrentState(NORMAL_INIT);
    }

    /**
     * Hides the artist, track and album rows, shows the message, and turns the left button into a
     * try-again that restarts recognition.
     */
    private void showNoMatchView(final String message) {

        runOnUiThread(new Runnable() {

            public void run() {
                RelativeLayout progressLayout = (RelativeLayout)findViewById(R.id.like_recognition_view);
                progressLayout.setVisibility(View.GONE);

                RelativeLayout resultLayout = (RelativeLayout)findViewById(R.id.like_result_view);
                resultLayout.setVisibility(View.VISIBLE);

                TextView noMatch = (TextView)findViewById(R.id.like_nomatch);
                noMatch.setVisibility(View.VISIBLE);

                noMatch.setText(message);

                ImageView artistImg = (ImageView)findViewById(R.id.td_artist_ic);
                TextView artist = (TextView)findViewById(R.id.like_artist);
                ImageView trackImg = (ImageView)findViewById(R.id.td_track_ic);
                TextView track = (TextView)findViewById(R.id.like_track);
                ImageView albumImg = (ImageView)findViewById(R.id.td_disc_ic);
                TextView album = (TextView)findViewById(R.id.like_album);

                artistImg.setVisibility(View.GONE);
                trackImg.setVisibility(View.GONE);
                albumImg.setVisibility(View.GONE);

                artist.setVisibility(View.GONE);
                track.setVisibility(View.GONE);
                album.setVisibility(View.GONE);

                Button shareButton = (Button)findViewById(R.id.like_left_button);
                shareButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // restart recognition
                        startRecognition(getApplicationContext());
                    }
                });
                shareButton.setText(R.string.ti_button_tryagain_txt);
                shareButton.setEnabled(true);
            }
        });
    }

    @Override
    public void recording() {
        log("recording");
        // Enters state 2; the starting time is reset a few steps later, before the progress thread
        // begins reading it.
        setCurrentState(PROGRESS_IDENTIFYING);
        identCount = 0;
        UserInteraction.getInstance().isAllowedToExecute();
        // Order matters here: the PROGRESS_FINISH reset clears the loop flag, so the flag must be
        // set true after it, or the new thread would exit at once.
        updateProgressBar(PROGRESS_FINISH);
        setUpdateProgressBar(true);
        showRecordScreen(NORMAL_INIT);
        setRecognitionStartingTime(System.currentTimeMillis());
        runOnUiThread(new Runnable() {

            public void run() {
                ((TextView)findViewById(R.id.like_progress_txt)).setText(R.string.ti_dialog_recording_txt);
            }
        });
        // Each recording() call starts its own thread, which posts a PROGRESS_UPDATE every 100 ms
        // until the flag is cleared by identifying, the error dialog, stopRecognition, onDestroy
        // or a progress reset; an interrupt only cuts one sleep short.
        Thread progressThread = new Thread(new Runnable() {

            public void run() {
                while (updateProgressBar) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            updateProgressBar(PROGRESS_UPDATE);
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        log("Thread interrupted during sleep. Ingore.");
                    }
                }
            }
        });
        progressThread.start();
    }

    @Override
    public void silent(String code, String message) {
        log("silent");
        identCount = 0;
        stopTimer();
        showNoMatchView(message);
        setCurrentState(NORMAL_INIT);
    }

    @Override
    public void startRecognition(Context ctx) {
        startTimer(true, mRecognitionTimeout);
        identCount = 0;
        sRecognitionManager.start(this);
    }

    private void startTimer(boolean recognition, int timeout) {
        // Cancels any current task first, so only one timeout, recognition or Facebook, is pending
        // at a time.
        stopTimer();
        log("startTimer, mRecognitionTimeout: " + timeout);
        // A new TimerTask is built on every call, because a TimerTask that was scheduled or
        // cancelled cannot be scheduled again.
        if (timeout > 0) {
            if (recognition) {
                mCancelTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        checkIfRecognitionShouldBeCancelled();
                    }
                };

            } else {
                // The Facebook timeout reports code 0, which takes the default branch of
                // facebookError.
                mCancelTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        log("Facebook timeout");
                        identCount = 0;
                        stopTimer();
                        facebookError(0, "Facebook timeout");
                    }
                };
            }
            // Seconds to milliseconds: the default of 40 gives 40000 ms, and the Facebook timeout
            // of 60 gives 60000 ms.
            mTimer.schedule(mCancelTimerTask, timeout * 1000);
        }
    }

    /**
     * Cancelling a task that has already run or was already cancelled has no effect; the field
     * keeps the old object.
     */
    private void stopTimer() {
        log("stopTimer");
        if (mCancelTimerTask != null) {
            mCancelTimerTask.cancel();
        }
    }

    /**
     * This runs on the Timer thread after the recognition timeout. It acts only if the recognition
     * is still recording or identifying, and reports error TIMEOUT_ERROR.
     */
    private void checkIfRecognitionShouldBeCancelled() {
        log("checkIfRecognitionShouldBeCancelled");
        // A timeout that fires when the state is idle or error is stale and does nothing.
        if (isProcessingState()) {
            log("Aborting recognition because of timeout.");
            if (sRecognitionManager.isRunning()) {
                sRecognitionManager.cancel();
            }
            log("error checkIfRecognitionShouldBeCancelled");
            // error() then runs on the Timer thread; its dialog and screen changes are posted to
            // the UI thread.
            error(HttpConnectionManager.TIMEOUT_ERROR, "");
        }
    }

    /**
     * Get the specified property as a float.
     *
     * @param key Name of property to fetch
     * @return float value of property
     */
    public float getFloatAppProperty(String key) {
        log("getFloatAppProperty(" + key + ")");
        // No meta-data gives 0.0, and Bundle.getFloat also returns 0.0 for a missing key.
        float value = 0.0f;
        Bundle metaData = getActivityMetaData();
        if (metaData != null) {
            value = metaData.getFloat(key);
        }
        return value;
    }

    /**
     * Get the specified property as a boolean.
     *
     * @param key Name of property to fetch
     * @return boolean value of property
     */
    public boolean getBooleanAppProperty(String key) {
        log("getBooleanAppProperty(" + key + ")");
        boolean value = false;
        Bundle metaData = getActivityMetaData();
        if (metaData != null) {
            // No meta-data gives false, but meta-data that lacks this key gives true; for example,
            // fingerprintOnDevice left out of an activity that has other meta-data reads as true.
            value = metaData.getBoolean(key, true);
        }
        return value;
    }

    private Bundle getActivityMetaData() {
        log("getActivityMetaData()");
        Bundle metaData = null;
        // Reads this activity's manifest meta-data; the result is null when the component is not
        // found or when the activity declares no meta-data.
        try {
            ComponentName compName = this.getComponentName();
            ActivityInfo info = getApplicationContext().getPackageManager()
                    .getActivityInfo(compName, PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // no meta data available, null is returned
        }
        return metaData;
    }

    /**
     * Supplies the fingerprint flag passed to initAsync.
     */
    private boolean getFingerprintManifestMetaData() {
        return getBooleanAppProperty("fingerprintOnDevice");
    }

    private void log(final String msg) {
        if (DOLOG) {
            Log.d("TrackID/LikeActivity", msg);
        }
    }

    private void showResultScreen(final TrackItem trackItem) {
        runOnUiThread(new Runnable() {

            public void run() {
                SoundUtils.playSuccessSound(getApplicationContext());

                RelativeLayout progressLayout = (RelativeLayout)findViewById(R.id.like_recognition_view);
                progressLayout.setVisibility(View.GONE);

                RelativeLayout resultLayout = (RelativeLayout)findViewById(R.id.like_result_view);
                resultLayout.setVisibility(View.VISIBLE);

                ImageView albumArt = (ImageView)findViewById(R.id.like_album_art);
                TextView artist = (TextView)findViewById(R.id.like_artist);
                TextView track = (TextView)findViewById(R.id.like_track);
                TextView album = (TextView)findViewById(R.id.like_album);
                TextView noMatch = (TextView)findViewById(R.id.like_nomatch);

                ImageView artistImg = (ImageView)findViewById(R.id.td_artist_ic);
                ImageView trackImg = (ImageView)findViewById(R.id.td_track_ic);
                ImageView albumImg = (ImageView)findViewById(R.id.td_disc_ic);

                artistImg.setVisibility(View.VISIBLE);
                trackImg.setVisibility(View.VISIBLE);
                albumImg.setVisibility(View.VISIBLE);

                noMatch.setVisibility(View.GONE);
                artist.setVisibility(View.VISIBLE);
                track.setVisibility(View.VISIBLE);
                album.setVisibility(View.VISIBLE);
                artist.setText(trackItem.getArtistItem().getTitle());
                track.setText(trackItem.getTitle());
                album.setText(trackItem.getAlbumItem().getTitle());
                // Album art: a placeholder for a blank URL, the in-memory cached bitmap if there
                // is one, or otherwise the placeholder now plus a background download that
                // replaces it.
                String url = trackItem.getArtworkItem().getUrl();
                if (StringUtils.isBlank(url)) {
                    albumArt.setImageResource(R.drawable.fbi_album_art);
                } else {
                    Bitmap bitmap = ImageManager.getInstance().getImageFromInMemoryCache(url);
                    if (bitmap != null) {
                        albumArt.setImageBitmap(bitmap);
                    } else {
                        albumArt.setImageResource(R.drawable.fbi_album_art);
                        downloadImage(url);
                    }
                }
            }
        });
    }

    /**
     * The button is looked up on the calling thread, and the view changes run on the UI thread;
     * NORMAL_INIT and ERROR_INIT are the only modes acted on.
     */
    private void showRecordScreen(final int id) {
        final Button shareButton = (Button)findViewById(R.id.like_left_button);

        // During recording the share button is shown but disabled; trackIsLiked enables it later.
        if (id == NORMAL_INIT) {
            runOnUiThread(new Runnable() {

                public void run() {
                    log("showRecordScreen: NORMAL_INIT");
                    RelativeLayout resultLayout = (RelativeLayout)LikeActivity.this
                            .findViewById(R.id.like_result_view);
                    resultLayout.setVisibility(View.GONE);

                    RelativeLayout progressLayout = (RelativeLayout)LikeActivity.this
                            .findViewById(R.id.like_recognition_view);
                    progressLayout.setVisibility(View.VISIBLE);

                    shareButton.setText(R.string.ti_share_button_txt);
                    shareButton.setEnabled(false);
                }
            });
        } else if (id == ERROR_INIT) {
            // The error mode brings back the recognition view with a button that restarts
            // recognition.
            runOnUiThread(new Runnable() {

                public void run() {
                    log("showRecordScreen: ERROR_INIT");
                    // Hide result layout
                    RelativeLayout resultLayout = (RelativeLayout)LikeActivity.this
                            .findViewById(R.id.like_result_view);
                    resultLayout.setVisibility(View.GONE);
                    // Show progress layout
                    RelativeLayout progressLayout = (RelativeLayout)LikeActivity.this
                            .findViewById(R.id.like_recognition_view);
                    progressLayout.setVisibility(View.VISIBLE);

                    shareButton.setText(R.string.ti_share_button_txt);
                    shareButton.setEnabled(true);
                    shareButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // restart recognition
                            startRecognition(getApplicationContext());
                        }
                    });

                    // This second setText replaces the first one, so the button reads try again.
                    shareButton.setText(R.string.ti_button_tryagain_txt);
                    shareButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * PROGRESS_UPDATE comes from the progress thread through runOnUiThread; the other two commands
     * are issued from the recognition callbacks, and only the invalidate is posted.
     */
    public void updateProgressBar(int id) {
        switch (id) {
            case PROGRESS_UPDATE:
                // Progress is elapsed milliseconds against a maximum of 4500: 1800 ms in shows 40
                // percent, and the switch to identifying at about 3499 ms leaves the bar near 78
                // percent until PROGRESS_IDENTIFYING fills it.
                getProgressBar().setProgress(
                        (int)(System.currentTimeMillis() - mRecognitionStartingTime));
                break;
            case PROGRESS_IDENTIFYING:
                // Clearing the flag ends the progress thread's loop, so no update overwrites the
                // full, indeterminate bar.
                setUpdateProgressBar(false);
                getProgressBar().setProgress(getProgressBar().getMax());
                getProgressBar().setIndeterminate(true);
                runOnUiThread(new Runnable() {

                    public void run() {
                        getProgressBar().invalidate();
                    }
                });
                break;
            // Resets the bar to an empty, determinate state and stops the loop; recording() relies
            // on setting the flag again afterwards.
            case PROGRESS_FINISH:
                setUpdateProgressBar(false);
                getProgressBar().setIndeterminate(false);
                getProgressBar().setProgress(0);
                break;
            default:
                break;
        }
    }

    private ProgressBar getProgressBar() {
        if (mProgressBar == null) {
            // The maximum of 4500 ms is above RECORDING_TIME, so the bar is not yet full when
            // identifying begins.
            int recordingTime = 4500;
            // Set up the progressbar
            mProgressBar = (ProgressBar)findViewById(R.id.like_progressbar);
            mProgressBar.setMax(recordingTime);
            mProgressBar.setProgress(0);
        }
        return mProgressBar;
    }

    private void setUpdateProgressBar(final boolean state) {
        updateProgressBar = state;
    }

    private static void setRecognitionStartingTime(final long startTime) {
        mRecognitionStartingTime = startTime;
    }

    private static void setRecognitionManager(final RecognitionManager recManager) {
        sRecognitionManager = recManager;
    }

    @Override
    public void facebookError(final int code, String msg) {
        Log.e("TrackID/FM Radio Like", "facebook error, code " + code + " , msg: " + msg);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getCurrentState() != 4) {
                    setCurrentState(4);
                    Intent data;
                    // Every code ends with RESULT_OK carrying success=false and the like-fail
                    // message; the codes differ only in the toast, where 60003 shows the
                    // status-fail text, 60005 the login-error text, and all others the like-fail
                    // text.
                    switch (code) {
                        case 60001:
                            AdaptivToastManager.getInstance().showToast(AdaptivToastManager.FAVORITE_TOAST,
                                                                        LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            data = new Intent();
                            data.putExtra("success", false);
                            data.putExtra("message", LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        case 60002:
                            AdaptivToastManager.getInstance().showToast(AdaptivToastManager.FAVORITE_TOAST,
                                                                        LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            data = new Intent();
                            data.putExtra("success", false);
                            data.putExtra("message", LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        case 60003:
                            AdaptivToastManager.getInstance().showToast(AdaptivToastManager.FAVORITE_TOAST,
                                                                        LikeActivity.this.getString(R.string.ti_like_status_fail_txt));
                            data = new Intent();
                            data.putExtra("success", false);
                            data.putExtra("message", LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        case 60005:
                            AdaptivToastManager.getInstance().showToast(AdaptivToastManager.FAVORITE_TOAST,
                                                                        LikeActivity.this.getString(R.string.ti_login_error_txt));
                            data = new Intent();
                            data.putExtra("success", false);
                            data.putExtra("message", LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        default:
                            AdaptivToastManager.getInstance().showToast(AdaptivToastManager.FAVORITE_TOAST,
                                                                        LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            data = new Intent();
                            data.putExtra("success", false);
                            data.putExtra("message", LikeActivity.this.getString(R.string.ti_like_fail_txt));
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void likeAllowed(final boolean allowed) {
        log("likeAllowed: " + allowed);
        // Allowed, with a matched ID and a logged-in user, goes straight to the liked check.
        // Allowed without an ID does nothing here, because match() queries or logs in later. Not
        // allowed ends with facebookError code 0.
        if (allowed && StringUtils.isNotBlank(sPublicID) && mFacebookManager.isLoggedIn()) {
            mFacebookManager.isLiked(sPublicID);
        } else if (!allowed) {
            facebookError(0, "not allowed");
        }
    }

    @Override
    public void loggedIn() { // after logged in, check if the media is already liked
        log("loggedIn: ");
        // sPublicID was stored in match() before the login started, so the check is for the
        // matched track.
        mFacebookManager.isLiked(sPublicID);
    }

    @Override
    public void loggedOut() {
        log("loggedOut: ");
        // do nothing
    }

    @Override
    public void trackIsLiked(final boolean liked) {
        log("trackIsLiked: " + liked);
        runOnUiThread(new Runnable() {

            public void run() {
                // Ignored once the error state is set, because the activity is already finishing
                // with a result.
                if (getCurrentState() != 4) {
                    // Receiving the liked answer stops the 60 second Facebook timeout.
                    stopTimer();
                    ProgressBar faceProgress = (ProgressBar)findViewById(R.id.progress);
                    if (faceProgress != null) {
                        faceProgress.setVisibility(View.GONE);
                    }

                    // Not liked: the share button is enabled and, while the user is still logged
                    // in, disables itself and likes the track with the typed text; the outcome
                    // arrives in trackLiked or facebookError.
                    if (!liked) {
                        final Button shareButton = (Button)findViewById(R.id.like_left_button);
                        shareButton.setEnabled(true);
                        shareButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mFacebookManager != null && mFacebookManager.isLoggedIn()) {
                                    shareButton.setEnabled(false);
                                    EditText shareForm = (EditText)findViewById(R.id.like_edit_form);
                                    mFacebookManager.like(sPublicID, shareForm.getText().toString());
                                }
                            }
                        });
                    } else { // already liked
                        // Already liked: a notice is shown and the text field is locked; the share
                        // button stays disabled, as showRecordScreen left it.
                        View likedLay = findViewById(R.id.like_text_message);
                        likedLay.setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.like_fb_text)).setText(R.string.ti_advise_message_fb_txt);
                        EditText shareForm = (EditText)findViewById(R.id.like_edit_form);
                        shareForm.setEnabled(false);
                        shareForm.setFocusable(false);
                        shareForm.setFocusableInTouchMode(false);
                        shareForm.setInputType(InputType.TYPE_NULL);
                    }
                }
            }
        });
    }

    @Override
    public void trackLiked() {
        log("trackLiked: ");
        // The success path: a confirmation toast, then RESULT_OK carrying success=true and the
        // same message.
        AdaptivToastManager.getInstance().showToast(AdaptivToastManager.FAVORITE_TOAST,
                                                    getString(R.string.ti_confirmation_message_fb_txt));
        Intent data = new Intent();
        data.putExtra("success", true);
        data.putExtra("message", getString(R.string.ti_confirmation_message_fb_txt));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void trackUnliked() {
        // do nothing
    }

    private static void setRecTimeout(final int timeout) {
        mRecognitionTimeout = timeout;
    }

    private static void setPublicID(final String id) {
        sPublicID = id;
    }

    private void downloadImage(final String url) {
        // execute can throw RejectedExecutionException when AsyncTask's executor is full; the
        // placeholder art then stays in place.
        try {
            new DownloadImageTask().execute(url);
        } catch (RejectedExecutionException e) {
            log("Could not download image. Execution rejected.");
        }
    }

    /**
     * Fetches the artwork off the UI thread through ImageManager; onPostExecute runs on the UI
     * thread and swaps in the bitmap.
     */
    private class DownloadImageTask extends AsyncTask<Object, Void, Object[]> {

        String url;

        @Override
        protected Object[] doInBackground(final Object... params) {
            url = (String)params[0];
            Bitmap image = ImageManager.getInstance().getImage(getApplicationContext(), url);
            return new Object[] {
                image
            };
        }

        @Override
        protected void onPostExecute(final Object[] result) {

            Bitmap image = (Bitmap)result[0];
            // A null image leaves the placeholder, and a missing view is skipped.
            if (image != null) {
                ImageView imageView = (ImageView)findViewById(R.id.like_album_art);
                if (imageView != null) {
                    imageView.setImageBitmap(image);
                }
            }
        }
    }

    @Override
    public void notifyApplicationInitFailed(final Exception arg0, final String arg1) {
        // Init failed, so the activity finishes with RESULT_CANCELED without showing the like
        // layout.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void notifyApplicationInitiated() {
        // Replaces the splash with the like layout; all view lookups after this point depend on
        // it.
        setContentView(R.layout.like);
        ScrollView scroll = (ScrollView)findViewById(R.id.scrollView);
        // scroll to top of scrollView
        moveScrollUp(scroll);

        // Init helpers
        ErrorMessageHelper mErrorMsgHelper = ErrorMessageHelper.getInstance();
        mErrorMsgHelper.init(this);

        MarketHelper mMktHelper = MarketHelper.getInstance();
        mMktHelper.init(getApplicationContext());
        // Facebook is switched on before the liked-status check below reads the flag.
        mMktHelper.setFacebookEnabled(true);

        // A recognition still marked as recording or identifying from an earlier instance is
        // reported as error "0" instead of starting a new one.
        if (isProcessingState()) {
            log("isProcessing");
            // Show error if middle of recording or recognizing.
            String mErrorMsg = ErrorMessageHelper.getInstance().getParsedErrorMessage(this.getClass()
                    .getSimpleName(),
                    "0",
                    "");
            showErrorDialog(mErrorMsg);
            showRecordScreen(ERROR_INIT);
        } else {
            // Fresh start: back to idle, then the toast helper, recognition manager, timeout,
            // Facebook manager and Timer are set up before recognition starts.
            setCurrentState(NORMAL_INIT);
            AdaptivToastManager toastManager = AdaptivToastManager.getInstance();
            toastManager.init(getApplicationContext());
            setRecognitionManager(ApplicationManager.getInstance().getRecognitionManager(this,
                    getApplicationContext()));
            // Set the expected recognition timeout, if no timeout has been supplied use the
            // default
            final int timeout = getIntent().getIntExtra("RecTimeout", 40);
            setRecTimeout(timeout);

            mFacebookManager = ApplicationManager.getInstance().getFacebookManager(this, this);
            // The allowed answer comes back in likeAllowed.
            if (mFacebookManager != null && MarketHelper.getInstance().isFacebookEnabled()) {
                mFacebookManager.isLikeAllowed();
            }
            // Created only once, so a second init call keeps the same Timer.
            if (mTimer == null) {
                mTimer = new Timer();
            }

            Button btnCancel = (Button)findViewById(R.id.like_right_button);
            btnCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    stopRecognition();
                }
            });

            // If widget is enabled, start the widget service
            if (WidgetUtils.isWidgetEnabled(getApplicationContext())) {
                // Starts the widget service only when the widget is enabled.
                WidgetService.start(getApplicationContext());
            }

            // Start recognition.
            startRecognition(getApplicationContext());
        }
    }

    private int getCurrentState() {
        return sCurrentState;
    }

    private void setCurrentState(final int state) {
        sCurrentState = state;
    }

    private boolean isProcessingState() {
        return (sCurrentState == PROGRESS_IDENTIFYING || sCurrentState == PROGRESS_FINISH);
    }

}
