package com.sonyericsson.trackid3.client.model.android.constants;

/**
 * These strings must match exactly wherever the action or extra is sent or declared.
 */
public class IntentConstants {
    /**
     * Intent action to indicate that TrackID should start.
     */
    public static final String ACTION_LAUNCH = "com.sonyericsson.trackid.intent.action.LAUNCH";
    /**
     * Intent extra to indicate that recording should begin.
     *
     * @see #ACTION_LAUNCH
     */
    public static final String ACTION_LAUNCH_RECOGNIZE_FLAG = "recognize";
}
