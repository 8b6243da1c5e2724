package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sonyericsson.trackid3.client.R;

import backend.BackendServer;
import device.Device;
import device.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Help and legal notices from the options menus. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        Device.setUp();
        assertNull(Device.init());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void historyMenuShowsHelpAndLegalNotices() {
        HistoryActivity history = open(HistoryActivity.class, new Intent());
        shadowOf(history).clickMenuItem(R.id.help);
        shows(history, "Recognise a song", "Help",
                "Press Record while music plays. After a few seconds the song is identified.");
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(history).clickMenuItem(R.id.legal);
        shows(history, "Legal", "TrackID identifies music with a recording made by this phone.",
                "Open source software", "All rights reserved.");
    }

    @Test
    public void chartMenuShowsTheChartHelp() {
        ChartActivity chart = open(ChartActivity.class, new Intent()
                .putExtra("STATE", 0).putExtra("ChartTimeoutSeconds", 60));
        Device.idleUntil(() -> chart.getListAdapter() != null);
        shadowOf(chart).clickMenuItem(R.id.select_help);
        shows(chart, "The chart lists the songs found most often.", "Help", "Charts");
    }

    /** Waits for the screen to show the first line, then asserts it shows them all. */
    private static void shows(Activity screen, String... lines) {
        Device.idleUntil(() -> Screen.of(screen).contains(lines[0]));
        Screen.assertShows(screen, lines);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
