/*
 * Eagerly created singleton that runs recognition for the history screen and turns recognition
 * manager callbacks into RecognitionState changes and RecognitionViewHandler messages. init
 * supplies the context, handler and manager, plus a timeout in seconds. startRecognition then
 * starts the manager only from IDLE_STATE. recording sets RECORDING_STATE, records the start time
 * and arms a one-shot timer, and identifying moves to IDENTIFYING_STATE only after the recording
 * window. match, noMatch, silent and cancelling return to IDLE_STATE, error sets ERROR_STATE, and
 * each of these cancels the timer.
 */
package com.sonyericsson.trackid3.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

import com.sonyericsson.trackid3.client.activity.HistoryActivity;
import com.sonyericsson.trackid3.client.helper.RecognitionState;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionUI;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.utils.MessageUtils;
import com.sonyericsson.trackid3.client.view.handler.RecognitionViewHandler;

import java.util.Timer;
import java.util.TimerTask;

public class RecognitionView implements RecognitionUI {
    private static final int VIBRATE_TIME = 500;
    private static final boolean DOLOG = false;
    private static final String TAG = RecognitionView.class.getSimpleName();
    private static RecognitionView mInstance = new RecognitionView();
    private RecognitionManager mRecognitionManager;
    private AlertDialog mNoMatchDialog = null;
    private Context mContext;
    /**
     * Counts identifying calls since the last recording, match or startRecognition; a first call
     * that arrives too early is treated as a failure.
     */
    private int identCount = 0;
    /**
     * Wall-clock millis set in recording, which identifying compares against.
     */
    private long mRecognitionStartingTime;
    private RecognitionViewHandler mRecognitionViewhandler = null;
    /**
     * An identifying call is accepted only when more than this many millis have passed since
     * recording.
     */
    private long RECORDING_TIME = 3499;
    private Timer mTimer;
    private TimerTask mCancelTimerTask;
    /**
     * Auto-stop delay in seconds; zero or less means no timer task is scheduled.
     */
    private int mRecognitionTimeout;
    

    public static RecognitionView getInstance() {
        return mInstance;
    }

    private RecognitionView() {
    }

    public void init(Context context, HistoryActivity activity,int timeout) {
        mContext = context;
        mRecognitionViewhandler = new RecognitionViewHandler(activity);
        mRecognitionManager = ApplicationManager.getInstance().getRecognitionManager(this, mContext);
        this.mRecognitionTimeout = timeout;
    }

    public void close() {
        // The manager is cancelled before being dropped. Clearing the handler makes any later
        // callback skip its message.
        if (mRecognitionManager != null) {
            mRecognitionManager.cancel();
            mRecognitionManager = null;
        }
        mRecognitionViewhandler = null;
        mContext = null;
        stopTimer();
    }

    @Override
    public void cancelling() {
        log("cancelling");
        stopTimer();
        // Unlike error, this returns to IDLE_STATE, so a later startRecognition passes its state
        // check.
        RecognitionState.setState(RecognitionState.IDLE_STATE);
        if (mRecognitionViewhandler != null) {
            mRecognitionViewhandler.sendMessage(MessageUtils.getMessage(RecognitionViewHandler.CANCEL_IDENTIFYING));
        }
    }
    
    @Override
    public void error(String errorCode, String errorMessage) {
        log("error - errorCode: " + errorCode + " errorMessage: " + errorMessage);

        // ERROR_STATE is not IDLE_STATE, so startRecognition will not start again until the state
        // is set back to IDLE_STATE.
        RecognitionState.setState(RecognitionState.ERROR_STATE);

        stopTimer();

        // The handler receives a String[2], with the code at index 0 and the message at index 1.
        String[] vec = new String[2];
        vec[0] = errorCode;
        vec[1] = errorMessage;
        if (mRecognitionViewhandler != null) {
            mRecognitionViewhandler.sendMessage(MessageUtils.getMessage(RecognitionViewHandler.MESSAGE_ERROR, vec));
        }
    }

    @Override
    public void identifying() {
        log("identifying");
        identCount++;
        long identTime = System.currentTimeMillis();

        // Example: recording at 10000 ms and identifying at 13600 ms gives 3600 > 3499, so in
        // RECORDING_STATE the view moves to identifying. At 12000 ms the 2000 ms gap fails and the
        // else branch runs.
        if (mContext != null && mRecognitionManager != null
                && ((identTime - mRecognitionStartingTime) > (RECORDING_TIME))
                && RecognitionState.getState() == RecognitionState.RECORDING_STATE) {
            RecognitionState.setState(RecognitionState.IDENTIFYING_STATE);

            if (mRecognitionViewhandler != null) {
                mRecognitionViewhandler
                        .sendMessage(MessageUtils.getMessage(RecognitionViewHandler.MESSAGE_IDENTIFY, null));
            }

            // 5 is kept when the vibrate_on setting is missing. The manager vibrates for
            // VIBRATE_TIME ms unless the setting reads 4.
            int vibrate = 5;
            try {
                vibrate = Settings.System.getInt(mContext.getContentResolver(),
                        "vibrate_on");
            } catch (Settings.SettingNotFoundException e) {
                // setting missing, keep the default
            }
            if ((mRecognitionManager != null) && (vibrate != 4)) {
                mRecognitionManager.vibrate(VIBRATE_TIME);
            }
        } else {
            log("identifying called " + identCount + " times");
            // Only the first premature call (identCount 1 after the increment) aborts: it cancels
            // the manager and reports error code "0". Later premature calls are ignored.
            if (identCount <= 1) {
                log("forcing error message, what's wrong?");

                if (mRecognitionManager != null) {
                    log("Manager !=  null");
                    log("mRecognitionManager.getRecordingTime(): "
                            + mRecognitionManager.getRecordingTime());
                }
                log("(System.currentTimeMillis() - mRecognitionStartingTime) "
                        + (identTime - mRecognitionStartingTime));
                log("RecognitionState.getState() : " + RecognitionState.getState());

                stopRecognition();
                error("0", "");
            }

        }

    }

    @Override
    public void match(MediaItem mediaItem) {
        log("match - MediaItem: " + mediaItem);

        // Reset so that the next recognition's first early identifying call again counts as the
        // first.
        identCount = 0;
        RecognitionState.setState(RecognitionState.IDLE_STATE);
        if (mRecognitionViewhandler != null) {
            mRecognitionViewhandler.sendMessage(MessageUtils.getMessage(RecognitionViewHandler.MESSAGE_MATCH, mediaItem));
        }

        stopTimer();
    }

    @Override
    public void noMatch(String errorCode, String errorMessage) {
        log("noMatch - errorCode: " + errorCode + " errorMessage: " + errorMessage);
        RecognitionState.setState(RecognitionState.IDLE_STATE);
        stopTimer();
        if (mRecognitionViewhandler != null) {
            mRecognitionViewhandler.sendMessage(MessageUtils.getMessage(RecognitionViewHandler.MESSAGE_NO_MATCH,
                    errorMessage));
        }
    }

    @Override
    public void recording() {
        log("recording");
        if (mNoMatchDialog != null && mNoMatchDialog.isShowing()) {
            mNoMatchDialog.dismiss();
        }
        identCount = 0;
        RecognitionState.setState(RecognitionState.RECORDING_STATE);
        // The start time is also sent to the handler with the recording message.
        mRecognitionStartingTime = System.currentTimeMillis();
        
        if (mRecognitionViewhandler != null) {
            mRecognitionViewhandler.sendMessage(MessageUtils.getMessage(RecognitionViewHandler.MESSAGE_RECORDING,mRecognitionStartingTime));
         }
        // The Timer is created once and reused, because stopTimer cancels only the task and never
        // the Timer itself.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        startTimer();
    }

    @Override
    public void silent(String errorCode, String errorMessage) {
        log("Silent - errorCode: " + errorCode + " errorMessage: " + errorMessage);
        
        RecognitionState.setState(RecognitionState.IDLE_STATE);

        stopTimer();
        
        if(mRecognitionViewhandler != null) {
        	mRecognitionViewhandler.sendMessage(MessageUtils.getMessage(RecognitionViewHandler.MESSAGE_NO_MATCH,
                    errorMessage));
        }
    }

    @Override
    public void startRecognition(Context context) {
        // All three must hold: a manager from init, the manager not running, and IDLE_STATE.
        // Otherwise the call is silently ignored.
        if (mRecognitionManager != null && !mRecognitionManager.isRunning() && RecognitionState.getState() == RecognitionState.IDLE_STATE) {
            log("startRecognition.");
            identCount = 0;

            mRecognitionManager.start(this);
        }
    }

    public void stopRecognition() {
        log("stopRecognition");
        // Calls cancel on the manager directly, so init must have run and close must not have run
        // yet.
        mRecognitionManager.cancel();
    }

    public boolean isRunning() {
        boolean ret = false;
        if (mRecognitionManager != null) {
            ret = mRecognitionManager.isRunning();
        }
        return ret;
    }

    private void log(String msg) {
    }

    private void startTimer() {
        // Any pending auto-stop task is cancelled first, so only the newest recording's timeout
        // can fire.
        this.stopTimer();
        log("startTimer");
        
        log("mRecognitionTimeout: " + mRecognitionTimeout);
        
        if (mRecognitionTimeout > 0) {
            log("startTimer mRecognitionTimeout: " + mRecognitionTimeout);
            
            mCancelTimerTask = new TimerTask() {                
                @Override
                public void run() {                        
                    log("Running thread to control auto-stop recognition");
                    checkIfRecognitionShouldBeCancelled();
                }
            };
            // The delay is the timeout in seconds times 1000, e.g. 20 becomes 20000 ms. The task
            // runs on the Timer's own thread, not the UI thread.
            mTimer.schedule(mCancelTimerTask, mRecognitionTimeout * 1000);            
        }
    }

    private void stopTimer() {
        log("stopTimer");
        if (mCancelTimerTask != null) {
            mCancelTimerTask.cancel();
        }
    }

    /**
     * Only used for the automatic timeout
     * 
     * So it is very important that if one of the states have been
     * changed this method must be updated. 
     */
    private void checkIfRecognitionShouldBeCancelled() {
        log("checkIfRecognitionShouldBeCancelled");

        // Only RECORDING_STATE and IDENTIFYING_STATE count as in progress; a recognition already
        // matched, cancelled or failed is left alone.
        if (RecognitionState.RECORDING_STATE == RecognitionState.getState() || RecognitionState.IDENTIFYING_STATE == RecognitionState.getState()) {
            // Copied to a local so that close nulling the field from another thread between the
            // check and the calls does not affect them.
            RecognitionManager manager = mRecognitionManager;
            if (manager != null) {

                log("Aborting recognition because of timeout.");
                if (manager.isRunning()) {
                    manager.cancel();

                }
                // The timeout is reported through error() with TIMEOUT_ERROR, even if the manager
                // has already stopped. This also sets ERROR_STATE and sends MESSAGE_ERROR.
                error(HttpConnectionManager.TIMEOUT_ERROR, "");                
            }
        }
    }
}
