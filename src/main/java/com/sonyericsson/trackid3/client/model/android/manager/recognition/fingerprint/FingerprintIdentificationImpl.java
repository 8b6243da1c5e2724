/*
 * Supplies the fingerprint variant of the identification flow: it stores the Android Context it is
 * given and, from the overridden getRecognitionHandler factory, returns a
 * FingerprintRecognitionHandler built with that context.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition.fingerprint;

import android.content.Context;

import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.handler.identification.recognition.RecognitionHandler;
import com.sonyericsson.trackid3.client.model.identification.IdentificationImpl;
import com.sonyericsson.trackid3.client.model.identification.IdentificationListener;

public class FingerprintIdentificationImpl extends IdentificationImpl {

    /**
     * Kept only to pass on to each handler created below, which needs it to build the service that
     * binds to the fingerprint service.
     */
    private Context context;

    public FingerprintIdentificationImpl(Context context,
            IdentificationListener identificationListener, String helloUrl,
            int recordingTime, String bitrate, String versionName, String customerId) {
        super(identificationListener, helloUrl, recordingTime,
                bitrate, versionName, customerId);
        this.context = context;
    }

    @Override
    protected RecognitionHandler getRecognitionHandler(EngineListener engineListener,
            IdentificationListener identificationListener, int recordingTime, String bitrate) {
        // The bitrate argument is not passed on; the handler gives its superclass its own
        // BITRATE_ANDROID constant instead.
        return new FingerprintRecognitionHandler(context, engineListener,
                identificationListener, recordingTime);
    }
}
