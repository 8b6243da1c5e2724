package com.sonyericsson.trackid3.client.model.android.manager.recognition.fingerprint;

/**
 * fingerprint() blocks, so cancel() is meant to be called from another thread while it waits.
 */
public interface FingerprintService {
    /**
     * Cancels the service.
     */
    void cancel();

    /**
     * Returns the fingerprint in a byte array. This method blocks until the
     * fingerprint is created, so call it from a non-UI thread.
     *
     * @param recordingTime the recording time in ms
     * @return the fingerprint or null if the fingerprint could not be read
     */
    byte[] fingerprint(int recordingTime);
}
