package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.RecognitionState;

import device.Device;
import device.Screen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the recognition tests do as a user: open the main screen, press Record, follow what opens. */
final class RecognitionSteps {

    private RecognitionSteps() {
    }

    /** The main screen as the launcher opens it. */
    static MainActivity main() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The activity in the main screen's history tab. */
    static HistoryActivity history(MainActivity main) {
        ViewGroup tabs = main.findViewById(android.R.id.tabcontent);
        return (HistoryActivity) tabs.getChildAt(0).findViewById(R.id.h_top_frame).getContext();
    }

    /** Presses Record on a history screen that records in place, until it takes the press. */
    static void record(HistoryActivity history) {
        Steps.tap(history.findViewById(R.id.ti_button_record)::performClick, () -> RecognitionState.getState() != 0);
    }

    /** Waits until the app starts this screen; returns its intent. */
    static Intent started(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        Device.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits until the app starts this screen and opens it. */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Waits until the screen shows this text. */
    static void waitFor(Activity screen, String text) {
        Device.idleUntil(() -> Screen.of(screen).contains(text));
    }
}
