/*
 * Drives the artist screen reached from a chart row's track details, checking its header,
 * biography, top tracks and discography, and what taps on them open. Each test starts from the app
 * state that Steps.start prepares in setUp and reaches the artist screen through artist(). From
 * there it either taps through or stops the backend to reach the failure paths. A tap that should
 * start a screen goes through Steps.tap; the intent it returns is checked, then opened with
 * Steps.open.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;

import java.time.Duration;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The artist of a track: header, biography, top tracks and discography. */
@RunWith(RobolectricTestRunner.class)
public class ArtistInfoJobsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own backend. A test
     * that calls stop() on it leaves the app without a backend for the rest of that test only.
     */
    @Rule
    public final Backend backend = new Backend(true);

    @Before
    public void setUp() throws Exception {
        Steps.start();
    }

    /** Artist info as the track details of the chart's first row open it. */
    private static ArtistInfoActivity artist() {
        // Goes from the chart to its first row (index 0), then to that row's track details, then
        // to the artist. Every test here therefore sees the artist of the chart's first track,
        // Tone Poets.
        return Steps.artist(Steps.details(0));
    }

    /** Lets the screen run its animations. */
    private static void animate() {
        // Advances the paused main looper's clock by one second and runs everything posted up to
        // then, so the biography's transition ends before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theArtistShowsHeaderBiographyAndTopTracks() {
        ArtistInfoActivity artist = artist();
        Screen.assertShows(artist, "Tone Poets", "A trio from Gothenburg that builds every song around one held note.",
                "[row] 1 | Concert A", "[row] 2 | High C", "[row] 3 | Low E");
        // the artist's 160-pixel image, decoded at half size; the album art would be 60
        ImageView header = artist.findViewById(R.id.artist_image_header);
        // The header image arrives after the text is shown, so its width is polled rather than
        // read once.
        Device.idleUntil(() -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 80);

        TextView biography = artist.findViewById(R.id.ai_biography_info_tv);
        View expanded = artist.findViewById(R.id.ai_biography_info_tv_expanded);
        // Collapsed, the biography is capped at four lines. A tap swaps it for the expanded view
        // and a tap on that swaps back; animate() lets each swap finish before it is checked.
        assertEquals(4, biography.getMaxLines());
        Steps.click(biography);
        animate();
        assertEquals(View.GONE, biography.getVisibility());
        assertEquals(View.VISIBLE, expanded.getVisibility());
        Steps.click(expanded);
        animate();
        assertEquals(View.VISIBLE, biography.getVisibility());
        assertEquals(View.GONE, expanded.getVisibility());

        ListView topTracks = artist.findViewById(R.id.ai_toptracks_lv);
        // Position 2 is the third row, Low E. The extra is read with a default of true, so the
        // assertion passes only if the intent carries "artist" set to false.
        Intent intent = Steps.tap(artist, () -> topTracks.performItemClick(null, 2, 0));
        assertFalse(intent.getBooleanExtra("artist", true));
        Screen.assertShows(Steps.open(TrackDetailsActivity.class, intent), "Low E", "Tone Poets", "Pure Tones");
    }

    /** Taps the first track of the discography's second album, Overtones. */
    private static void tapOvertonesTrack(ArtistInfoActivity artist) {
        ExpandableListView discography = artist.findViewById(R.id.ai_discography_elv);
        // Group 1 is the second album, which is expanded first so that its children have flat
        // positions. The packed position (group 1, child 0) is then turned into the flat index
        // that performItemClick takes.
        discography.expandGroup(1);
        Screen.assertShows(artist, "[row] Overtones", "[row] High C");
        discography.performItemClick(null, discography.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
    }

    @Test
    public void aDiscographyTrackOpensThroughTrackInfo() {
        ArtistInfoActivity artist = artist();
        // The tap runs inside Steps.tap so that the intent the discography click starts can be
        // checked and opened.
        Intent intent = Steps.tap(artist, () -> tapOvertonesTrack(artist));
        assertFalse(intent.getBooleanExtra("artist", true));
        TrackDetailsActivity details = Steps.open(TrackDetailsActivity.class, intent);
        Screen.assertShows(details, "High C", "Tone Poets", "Overtones");
    }

    @Test
    public void aDiscographyTrackShowsAnErrorWhenTheBackendIsGone() {
        ArtistInfoActivity artist = artist();
        // The backend is stopped only after the artist screen has loaded, so the screen is shown
        // but the lookup that the tap starts fails.
        backend.stop();
        // This form of Steps.tap waits for a dialog on screen rather than for a started activity;
        // the next line then waits until its OK appears.
        Steps.tap(() -> tapOvertonesTrack(artist), () -> Screen.of(artist).contains("dialog:"));
        Device.idleUntil(() -> Screen.of(artist).contains("OK"));
        Screen.assertShows(artist, "[1012] Something went wrong. Please try again later.");
        // After the failure no screen is started.
        assertEquals(null, shadowOf(artist).getNextStartedActivity());
    }

    @Test
    public void withoutArtistInfoTheArtistRowStaysDimmed() {
        // The chart loads while the backend runs and only then is the backend stopped. The row
        // therefore exists, but its details screen gets no artist info.
        ChartActivity chart = Steps.chart();
        backend.stop();
        TrackDetailsActivity details = Steps.details(chart, 0);
        View row = Steps.action(details, "Artist info");
        // The label is disabled, and clicking the row still starts nothing.
        assertFalse(row.findViewById(R.id.action_label).isEnabled());
        row.performClick();
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }
}
