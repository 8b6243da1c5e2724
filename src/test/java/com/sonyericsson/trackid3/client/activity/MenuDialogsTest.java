package com.sonyericsson.trackid3.client.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sonyericsson.trackid3.client.R;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Help and legal notices from the options menus. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

    @Rule
    public final Backend backend = new Backend(true);

    @Test
    public void historyMenuShowsHelpAndLegalNotices() {
        HistoryActivity history = Steps.open(HistoryActivity.class);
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
        ChartActivity chart = Steps.chart();
        shadowOf(chart).clickMenuItem(R.id.select_help);
        shows(chart, "The chart lists the songs found most often.", "Help", "Charts");
    }

    /** Waits for the screen to show the first line, then asserts it shows them all. */
    private static void shows(Activity screen, String... lines) {
        Device.idleUntil(() -> Screen.of(screen).contains(lines[0]));
        Screen.assertShows(screen, lines);
    }
}
