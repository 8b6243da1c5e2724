/*
 * Splash-screen entry activity: for a main, launch or pressed LiveKey intent it records whether
 * recognition should auto-start, makes sure ApplicationManager is initialized, then opens
 * MainActivity, starts WidgetService when the widget is enabled, and finishes. Initialization runs
 * asynchronously with a bitrate and fingerprint flag read from this activity's manifest metadata,
 * and ApplicationManager reports back through the ApplicationUI callbacks. On failure an error
 * dialog is shown whose OK button finishes the activity. The static context, set in init and
 * cleared in onDestroy, tells the failure callback whether the activity can still host the dialog.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.ApplicationUI;
import com.sonyericsson.trackid3.client.utils.DrawableUtils;
import com.sonyericsson.trackid3.client.utils.ThemeSelector;
import com.sonyericsson.trackid3.client.utils.WidgetUtils;
import com.sonyericsson.trackid3.client.widget.WidgetService;

/**
 * An activity that starts MainActivity and finishes right away.
 */
public class WidgetHandlerActivity extends Activity implements ApplicationUI {
    // LiveKey
    public static final int LIVEKEY_EXTRA_STATE_PRESSED = 0;

    /**
     * Manifest metadata key read as a float and passed to initAsync as a string.
     */
    private static final String BITRATE_KEY = "Bitrate";

    public static final String LIVEKEY_ACTION = "com.sonyericsson.extras.livekey";

    public static final String LIVEKEY_EXTRA_STATE = "com.sonyericsson.extras.livekey.state";

    /**
     * Non-null only between init and onDestroy; the failure callback uses it both as the dialog's
     * context and as the sign that the activity is still alive.
     */
    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature must be set before super.onCreate and setContentView;
        // requesting a window feature after content is set throws.
        ThemeSelector.setTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        Intent i = getIntent();
        String action = i.getAction();
        // Intents with any other action skip both branches and go straight to init without
        // changing the auto-start setting.
        if (action.equals(Intent.ACTION_MAIN)
                || action.equals("com.sonyericsson.trackid.intent.action.LAUNCH")) {
            boolean autostart = i.getBooleanExtra("AUTO_START", false);
            MainActivity.setAutoStartEnabled(autostart);
        } else if (action.equals(LIVEKEY_ACTION)) {
            // A missing state extra defaults to -1, so it, like any state other than pressed,
            // finishes the activity without initializing.
            int keyState = i.getIntExtra(LIVEKEY_EXTRA_STATE, -1);
            if (keyState == LIVEKEY_EXTRA_STATE_PRESSED) {
                MainActivity.setAutoStartEnabled(true);
                // Triggered by LiveKey, acquire wakelock:
                PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TrackID-triggered-by-LiveKey");
                // The timeout makes the wake lock release itself after 30 seconds, so no explicit
                // release is needed.
                wakeLock.acquire(30L * 1000);
            } else {
                finish();
                return;
            }

        }
        init(this);
    }

    private void init(Context context) {
        setContext(context);
        ApplicationManager mApplicationManager = ApplicationManager.getInstance();
        // An already initialized manager goes straight to MainActivity; if getInstance returns
        // null, neither branch runs and the splash stays up.
        if (mApplicationManager != null && mApplicationManager.isInitialized()) {
            notifyApplicationInitiated();
        } else if (mApplicationManager != null) {
            boolean fpManifestMetaData = getFingerprintManifestMetaData();
            // E.g. metadata 64 gives "64.0"; with no metadata the bitrate is "0.0".
            String bitrate = Float.toString(getFloatAppProperty(BITRATE_KEY));
            mApplicationManager.initAsync(getApplicationContext(), bitrate, fpManifestMetaData,
                    getLocalClassName(), this);
        }
    }

    private void setContext(Context context) {
        sContext = context;
    }

    private boolean getFingerprintManifestMetaData() {
        return getBooleanAppProperty("fingerprintOnDevice");
    }

    public float getFloatAppProperty(String name) {
        float ret = 0;
        Bundle b = getActivityMetaData();
        if (b != null) {
            // Bundle.getFloat returns 0 for a missing key, so the result is 0 either way when the
            // property is absent.
            ret = b.getFloat(name);
        }
        return ret;
    }

    public boolean getBooleanAppProperty(String name) {
        boolean ret = false;
        Bundle b = getActivityMetaData();
        if (b != null) {
            // With a metadata bundle a missing key yields true; only when there is no bundle at
            // all is the result false.
            ret = b.getBoolean(name, true);
        }
        return ret;
    }

    private Bundle getActivityMetaData() {
        Bundle activityMetaData = null;
        // When the component is not found the result stays null and callers fall back to their
        // defaults.
        try {
            ComponentName cn = getComponentName();
            ActivityInfo activityInfo = getApplicationContext().getPackageManager()
                    .getActivityInfo(cn, PackageManager.GET_META_DATA);
            activityMetaData = activityInfo.metaData;

        } catch (PackageManager.NameNotFoundException nnfe) {
            // ignored
        }
        return activityMetaData;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave the splash while initialization runs.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drawables are unbound and the static context cleared; a failure callback arriving after
        // this finishes instead of building a dialog on a dead activity.
        View root = findViewById(R.id.splash_root);
        DrawableUtils.unbindDrawables(root);
        setContext(null);
        super.onDestroy();
    }

    @Override
    public void notifyApplicationInitFailed(final Exception exception, final String message) {
        Log.e(getClass().getSimpleName(), "notifyApplicationInitFailed, message: " + message
                + " Exception: " + exception);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sContext != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
                    String errorCode = getErrorCode(message);
                    final String errorMessage;
                    // E.g. message "10: clock" gives the "[10] " date and time text; "42: timeout"
                    // gives "[42] " before the generic text; a message with no colon gives the
                    // generic text alone.
                    if (errorCode != null) {
                        if(!errorCode.equals("error_date")) {
                            errorMessage = errorCode + getString(R.string.ti_popup_error_msg_generic_txt);
                        } else {
                            errorMessage = "[10] " + getString(R.string.ti_popup_error_msg_date_time_txt);
                        }
                    } else {
                        errorMessage = getString(R.string.ti_popup_error_msg_generic_txt);
                    }

                    builder.setMessage(errorMessage)
                    .setCancelable(false)
                    .setNeutralButton(R.string.ti_button_ok_txt,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    AlertDialog alert = builder.create();
                    // Neither the back key nor an outside tap closes the dialog, so only OK
                    // dismisses it and finishes the activity.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void notifyApplicationInitiated() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // The widget service is started only when the widget is enabled, and finish removes this
        // splash from the back stack after MainActivity is launched.
        if (WidgetUtils.isWidgetEnabled(getApplicationContext())) {
            WidgetService.start(getApplicationContext());
        }
        finish();
    }

    private String getErrorCode(String message) {
        // Returns the text before the first colon wrapped as "[code] ", the marker "error_date"
        // when that text is exactly "10", and null for a null message or one with no colon.
        String errorCode = null;

        if (message == null) {
            return null;
        }

        int colon = message.indexOf(":");
        if (colon < 0) {
            return null;
        }

        if("10".equals(message.substring(0, colon))) {
            errorCode =  "error_date";
        } else {
            errorCode = "[" + message.substring(0, colon) + "] ";
        }


        return errorCode;
    }

}
