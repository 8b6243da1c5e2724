package com.sonyericsson.trackid3.client.model.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sonyericsson.mobile.hal.credential.AndroidCredentialManager;
import com.sonyericsson.mobile.hal.credential.AndroidCredentialManagerStatus;
import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.mobile.hal.info.AndroidDeviceInfoManager;
import com.sonyericsson.mobile.hal.info.AndroidNetworkInfoManager;
import com.sonyericsson.mobile.hal.location.AndroidLocationManager;
import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.cache.MultiFileCache;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.helper.CustomerIDHelper;
import com.sonyericsson.trackid3.client.model.android.helper.DatabaseHelper;
import com.sonyericsson.trackid3.client.model.android.manager.ads.AdManager;
import com.sonyericsson.trackid3.client.model.android.manager.ads.AdManagerImpl;
import com.sonyericsson.trackid3.client.model.android.manager.ads.AdUI;
import com.sonyericsson.trackid3.client.model.android.manager.artist.ArtistInfoManager;
import com.sonyericsson.trackid3.client.model.android.manager.artist.ArtistInfoManagerImpl;
import com.sonyericsson.trackid3.client.model.android.manager.artist.ArtistInfoUI;
import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartManager;
import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartManagerImpl;
import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartUI;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.AndroidSdkFacebookManager;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.FacebookManager;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.FacebookUI;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryManager;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryManagerImpl;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryUI;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionManagerImpl;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionUI;
import com.sonyericsson.trackid3.client.model.android.manager.tourinfo.TourInfoManager;
import com.sonyericsson.trackid3.client.model.android.manager.tourinfo.TourInfoManagerImpl;
import com.sonyericsson.trackid3.client.model.android.manager.track.TrackInfoManager;
import com.sonyericsson.trackid3.client.model.android.manager.track.TrackInfoManagerImpl;
import com.sonyericsson.trackid3.client.model.android.manager.track.TrackInfoUI;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateManager;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateManagerImpl;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateStatus;
import com.sonyericsson.trackid3.client.model.android.task.history.RestoreHistoryTask;
import com.sonyericsson.trackid3.client.model.authentication.AuthenticationHandler;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.utils.SHA1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application Manager class. This class contains most of the "central" functionality in the
 * TrackID client. It takes care of things like init, retrieval of config properties and
 * credential manager negotiations.
 */
public class ApplicationManager implements AndroidCredentialManagerStatus {

    private static final String LOG_TAG = "ApplicationManager";
    private static final String DEFAULT_FINGERPRINT_QUALITY = "FingerprintQuality";

    private static final String FINGERPRINT_OFF = "Off";
    private static final String FINGERPRINT_LOW = "Low";
    private static final String FINGERPRINT_MEDIUM = "Medium";
    private static final String FINGERPRINT_HIGH = "High";

    public static final String FIRST_FACEBOOK_APP_ID = "FirstTrackidFacebookId";
    public static final String SECOND_FACEBOOK_APP_ID = "SecondTrackidFacebookId";
    public static String BASE_ADS_URL_PROPERTY = "AdsUrl";
    public static final String SHARE_LINK_ENABLED = "ShareLinkEnabled";
    public static final String FIRST_CREDENTIAL_ID = "FirstCredentialId";
    public static final String SECOND_CREDENTIAL_ID = "SecondCredentialId";
    public static final String FIRST_SERVER_URL = "FirstServerURL";
    public static final String SECOND_SERVER_URL = "SecondServerURL";
    public static final String FIRST_CHINA_SERVER_URL = "FirstChinaServerURL";
    public static final String SECOND_CHINA_SERVER_URL = "SecondChinaServerURL";
    public static final String DEFAULT_HTTP_METHOD = "Method";
    public static final String AUTH_METHOD = "AuthMethod";
    public static final String AUTH_PROFILE = "AuthProfile";
    public static final String CHINA_MCCS = "ChinaMCCs";
    public static final String GOOGLE_SEARCH_URL = "GoogleSearchURL";
    public static final String BASE_TOUR_INFO_URL = "TourInfoURL";
    public static String BASE_ARTIST_INFO_URL_PROPERTY = "ArtistInfoUrl";
    public static String BASE_TRACK_INFO_URL_PROPERTY = "TrackInfoUrl";
    public static final String USER_ID_URL = "UserIdRetrievalURL";
    public static final String USER_UPDATE_URL = "UserUpdateURL";
    public static final String USER_API_URL = "UserApiURL";
    public static final String CHARTS_URL = "ChartsURL";
    public static final String COUNTRIES_URL = "CountriesURL";
    public static final String HISTORY_URL = "HistoryURL";
    public static final String FACEBOOK_STATUS_BASE_URL = "FacebookStatusUrl";
    public static final String FACEBOOK_STATUS_ENV_TEST = "test";
    public static final String FACEBOOK_STATUS_ENV_LIVE = "live";
    public static final String HELLO_URL = "HelloURL";
    public static final String RECORDING_TIME = "RecordingTime";
    public static final String CHART_CACHE_SIZE = "MaxChartCacheSize";
    public static final String DEFAULT_CHART_SIZE = "DefaultChartSize";

    public static final String DISPLAY_TOASTS = "ShowToasts";
    public static final String DISPLAY_FAVORITE_TOAST = "ToastFavorites";
    public static final String DISPLAY_CHART_TOAST = "ToastRegionsList";
    public static final String DEFAULT_CACHE_IMAGE_SIZE = "DefaultCacheImageSize";
    public static final String DEFAULT_CACHE_IMAGE_TTL = "DefaultCacheImageTTL";
    public static final String MAX_IN_MEMORY_CACHE_IMAGE_SIZE = "MaxInMemoryCacheImageSize";
    public static final String NON_CRITICAL_UPDATE_TTL = "WaitToAskForNonCriticalUpdateAfterLastCheckTTL";
    public static final String TRACKID_UPDATE_FILE_NAME = "trackidUpdateFileName";
    public static final String STORES_COUNTRIES_URL = "CountriesStoresURL";
    public static final String MAX_TIME_TO_WAIT_FOR_CREDENTIAL_MANAGER = "MaxTimeToWaitForCredentialManager";
    public static final String MAX_NUMBER_OF_IMAGE_FETCHING_THREADS = "MaxNumberOfImageFetchingThreads";

    public static final String FINGERPRINT_ON_DEVICE_MANIFEST_KEY = "fingerprintOnDevice";
    private static final String FINGERPRINT_PREFERENCES_KEY = "fingerprint preferences";
    private static final String DB_VERSION = "db_version";
    public static final String ERROR_CODE_STARTING_TASK = "700001";
    public static final String ERROR_STRING_STARTING_TASK = "Error starting an async task.";

    private static final int FINGERPRINT_RECORDING_TIME_LOW = 3500;
    private static final int FINGERPRINT_RECORDING_TIME_MEDIUM = 6500;
    private static final int FINGERPRINT_RECORDING_TIME_HIGH = 9500;

    public static final String TRE_MUSIC_PACKAGE = "se.plusfoursix.%cc%.tremusik";
    public static final String ERROR_AIRPLANE_MODE = "errorAirplaneMode";
    public static final String ERROR_SDCARD_MISSING = "errorSDcardNotPresent";
    public static final String ERROR_BAD_API_CALL_INPUT = "errorBadApiCallInput";
    public static final String ERROR_SIM_CARD_MISSING = "errorSimCardMissing";

    public static final String APPLICATION_NAME = "TrackID";
    public static final String SELFUPDATE_ERROR_UPDATE_FAILED = "errorSelfUpdateUpdateFailed";
    public static final String SELFUPDATE_ERROR_DOWNLOAD_FAILED = "errorSelfUpdateDownloadFailed";
    public static final String SELFUPDATE_ERROR_NO_UPDATE = "errorSelfUpdateNoUpdate";
    public static final int CREDENTIAL_MAN_COULD_NOT_BIND_TO_SERVICE = 98402;
    public static final int CREDENTIAL_RESULT_UNDETERMINED = 98401;

    private Properties resourceProperties = null;
    private Properties applicationProperties = null;
    private Properties resourceCommonProperties = null;

    private Properties stringProperties = null;
    private Properties errorsProperties = null;

    private String customerID;
    private static AndroidDeviceInfoManager deviceInfoManager;
    private static AndroidNetworkInfoManager networkInfoManager;
    private String bitrate = "";

    private boolean isInitialized = false;

    /**
     * Starts as CREDENTIAL_RESULT_UNDETERMINED. A value of 0 means success, and once 0 is reached,
     * later inits skip the negotiation.
     */
    private int credentialResultCode = CREDENTIAL_RESULT_UNDETERMINED;
    private TourInfoManagerImpl tourInfoManager;

    /**
     * Application manager instance.
     */
    private static ApplicationManager manager = null;
    private Context context = null;

    private RecognitionManager recognitionManager = null;
    private HistoryManager historyManager = null;
    private ChartManager chartManager = null;
    private AdManager adManager;
    private FacebookManager facebookManager;
    private ArtistInfoManager artistInfoManager = null;
    private TrackInfoManager trackInfoManager = null;
    private SelfUpdateManagerImpl selfUpdate = null;
    private boolean restoreInProgress = false;

    /**
     * Class constructor.
     */
    private ApplicationManager() {
        super();
        log("Creating ApplicationManager.");
    }

    /**
     * Method to retrieve the ApplicationManager instance.
     *
     * @return The ApplicationManager instance.
     */
    public static synchronized ApplicationManager getInstance() {
        // Created lazily. The method is synchronized so concurrent first calls share one instance.
        if (manager == null) {
            manager = new ApplicationManager();
        }
        return manager;
    }

    /**
     * This method is reading the contents of the configuration file into a Properties
     * member variable in the Application Manager. Only performs actual load if variable
     * is null.
     */
    private synchronized void loadPropertyFiles() {
        // All four Properties objects are created before any load. A failed load therefore leaves
        // empty sets rather than null fields, and after an IOException the files after the failing
        // one stay empty. Only resourceCommonProperties is tested, so the whole block runs once.
        if (resourceCommonProperties == null) {
            resourceCommonProperties = new Properties();
            resourceProperties = new Properties();
            stringProperties = new Properties();
            errorsProperties = new Properties();

            try {
                // Properties in resource-common take precedence over those in resource.
                loadProperties(resourceCommonProperties, "/resource-common.properties");
                loadProperties(resourceProperties, "/resource.properties");
                loadProperties(stringProperties, "/strings.properties");
                loadProperties(errorsProperties, "/errors.properties");
            } catch (IOException e) {
                log("Failed loading properties, " +
                        "with exception: " + e);
            }
            applicationProperties = new Properties();
            // An optional 'application.properties' file may override resource properties.
            try {
                // getResourceAsStream returns null when the file is absent, and load then throws.
                // Catching Exception covers that case as well as I/O errors.
                loadProperties(applicationProperties, "/application.properties");
                log("Loaded \"application.properties\", possibly overriding" +
                        " values in \"resource.properties\".");
            } catch (Exception e) {
                // Ignore exceptions thrown when loading "application.properties" file. This is valid
                // scenario where no properties are overridden.
                log("No \"application.properties\" found, " +
                        "i.e. only \"resource.properties\" used.");
            }

        }
    }

    private void loadProperties(Properties properties, String name) throws IOException {
        InputStream in = this.getClass().getResourceAsStream(name);
        try {
            properties.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Initializes the model and it's dependencies. Make sure that the Android Context and the Bitrate
     * has been set before calling this method.
     */
    public void init(Context context, String bitrate, boolean fingerprintOnDevice,
            String callingLocalClassName, SelfUpdateStatus selfUpdateStatusHandler) {
        log("init() with bitrate");
        // Both parts run on the caller's thread, so this belongs on the UI thread and blocks it
        // during the credential wait.
        commonInit(context, bitrate, fingerprintOnDevice, callingLocalClassName, selfUpdateStatusHandler);
        commonInitOnUiThread(selfUpdateStatusHandler);
        isInitialized = true;
    }

    /**
     * Starts init. The init will continue on a background thread and the result
     * will then be notified trough the application UI.
     *
     * @param applicationUI
     *            The ApplicationUI instance that will be notified of the result when init is done.
     */
    public void initAsync(Context context, String bitrate, boolean fingerprintOnDevice, String callingLocalClassName,
            ApplicationUI applicationUI) {
        log("initAsync()");
        ApplicationInitTask applicationInitTask = new ApplicationInitTask(
                context, bitrate, fingerprintOnDevice, callingLocalClassName, null, applicationUI);
        applicationInitTask.execute();

    }

    /**
     * Set SelfUpdateStatus handler to observe the update.
     *
     * @param selfUpdateStatusHandler SelfUpdateStatus to set
     */
    public void setSelfUpdateStatusHandler(SelfUpdateStatus selfUpdateStatusHandler) {
        // A null handler leaves self-update untouched. This uses the context stored by init, so
        // call it after init.
        if (selfUpdateStatusHandler != null) {
            selfUpdate = SelfUpdateManagerImpl.getInstance();
            selfUpdate.init(context, selfUpdateStatusHandler);
            if (selfUpdate.hasCriticalUpdate()) {
                selfUpdateStatusHandler.showCriticalUpdateDialog();
            }
        }
    }

    /**
     * Retrieves the AndroidDeviceInfoManager instance.
     *
     * @param context
     *            a Android Context instance
     * @return an instance of the AndroidDeviceInfoManager
     */
    public static final synchronized AndroidDeviceInfoManager getDeviceInfoManagerInstance(Context context) {
        // Created once. The context from the first call is kept, and contexts passed later are
        // ignored.
        if (deviceInfoManager == null) {
            deviceInfoManager = new AndroidDeviceInfoManager(context);
        }
        return deviceInfoManager;
    }

    /**
     * Retrieves the AndroidNetworkInfoManager instance.
     *
     * @param context
     *            a Android Context instance
     * @return an instance of the AndroidNetworkInfoManager
     */
    public static final synchronized AndroidNetworkInfoManager getNetworkInfoManagerInstance(Context context) {
        // Same rule as the device info manager: the first caller's context is kept.
        if (networkInfoManager == null) {
            networkInfoManager = new AndroidNetworkInfoManager(context);
        }
        return networkInfoManager;
    }

    /**
     * Common init method. This method is called from init() and from the async init task to perform
     * the same operations in both scenarios.
     *
     * @return True if successful. Throws a RuntimeException otherwise.
     */
    private boolean commonInit(Context context, String bitrate, boolean fingerprintOnDevice,
            String callingLocalClassName, SelfUpdateStatus selfUpdateStatusHandler) {
        log("commonInit()");
        if (context == null) {
            throw new IllegalArgumentException("Context must be specified!");
        }
        if (bitrate == null) {
            throw new IllegalArgumentException("Bitrate must be specified!");
        }
        if (callingLocalClassName == null) {
            throw new IllegalArgumentException("Name of calling class must be specified!");
        }
        this.loadPropertyFiles();

        this.context = context;
        this.bitrate = bitrate;

        // The customer ID is fetched once per instance and reused by later inits.
        if (customerID == null) {
            CustomerIDHelper cidHelper = new CustomerIDHelper(context);
            customerID = cidHelper.getCustomerID();
            log("got CID: " + customerID);
        }

        // Instantiate AndroidDeviceInfoManager
        ApplicationManager.getDeviceInfoManagerInstance(context);

        // Instantiate AndroidNetworkInfoManager
        ApplicationManager.getNetworkInfoManagerInstance(context);

        // Credential manager negotiation, unless a previous one succeeded (result code 0)
        if (credentialResultCode != 0) {
            // Reset to undetermined before negotiation starts. The wait below then knows a result
            // is pending, and an older failure code is not taken as the outcome of this attempt.
            credentialResultCode = CREDENTIAL_RESULT_UNDETERMINED;

            // set default config in case credman fails
            ConfigurationHandler.getInstance().setDefaultValues(
                    this.getConfigProperty(FIRST_CREDENTIAL_ID),
                    this.getConfigProperty(DEFAULT_HTTP_METHOD),
                    this.getConfigProperty(FIRST_SERVER_URL));

            // This instance is passed as the status listener, so the outcome arrives through
            // setCredentialStatus, possibly on another thread.
            AndroidCredentialManager credentialManager = new AndroidCredentialManager(
                    context,
                    this.getConfigProperty(FIRST_CREDENTIAL_ID),
                    this.getConfigProperty(SECOND_CREDENTIAL_ID),
                    this);
            boolean bindingSuccess = credentialManager
                    .determineCredentials(callingLocalClassName);
            if (!bindingSuccess) {
                log("Could not bind to CredentialManager service!");
                // The leading 98402 matches CREDENTIAL_MAN_COULD_NOT_BIND_TO_SERVICE and uses the
                // same "code:text" form as the failure further down.
                throw new RuntimeException("98402:"
                        + "Credential manager negotiation failed, could not bind to service.");
            }
        }

        AuthenticationHandler
                .getInstance()
                .setDeviceID(
                        AbstractDeviceInfoManager.getInfoManager()
                                .getImei());
        AuthenticationHandler.getInstance().setMethod(
                this.getConfigProperty(AUTH_METHOD));
        AuthenticationHandler.getInstance().setProfile(
                this.getConfigProperty(AUTH_PROFILE));

        // Database and cache maintenance is skipped entirely in airplane mode or without a SIM. A
        // stale database version or a changed subscriber is then only handled on a later start
        // that has a SIM.
        if (!isInAirplaneMode(context) && !missingSIMCard(context)) {
            log("First start, deleting history from database!");
            int oldDbVersion = Storage.getInt(context, DB_VERSION, 0);
            // Any stored version other than DATABASE_VERSION, including 0 when none was stored,
            // always rebuilds the database. With DATABASE_VERSION it is rebuilt, after clearing
            // the caches, only when the subscriber no longer matches.
            if (oldDbVersion != DatabaseHelper.DATABASE_VERSION) {
                recreateDatabase(oldDbVersion);
            } else if (isFirstStart()) {
                clearCaches();
                recreateDatabase(oldDbVersion);
            }
        }

        // Order matters: recreateDatabase clears "subscriberInfo", so after a rebuild isFirstStart
        // is still true here and the fingerprint default is reapplied.
        setupFingerprintSettings(fingerprintOnDevice);

        if (selfUpdateStatusHandler != null) {
            selfUpdate = SelfUpdateManagerImpl.getInstance();
            selfUpdate.init(context, selfUpdateStatusHandler);
        }

        // Wait until credential manager is done...
        if (credentialResultCode == CREDENTIAL_RESULT_UNDETERMINED) {
            // Waits at most MaxTimeToWaitForCredentialManager for setCredentialStatus to replace
            // the undetermined code. A missing or non-numeric property makes parseLong throw,
            // which ends init with that exception.
            long maxWaitTime = Long.parseLong(getConfigProperty(MAX_TIME_TO_WAIT_FOR_CREDENTIAL_MANAGER));
            synchronized (this) {
                // Note: Exit loop if notifyAll() failed, could block forever.
                // However, a failure is very unlikely.
                long timeToWait = maxWaitTime;
                // The deadline is fixed once, so each wakeup waits only for the time left. With a
                // limit of 5000 and a wakeup after 1200, the next wait is about 3800. The loop
                // re-checks the code under the same lock that setCredentialStatus uses, so a
                // callback that arrives before this block is not missed.
                long endTime = System.currentTimeMillis() + timeToWait;
                while (credentialResultCode == CREDENTIAL_RESULT_UNDETERMINED && timeToWait > 0) {
                    try {
                        wait(timeToWait);
                        timeToWait = endTime - System.currentTimeMillis();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        // A code still undetermined after the timeout counts as failure, so the exception carries
        // 98401. Any non-zero code reported by the credential manager is passed on the same way,
        // with the message starting with the code and a colon.
        if (credentialResultCode != 0) {
            log("Result code from CredentialManager was not success. Error code: " + credentialResultCode);
            throw new RuntimeException(credentialResultCode
                    + ":Credential manager negotiation finished but was not a success.");
        }

        return true;
    }

    /**
     * Common init method. This contains init stuff that is UI thread
     * bound.
     *
     * @return True if successful. False otherwise.
     */
    private boolean commonInitOnUiThread(SelfUpdateStatus selfUpdateStatusHandler) {
        boolean status = true;

        new AndroidLocationManager(this.context);

        if (selfUpdateStatusHandler != null && selfUpdate != null) {
            if (selfUpdate.hasCriticalUpdate()) {
                selfUpdateStatusHandler.showCriticalUpdateDialog();
            }
        }

        // Always true; failures surface as exceptions instead.
        return status;
    }

    /**
     * Retrieves the Recognition manager instance.
     *
     * @return The RecognitionManager instance.
     */
    public RecognitionManager getRecognitionManager(RecognitionUI recognitionUI, Context context) {
        log("getRecognitionManager()");
        checkContext();
        boolean newInstance = false;
        if (recognitionManager != null) {
            if (recognitionManager.getRecognitionUI() != recognitionUI) {
                newInstance = true;
            }
        }
        // The manager is also replaced when it was created with a different context than this
        // manager's own. The replacement is always built with this manager's own context.
        if (recognitionManager == null || newInstance || ((RecognitionManagerImpl) recognitionManager).getContext() != this.context) {
            recognitionManager = new RecognitionManagerImpl(this.context, this, recognitionUI);
        }
        return recognitionManager;
    }

    /**
     * Retrieves the History manager instance.
     *
     * @return The HistoryManager instance.
     */
    public HistoryManager getHistoryManager(HistoryUI historyUI) {
        log("getHistoryManager()");
        checkContext();
        // One manager per kind is cached. Asking with a different UI object (compared by identity)
        // replaces it, so only the manager for the latest UI is kept.
        if (historyManager == null || historyManager.getHistoryUI() != historyUI) {
            historyManager = new HistoryManagerImpl(context, this, historyUI);
        }
        return historyManager;
    }

    /**
     * Retrieves a Chart manager instance.
     *
     * @return The ChartManager instance.
     */
    public ChartManager getChartManager(ChartUI chartUI) {
        log("getChartManager()");
        checkContext();
        if (chartManager == null || chartManager.getChartUI() != chartUI) {
            chartManager = new ChartManagerImpl(context, this, chartUI);
        }

        return chartManager;
    }

    /**
     * Retrieves the Ads Manager instance.
     *
     * @return The AdManager instance.
     */
    public AdManager getAdsManager(AdUI adUI) {
        log("getAdsManager()");
        checkContext();
        if (adManager == null || adManager.getAdUI() != adUI) {
            adManager = new AdManagerImpl(context, this, adUI);
        }

        return adManager;
    }

    /**
     * Retrieves the Facebook Manager instance.
     *
     * @return The FacebookManager instance.
     */
    public FacebookManager getFacebookManager(FacebookUI facebookUi, Activity activity) {
        log("getFacebookManager()");
        log("facebookManager = " + facebookManager);
        checkContext();
        if (facebookManager == null || facebookManager.getUI() != facebookUi) {
            facebookManager = new AndroidSdkFacebookManager(facebookUi, activity);
            log("Facebook manager created");
        }
        return facebookManager;
    }

    /**
     * Retrieves the Tour Info Manager instance.
     *
     * @return The TourInfoManager instance.
     */
    public TourInfoManager getTourInfoManager() {
        log("getTourInfoManager()");
        checkContext();
        // Created once and reused; there is no UI to compare.
        if (tourInfoManager == null) {
            tourInfoManager = new TourInfoManagerImpl(
                    context, this);
        }
        return tourInfoManager;
    }

    /**
     * Retrieves the Artist Info Manager instance.
     *
     * @return The ArtistInfoManager instance.
     */
    public ArtistInfoManager getArtistInfoManager(ArtistInfoUI ui) {
        log("getArtistInfoManager()");
        checkContext();
        if (artistInfoManager == null || artistInfoManager.getUi() != ui) {
            artistInfoManager = new ArtistInfoManagerImpl(context, this, ui);
        }
        return artistInfoManager;
    }

    /**
     * Retrieves the TrackInfoManager instance.
     *
     * @return The TrackInfoManager instance.
     */
    public TrackInfoManager getTrackInfoManager(TrackInfoUI ui) {
        log("getTrackInfoManager()");
        checkContext();
        if (trackInfoManager == null || trackInfoManager.getUi() != ui) {
            trackInfoManager = new TrackInfoManagerImpl(context, this, ui);
        }
        return trackInfoManager;
    }

    /**
     * Retrieves the SelfUpdateManager instance.
     *
     * @return The SelfUpdateManager instance.
     */
    public SelfUpdateManager getSelfUpdateManager() {
        log("getSelfUpdateManager()");
        checkContext();
        // Null unless a self-update handler was given to init or to setSelfUpdateStatusHandler.
        return selfUpdate != null ? selfUpdate : null;
    }

    //=================================
    // Specific callback methods
    //=================================

    /**
     * Should be called from the RecognitionManager when a successfull recognition has been done.
     */
    public void recognitionManagerSuccess(int type) {
        log("recognitionManagerDone(" + type + ")");
        // If a recognition has successfully been performed, make sure the History manager
        // gets refreshed (i.e. all views in the UI that shows information from the
        // local history database).
        if (historyManager != null) {
            historyManager.refreshHistory();
        }
    }

    /**
     * Starts a background task restoring history. In case of error (airplane mode or SIM card missing),
     * will do nothing. Calls have no effect while a restore is running.
     */
    public synchronized void restoreHistory() {
        log("History restore is called");
        // Starts only when history is not yet restored for this subscriber, the device is not in
        // airplane mode and has a SIM, and no restore is already running.
        if ((isFirstStart() || !isHistoryRestored()) && !isInAirplaneMode(context) && !missingSIMCard(context)
                && !restoreInProgress) {
            restoreInProgress = true;
            log("History restore process is activated!");
            RestoreHistoryTask restoreHistoryTask = new RestoreHistoryTask(this, context);
            restoreHistoryTask.execute();
        }
    }

    /**
     * This should be called by the RestoreHistoryTask when the history is restored. The method makes a call to
     * HistoryManager to refresh it.
     */
    public void historyRestored() {
        if (historyManager != null) {
            historyManager.refreshHistory();
        }
        // Cleared after the refresh, so a later restoreHistory call can start a new restore.
        restoreInProgress = false;
    }

    /**
     * Should be called by the HistoryManager when it is done.
     */
    public void historyManagerDone() {
        log("historyManagerDone()");
    }

    /**
     * Should be called by the ChartManager when it is done.
     */
    public void chartManagerDone() {
        log("chartManagerDone()");
    }

    private void recreateDatabase(int oldDbVersion) {
        log("recreate database called. oldDbVersion = " + oldDbVersion);
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Upgrades from the stored version to DATABASE_VERSION and then records it, so the next
        // start with the same subscriber skips the rebuild.
        databaseHelper.onUpgrade(db, oldDbVersion, DatabaseHelper.DATABASE_VERSION);
        databaseHelper.close();
        Storage.set(context, DB_VERSION, DatabaseHelper.DATABASE_VERSION);
        // Clearing the stored subscriber hash makes isFirstStart return true until the current
        // hash is stored again. This also affects restoreHistory and setupFingerprintSettings,
        // which both check isFirstStart.
        Storage.set(context, "subscriberInfo", (String) null);
    }

    private void checkContext() {
        if (context == null) {
            Log.e(LOG_TAG, "The Context is null!");
            throw new IllegalStateException("The Context is null!");
        }
    }

    /**
     * Checks if the device has an SD card present.
     *
     * @return True if an SD card is present, false otherwise.
     */
    public boolean isSDCardPresent() {
        log("sdCard: " + Environment.getExternalStorageState());
        // MEDIA_CHECKING also counts as present, so storage that is still being checked is treated
        // as available.
        return ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) || (Environment
                .getExternalStorageState().equals(Environment.MEDIA_CHECKING)));
    }

    /**
     * Retrieves the specified configuration value from the properties file.
     *
     * @param key
     *            The name of the property configuration value
     * @return The property configuration value if it exists, otherwise null
     */
    public String getConfigProperty(String key) {
        String returnValue = null;
        // Loads on demand, so config values can be read before init has run.
        loadPropertyFiles();
        // Lookup order: resource-common wins outright; otherwise application.properties overrides
        // resource.properties. A null name, or a key found in none of them, returns null.
        if ((key != null) && (null != resourceCommonProperties.getProperty(key))) {
            returnValue = resourceCommonProperties.getProperty(key);
            log("Retrieving _common_ resoruce property: " + key
                    + " with value: " + returnValue);
        } else if (key != null) {
            returnValue = resourceProperties.getProperty(key);
            String applicationValue = applicationProperties
                    .getProperty(key);
            if (applicationValue != null) {
                if (returnValue != null) {
                    log("Retrieving application property (overriding resource property): "
                            + key
                            + " with value: "
                            + applicationValue);
                } else {
                    log("Retrieving application property (_without_ corresponding resource property): "
                            + key
                            + " with value: "
                            + applicationValue);
                }
                returnValue = applicationValue;
            } else {
                log("Retrieving resource property: " + key
                        + " with value: " + returnValue);
            }
        }

        return returnValue;

    }

    private void setConfiguration(boolean firstID) {
        if (firstID) {
            ConfigurationHandler.getInstance().setDefaultValues(
                    this.getConfigProperty(ApplicationManager.FIRST_CREDENTIAL_ID),
                    this.getConfigProperty(ApplicationManager.DEFAULT_HTTP_METHOD),
                    this.getConfigProperty(ApplicationManager.FIRST_SERVER_URL));
            ConfigurationHandler.getInstance().getConfigurationItem()
                    .setUrl(checkServerURL(this.getConfigProperty(FIRST_SERVER_URL), this.getConfigProperty(FIRST_CHINA_SERVER_URL)));
        } else {
            ConfigurationHandler.getInstance().setDefaultValues(
                    this.getConfigProperty(ApplicationManager.SECOND_CREDENTIAL_ID),
                    this.getConfigProperty(ApplicationManager.DEFAULT_HTTP_METHOD),
                    this.getConfigProperty(ApplicationManager.SECOND_SERVER_URL));
            ConfigurationHandler.getInstance().getConfigurationItem()
                    .setUrl(checkServerURL(this.getConfigProperty(SECOND_SERVER_URL), this.getConfigProperty(SECOND_CHINA_SERVER_URL)));
        }
    }

    @Override
    public void setCredentialStatus(boolean firstCredential, int errorCode) {
        // Only a successful result switches the configuration to the first or second credential
        // set. On failure, the defaults set in commonInit stay in place.
        if (errorCode == 0) {
            if (firstCredential) {
                ConfigurationHandler.getInstance().setDefaultValues(
                        this.getConfigProperty(ApplicationManager.FIRST_CREDENTIAL_ID),
                        this.getConfigProperty(ApplicationManager.DEFAULT_HTTP_METHOD),
                        this.getConfigProperty(ApplicationManager.FIRST_SERVER_URL));
                ConfigurationHandler.getInstance().getConfigurationItem()
                        .setUrl(checkServerURL(this.getConfigProperty(FIRST_SERVER_URL), this.getConfigProperty(FIRST_CHINA_SERVER_URL)));
            } else {
                ConfigurationHandler.getInstance().setDefaultValues(
                        this.getConfigProperty(ApplicationManager.SECOND_CREDENTIAL_ID),
                        this.getConfigProperty(ApplicationManager.DEFAULT_HTTP_METHOD),
                        this.getConfigProperty(ApplicationManager.SECOND_SERVER_URL));
                ConfigurationHandler.getInstance().getConfigurationItem()
                        .setUrl(checkServerURL(this.getConfigProperty(SECOND_SERVER_URL), this.getConfigProperty(SECOND_CHINA_SERVER_URL)));
            }
        }

        Log.i(LOG_TAG, "Credentials determined. Result code : " + errorCode);
        // The code is always stored and waiters woken, success or not. Configuration is updated
        // before this, so init returns with it already in place.
        synchronized (this) {
            credentialResultCode = errorCode;
            notifyAll();
        }
    }

    /**
     * This method checks if we have a server that is normally used in China and if the server should be switch
     * replacing appropriate values.
     *
     * @param defaultServer  The Server string.
     * @param chinaServer  The service which supports China server
     */
    private String checkServerURL(String defaultServer, String chinaServer) {
        Log.d(LOG_TAG, "checkServerURL(" + defaultServer + ", " + chinaServer);
        String defServerUrl = defaultServer;
        String retServerUrl = null;
        Log.d(LOG_TAG, "defServerUrl = " + defServerUrl);
        // If the configuration item already holds a URL other than the given default, that URL is
        // kept unchanged.
        if (!defServerUrl.equals(ConfigurationHandler.getInstance().getConfigurationItem().getUrl())) {
            retServerUrl = ConfigurationHandler.getInstance().getConfigurationItem().getUrl();
        } else {
            // ChinaMCCs is read straight from resource-common.properties, so
            // application.properties cannot override it. Entries are trimmed before comparison:
            // with "111, 222" and an MCC of "222", the China server is chosen.
            String[] mccs = StringUtils.split(
                    resourceCommonProperties.getProperty(ApplicationManager.CHINA_MCCS), ",");
            String mcc = AbstractNetworkInfoManager.getInfoManager().getMcc();
            // Stops at the first matching entry.
            for (int i = 0; i < mccs.length && retServerUrl == null; i++) {
                if (mccs[i].trim().equals(mcc)) {
                    retServerUrl = chinaServer;
                }
            }
            // No matching MCC, or an empty list, falls back to the default server.
            if (retServerUrl == null) {
                retServerUrl = defaultServer;
            }
        }
        return retServerUrl;
    }

    /**
     * Retrieves the specified strings value from the property file.
     *
     * @param key
     *            The name of the property string value
     * @return The property string value if it exists, otherwise null
     */
    public String getStringsProperty(String key) {
        String returnValue = null;
        // Does not load the property files itself. They must already be loaded by init or
        // getConfigProperty; until then stringProperties is null.
        if (key != null) {
            returnValue = stringProperties.getProperty(key);
        }
        return returnValue;
    }

    /**
     * Retrieves the specified error value from the property file.
     *
     * @param key
     *           The name of the property string value
     * @return The property string value if it exists, otherwise null
     */
    public String getErrorsProperty(String key) {
        String returnValue = null;
        // Does not load the property files itself. They must already be loaded by init or
        // getConfigProperty; until then errorsProperties is null.
        if (key != null) {
            returnValue = errorsProperties.getProperty(key);
        }
        return returnValue;
    }

    /**
     * Log method. Calls the ModelImpl log method (with the same signature) to provide
     * consistency of the structure used for loggin in the TrackID client.
     *
     * @param message
     *            The message to write to the log.
     */
    private void log(String message) {
        ModelImpl.log(LOG_TAG, message);
    }

    private boolean isFirstStart() {
        String subInfo = Storage.getString(context, "subscriberInfo");
        //subInfo could be null here
        String subNbr = AbstractDeviceInfoManager.getInfoManager().getSubscriberNumber();
        if (null == subNbr) {
            subNbr = "";
        }
        // The subscriber number is hashed before comparison. A missing number is hashed as the
        // empty string, so a device without one still compares the same way on every start.
        String infoStr = SHA1.encode(subNbr);
        // True when nothing is stored, or when the stored hash belongs to a different subscriber
        // number.
        return (subInfo == null || !subInfo.equals(infoStr));
    }

    /**
     * Needs to be called with context set (as UI context though) for non failing behaviour.
     *
     * @param uiContext: Context set from the calling activity.
     * @return true if in airplane mode, false otherwise.
     */
    public boolean isInAirplaneMode(Context uiContext) {
        // A missing setting reads as 0, which means not in airplane mode.
        return Settings.System.getInt(uiContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * @param uiContext: Context set from the calling activity.
     * @return true if no SIM shows up, false otherwise.
     */
    public boolean missingSIMCard(Context uiContext) {
        // Reads the SIM state through the context stored by init, so init must have run first.
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (teleManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * Retrieves the Bitrate
     *
     * @return The bitrate.
     */
    public String getBitrate() {
        return bitrate;
    }

    /**
     * Retrieves the CustomerID.
     *
     * @return The CustomerID.
     */
    public String getCustomerID() {
        return customerID;
    }

    /**
     * Checks if the whole history is restored.
     * @return True if history is restored, false otherwise.
     */
    private boolean isHistoryRestored() {
        return Storage.getBoolean(context, "historyRestore");
    }

    private void emptyHistory() {
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase db = dh.getWritableDatabase();
        dh.onUpgrade(db, 1, 1);
        dh.close();
    }

    private void clearCaches() {
        MultiFileCache imageCache = new MultiFileCache(context, "images",
                Integer.MAX_VALUE, "jpg");
        MultiFileCache chartCache = new MultiFileCache(context, "chart",
                Integer.MAX_VALUE);
        try {
            // Each cache is cleared in its own try, so a failure in one does not stop the other
            // from being cleared.
            chartCache.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
            log("Failed to reset chart cache.");
        }
        try {
            imageCache.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
            log("Failed to reset image cache.");
        }
    }

    /**
     * Checks in preferences if fingerprinting is switched on.
     * @return true if switched on, false if not.
     */
    public boolean fingerprintOnDevice() {
        // A missing preference counts as Medium, so fingerprinting is on by default. Any value
        // other than Off, even an unrecognised one, counts as on.
        String fpValue = getPreferences().getString(FINGERPRINT_PREFERENCES_KEY, FINGERPRINT_MEDIUM);
        return !(fpValue == null || fpValue.equals(FINGERPRINT_OFF));
    }

    /**
     * Gets the fingerprint value from preferences.
     *
     * @return the value from preferences
     */
    public String getFingerprintOnDeviceValue() {
        return getPreferences().getString(FINGERPRINT_PREFERENCES_KEY, FINGERPRINT_MEDIUM);
    }

    /**
     * Sets the fingerprint value in preferences.
     */
    public void setFingerprintOnDeviceValue(String fpValue) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(FINGERPRINT_PREFERENCES_KEY, fpValue);
        edit.commit();
    }

    /**
     * Gets preference value for fingerprinting recording time.
     *
     * @return the amount of time to record for fingerprinting.
     */
    public int getFingerprintRecordingTime() {
        String fpValue = getPreferences().getString(FINGERPRINT_PREFERENCES_KEY, FINGERPRINT_MEDIUM);
        // Unrecognised values fall back to the Medium time, and Off gives 0.
        int recordingTime = ApplicationManager.FINGERPRINT_RECORDING_TIME_MEDIUM;
        if (fpValue != null) {
            if (fpValue.equals(ApplicationManager.FINGERPRINT_OFF)) {
                recordingTime = 0;
            } else if (fpValue.equals(ApplicationManager.FINGERPRINT_LOW)) {
                recordingTime = ApplicationManager.FINGERPRINT_RECORDING_TIME_LOW;
            } else if (fpValue.equals(ApplicationManager.FINGERPRINT_MEDIUM)) {
                recordingTime = ApplicationManager.FINGERPRINT_RECORDING_TIME_MEDIUM;
            } else if (fpValue.equals(ApplicationManager.FINGERPRINT_HIGH)) {
                recordingTime = ApplicationManager.FINGERPRINT_RECORDING_TIME_HIGH;
            }
        }
        return recordingTime;
    }

    /**
     * Gets the label of the given application.
     * <p>
     * @param resolveInfo Resolve info for the application whose label is to be returned.
     * @return The application label.
     */
    public String getApplicationLabel(ResolveInfo resolveInfo) {
        String applicationName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // A null resolveInfo or an unknown package yields null.
            if (resolveInfo != null) {
                ApplicationInfo info = packageManager.getApplicationInfo(
                        resolveInfo.activityInfo.packageName, 0);
                applicationName = packageManager.getApplicationLabel(info).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }

    /**
     * Gets the icon of the given application.
     * <p>
     * @param resolveInfo Resolve info for the application whose icon is to be returned.
     * @return The application icon.
     */
    public Drawable getApplicationIcon(ResolveInfo resolveInfo) {
        Drawable icon = null;
        PackageManager packageManager = context.getPackageManager();
        if (resolveInfo != null) {
            // A null resolveInfo yields null.
            icon = packageManager.getApplicationIcon(resolveInfo.activityInfo.applicationInfo);
        }
        return icon;
    }

    /**
     * Setups Fingerprint settings to the default value got either from the application manifest file
     * or the resource properties file.
     */
    private void setupFingerprintSettings(boolean fpDefault) {
        String fpDefaultValue = getInstance().getConfigProperty(DEFAULT_FINGERPRINT_QUALITY);
        // Applied only on first start, so a user's choice survives normal restarts.
        if (isFirstStart()) {
            // A false flag forces Off whatever quality is configured.
            if (!fpDefault) {
                setFingerprintOff();
            } else {
                setFingerprint(fpDefaultValue);
            }
        }
    }

    private void setFingerprint(String fpDefaultValue) {
        // A missing or unrecognised configured value becomes Medium.
        if (fpDefaultValue != null) {
            if (fpDefaultValue.equals(ApplicationManager.FINGERPRINT_OFF)) {
                setFingerprintOff();
            } else if (fpDefaultValue.equals(ApplicationManager.FINGERPRINT_LOW)) {
                setFingerprintLow();
            } else if (fpDefaultValue.equals(ApplicationManager.FINGERPRINT_HIGH)) {
                setFingerprintHigh();
            } else {
                setFingerprintMedium();
            }
        } else {
            setFingerprintMedium();
        }
    }

    /**
     * Sets fingerprinting preference to off
     */
    public void setFingerprintOff() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(FINGERPRINT_PREFERENCES_KEY, ApplicationManager.FINGERPRINT_OFF);
        edit.commit();
    }

    private void setFingerprintLow() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(FINGERPRINT_PREFERENCES_KEY, ApplicationManager.FINGERPRINT_LOW);
        edit.commit();
    }

    private void setFingerprintMedium() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(FINGERPRINT_PREFERENCES_KEY, ApplicationManager.FINGERPRINT_MEDIUM);
        edit.commit();
    }

    private void setFingerprintHigh() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(FINGERPRINT_PREFERENCES_KEY, ApplicationManager.FINGERPRINT_HIGH);
        edit.commit();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gets TrackID version name from manifest.
     * @return version name String.
     */
    public String getVersionName() {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        PackageInfo pi = null;
        try {
            // If the package lookup fails, the version name stays null.
            pi = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            log("The version name is: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            log("Couldn't parse the version name of the application.");
        }
        return versionName;
    }

    /**
     * AsyncTask for initializing. During this async task commonInit() is called.
     * Note that code that MUST be run on the UI thread should be put in commonInitOnUiThread.
     */
    private class ApplicationInitTask extends AsyncTask<Object, Integer, Boolean> {

        /**
         * Copies of the initAsync arguments, used later by both the background step and the
         * UI-thread step.
         */
        private Context context;
        private String bitrate;
        private boolean fingerprintOnDevice;
        private String callingLocalClassName;
        private SelfUpdateStatus selfUpdateStatusHandler;
        private ApplicationUI applicationUI;
        /**
         * Holds a RuntimeException from either step so onPostExecute can report it.
         */
        private Exception exception;


        public ApplicationInitTask(Context context, String bitrate, boolean fingerprintOnDevice,
                String callingLocalClassName, SelfUpdateStatus selfUpdateStatusHandler, ApplicationUI applicationUI) {
            this.context = context;
            this.bitrate = bitrate;
            this.fingerprintOnDevice = fingerprintOnDevice;
            this.callingLocalClassName = callingLocalClassName;
            this.selfUpdateStatusHandler = selfUpdateStatusHandler;
            this.applicationUI = applicationUI;
        }

        @Override
        protected Boolean doInBackground(Object... values) {
            boolean status = false;
            try {
                // Runs off the UI thread because commonInit can block while it waits for the
                // credential manager.
                status = commonInit(this.context, this.bitrate, this.fingerprintOnDevice,
                        this.callingLocalClassName, this.selfUpdateStatusHandler);
            } catch (RuntimeException r) {
                log("Initiation failed due to Exception: " + r.getClass().getName()
                        + " - " + r.getMessage());
                this.exception = r;
                r.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            String errorMessage = null;
            if (status) {
                try {
                    // The UI-bound part runs here on the UI thread. isInitialized is set only when
                    // both parts succeeded.
                    status = commonInitOnUiThread(selfUpdateStatusHandler);
                    if (status) {
                        isInitialized = true;
                    } else {
                        errorMessage = "Init (on UI thread) failed!";
                        Log.e(LOG_TAG, errorMessage);
                    }
                } catch (RuntimeException r) {
                    status = false;
                    r.printStackTrace();
                    this.exception = r;
                }
            } else {
                errorMessage = "Init failed!";
                Log.e(LOG_TAG, errorMessage);
            }

            // applicationUI is notified exactly once. A captured exception is passed on with its
            // message; otherwise the local error text is used.
            if (status) {
                this.applicationUI.notifyApplicationInitiated();
            } else if (this.exception != null) {
                log("Caught exception while performing commoninit task : "
                        + this.exception.getMessage());
                this.applicationUI.notifyApplicationInitFailed(this.exception, this.exception.getMessage());
            } else {
                log(errorMessage);
                this.applicationUI.notifyApplicationInitFailed(null, errorMessage);
            }
        }
    }

}
