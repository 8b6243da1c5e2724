/*
 * Tabbed entry screen that shows either the main tabs or a splash screen, depending on whether the
 * application manager is already initialized. In the splash case, an asynchronous init later calls
 * back into notifyApplicationInitiated, which builds the tabs, or into
 * notifyApplicationInitFailed, which shows a blocking error dialog. Tab setup adds a history and a
 * charts tab, then wires custom selector views that switch tabs only while recognition is idle;
 * recognitionStateChanged toggles their clickability. Self-update callbacks post status-bar
 * notifications. Static fields hold state shared across instances: the global track item, the
 * small-device flag, the one-shot auto-start flag, the last instance and the update-check flag.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.AbstractApplication;
import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.ErrorMessageHelper;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.helper.RecognitionState;
import com.sonyericsson.trackid3.client.helper.RecognitionStateListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.ApplicationUI;
import com.sonyericsson.trackid3.client.model.android.manager.toasts.AdaptivToastManager;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateStatus;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.utils.DrawableUtils;
import com.sonyericsson.trackid3.client.utils.ThemeSelector;
import com.sonyericsson.trackid3.client.utils.WidgetUtils;
import com.sonyericsson.trackid3.client.view.NotificationView;
import com.sonyericsson.trackid3.client.view.SelfUpdateDialog;
import com.sonyericsson.trackid3.client.widget.WidgetService;

import java.util.Date;

/**
 * The Class MainActivity.
 * 
 * <p>
 * This is the tabbed main activity which should be entry-point when app is started.
 * </p>
 */
public class MainActivity extends TabActivity implements AbstractApplication, SelfUpdateStatus,
        RecognitionStateListener, ApplicationUI {

    private static final String TAG = "MainActivity";

    /**
     * While false, the public two-argument log method writes nothing.
     */
    public static final boolean DOLOG = false;
    private static final String BITRATE_KEY = "Bitrate";

    /**
     * Lock taken by getGlobalTrackItem and setGlobalTrackItem so reads and writes of sTrackItem
     * from different threads do not interleave.
     */
    public final static Object MUTEX_TRACK = new Object();
    /** The history tab. */
    private static final String TAG_TAB_H = "history";
    /** The charts tab. */
    private static final String TAG_TAB_C = "charts";
    /**
     * Static, so every MainActivity instance and any caller of the accessors share one track item,
     * and it outlives a recreated activity.
     */
    private static TrackItem sTrackItem;
    /**
     * Written in setUpApplication from the display density and read through isSmallDevice; it
     * stays false until a tab setup has run.
     */
    private static boolean mIsSmallDevice;
    /**
     * One-shot request: setUpApplication turns it into an AUTO_START extra for the history tab and
     * clears it, and onResume forces the history tab while it is still set.
     */
    private static boolean mAutoStartRecognition;

    private TextView mHistoryTabText;
    private TextView mChartsTabText;
    private View mHistoryTab;
    private View mChartsTab;
    /**
     * Passed to ChartActivity as the ChartTimeoutSeconds extra; nothing in this class changes it
     * from 60.
     */
    private int mChartTimeout = 60; // default 60 seconds.
    /**
     * Static, so checkForUpdate asks for an update at most once while this class stays loaded,
     * however many activities are created.
     */
    private static boolean hasNotCheckedForUpdate = true;

    protected static TrackItem getGlobalTrackItem() {
        synchronized (MUTEX_TRACK) {
            return sTrackItem;
        }
    }

    public static void setGlobalTrackItem(final TrackItem trackItem) {
        synchronized (MUTEX_TRACK) {
            MainActivity.sTrackItem = trackItem;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Theme and no-title feature are applied before super.onCreate and before any
        // setContentView in init, because a window feature cannot be requested once content is
        // set.
        ThemeSelector.setTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Published before init so code reaching the activity through getLastInstance finds it
        // during async initialization; onDestroy sets it back to null.
        setLastInstance(this);

        ApplicationManager appManager = ApplicationManager.getInstance();
        boolean isInitialized = appManager.isInitialized();
        init(isInitialized);
    }

    /**
     * Requires the main layout to be set already, because setUpTabs looks up tab_container inside
     * it; both init and notifyApplicationInitiated call setContentView(R.layout.main) first.
     */
    private void setUpApplication() {

        log("TabHost created ID:" + this);
        final TabHost tabHost = getTabHost();
        final Resources res = getResources();
        final boolean highDensity = isHighDensity();
        // Any density reading other than exactly high marks the device small.
        setSmallDevice(!highDensity);
        Intent intent;

        intent = new Intent().setClass(getApplicationContext(), HistoryActivity.class);
        // The flag is cleared as soon as it is copied into the intent, so only the first tab setup
        // after enabling it auto-starts recognition.
        if (mAutoStartRecognition) {
            intent.putExtra("AUTO_START", true);
            setAutoStartEnabled(false);
        }
        // Indicators get an empty label; the visible selection state comes from the custom
        // selector views wired in setUpTabs.
        TabHost.TabSpec spec = tabHost.newTabSpec(TAG_TAB_H)
                .setIndicator("", res.getDrawable(R.drawable.ti_ic_tab_home)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(getApplicationContext(), ChartActivity.class);
        intent.putExtra("STATE", ChartActivity.STATE_C_LOAD);
        intent.putExtra("ChartTimeoutSeconds", mChartTimeout);
        spec = tabHost.newTabSpec(TAG_TAB_C).setIndicator("", res.getDrawable(R.drawable.ti_ic_tab_charts))
                .setContent(intent);
        tabHost.addTab(spec);

        // History is the default tab, so setTab in setUpTabs highlights index 0.
        tabHost.setCurrentTabByTag(TAG_TAB_H);

        log("onCreate()");
        setUpTabs(tabHost);
    }

    /**
     * Check whether we running on a high density device or not (240dpi (HDPI))
     * 
     * @return true or false
     */
    private boolean isHighDensity() {

        // Starts true, so a failed metrics lookup also reports high density and the device is not
        // marked small.
        boolean high = true;

        try {
            final DisplayMetrics metrics = new DisplayMetrics();
            final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi != DisplayMetrics.DENSITY_HIGH) {
                high = false;
            }

        } catch (Exception e) {
            // nothing to do..
        }

        return high;
    }

    /**
     * A missing tab host, container or selector is reported as an init failure with a
     * NullPointerException and a null message, which shows the generic error dialog and then
     * finishes the activity.
     */
    private void setUpTabs(final TabHost tabHost) {

        if (tabHost != null) {
            View container = tabHost.findViewById(R.id.tab_container);
            if (container != null) {
                View selector = container.findViewById(R.id.tab_selector);
                if (selector != null) {
                    mHistoryTab = selector.findViewById(R.id.tab_selector_history);
                    mHistoryTabText = (TextView)selector.findViewById(R.id.tab_selector_text_history);
                    mHistoryTab.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Taps are ignored unless recognition is idle, so the tab cannot
                            // change in the middle of a recognition.
                            if (RecognitionState.getState() == RecognitionState.IDLE_STATE) {
                                getTabHost().setCurrentTabByTag(TAG_TAB_H);
                                selectTab(Tab.HISTORY);
                            }
                        }
                    });
                    mChartsTab = selector.findViewById(R.id.tab_selector_charts);
                    mChartsTabText = (TextView)selector.findViewById(R.id.tab_selector_text_charts);
                    mChartsTab.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            if (RecognitionState.getState() == RecognitionState.IDLE_STATE) {
                                getTabHost().setCurrentTabByTag(TAG_TAB_C);
                                selectTab(Tab.CHARTS);
                            }
                        } // end of onClick() method definition
                    });
                    // Brings the selector highlight in line with whatever tab the host currently
                    // shows.
                    setTab();
                } else {
                    notifyApplicationInitFailed(new NullPointerException(), null);
                }
            } else {
                notifyApplicationInitFailed(new NullPointerException(), null);
            }
        } else {
            notifyApplicationInitFailed(new NullPointerException(), null);
        }
    }

    /**
     * Marks both the tab view and its label, so exactly one selector looks selected; labels are
     * only touched when both are present.
     */
    private void selectTab(final Tab id) {
        if (tabsNotNull()) {
            if (id == Tab.CHARTS) {
                mHistoryTab.setSelected(false);
                mChartsTab.setSelected(true);
                if (mHistoryTabText != null && mChartsTabText != null) {
                    mHistoryTabText.setSelected(false);
                    mChartsTabText.setSelected(true);
                }
            } else if (id == Tab.HISTORY) {
                mHistoryTab.setSelected(true);
                mChartsTab.setSelected(false);
                if (mHistoryTabText != null && mChartsTabText != null) {
                    mHistoryTabText.setSelected(true);
                    mChartsTabText.setSelected(false);
                }
            }
        }
    }

    private boolean tabsNotNull() {
        return mHistoryTab != null && mHistoryTabText != null && mChartsTab != null && mChartsTabText != null;
    }

    /**
     * Index 0 is history and 1 is charts, matching the order tabs are added in setUpApplication;
     * any other index, such as -1 before tabs exist, leaves the highlight unchanged.
     */
    private void setTab() {
        TabHost host = getTabHost();
        if (host != null) {
            int tab = host.getCurrentTab();
            if (tab == 0) {
                selectTab(Tab.HISTORY);
            } else if (tab == 1) {
                selectTab(Tab.CHARTS);
            }
        }
    }

    public enum Tab {
        HISTORY, CHARTS
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume()");
        // With auto-start pending, history is forced to the front and any open countries dialog
        // from the charts tab is dismissed, so it does not cover the history screen.
        if (MainActivity.isAutoStartEnabled()) {

            this.getTabHost().setCurrentTabByTag(TAG_TAB_H);
            final AlertDialog dialog = ChartActivity.getCountriesDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

            }
        }
        // Re-syncs the highlight on every resume, because the current tab can change while the
        // activity is in the background.
        setTab();
    }

    @Override
    protected void onDestroy() {
        log("MainActivity is being destroyed.");
        // Clearing each background drawable's callback drops the drawable's reference back to its
        // view before the views are released.
        if (mHistoryTabText != null) {
            if (mHistoryTabText.getBackground() != null) {
                mHistoryTabText.getBackground().setCallback(null);
            }
            mHistoryTabText = null;
        }
        if (mChartsTabText != null) {
            if (mChartsTabText.getBackground() != null) {
                mChartsTabText.getBackground().setCallback(null);
            }
            mChartsTabText = null;
        }
        // Drawables are unbound before clearAllTabs and before super.onDestroy, while the views
        // are still attached to the tab host.
        DrawableUtils.unbindDrawables(mChartsTab);
        DrawableUtils.unbindDrawables(mHistoryTab);
        DrawableUtils.unbindDrawables(getTabHost());
        getTabHost().clearAllTabs();
        setLastInstance(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
        // The flag is set before delegating, so RecognitionState readers can tell that a
        // configuration change happened.
        RecognitionState.setConfigChanged(true);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A ModelImpl is given this activity as its application in both branches; the helper
     * singletons below are initialized in both branches as well.
     */
    private void init(boolean isInitialized) {
        log("init()");
        final ModelImpl model = new ModelImpl();
        model.setApplication(this);

        if (isInitialized) {
            setContentView(R.layout.main);
            ApplicationManager.getInstance().setSelfUpdateStatusHandler(this);

            setUpApplication();

        } else {
            // The splash layout stays up until the async init calls notifyApplicationInitiated or
            // notifyApplicationInitFailed.
            setContentView(R.layout.splash);

            // Get initiation parameters.
            float bitRate = 0.0f;
            // Read from this activity's manifest meta-data; with no entry it stays 0.0 and is
            // passed on as the string "0.0".
            bitRate = getFloatAppProperty(BITRATE_KEY);
            final String bitRateString = Float.toString(bitRate);

            final ApplicationManager mApplicationManager = ApplicationManager.getInstance();
            boolean fbManifestMetaData = getFingerprintManifestMetaData();

            // Start application initiation thread.
            mApplicationManager.initAsync(getApplicationContext(), bitRateString, fbManifestMetaData,
                    getLocalClassName(), this);
        }
        // error message helper
        ErrorMessageHelper.getInstance().init(this);

        // Init store in all language versions.
        MarketHelper.getInstance().init(getApplicationContext());
        MarketHelper.getInstance().setFacebookEnabled(true);

        AdaptivToastManager.getInstance().init(getApplicationContext());

    }

    @Override
    public void log(final String tag, final String message) {
        if (DOLOG) {
            Log.i(tag + " " + new Date(), message);
        }
    }

    private void log(final String message) {
    }

    @Override
    public void quit() {
        super.finish();
    }

    /*
     * ************************************************ // Self Update FUNCTIONS //
     * *************************************************
     */
    public static void checkForUpdate() {
        // The flag is cleared before the request is made, so later calls do nothing even if this
        // check fails.
        if (hasNotCheckedForUpdate) {
            hasNotCheckedForUpdate = false;
            // Check for Update Available
            final ApplicationManager applicationManager = ApplicationManager.getInstance();
            applicationManager.getSelfUpdateManager().checkForUpdate();
        }
    }

    @Override
    public void downloadProgress(final int percent) {

        // Called repeatedly while the update downloads; each call shows the latest percentage.
        final NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh notification is built for every progress call. Posting it under the same id
        // replaces the previous one instead of stacking.
        final Notification notification = new Notification();
        notification.icon = R.drawable.ti_ic_update_avaliable;
        notification.tickerText = getText(R.string.ti_statusbar_update_starting_download_txt);
        final RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.status_bar_progress);
        contentView.setImageViewResource(R.id.icon, R.drawable.ti_ic_update_avaliable);
        contentView.setTextViewText(R.id.title, getText(R.string.ti_application_name_txt));
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        Intent intentActivity = null;
        intentActivity = new Intent(getApplicationContext(), AppVersionActivity.class);
        intentActivity.putExtra(NotificationView.EXTRA_VERSION_AVAILABLE,
                NotificationView.METHOD_CLEAR_NOTIFICATION);
        // Request code 34 with FLAG_CANCEL_CURRENT replaces the pending intent from the previous
        // progress call instead of reusing it.
        notification.contentIntent =
                PendingIntent.getActivity(getApplicationContext(), 34,
                        intentActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.contentView = contentView;
        contentView.setTextViewText(R.id.percentage, percent + "%");
        // The percent is shown both as text and as the bar position; for example, 50 gives "50%"
        // and a bar value of 50.
        contentView.setProgressBar(R.id.progress, 99, percent, false);
        notificationManager.notify(NotificationView.SELF_UPDATE_NOTIFICATION, notification);

    }

    @Override
    public void showCriticalUpdateDialog() {
        // Cancelling the critical update dialog finishes the activity, so the user cannot dismiss
        // it and keep using the screen.
        final SelfUpdateDialog dialog =
                new SelfUpdateDialog(this, SelfUpdateDialog.CRITICAL_UPDATE_DIALOG_TYPE, true,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                finish();
                            }
                        });
        dialog.show();

    }

    @Override
    public void updateAvailable(final boolean critical) {
        log("updateAvailable");
        // Tapping the notification opens the update dialog; a failure's notification instead
        // clears itself when tapped.
        NotificationView.notifyUser(getApplicationContext(), R.drawable.ti_ic_update_avaliable,
                R.drawable.ti_ic_update_avaliable, getText(R.string.ti_application_name_txt),
                getText(R.string.ti_statusbar_new_version_txt), NotificationView.METHOD_DOWNLOAD_APP);
    }

    @Override
    public void updateNotAvailable() {
    }

    @Override
    public void updateError(final String errorLabel) {
        // "errorSelfUpdateNoUpdate" produces no notification; the download-failed and
        // update-failed labels each pick their own status-bar text.
        if (!errorLabel.equals("errorSelfUpdateNoUpdate")) {
            int textId = 0;
            if (errorLabel.equals("errorSelfUpdateDownloadFailed")) {
                textId = R.string.ti_statusbar_download_failed_txt;
            } else if (errorLabel.equals("errorSelfUpdateUpdateFailed")) {
                textId = R.string.ti_statusbar_update_failed_txt;
            }
            NotificationView.notifyUser(getApplicationContext(), R.drawable.ti_ic_update_failed,
                    R.drawable.ti_ic_update_failed, getText(R.string.ti_application_name_txt), getText(textId),
                    NotificationView.METHOD_CLEAR_NOTIFICATION);
        }
    }

    /**
     * Reads the fingerprintOnDevice meta-data flag, which getBooleanAppProperty treats as true
     * when the key is missing from an existing bundle.
     */
    private boolean getFingerprintManifestMetaData() {
        return getBooleanAppProperty("fingerprintOnDevice");
    }

    // read property
    /**
     * Get application property.
     * 
     * @param key
     *            Name of property for which value will be retrieved.
     * @return Float value od property, or 0 if property can not be determined.
     */
    public float getFloatAppProperty(final String key) {
        float result = 0.0f;
        final Bundle bundle = getActivityMetaData();
        if (bundle != null) {
            // Bundle.getFloat returns 0.0f when the key is absent or holds another type, matching
            // the documented fallback.
            result = bundle.getFloat(key);
            
        }
        return result;
    }

    public boolean getBooleanAppProperty(final String key) {
        boolean result = false;
        final Bundle bundle = getActivityMetaData();
        if (bundle != null) {
            // The fallbacks differ: no meta-data bundle gives false, while a bundle without the
            // key gives true.
            result = bundle.getBoolean(key, true);
        }
        return result;
    }

    /**
     * Looks up this activity's own manifest meta-data; a NameNotFoundException, or an activity
     * without meta-data, yields null, and callers then use their defaults.
     */
    private Bundle getActivityMetaData() {
        Bundle bundle = null;
        try {
            ComponentName componentName = getComponentName();
            ActivityInfo info;
            info = getApplicationContext().getPackageManager()
                    .getActivityInfo(componentName, PackageManager.GET_META_DATA);
            bundle = info.metaData;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return bundle;
    }

    private void setSmallDevice(final boolean isSmallDevice) {
        MainActivity.mIsSmallDevice = isSmallDevice;
    }

    public static boolean isSmallDevice() {
        return mIsSmallDevice;
    }

    public static boolean isAutoStartEnabled() {
        return mAutoStartRecognition;
    }

    public static void setAutoStartEnabled(final boolean isAutoStartEnabled) {
        MainActivity.mAutoStartRecognition = isAutoStartEnabled;
    }

    @Override
    public void notifyApplicationInitFailed(final Exception ex, final String message) {
        Log.e(this.getClass().getSimpleName(), "notifyApplicationInitFailed, message: " + message + " Exception: "
                + ex);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // For a message of "5:No network", errCode is "[5] ", and the dialog shows "[5] "
                // followed by the generic error text; a message without a colon gives only the
                // generic text.
                final String errCode = getErrorCode(message);
                String messageString = null;
                if (errCode != null) {
                    if (errCode.equals("error_date")) {
                        messageString =
                                "[" + "10" + "] "
                                        + getString(R.string.ti_popup_error_msg_date_time_txt);
                    } else {
                        messageString = errCode + getString(R.string.ti_popup_error_msg_generic_txt);
                    }
                } else {
                    messageString = getString(R.string.ti_popup_error_msg_generic_txt);
                }
                // The dialog cannot be cancelled or dismissed by touching outside it, so the only
                // way out is OK, which also finishes the activity.
                builder.setMessage(messageString)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ti_button_ok_txt, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                // If the activity is already finishing, the dialog is not shown and the activity
                // just finishes.
                if (!isFinishing()) {
                    alert.show();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void notifyApplicationInitiated() {
        setContentView(R.layout.main);
        ApplicationManager.getInstance().setSelfUpdateStatusHandler(this);
        // enable widget
        if (WidgetUtils.isWidgetEnabled(getApplicationContext())) {
            WidgetService.start(getApplicationContext());
        }
        setUpApplication();
    }

    /**
     * For "10:Clock wrong" it returns "error_date"; for "3:Timeout" it returns "[3] "; it returns
     * null for a null message or one without a colon.
     */
    private String getErrorCode(final String message) {
        final StringBuilder error = new StringBuilder();
        // message format = x:Error description where x is error code
        if (message == null) {
            return null;
        }
        int index = message.indexOf(":");
        if (index < 0) {
            return null;
        }
        final String errCode = message.substring(0, index);
        if ("10".equals(errCode)) {
            return "error_date";
        }
        error.append("[").append(message.substring(0, index)).append("] ");
        return error.toString();
    }

    /**
     * Static and unsynchronized; it points at the most recently created activity until onDestroy
     * sets it to null.
     */
    private static void setLastInstance(final MainActivity id) {
        sLastInstance = id;
    }

    public static MainActivity getLastInstance() {
        return sLastInstance;
    }

    private static MainActivity sLastInstance;

    /**
     * While recognition is running, both tab selectors stop taking clicks; returning to the idle
     * state re-enables them. For example, any state other than IDLE_STATE disables both.
     */
    @Override
    public void recognitionStateChanged(final int state) {
        // Only mHistoryTab is checked for null, but setUpTabs assigns both tab views in the same
        // block before either can be used.
        if (mHistoryTab != null) {
            if (state != RecognitionState.IDLE_STATE) {

                mHistoryTab.setClickable(false);
                mChartsTab.setClickable(false);
            } else {
                mHistoryTab.setClickable(true);
                mChartsTab.setClickable(true);
            }
        }
    }
}
