package com.sonyericsson.trackid3.client.model.android.selfupdate;

/**
 * The SelfUpdateManager interface.
 */
public interface SelfUpdateManager {

    /**
     * Store the Current Time; used to check if there is a minimum time span between asking the user
     * to update.
     */
    void storeUpdateCheckedTime();

    /**
     * Gets the Last Update Checked Time.
     *
     * @see #storeUpdateCheckedTime()
     * @return The last update checked time
     */
    long getLastUpdateCheckTime();

    /**
     * Check if there is a critical update available.
     *
     * @return true if there is a critical update
     */
    boolean hasCriticalUpdate();

    /**
     * Check for any available updates.
     */
    void checkForUpdate();

    /**
     * Install the update that has been recently checked.
     */
    void installUpdate();

    /**
     * Install the stored critical update.
     */
    void installCriticalUpdate();
}
