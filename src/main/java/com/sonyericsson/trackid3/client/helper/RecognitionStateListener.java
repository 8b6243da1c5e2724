package com.sonyericsson.trackid3.client.helper;

/**
 * Interface for listeners that needs a callback when the recognition state
 * changes
 *
 */
public interface RecognitionStateListener {
    /**
     * newState uses the int values defined in RecognitionState.
     */
    public void recognitionStateChanged(int newState);
}
