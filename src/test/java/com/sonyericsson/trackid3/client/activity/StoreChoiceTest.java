/*
 * Checks the buy action on a track's details: the store chooser lists an installed media-search
 * app beside the operator's store, and each outcome, cancel or a pick, reaches the backend as a
 * usage row. setUp starts the app and calls heardElsewhere with no tones, so only the hello
 * request is sent and the loop over tones never runs. assertUsage waits for each report by index,
 * so the three reports must arrive in the order the test makes them.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

import java.util.List;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying a track from the stores of the SIM's operator, which the charts fetch once a process,
 * and the usage that reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreChoiceTest {

    @Rule
    public final Backend backend = new Backend(true);

    @Before
    public void setUp() throws Exception {
        Steps.start();
        Steps.heardElsewhere();
    }

    @Test
    public void buyingOffersTheOperatorsStoresAndReportsTheChoice() {
        // Installed before the details open and before the first tap, so the chooser has a second
        // row besides the operator's store.
        Steps.install("Player", "com.example.player/.Search", Steps.filter("android.intent.action.MEDIA_SEARCH"));
        TrackDetailsActivity details = Steps.details(0);
        Steps.click(Steps.action(details, "Buy this track"));
        Screen.assertShows(details, "Select store", "[row] Player", "[row] Music Shop");
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper lets the cancel listener run before the usage report is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertUsage(0, "download_cancel", "");

        Steps.click(Steps.action(details, "Buy this track"));
        // Steps.tap repeats the pick until an activity starts, because the app ignores a tap that
        // follows the previous one too soon.
        Intent browser = Steps.tap(details, () -> Steps.pick("Music Shop"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The query joins artist and title with '+', with each space encoded as %20, and the ISRC
        // follows as its own parameter.
        assertEquals(ConfigurationHandler.getInstance().getConfigurationItem().getUrl()
                + "shop/music?q=Tone%20Poets+Concert%20A&isrc=SEA010900001", browser.getDataString());
        assertUsage(1, "download", "musicshop");

        Steps.click(Steps.action(details, "Buy this track"));
        Intent store = Steps.tap(details, () -> Steps.pick("Player"));
        assertEquals("android.intent.action.MEDIA_SEARCH", store.getAction());
        assertEquals("com.example.player/.Search", store.getComponent().flattenToShortString());
        assertEquals("Tone Poets", store.getStringExtra("android.intent.extra.artist"));
        assertEquals("Concert A", store.getStringExtra("query"));
        assertUsage(2, "download", "Player");
    }

    /**
     * Waits until more than report rows exist, then compares row number report; List.of spreads
     * that row's array, so equals compares it element by element.
     */
    private void assertUsage(int report, String action, String details) {
        Device.idleUntil(() -> backend.usage().size() > report);
        assertEquals(List.of("u1", "tr1", action, details), List.of(backend.usage().get(report)));
    }
}
