/*
 * Adapts the generic recognition handler to fingerprints. getRecord returns a FingerprintRecord
 * backed by a new FingerprintServiceImpl. When a clip arrives, createRecognitionItem wraps the
 * fingerprint bytes in a RecognitionItem, marks it as microphone-sourced fingerprint data and
 * moves the handler to its post state. The Context from the constructor is used only to build the
 * service.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition.fingerprint;

import android.content.Context;

import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.identification.recognition.RecognitionItem;
import com.sonyericsson.trackid3.client.model.handler.identification.recognition.RecognitionHandler;
import com.sonyericsson.trackid3.client.model.identification.IdentificationListener;
import com.sonyericsson.trackid3.client.model.utils.Record;

public class FingerprintRecognitionHandler extends RecognitionHandler {

    private static final String LOG_TAG = "RecognitionHandler";
    private Context context;

    public FingerprintRecognitionHandler(Context context, EngineListener engineListener,
            IdentificationListener identificationListener, int recordingTime) {
        super(engineListener, identificationListener, recordingTime, BITRATE_ANDROID);
        this.context = context;
    }

    @Override
    protected Record getRecord(EngineListener engineListener, int recordingTime) {
        // A new service is created for every record, so no connection state carries over from one
        // recording to the next.
        return new FingerprintRecord(engineListener, recordingTime, getFingerprintService());
    }

    @Override
    protected void createRecognitionItem(byte[] clip) {
        log("createRecognitionItem()");
        recognitionItem = new RecognitionItem();
        recognitionItem.setSource("microphone");
        recognitionItem.setType("fingerprint");
        recognitionItem.setClipBuffer(clip);
        // The state switch comes last, so the item already has its source, type and clip set when
        // the post state is entered.
        switchState(STATE_POST);
    }

    /**
     * Returns the fingerprint service.
     *
     * @return the fingerprint service
     */
    protected FingerprintService getFingerprintService() {
        return new FingerprintServiceImpl(context);
    }

    @Override
    protected void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }
}
