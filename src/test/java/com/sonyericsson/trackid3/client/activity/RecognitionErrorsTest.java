/*
 * Presses Record on the history tab at hdpi, where recording happens on that screen, under
 * conditions that make the recognition fail, and checks the message each error dialog shows.
 * error() presses Record and waits for the message; ok() closes the dialog before the next
 * attempt. For the device checks, each fault is removed in turn, which shows the order in which
 * they are reported.
 */
package com.sonyericsson.trackid3.client.activity;

import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.history;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.main;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.record;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;

/** Why a recognition started with Record on the history tab fails, as its error dialog tells. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class RecognitionErrorsTest {

    private static final String TRY_LATER = "Something went wrong. Please try again later.";

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // the recording equalizer animates without end: it runs as the screen draws, as on a device
        ShadowView.setUseRealViewAnimations(true);
        assertEquals(null, Device.init());
        ApplicationManager.getInstance().setFingerprintOnDeviceValue("Low");
    }

    /** Presses Record and waits until the error dialog shows this message. */
    private static void error(HistoryActivity history, String message) {
        record(history);
        waitFor(history, message);
        Screen.assertShows(history, "OK");
    }

    /** Closes the error dialog with its OK button. */
    private static void ok() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the OK. Waiting until the dialog is gone keeps the next Record
        // press from landing while it still shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil(() -> !dialog.isShowing());
    }

    @Test
    public void deviceChecksRunInOrderAndEachSaysWhatToFix() {
        HistoryActivity history = history(main());
        Application app = RuntimeEnvironment.getApplication();
        // All three faults are set at once, and each dialog names the first one left. The sequence
        // therefore proves the memory card is checked before flight mode, and flight mode before
        // the SIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Device.setAirplaneMode(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        error(history, "Insert a memory card to use this service.");
        ok();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        error(history, "Turn off flight mode to use this service.");
        ok();
        Device.setAirplaneMode(false);
        error(history, "Insert a SIM card to use this service.");
    }

    @Test
    public void unreachableBackendIsAConnectionError() {
        HistoryActivity history = history(main());
        // The backend is stopped before any sound is heard, so the recognition's request fails and
        // the dialog shows 1012.
        backend.stop();
        Device.hear(440);
        error(history, "[1012] " + TRY_LATER);
    }

    @Test
    public void recognitionOutlastingItsTimeoutIsStopped() throws Exception {
        // the manifest's timeout, shorter than the recording
        Application app = RuntimeEnvironment.getApplication();
        // Reads HistoryActivity's manifest metadata, sets a two-second recognition timeout in it
        // and registers it again with the package manager before main is opened.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, HistoryActivity.class),
                PackageManager.GET_META_DATA);
        info.metaData.putInt("RecognitionTimeoutSeconds", 2);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        HistoryActivity history = history(main());
        Device.hear(440);
        // When the timeout stops the recording, the dialog shows 4008.
        error(history, "[4008] " + TRY_LATER);
    }
}
