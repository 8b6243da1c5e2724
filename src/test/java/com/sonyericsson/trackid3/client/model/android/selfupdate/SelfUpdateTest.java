/*
 * Drives the self-update flow under Robolectric, from launcher start through the notification, the
 * version screen and the install, against a Backend rule whose installer records each installed
 * file path. Each test starts MainActivity, waits for the self-update notification to show a given
 * ticker text, then opens it by sending its content intent and building the AppVersionActivity
 * that this starts. The state of the flow is read from the notification text, from dialog buttons
 * and from installer.installed, which must end with the path of trackid_update.apk in the app's
 * file area.
 */
package com.sonyericsson.trackid3.client.model.android.selfupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.AppVersionActivity;
import com.sonyericsson.trackid3.client.activity.MainActivity;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.view.NotificationView;

import device.Backend;
import device.Device;
import device.Screen;
import host.GenericInstallService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    @Rule
    public final Backend backend = new Backend();

    private GenericInstallService installer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The installer comes from the backend rule and is taken fresh for each test.
        installer = backend.installer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRecordFindsTheUpdateThatItsNotificationInstalls() throws Exception {
        // A tap on the record button of the current tab is enough to trigger the update check that
        // raises the notification.
        start().getTabHost().getCurrentView().findViewById(R.id.ti_button_record).performClick();
        AppVersionActivity version = open(notification("New version available"));
        Screen.assertShows(version, "A new version is available. Install it now?");
        // The right dialog button accepts the install; the install finishes asynchronously, so the
        // loop is idled until the installer records a path.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
        Device.idleUntil(() -> !installer.installed.isEmpty());
        assertEquals(app.getFileStreamPath("trackid_update.apk").getPath(), installer.installed.get(0));
        assertTrue(version.isFinishing());
    }

    @Test
    public void failedDownloadIsNotifiedAndTappingItClearsTheNotification() throws Exception {
        start();
        // Here the check is started directly through SelfUpdateManager instead of by recording.
        ApplicationManager.getInstance().getSelfUpdateManager().checkForUpdate();
        notification("New version available");
        // Stopping the backend before installUpdate makes the download fail, which replaces the
        // notification text.
        backend.stop();
        ApplicationManager.getInstance().getSelfUpdateManager().installUpdate();
        AppVersionActivity version = open(notification("Download of the update failed"));
        assertTrue(version.isFinishing());
        // Opening the failure notification finishes the version screen, removes the notification
        // and installs nothing.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationView.SELF_UPDATE_NOTIFICATION));
        assertTrue(installer.installed.isEmpty());
    }

    @Test
    public void storedCriticalUpdateAsksAtEachStartUntilItIsInstalled() throws Exception {
        // The reported versionName is lowered before the first start; with it, the update found at
        // the next start is shown as one that blocks this version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        start();
        ApplicationManager.getInstance().getSelfUpdateManager().checkForUpdate();
        notification("New version available");

        MainActivity main = start();
        // Each later start shows the blocking dialog; the left button closes MainActivity without
        // installing.
        Screen.assertShows(main, "This version can no longer be used. Install the new version to continue.", "OK", "Cancel");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLeft).performClick();
        assertTrue(main.isFinishing());

        // Declining does not clear the stored update, so the next start asks again, and the right
        // button installs it.
        start();
        Dialog critical = ShadowDialog.getLatestDialog();
        critical.findViewById(R.id.buttonRight).performClick();
        Device.idleUntil(() -> !installer.installed.isEmpty());
        assertEquals(app.getFileStreamPath("trackid_update.apk").getPath(), installer.installed.get(0));
    }

    /** Starts the app from the launcher and waits for its tabs. */
    private static MainActivity start() {
        // Device.init must return null, its result for a successful init, before each launch,
        // including repeated starts within one test.
        assertNull(Device.init());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Setup returns before the tabs exist, so the loop is idled until tab_container is
        // present.
        Device.idleUntil(() -> main.findViewById(R.id.tab_container) != null);
        return main;
    }

    /** Waits for the self-update notification to say this. */
    private Notification notification(String text) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // All self-update states share one notification id, so only the ticker text tells them
        // apart; the loop is idled until that text appears.
        Device.idleUntil(() -> {
            Notification n = shadowOf(manager).getNotification(NotificationView.SELF_UPDATE_NOTIFICATION);
            return n != null && text.equals(String.valueOf(n.tickerText));
        });
        return shadowOf(manager).getNotification(NotificationView.SELF_UPDATE_NOTIFICATION);
    }

    /** Taps the notification. */
    private AppVersionActivity open(Notification notification) throws Exception {
        // Sending the content intent makes Robolectric record the started activity, which is then
        // built and set up from that intent.
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AppVersionActivity.class, intent).setup().get();
    }
}
