/*
 * Drives the chart, track-details and artist-info screens through the Steps helpers while the
 * Backend rule is in place, and checks the texts each one shows with Screen.assertShows.
 * Steps.details(0) leads to Concert A, the track the chart test shows as rank 1. The artist test
 * reaches its screen from those same details, so all three tests follow one path through the
 * screens.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sonyericsson.trackid3.client.R;

import device.Backend;
import device.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chart, the details of a track picked in it, and the info on its artist. */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {

    @Rule
    public final Backend backend = new Backend(true);

    @Test
    public void chartShowsTheTopTracks() {
        ChartActivity chart = Steps.chart();
        Screen.assertShows(chart, "Top tracks - Top 20 - Sweden", "[row] 1 | Concert A | Tone Poets",
                "[row] 3 | Low E | Tone Poets");
    }

    @Test
    public void trackDetailsShowTheTrackPickedInTheChart() {
        TrackDetailsActivity details = Steps.details(0);
        Screen.assertShows(details, "Concert A", "Tone Poets", "Pure Tones", "Buy this track", "Artist info");
        // A track reached from the chart has no delete button, so the button's view must be GONE
        // and not merely INVISIBLE.
        assertEquals(View.GONE, details.findViewById(R.id.ti_button_delete).getVisibility());
    }

    @Test
    public void artistInfoShowsTheArtistOfTheTrack() {
        ArtistInfoActivity artist = Steps.artist(Steps.details(0));
        Screen.assertShows(artist, "Tone Poets", "A trio from Gothenburg that builds every song around one held note.",
                "[row] 1 | Concert A", "[row] Pure Tones");
    }
}
