package com.sonyericsson.trackid3.client.model.android.selfupdate;

import android.content.Context;
import android.util.Log;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.selfupdate.util.CheckForUpdates;
import com.sonyericsson.trackid3.client.model.android.selfupdate.util.InstallUpdates;

/**
 * The SelfUpdateManagerImpl class.
 */
public class SelfUpdateManagerImpl implements SelfUpdateManager {

    private static final String SELF_UPDATE_URL = "selfupdate.url";
    private static SelfUpdateManagerImpl instance = new SelfUpdateManagerImpl();

    private Context context;
    private final String selfUpdateURL = ApplicationManager.getInstance().getConfigProperty(
            SELF_UPDATE_URL);
    private CheckForUpdates checkForUpdates;
    private boolean hasCriticalUpdate;
    private String criticalURL;
    private SelfUpdateStatus selfUpdateStatus;

    private SelfUpdateManagerImpl() {
    }

    /**
     * Gets the instance.
     *
     * @return the SelfUpdateManagerImpl instance
     */
    public static SelfUpdateManagerImpl getInstance() {
        return instance;
    }

    /**
     * Initializes the self-update manager class.
     *
     * @param ctx
     *            the Context
     * @param selfUpdate
     *            the SelfUpdateStatus
     */
    public void init(final Context ctx, final SelfUpdateStatus selfUpdate) {
        Log.i("SelfUpdateManagerImp", "init");
        this.context = ctx;
        selfUpdateStatus = selfUpdate;
        if (Storage.getBoolean(ctx, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE)) {
            this.criticalURL = Storage.getString(ctx, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_URL);
            if (criticalURL == null) {
                criticalURL = "";
            }
            this.hasCriticalUpdate = true;
        } else {
            this.hasCriticalUpdate = false;
        }

    }

    /**
     * Saves the latest time an update check was made.
     */
    @Override
    public void storeUpdateCheckedTime() {
        Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_LAST_UPDATE_CHECK, System.currentTimeMillis());
    }

    /**
     * Gets the last update check time.
     *
     * @return the time of the latest check of update
     */
    @Override
    public long getLastUpdateCheckTime() {
        return Storage.getLong(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_LAST_UPDATE_CHECK, 0L);
    }

    /**
     * Check if there is a critical update available.
     *
     * @return true if there is a critical update
     */
    @Override
    public boolean hasCriticalUpdate() {
        return hasCriticalUpdate;
    }

    /**
     * Check if there is an update
     */
    @Override
    public void checkForUpdate() {
        this.checkForUpdates = new CheckForUpdates(context, selfUpdateURL, selfUpdateStatus);
    }

    /**
     * Install ordinary update
     */
    @Override
    public void installUpdate() {
        if (checkForUpdates.hasUpdateAvailable()) {
            new InstallUpdates(context, checkForUpdates.getUrl(), selfUpdateStatus);
        }
    }

    /**
     * Install critical update
     */
    @Override
    public void installCriticalUpdate() {
        if (hasCriticalUpdate) {
            new InstallUpdates(context, criticalURL, selfUpdateStatus);
        }
    }

}
