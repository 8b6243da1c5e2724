/*
 * Runs one music identification at a time and reports its progress and result to a RecognitionUI.
 * start checks device preconditions, then builds an Identification, fingerprint-based or plain
 * depending on configuration, which calls back into this object through IdentificationListener.
 * The volatile running and abortedByUser flags are shared between start, cancel and those
 * callbacks: running blocks a second start, and abortedByUser keeps error and abort reports from
 * the UI after a user cancel. On a match, success stores the item in history, broadcasts its URIs
 * and notifies the ApplicationManager.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.android.helper.StoreHelper;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.fingerprint.FingerprintIdentificationImpl;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProvider;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.handler.identification.recognition.RecognitionHandler;
import com.sonyericsson.trackid3.client.model.identification.Identification;
import com.sonyericsson.trackid3.client.model.identification.IdentificationImpl;
import com.sonyericsson.trackid3.client.model.identification.IdentificationListener;

import java.util.Vector;

/**
 * Performs the actual recognition and stores matches in the local history. Depending 
 * on how we set up our application we also provide local music recognition, like fingerprinting.
 */
public class RecognitionManagerImpl implements IdentificationListener, RecognitionManager {
    private static final String LOG_TAG = "RecognitionManagerImpl";
    private static final String RECOGNITION_BROADCAST_INTENT =
        "com.sonyericsson.trackid.intent.action.music.RECOGNITION";
    /**
     * Receiver of all progress and result callbacks; it is replaced on every start call and may be
     * null, which each callback that uses it checks.
     */
    private RecognitionUI recognitionUI = null;

    private Context context = null;
    private ApplicationManager aManager = null;
    /**
     * Identification from the latest startRecognition; cancel aborts whichever instance is stored
     * here when it is called.
     */
    private Identification identification = null;

    /**
     * Boolean to check if we already are doing an identification or not
     */
    private volatile boolean running = false;

    /**
     * Boolean to check if an abortion is done from the UI
     */
    private volatile boolean abortedByUser = false;

    /**
     * Boolean to check if a number exists
     */
    private boolean subscriberNumberPresent = true;

    /**
     * The subscriber number is read once here, so subscriberNumberPresent does not follow later
     * SIM changes; a null or empty number stops cancel from setting abortedByUser.
     */
    public RecognitionManagerImpl(Context context,
            ApplicationManager aManager, RecognitionUI recognitionUI) {
        this.context = context;
        this.aManager = aManager;
        this.recognitionUI = recognitionUI;

        //Check if phone number exists
        String subscriberNumber = AbstractDeviceInfoManager.getInfoManager().getSubscriberNumber();

        if ((subscriberNumber == null) || ("".equals(subscriberNumber))) {
            subscriberNumberPresent = false;
        }

    }    

    public RecognitionUI getRecognitionUI() {
        return this.recognitionUI;
    }    

    /**
     * Checks run in the order SD card, airplane mode, SIM, and only the first failing one is
     * reported. When all pass but a recognition is already running, nothing starts; the UI is
     * still swapped in, so the running job's callbacks go to the new UI.
     */
    public void start(RecognitionUI recognitionUI) {
        log("start()");

        this.recognitionUI = recognitionUI;

        if (!aManager.isSDCardPresent()) {
            String code = aManager.getErrorsProperty("errorSDcardNotPresent");
            recognitionUI.error(code, aManager.getStringsProperty(code));
        } else if (aManager.isInAirplaneMode(context)) {
            String code = aManager.getErrorsProperty("errorAirplaneMode");
            recognitionUI.error(code, aManager.getStringsProperty(code));
        } else if (aManager.missingSIMCard(context)) {
            String code = aManager.getErrorsProperty("errorSimCardMissing");
            recognitionUI.error(code, aManager.getStringsProperty(code));
        } else if (!running) {
            abortedByUser = false;
            running = true;
            startRecognition();
        }
    }

    private void startRecognition() {

        // Restore the history
        aManager.restoreHistory();

        // The hello URL is the configured server base URL with the HelloURL property appended.
        String helloUrl = ConfigurationHandler.getInstance().getConfigurationItem().getUrl() 
            + aManager.getConfigProperty("HelloURL");

        identification = this.getIdentification(helloUrl,
                this.getRecordingTime(), aManager.getBitrate());

        identification.start();
    }

    /**
     * When no subscriber number was found, abortedByUser stays false, so errors, failures and the
     * abort status that follow the cancel still reach the UI. running is cleared at once, before
     * the abort has finished, so start can begin a new recognition right away.
     */
    public void cancel() {

        // cancel returns at once, and the abort is done on another thread.
        log("cancel()");

        // if the subscriber number exists the cancelling should interrupt the task running.
        if (subscriberNumberPresent) {
            abortedByUser = true;
        }

        running = false;

        // Copying the field to a final local lets the thread abort the identification that was
        // current at cancel time, even if a new start replaces the field; null, when nothing has
        // started yet, is skipped.
        final Identification current = identification;
        Thread t = new Thread() {
            public void run() {
                if (current != null) {
                    current.abort();
                }
            }
        };

        t.start();
    }

    /**
     * FingerprintIdentificationImpl is used when fingerprinting runs on the device and also gets
     * the context; both variants share the same hello URL, recording time, bitrate, version name
     * and customer ID.
     */
    private IdentificationImpl getIdentification(String helloUrl,
            int recordingTime, String bitrate) {

        IdentificationImpl result;

        if (aManager.fingerprintOnDevice()) {
            result = new FingerprintIdentificationImpl(context, this, helloUrl,
                    recordingTime, bitrate, aManager.getVersionName(), getCID());
        } else {
            result = new IdentificationImpl(this, helloUrl, recordingTime, bitrate,
                    aManager.getVersionName(), getCID());
        }
        return result;
    }

    private String getCID() {
        String cid = aManager.getCustomerID();
        log("got cid: " + cid);

        return cid;
    }

    /**************************************************/
    /* IdentificationListener implementation          */
    /**************************************************/

    public void error(String errorMessage) {
        log("error(" + errorMessage + ")");
        running = false;

        // After a user cancel the error is only logged; the UI text is the localized string looked
        // up by the error code.
        if ((recognitionUI != null)  && (!abortedByUser)) {
            recognitionUI.error(errorMessage,
                    aManager.getStringsProperty(errorMessage));
        }
    }

    public void failure(ServiceHelloItem serviceHelloItem) {
        log("failure(" + serviceHelloItem.toString() + ")");
        running = false;

        if ((recognitionUI != null) && (!abortedByUser)) {

            // Fall back to the localized string for the error id
            String errorMessage = serviceHelloItem.getErrorDescription();

            // Message choice: the server's error description first, else the localized string for
            // the error id; if both are null, a status of "error" passes on the error id and
            // description, any other status the message id and message.
            if (errorMessage == null) {
                errorMessage = aManager.getStringsProperty(serviceHelloItem
                        .getErrorId());
            }

            if (errorMessage != null) {
                recognitionUI.error(serviceHelloItem.getErrorId(), errorMessage);
            } else {
                if ("error".equals(serviceHelloItem.getStatus())) {
                    recognitionUI.error(serviceHelloItem.getErrorId(), serviceHelloItem.getErrorDescription());
                } else {
                    recognitionUI.error(serviceHelloItem.getMessageId(), serviceHelloItem.getMessage());
                }
            }
        }


    }

    /**
     * Only STATE_QUIT clears running; record and post only update the UI, and the abort status is
     * kept from the UI when the user cancelled.
     */
    public void statusChanged(int statusMessage) {
        log("statusChanged(" + statusMessage + ")");

        // 10: recording, 20: processing, 80: abort complete, 90: task complete
        if (statusMessage == RecognitionHandler.STATE_RECORD) {
            if (recognitionUI != null) {
                recognitionUI.recording();
            }
        } else if (statusMessage == RecognitionHandler.STATE_POST) {
            if (recognitionUI != null) {
                recognitionUI.identifying();
            }
        } else if (statusMessage == RecognitionHandler.STATE_ABORT) {
            if ((recognitionUI != null ) && (!abortedByUser)) {
                recognitionUI.cancelling();
            }
        } else if (statusMessage == RecognitionHandler.STATE_QUIT) {
            running = false;
        }
    }

    public void storesLoaded(Vector stores) {
        StoreHelper.saveStoreItems(context, stores);
    }

    /**
     * id stays 0 unless the UI is set and the status is "match", because the history insert
     * happens only in that branch; the broadcasts and the ApplicationManager notice therefore need
     * both a UI and a positive id from HistoryHelper.
     */
    public void success(MediaItem mediaItem) {
        log("success(" + mediaItem.toString() + ")");
        running = false;
        int id = 0;
        if (recognitionUI != null) {
            if ("match".equals(mediaItem.getStatus())) {
                HistoryHelper historyHelper = new HistoryHelper(context.getContentResolver());
                id = historyHelper.addMediaItem(mediaItem);
                recognitionUI.match(mediaItem);
            } else if ("nomatch".equals(mediaItem.getStatus())) {
                recognitionUI.noMatch(mediaItem.getMessageId(), mediaItem.getMessage());
            } else if ("silent".equals(mediaItem.getStatus())) {
                recognitionUI.silent(mediaItem.getMessageId(), mediaItem.getMessage());
            } else if ("error".equals(mediaItem.getStatus())) {
                recognitionUI.error(mediaItem.getErrorId(), mediaItem.getErrorDescription());
            }
        } else {
            log("recognitionUI is NOT set, mediaItem status is: " + mediaItem.getStatus()
                    + "!");
        }

        // A match stored with, for example, id 7 is broadcast twice: once with the internal
        // TRACK_URI ending in /7 and once with the public TRACK_URI ending in /7.
        if ("match".equals(mediaItem.getStatus())) {
            if (id > 0) {
                Uri uri = ContentUris.withAppendedId(HistoryProviderInternal.TRACK_URI, id);
                sendBroadcast(uri);
                uri = ContentUris.withAppendedId(HistoryProvider.TRACK_URI, id);
                sendBroadcast(uri);
            }
        }

        // Inform ApplicationManager that recognition manager has done a match
        if (aManager != null) {
            if (id > 0) {
                aManager.recognitionManagerSuccess(id);
            }
        }
    }

    /**
     * The URI travels as a string in the "uri" extra under the fixed recognition action.
     */
    private void sendBroadcast(Uri uriToBoradcast) {
        Intent intent = new Intent(RECOGNITION_BROADCAST_INTENT);
        intent.putExtra("uri", uriToBoradcast.toString());
        log("Broadcasting recognition intent with action: " + intent.getAction());
        context.sendBroadcast(intent);
    }

    public boolean isRunning() {
        return running;
    }

    public int getRecordingTime() {

        int result;

        // On-device fingerprinting takes its time from the ApplicationManager; otherwise the
        // RecordingTime property is parsed, which throws NumberFormatException if it is not an
        // integer.
        if (aManager.fingerprintOnDevice()) {
            result = aManager.getFingerprintRecordingTime();
        } else {
            result = Integer.parseInt(aManager.getConfigProperty("RecordingTime"));
        }
        return result;
    }

    public void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) context
            .getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        vibrator.vibrate(milliseconds);

    }

    public Context getContext() {
        return context;
    }

    /**
     * log
     * @param message message to log
     */
    private void log(String message) {
        ModelImpl.log(LOG_TAG, message);
    }
}
