package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/** The chart, the details of a track picked in it, and the info on its artist. */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        Device.setUp();
        assertEquals(null, Device.init());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The chart tab's own intent, as MainActivity builds it. */
    private static ChartActivity chart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra("STATE", 0).putExtra("ChartTimeoutSeconds", 60);
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        Device.idleUntil(() -> chart.getListAdapter() != null);
        return chart;
    }

    /** Taps until the screen takes the tap (it ignores taps that follow another within a second) and opens the next. */
    private static Intent tap(Activity screen, Runnable tap) {
        Intent[] next = new Intent[1];
        Device.idleUntil(() -> {
            tap.run();
            next[0] = shadowOf(screen).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Track details as the chart opens them for its first row. */
    private static TrackDetailsActivity details() {
        ChartActivity chart = chart();
        Intent intent = tap(chart, () -> chart.getListView().performItemClick(null, 0, 0));
        return Robolectric.buildActivity(TrackDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void chartShowsTheTopTracks() {
        ChartActivity chart = chart();
        Screen.assertShows(chart, "Top tracks - Top 20 - Sweden", "[row] 1 | Concert A | Tone Poets",
                "[row] 3 | Low E | Tone Poets");
    }

    @Test
    public void trackDetailsShowTheTrackPickedInTheChart() {
        TrackDetailsActivity details = details();
        Screen.assertShows(details, "Concert A", "Tone Poets", "Pure Tones", "Buy this track", "Artist info");
        assertEquals(View.GONE, details.findViewById(R.id.ti_button_delete).getVisibility());
    }

    @Test
    public void artistInfoShowsTheArtistOfTheTrack() {
        TrackDetailsActivity details = details();
        ViewGroup actions = details.findViewById(R.id.play_actions_list);
        View artistRow = null;
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView label = actions.getChildAt(i).findViewById(R.id.action_label);
            if (label != null && label.getText().toString().equals("Artist info")) {
                artistRow = actions.getChildAt(i);
            }
        }
        TextView artistLabel = artistRow.findViewById(R.id.action_label);
        Device.idleUntil(artistLabel::isEnabled);
        Intent intent = tap(details, artistRow::performClick);
        ArtistInfoActivity artist = Robolectric.buildActivity(ArtistInfoActivity.class, intent).setup().get();
        Screen.assertShows(artist, "Tone Poets", "A trio from Gothenburg that builds every song around one held note.",
                "[row] 1 | Concert A", "[row] Pure Tones");
    }
}
