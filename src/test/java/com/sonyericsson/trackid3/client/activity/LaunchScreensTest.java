/*
 * Builds screens straight from explicit intents, the way other components open them rather than
 * through MainActivity: the widget handler, the update prompt and the friends screen. Each test
 * checks only what that screen itself shows or starts, with the backend rule as the only setup.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens other components open: the widget's entry, the self-update notification's, and friends. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {

    @Rule
    public final Backend backend = new Backend();

    private static Intent intent(Class<? extends Activity> screen) {
        // An explicit intent for the given activity class within the test application.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void widgetRecordButtonOpensMainToRecord() {
        // With AUTO_START set, the handler starts MainActivity and finishes. The test checks both
        // the started activity and the static auto-start flag left set on MainActivity.
        Intent intent = intent(WidgetHandlerActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).putExtra("AUTO_START", true);
        WidgetHandlerActivity widget = Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup().get();
        Device.idleUntil(widget::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(widget).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.isAutoStartEnabled());
    }

    @Test
    public void updateNotificationAsksToInstall() {
        // version.available carries the offered version's number; the screen asks whether to
        // install it.
        Intent intent = intent(AppVersionActivity.class).putExtra("version.available", 2832);
        AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, intent).setup().get();
        Screen.assertShows(version, "A new version is available. Install it now?", "Yes", "No");
    }

    @Test
    public void friendsShowsItsTab() {
        Screen.assertShows(Robolectric.buildActivity(FriendsActivity.class, intent(FriendsActivity.class)).setup().get(),
                "Friends");
    }
}
