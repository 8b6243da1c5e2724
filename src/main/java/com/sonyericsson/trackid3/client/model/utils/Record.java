package com.sonyericsson.trackid3.client.model.utils;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.mobile.properties.PropertiesParser;
import com.sonyericsson.trackid3.client.model.ModelImpl;

import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Record sample.
 */
public class Record extends Engine {

    /** Record state machine. **/
    public static final int STATE_CREATE_PLAYER = 10;
    /** Record state machine. **/
    public static final int STATE_RECORD = 20;
    /** Record state machine. **/
    public static final int STATE_CLOSE_PLAYER = 30;
    /** Record state machine. **/
    public static final int STATE_DONE = 50;
    /** Used to log to console. **/
    private static final String LOG_TAG = "Record"; //$NON-NLS-1$

    /** Error prefixes for consumer. **/
    public static final String MEDIA_ERROR = "errorCreatingMedia"; //$NON-NLS-1$

    /** Player used for recording. **/
    protected Player player = null;
    /** RecordControl used for recording. **/
    protected RecordControl recordControl = null;
    /** ByteArrayOutputStream to store recording. **/
    protected ByteArrayOutputStream baos = null;
    /** Error code for recording. **/
    private String errorCode = null;
    /** True when recording is completed. **/
    private boolean success = true;
    /** Byte array containing the recording. **/
    private byte[] clip = null;
    /** Recording time in msec. **/
    protected int recordingTime = 0;
    /** Recording time in msec given to the constructor. **/
    private final int requestedTime;
    /** Time stamp recording was started. **/
    private long recordingStarted = 0;
    /** Recording was aborted. **/
    private boolean aborted = false;

    /**
     * Constructor for class
     * 
     * @param l EngineListener instance.
     * @param recordTime to record in msec.
     */
    public Record(EngineListener l, int recordTime) {
        // recordTime is in milliseconds. A value of 0 or less makes recording stop at once.
        super(l);
        setEngineName(LOG_TAG);
        recordingTime = recordTime;
        requestedTime = recordTime;
    }

    /**
     * State machine for recording.
     * 
     * @param state
     */
    protected void handleState(int state) {
        switch (state) {
            // 0 is the engine's starting state; it only moves on to player creation.
            case STATE_DEFAULT:
                switchState(STATE_CREATE_PLAYER);
                break;
            case STATE_CREATE_PLAYER:
                createPlayer();
                break;
            case STATE_RECORD:
                startRecording();
                break;
            case STATE_CLOSE_PLAYER:
                closePlayer();
                break;
            case STATE_DONE:
                done();
                break;
        }
    }

    /**
     * Create Player.
     */
    protected void createPlayer() {
        log("createPlayer()"); //$NON-NLS-1$
        player = getPlayer();
        // Reset so an abort from an earlier recording does not cut this one short.
        aborted = false;
        recordingTime = requestedTime;
        success = true;
        errorCode = null;
        clip = null;
        if (player != null) {
            try {
                // The player must be realized before getControl can return its RecordControl.
                player.realize();
                switchState(STATE_RECORD);
            } catch (Exception e) {
                player.close();
                success = false;
                errorCode = getMediaErrorCode();
                log("ERROR realizing player!"); //$NON-NLS-1$
                switchState(STATE_DONE);
            }
        } else {
            success = false;
            errorCode = getMediaErrorCode();
            log("ERROR creating player!"); //$NON-NLS-1$
            switchState(STATE_DONE);
        }
    }

    /**
     * Start recording.
     */
    protected void startRecording() {
        log("startRecording()"); //$NON-NLS-1$
        try {
            // A null control fails at setRecordStream. The catch then routes to closing the player
            // with a media error.
            recordControl = getPlayerControl();
            baos = new ByteArrayOutputStream();
            // The stream must be set before startRecord. The whole clip is held in memory.
            recordControl.setRecordStream(baos);
            recordControl.startRecord();
            player.start();
            recording(recordingTime);
        } catch (Exception e) {
            success = false;
            errorCode = getMediaErrorCode();
            log("ERROR starting recording! " + e.getMessage()); //$NON-NLS-1$
            switchState(STATE_CLOSE_PLAYER);
        }
    }

    /**
     * Allow recording of defined time.
     * 
     * @param t time in msec.
     */
    protected void recording(int t) {
        log("recording(" + t + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        recordingStarted = System.currentTimeMillis();
        // Ends after t ms or once cancel() sets aborted, checked about every 100 ms. For t = 5000,
        // that is roughly 50 waits.
        while (System.currentTimeMillis() - recordingStarted < t && !aborted) {
            try {
                wait(100);
            } catch (InterruptedException e) {
            }
        }
        switchState(STATE_CLOSE_PLAYER);
    }

    /**
     * Abort is called by user.
     */
    public void cancel() {
        log("cancel()"); //$NON-NLS-1$
        // Marks failure even if the partial audio is committed and kept as the clip.
        success = false;
        aborted = true;
        errorCode = getMediaErrorCode();
        log("Recording aborted!"); //$NON-NLS-1$
        switchState(STATE_CLOSE_PLAYER);
    }

    /**
     * Close Player.
     */
    protected void closePlayer() {
        log("closePlayer()"); //$NON-NLS-1$
        try {
            // stopRecord and commit come before reading baos, so all captured data is in the clip.
            // Any exception leaves clip as it was, possibly null.
            recordControl.stopRecord();
            recordControl.commit();
            clip = baos.toByteArray();
            player.close();
        } catch (Exception e) {
            // Record the failure and release the audio device.
            success = false;
            errorCode = getMediaErrorCode();
            if (player != null) {
                player.close();
            }
        }
        // Reached whether or not closing succeeded, so the engine always stops.
        switchState(STATE_DONE);
    }

    /**
     * Cleanup and stop the engine.
     */
    protected void done() {
        log("done()"); //$NON-NLS-1$
        // Only clip, success and errorCode survive for the consumer after this.
        recordControl = null;
        player = null;
        baos = null;
        recordingTime = 0;
        stop();
    }

    /**
     * Get the error code if recording failed.
     * 
     * @return error code if recording failed.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Get the success state of the recording.
     * 
     * @return true if recording was OK.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Get the clip as byte array.
     * 
     * @return the clip as byte array.
     */
    public byte[] getClip() {
        return clip;
    }

    /**
     * Get a new player instance for audio recording.
     * 
     * @return a new player instance.
     */
    protected Player getPlayer() {
        Player player = null;
        try {
            // Audio capture only.
            player = Manager.createPlayer("capture://audio"); //$NON-NLS-1$
        } catch (Exception e) {
            log("ERROR creating player! " + e.getMessage()); //$NON-NLS-1$
            player = null;
        }
        return player;
    }

    /**
     * Get the RecordControl for our recording.
     * 
     * @return the RecordControl for our recording.
     */
    protected RecordControl getPlayerControl() {
        return (RecordControl)player.getControl("RecordControl"); //$NON-NLS-1$
    }

    /**
     * Get Media error code from properties file.
     * 
     * @return Media error code from properties file.
     */
    private String getMediaErrorCode() {
        PropertiesParser props = new PropertiesParser();
        // Re-read on every call. Returns null if the file cannot be loaded.
        boolean initOK = props.initProperties(this.getClass().getResourceAsStream("/errors.properties")); //$NON-NLS-1$
        return initOK ? props.getProperty(MEDIA_ERROR).getValue() : null;
    }

    /**
     * Logs a message.
     * 
     * @param s
     */
    protected void log(String s) {
        ModelImpl.log(LOG_TAG, s);
    }

}
