/*
 * Keeps the app-wide recognition state as a static int guarded by one lock and reports every
 * setState to the most recent MainActivity, if there is one. getProcessingState is true only while
 * recording or identifying. The configuration-changed flag is read and written without the lock.
 */
package com.sonyericsson.trackid3.client.helper;

import com.sonyericsson.trackid3.client.activity.MainActivity;

public final class RecognitionState {

    public static final int IDLE_STATE = 0;
    public static final int DETAIL_STATE = 1;
    public static final int RECORDING_STATE = 2;
    public static final int IDENTIFYING_STATE = 3;
    public static final int ERROR_STATE = 4;

    private static final Object MUTEX = new Object();
    private static int sCurrentState = IDLE_STATE;
    private static boolean sConfigurationChanged;

    public static int getState() {
        synchronized (MUTEX) {
            return sCurrentState;
        }
    }

    public static boolean getProcessingState() {
        synchronized (MUTEX) {
            return sCurrentState == RECORDING_STATE || sCurrentState == IDENTIFYING_STATE;
        }
    }

    public static void setState(int newState) {
        synchronized (MUTEX) {
            sCurrentState = newState;
            if (MainActivity.getLastInstance() != null) {
                // The callback runs while the lock is held; Java locks are reentrant, so it may
                // call getState on the same thread, but other threads wait until it returns.
                MainActivity.getLastInstance().recognitionStateChanged(sCurrentState);
            }
        }
    }

    public static boolean getConfigChanged() {
        return sConfigurationChanged;
    }

    public static void setConfigChanged(boolean configChanged) {
        sConfigurationChanged = configChanged;
    }

}
