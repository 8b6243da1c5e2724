package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.List;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Chinese SIM, for which the backend has no stores and no chart: the world chart's track
 * details offer Youku for videos and no store to buy from. (The app reads the SIM through
 * statics made on its first start, so the SIM is set before that, in a class of its own.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaMarketTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setSimCountryIso("cn");
        assertEquals(null, Device.init());
        Steps.start();
        Steps.heardElsewhere();
    }

    /** Track details of the world chart's first row, chosen in the region menu. */
    private static TrackDetailsActivity worldChartDetails() {
        ChartActivity chart = Steps.chartTab();
        Device.idleUntil(() -> Screen.of(chart).contains("The chart could not be loaded."));
        Steps.region(chart, "World");
        return Steps.details(chart, 0);
    }

    @Test
    public void theVideoIsFoundOnYouku() {
        Steps.install("YouTube", "com.google.android.youtube/.Home", Steps.launcher());
        Steps.install("Youku", "com.youku.phone/.ActivityWelcome", Steps.filter(Intent.ACTION_SEARCH));
        TrackDetailsActivity details = worldChartDetails();
        String screen = Screen.of(details);
        assertTrue(screen, screen.contains("Buy this track\nSearch on Youku\nArtist info\n"));
        Intent search = Steps.tap(details, Steps.action(details, "Search on Youku")::performClick);
        assertEquals("com.youku.phone/.ActivityWelcome", search.getComponent().flattenToShortString());
        assertEquals("Tone Poets", search.getStringExtra("keyword"));
        assertEquals("Tone Poets", search.getStringExtra("title"));
    }

    @Test
    public void withoutStoresForTheCountryTheChoiceSaysSo() {
        TrackDetailsActivity details = worldChartDetails();
        Steps.click(Steps.action(details, "Buy this track"));
        Screen.assertShows(details, "No music store is available.");
        Device.idleUntil(() -> backend.usage().size() == 1);
        assertEquals(List.of("u1", "tr1", "download_empty", ""), List.of(backend.usage().get(0)));
    }
}
