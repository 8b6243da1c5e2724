package com.sonyericsson.trackid3.client.model.android.selfupdate;

/**
 * The SelfUpdateStatus interface.
 */
public interface SelfUpdateStatus {

    /**
     * Show critical update dialog
     */
    void showCriticalUpdateDialog();

    /**
     * No update available
     */
    void updateNotAvailable();

    /**
     * Error message.
     *
     * @param error
     *            the error message
     */
    void updateError(String error);

    /**
     * Update available
     *
     * @param critical
     *            Critical update(true), standard update(false).
     */
    void updateAvailable(boolean critical);

    /**
     * Download progress
     *
     * @param progress
     *            the Progress of the download.
     */
    void downloadProgress(int progress);

}
