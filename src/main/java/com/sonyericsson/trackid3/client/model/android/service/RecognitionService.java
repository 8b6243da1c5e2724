package com.sonyericsson.trackid3.client.model.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionUI;

/**
 * Service for managing widget actions.
 * <p/>
 * Starts a recognition with the RecognitionUI passed in the Intent and then
 * stops itself.
 */
public class RecognitionService extends Service {
    private static final String LOG_TAG = "RecognitionService";

    /** Recognition UI object. */
    private RecognitionUI recognitionUI;

    @Override
    public void onStart(final Intent intent, final int startId) {
        log("onStart");
        // A missing extra gives null, and a Parcelable of another type throws ClassCastException
        // here.
        Parcelable intentObject = intent.getParcelableExtra("recognitionUI");
        this.recognitionUI = (RecognitionUI) intentObject;
        doWidgetAction(recognitionUI);
    }

    /**
     * Starts widget
     *
     * @param recognitionUI Recognition UI component.
     */
    private void doWidgetAction(final RecognitionUI recognitionUI) {
        log("doWidgetAction");
        if (recognitionUI != null) {
            recognitionUI.startRecognition(getApplicationContext());
        }
        // The service stops even when no RecognitionUI was given.
        stopRecognitionService();
    }

    /**
     * Stops service.
     */
    private void stopRecognitionService() {
        log("stopRecognitionService");
        // stopService stops the service no matter how many start requests it has received.
        // Anything startRecognition begins must not depend on this service staying alive.
        stopService(new Intent(this, RecognitionService.class));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Logs through ModelImpl.
     *
     * @param s
     *            Strings.
     */
    protected void log(final String s) {
        ModelImpl.log(LOG_TAG, s);
    }
}
