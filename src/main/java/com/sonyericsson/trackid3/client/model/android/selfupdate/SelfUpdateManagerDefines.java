package com.sonyericsson.trackid3.client.model.android.selfupdate;

/**
 * The SelfUpdateManagerDefines class.
 */
public final class SelfUpdateManagerDefines {

    private SelfUpdateManagerDefines() {
    }

    /**
     * Key used to store time of last check for update.
     */
    public static final String SHARED_PREFERENCES_LAST_UPDATE_CHECK = "Last_Update_Check";

    /**
     * Used to store whether there is a critical update available.
     */
    public static final String SHARED_PREFERENCES_CRITICAL_AVAILABLE = "Critical_Update_Available";

    /**
     * Used to store the URL for a critical update.
     */
    public static final String SHARED_PREFERENCES_CRITICAL_URL = "Critical_Update_URL";

}
