/*
 * Launches MainActivity as the launcher would and follows it from the splash to the tabbed home
 * screen, with history first and then charts. The activity is only created at first, so the splash
 * can be checked before the rest of the lifecycle runs.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TabHost;

import com.sonyericsson.trackid3.client.R;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void launcherShowsSplashThenHistoryAndChartsTabs() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        MainActivity main = controller.get();
        assertNotNull(main.findViewById(R.id.splash_root));

        // Only after start, postCreate, resume and visible does the tab container appear. It
        // replaces the splash later, so it is polled for.
        controller.start().postCreate(null).resume().visible();
        Device.idleUntil(() -> main.findViewById(R.id.tab_container) != null);
        TabHost tabs = main.getTabHost();
        // There are two tabs with history selected, and a fresh install shows the empty welcome on
        // it.
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("history", tabs.getCurrentTabTag());
        Screen.assertShows(main, "History", "Charts", "Record",
                "Hold your phone close to the music and press Record to find out which song is playing.");

        // Clicking the charts selector switches the tab at once, but the chart rows load later,
        // hence the wait for Concert A.
        main.findViewById(R.id.tab_selector_charts).performClick();
        assertEquals("charts", tabs.getCurrentTabTag());
        Device.idleUntil(() -> Screen.of(main).contains("Concert A"));
        Screen.assertShows(main, "Top tracks - Top 20 - Sweden", "[row] 1 | Concert A | Tone Poets", "History", "Charts");
    }
}
