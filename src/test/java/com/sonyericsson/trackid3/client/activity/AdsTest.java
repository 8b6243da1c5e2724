/*
 * Drives the screens under Robolectric against the Backend rule, after Steps.start. assertAd waits
 * for a screen's banner frame to show, taps the banner image and expects an ACTION_VIEW intent for
 * the configured URL plus a page. One test walks from the chart to the first track's details and
 * then to its artist. The other shows that history hides its banner until it has an entry.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The banners of the history, chart, track details and artist screens, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public final Backend backend = new Backend(true);

    @Before
    public void setUp() throws Exception {
        Steps.start();
    }

    /** Waits for the screen's banner and taps it; the browser must open the backend's page. */
    private static void assertAd(Activity screen, int frame, String page) {
        View banner = screen.findViewById(frame);
        // Visibility is polled until it holds, not read once, since the banner may show after the
        // screen.
        Device.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.findViewById(R.id.ti_imageview_advertisement).performClick();
        // Robolectric records started activities instead of launching them, so the browser intent
        // is read back from the shadow.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ConfigurationHandler.getInstance().getConfigurationItem().getUrl() + page, browser.getDataString());
    }

    @Test
    public void theChartDetailsAndArtistScreensShowTheirAds() {
        ChartActivity chart = Steps.chart();
        assertAd(chart, R.id.advertisement_frame, "shop/music");
        TrackDetailsActivity details = Steps.details(chart, 0);
        assertAd(details, R.id.ads_frame, "shop/music");
        assertAd(Steps.artist(details), R.id.advertisement_frame, "tickets/ev3");
    }

    @Test
    public void theHistoryShowsItsAdOnceItHasEntries() throws Exception {
        ActivityController<HistoryActivity> tab = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup();
        HistoryActivity history = tab.get();
        Screen.settle();
        // With no entries yet, the history keeps its banner frame gone.
        assertEquals(View.GONE, history.findViewById(R.id.advertisement_frame).getVisibility());
        // away to the charts tab, which restores what the backend holds, and back
        Steps.heardElsewhere(440);
        tab.pause();
        Steps.chart();
        // Resuming before the list holds its one entry would check the banner too early.
        Device.idleUntil(() -> history.getListAdapter().getCount() == 1);
        tab.resume();
        assertAd(history, R.id.advertisement_frame, "shop/ringtones");
    }
}
