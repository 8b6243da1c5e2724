/*
 * Runs one fingerprint capture as a state machine on top of Record. The default state moves to
 * STATE_START_FINGERPRINT_SERVICE, which calls the service's blocking fingerprint method with the
 * recording time and then switches to STATE_DONE. In STATE_DONE, done() zeroes the recording time
 * and stops the record. cancel() marks the record unsuccessful, asks the service to cancel and
 * also switches to STATE_DONE. getClip() returns whatever bytes the service returned, which may be
 * null.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition.fingerprint;

import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.utils.Record;

public class FingerprintRecord extends Record {

    private static final String LOG_TAG = "FingerprintRecord";
    public static final int STATE_START_FINGERPRINT_SERVICE = 100;
    public static final int STATE_STOP_FINGERPRINT_SERVICE = 101;
    private FingerprintService fingerprintService;
    private byte[] fingerprint;
    /**
     * Starts true and only cancel() clears it, so it reports whether the capture was aborted, not
     * whether a fingerprint was produced.
     */
    private boolean success = true;

    public FingerprintRecord(EngineListener engineListener, int recordingTime,
            FingerprintService fingerprintService) {
        super(engineListener, recordingTime);
        this.fingerprintService = fingerprintService;
    }

    @Override
    protected void handleState(int state) {
        log("handleState(" + state + ")");
        switch (state) {
            case STATE_DEFAULT:
                switchState(STATE_START_FINGERPRINT_SERVICE);
                break;

            case STATE_START_FINGERPRINT_SERVICE:
                startFingerprintService();
                break;

            case STATE_DONE:
                done();
                break;

            default:
                // No action.
                break;
        }
    }

    private void startFingerprintService() {
        // Blocks this thread until the service returns; a null result is stored as it is and later
        // returned by getClip().
        fingerprint = fingerprintService.fingerprint(this.recordingTime);
        switchState(STATE_DONE);
    }

    private void stopFingerprintService() {
        log("stopFingerprintService()");
        fingerprintService.cancel();
        switchState(STATE_DONE);
    }

    @Override
    protected void done() {
        log("done()");
        recordingTime = 0;
        stop();
    }

    @Override
    public void cancel() {
        log("cancel()");
        success = false;
        log("Recording aborted!");
        stopFingerprintService();
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public byte[] getClip() {
        return fingerprint;
    }

    @Override
    protected void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

}
