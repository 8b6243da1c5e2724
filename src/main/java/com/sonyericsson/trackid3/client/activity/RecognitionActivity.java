/*
 * Shows and drives one track recognition session. onCreate binds the shared views and gets the
 * recognition manager, and it starts a session with a timeout timer only when nothing is running
 * and the global state is idle. The manager then reports progress through the RecognitionUI
 * callbacks. These update the global RecognitionState and swap the status text and animation on
 * the UI thread. On a final outcome they stop the timer, set a result for the caller and finish.
 * The views, animation, manager, timeout and timer task are static, so any other instance of this
 * activity shares them.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.RecognitionState;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionUI;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.utils.SoundUtils;
import com.sonyericsson.trackid3.client.utils.UserInteraction;
import com.sonyericsson.trackid3.client.widget.WidgetService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Track recognition activity.
 * 
 * This Activity is used for monitoring the progress of an ongoing recognition
 * session.
 */
public class RecognitionActivity extends Activity implements RecognitionUI {
	
    private final boolean DOLOG = false;
    
    private Button                                     cancelButton          = null;
    /**
     * Static, so stopTimer in any instance cancels the task scheduled by whichever instance last
     * called startTimer.
     */
    private static TimerTask                           mCancelTimerTask;
    /**
     * Per instance. It is created in onCreate and ended in onDestroy only when the manager is
     * cancelled there.
     */
    private            Timer                           mTimer;
    /**
     * Set just before the session starts in onCreate, and identifying() measures the elapsed
     * recording time from it. It stays 0 if this instance did not start the session, which makes
     * the elapsed time very large.
     */
    private long mRecognitionStartingTime = 0;
    
    /**
     * Minimum milliseconds after the start before identifying() may move to the identifying state;
     * earlier calls take its else branch.
     */
    private long RECORDING_TIME = 3499L;
    
    /**
     * The views and animation are static so the callbacks and Starter can reach them; each
     * onCreate rebinds them to the newest layout.
     */
    private static ImageView sAnimationImage = null;
    
    private static AnimationDrawable sRecognitionAnim = null;
    
    private static TextView sRecordingStateText          = null;
    private static RecognitionManager sRecognitionManager = null;
    /**
     * True once the device has vibrated in the current identifying phase; recording() resets it.
     * It is read and written only under MUTEX_VIBRATE.
     */
    private static boolean sHasVibrate = false;
    private static final int                           VIBRATE_TIME          = 500;
    public static final Object MUTEX_VIBRATE = new Object();
    /**
     * Counts identifying() calls since the last start or resetting callback; the first call that
     * fails the identifying checks forces an error.
     */
    private int identCount = 0;
    
    /**
     * Timeout in seconds, taken from the intent extra RecTimeout with a default of 40; zero or
     * less arms no timeout.
     */
    private static int                                 mRecognitionTimeout;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	    	
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recognition);
        log("OnCreate RecognitionActivity");
        // Passes this activity as the RecognitionUI that receives the manager's callbacks.
        sRecognitionManager = ApplicationManager.getInstance().getRecognitionManager(this, getApplicationContext());
        mRecognitionTimeout = getIntent().getIntExtra("RecTimeout", 40);
                               
        sAnimationImage = (ImageView) findViewById(R.id.animation_image);
        sRecordingStateText = (TextView) findViewById(R.id.recognition_text);
        // Setting the recording animation as the background lets getBackground return it as an
        // AnimationDrawable; nothing starts it here.
        sAnimationImage.setBackgroundResource(R.anim.recording);
        sRecognitionAnim = (AnimationDrawable) sAnimationImage.getBackground();

        if (mTimer == null) {
            mTimer = new Timer();
        }
        
        cancelButton = (Button)findViewById(R.id.ti_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel acts only when a manager exists and UserInteraction grants it; otherwise
                // the click does nothing.
                if ((sRecognitionManager != null) && UserInteraction.getInstance().isAllowedToExecute()) {
                	// The result is set before finish so the caller receives the canceled code.
                	setResult(HistoryActivity.RECOGNITION_RESULT_CANCELED);
                    sRecognitionManager.cancel();
                    UserInteraction.getInstance().isAllowedToExecute();
                    RecognitionState.setState(RecognitionState.IDLE_STATE);
                    finish();
                }
            }
        });
        
                
        // Starting only when no session runs and the global state is idle keeps a recreated
        // activity from starting a second session over one in progress.
        if (sRecognitionManager != null && !sRecognitionManager.isRunning() && RecognitionState.getState() == RecognitionState.IDLE_STATE) {
        	log("startRecognition");
            mRecognitionStartingTime = System.currentTimeMillis();
            startRecognition(this);
        }

	}
    
    @Override
    protected void onResume() {
    	
    	log("onResume");
    	
    	UserInteraction.getInstance().isAllowedToExecute();
    	
    	// When auto start is flagged, the flag is cleared and the state-based refresh below is
    	// skipped for this resume.
    	if(MainActivity.isAutoStartEnabled()){
    		MainActivity.setAutoStartEnabled(false);
    		super.onResume();
    		return;
    	}
        
        // Re-applies the text and animation that match the current global state, which the
        // callbacks can change while the activity is not visible.
        if(RecognitionState.getState() == RecognitionState.RECORDING_STATE){
            this.runOnUiThread(new Runnable() {
            	
                @Override
                public void run() {
                	log("State Recording");
    				sRecordingStateText.setText(R.string.ti_dialog_recording_txt);
                    sAnimationImage.setBackgroundResource(R.anim.recording);
                    sRecognitionAnim = (AnimationDrawable) sAnimationImage.getBackground();
                    sAnimationImage.post(new Starter());
                }
            });
        }else if(RecognitionState.getState() == RecognitionState.IDENTIFYING_STATE){
        	this.runOnUiThread(new Runnable() {
            	
                @Override
                public void run() {
                	log("State identifying");
    				sRecordingStateText.setText(R.string.ti_dialog_identifying_txt);
                    sAnimationImage.setBackgroundResource(R.anim.identifying);
                    sRecognitionAnim = (AnimationDrawable) sAnimationImage.getBackground();
                    sAnimationImage.post(new Starter());
                }
            });
        }
        
    	super.onResume();

    	
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        log("onDestroy");
        // When RecognitionState reports processing, the manager, timer task and Timer are left
        // untouched; otherwise all three are cancelled.
        if (sRecognitionManager != null && !RecognitionState.getProcessingState()) {
            log("cancel rec manager");
            sRecognitionManager.cancel();
            stopTimer();
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
	        
        super.onDestroy();
        
    }

	private boolean getHasVibrate() {
		synchronized(MUTEX_VIBRATE) {
			return sHasVibrate;
		}
	}

	private void setHasVibrate(final boolean vibrate) {
		synchronized(MUTEX_VIBRATE) {
			sHasVibrate = vibrate;
		}
	}

	private void log(String msg) {
    }
	
	@Override
	public void cancelling() {
        log("cancelling");
        stopTimer();
    }
	
	@Override
	public void error(final String errorCode, final String errorMessage) {
        // The code and message return to the caller as errorCode and errorMessage extras with the
        // ERROR result. The state passes through ERROR_STATE to IDLE_STATE before finish, so a
        // later onCreate can start a new session.
        log("errorCode: " + errorCode + " errorMessage: " + errorMessage);
        identCount = 0;
        stopTimer();
        RecognitionState.setState(RecognitionState.ERROR_STATE);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("errorCode", errorCode);
        resultIntent.putExtra("errorMessage", errorMessage);
        setResult(HistoryActivity.RECOGNITION_RESULT_ERROR, resultIntent);        
        
        UserInteraction.getInstance().isAllowedToExecute();
        RecognitionState.setState(RecognitionState.IDLE_STATE);
        
        finish();
    }

    @Override
    public void identifying() {

    	// Incremented before the checks, so the first call that fails them sees 1 and forces an
    	// error, while later failing calls are ignored.
    	identCount++;

    	// The switch needs a manager, at least RECORDING_TIME ms since the start, and the
    	// recording state. Example: a first call 2000 ms after the start gives 2000 < 3499, so it
    	// takes the else branch with identCount 1 and ends in error("0", "").
    	if(sRecognitionManager != null
    	        && (System.currentTimeMillis() - mRecognitionStartingTime >= RECORDING_TIME)
    	        && RecognitionState.getState() == RecognitionState.RECORDING_STATE) {
        	
            RecognitionState.setState(RecognitionState.IDENTIFYING_STATE);
            
            UserInteraction.getInstance().isAllowedToExecute();

            // If the vibrate_on setting is missing, state keeps 5, which differs from 4, so the
            // vibration still happens.
            int state = 5;
            
            try {
                state = Settings.System.getInt(getContentResolver(), "vibrate_on");
            } catch (Settings.SettingNotFoundException e) {}
            // The flag limits this to one vibration per identifying phase.
            if ((sRecognitionManager != null) && !getHasVibrate() && state != 4) {
            	// This triggers the vibrate operation
              sRecognitionManager.vibrate(VIBRATE_TIME);
              setHasVibrate(true);
            }
    		
            // runOnUiThread runs the view update at once when already on the UI thread, or queues
            // it there from any other thread.
            runOnUiThread(new Runnable() {
    			
                @Override
                public void run() {
                    sRecordingStateText.setText(R.string.ti_dialog_identifying_txt);
                    sAnimationImage.setBackgroundResource(R.anim.identifying);
                    sRecognitionAnim = (AnimationDrawable) sAnimationImage.getBackground();
                    sAnimationImage.post(new Starter());
                }
            });
        } else {
            log("identifying called " + identCount + " times");
            // Make sure we show an error if something unexpected happens
            if (identCount <= 1) {
                // This should not happen, so we need to figure out what is going on..
                log("forcing error message, what's wrong?");
                if (sRecognitionManager != null) {
                    log("Manager !=  null");
                    log("mRecognitionManager.getRecordingTime(): " + sRecognitionManager.getRecordingTime());
                }
               
                log("(System.currentTimeMillis() - mRecognitionStartingTime) " + (System.currentTimeMillis() - mRecognitionStartingTime));
                log("RecognitionState.getState() : " + RecognitionState.getState());
                log("error identifying");
                // Sends code "0" and an empty message back to the caller with the ERROR result.
                error("0", "");
            }
        }
    }

    @Override
    public void match(final MediaItem mediaItem) {
    	
    	log("match");
        identCount = 0;
        stopTimer();
    	UserInteraction.getInstance().isAllowedToExecute();
		// Resets the widget position to 0 and publishes the matched track through MainActivity;
		// the MATCH result carries no extras.
		WidgetService.setPosition(0);
		MainActivity.setGlobalTrackItem(mediaItem.getTrackItem());
		SoundUtils.playSuccessSound(getApplicationContext());
        setResult(HistoryActivity.RECOGNITION_RESULT_MATCH);
        
    	RecognitionState.setState(RecognitionState.IDLE_STATE);
    	finish();
        
    }

    @Override
    public void noMatch(final String errorCode, final String errorMessage) {
    	log("noMatch");
        identCount = 0;
    	stopTimer();
    	
    	// Only the message is returned with RECOGNITION_RESULT_NOMATCH; errorCode is not passed
    	// on.
    	Intent resultIntent = new Intent();
        resultIntent.putExtra("errorMessage", errorMessage);
        setResult(HistoryActivity.RECOGNITION_RESULT_NOMATCH, resultIntent);

        RecognitionState.setState(RecognitionState.IDLE_STATE);
        finish();
    }

    @Override
    public void recording() {
        // Entering recording clears identCount and the vibrate flag. The following identifying
        // phase can therefore vibrate once, and a stray identifying() call again forces one error.
        RecognitionState.setState(RecognitionState.RECORDING_STATE);
        identCount = 0;

        UserInteraction.getInstance().isAllowedToExecute();
    	setHasVibrate(false);
    	runOnUiThread(new Runnable() {

    		@Override
    		public void run() {
    			sRecordingStateText.setText(R.string.ti_dialog_recording_txt);
    			sAnimationImage.setBackgroundResource(R.anim.recording);
    			sRecognitionAnim = (AnimationDrawable) sAnimationImage.getBackground();
    			sAnimationImage.post(new Starter());
    		}
    	});
    }

    @Override
    public void silent(final String errorCode, final String errorMessage) {
    	log("silent");
        identCount = 0;
        stopTimer();

        UserInteraction.getInstance().isAllowedToExecute();
      	Intent resultIntent = new Intent();
        resultIntent.putExtra("errorMessage", errorMessage);
        // Same result code and extra as noMatch, so the caller cannot tell silence from no match
        // by the result.
        setResult(HistoryActivity.RECOGNITION_RESULT_NOMATCH, resultIntent);
       
    	RecognitionState.setState(RecognitionState.IDLE_STATE);
    	finish();        
    }
    
    @Override
    public void startRecognition(Context applicationContext) {
        // The timer is armed before the manager starts so the timeout covers the whole session.
        // This needs mTimer, which onCreate creates before calling here.
        startTimer();
        identCount = 0;     
        sRecognitionManager.start(this);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        // Other keys, or a back press when no recognition is running, are passed on to the default
        // key handling.
        boolean eventConsumed = false;
        
        log("onKeyDown");
        // Back is taken over only while the manager runs. If UserInteraction refuses,
        // eventConsumed stays false, so nothing happens and no default handling runs.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && sRecognitionManager.isRunning()) {
            if (UserInteraction.getInstance().isAllowedToExecute()) {
                setResult(HistoryActivity.RECOGNITION_RESULT_CANCELED);
                
                if (sRecognitionManager != null) {
                    sRecognitionManager.cancel();
                }

                stopTimer();
                RecognitionState.setState(RecognitionState.IDLE_STATE);

                finish();
                eventConsumed = true;
            }
        } else {
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        
        return eventConsumed;
	}
    
    private void startTimer() {
        // Cancels any earlier task first, so only one timeout is pending.
        stopTimer();

        log("startTimer, mRecognitionTimeout: " + mRecognitionTimeout);

        if (mRecognitionTimeout > 0) {
            mCancelTimerTask = new TimerTask() {
                @Override
                public void run() {
                checkIfRecognitionShouldBeCancelled();
                }
            };

            // Seconds become milliseconds: the default 40 gives a delay of 40000 ms.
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
     * Runs on the Timer thread. It acts only while the global state is still recording or
     * identifying; every final callback and cancel path sets idle, so after them this does
     * nothing.
     */
    private void checkIfRecognitionShouldBeCancelled() {
        log("checkIfRecognitionShouldBeCancelled");
        if (RecognitionState.RECORDING_STATE == RecognitionState.getState()
                || RecognitionState.IDENTIFYING_STATE == RecognitionState.getState()) {
            log("Aborting recognition because of timeout.");
            
            if (sRecognitionManager.isRunning()) {
                sRecognitionManager.cancel();
            }
            
            log("error checkIfRecognitionShouldBeCancelled");
            // error() reports the timeout code from HttpConnectionManager, sets the ERROR result
            // and finishes the activity.
            error(HttpConnectionManager.TIMEOUT_ERROR, "");
        }
    }
    
    /**
     * Posted to the image view so that start() runs later from its message queue, after the new
     * background has been set.
     */
    static class Starter implements Runnable {
        @Override
        public void run() {
            sRecognitionAnim.start();
        }
    }
    
}
