/*
 * Checks artist, track and tour lookups while the Backend rule is in place. The test class is
 * itself the ArtistInfoUI and TrackInfoUI callback: the two load callbacks store their results in
 * volatile fields that the waits poll, and the shared error callback fails the test by throwing.
 * Tour lookups go through TourScreen instead, an Activity that also implements TourInfoUI.
 */
package com.sonyericsson.trackid3.client.model.android.manager.artist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.tourinfo.TourInfoUI;
import com.sonyericsson.trackid3.client.model.android.manager.track.TrackInfoUI;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.artist.AlbumInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.TrackInfo;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEvent;

import device.Backend;
import device.Device;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Artist, track and tour information, through the managers the track details and artist screens use. */
@RunWith(RobolectricTestRunner.class)
public class MusicInfoTest implements ArtistInfoUI, TrackInfoUI {

    @Rule
    public final Backend server = new Backend(true);

    private volatile ArtistInfo artist;
    private volatile TrackItem track;

    @Test
    public void theArtistOfATrackComesWithTopTracksAndDiscographyAndADiscographyTrackWithItsDetails() {
        // The artist is looked up by the track id tr1, not by the artist's name.
        ApplicationManager.getInstance().getArtistInfoManager(this).loadArtistInfo("tr1");
        Device.idleUntil(() -> artist != null);
        assertEquals("Tone Poets", artist.getArtistName());
        // Top tracks and every album with its track list are flattened into one string, so a
        // single assert checks both content and order; each album ends with "; ".
        StringBuilder b = new StringBuilder();
        for (Object top : artist.getTopTracks()) {
            b.append(((TrackItem) top).getTitle()).append(", ");
        }
        for (Object album : artist.getDiscography()) {
            b.append(((AlbumInfo) album).getTitle()).append(':');
            for (Object t : ((AlbumInfo) album).getTrackList()) {
                b.append(' ').append(((TrackInfo) t).getTitle());
            }
            b.append("; ");
        }
        assertEquals("Concert A, High C, Low E, Pure Tones: Concert A Low E; Overtones: High C; ", b.toString());

        // Discography index 1 is Overtones, and its track 0 is High C, as the string above shows.
        TrackInfo highC = (TrackInfo) ((AlbumInfo) artist.getDiscography().get(1)).getTrackList().get(0);
        ApplicationManager.getInstance().getTrackInfoManager(this).loadTrackInfo(highC);
        Device.idleUntil(() -> track != null);
        // Loading from a discography TrackInfo yields the full track: id tr3, its ISRC and its
        // album title.
        assertEquals("tr3 SEA011100001 Overtones", track.getId() + " " + track.getIsrc() + " "
                + track.getAlbumItem().getTitle());
    }

    @Test
    public void theArtistsTourEventsAreThoseWithinTheAskedDays() {
        TourScreen screen = Robolectric.buildActivity(TourScreen.class).setup().get();
        // Only events within 30 days count, so of the artist's events only the Stockholm one comes
        // back.
        ApplicationManager.getInstance().getTourInfoManager().getLocatedTourInfoForArtistMaxTime(screen,
                "Tone Poets", 30);
        Device.idleUntil(() -> screen.events != null);
        assertEquals(1, screen.events.size());
        assertEquals("Konserthuset, Stockholm", screen.events.get(0).getVenueName() + ", "
                + screen.events.get(0).getVenueCity());
    }

    public void artistInfoLoaded(ArtistInfo artistInfo) {
        artist = artistInfo;
    }

    public void trackInfoLoaded(TrackItem trackItem) {
        track = trackItem;
    }

    /**
     * Used by both UI interfaces; throwing turns any reported lookup failure into a failed test.
     */
    public void error(String errorCode, String errorMessage) {
        throw new AssertionError(errorCode + " " + errorMessage);
    }

    /** A tour screen, which the tour manager asks for the last known location. */
    public static class TourScreen extends Activity implements TourInfoUI {

        /**
         * Volatile, so a list delivered on another thread is seen by the wait that polls it.
         */
        volatile List<TourEvent> events;

        public void loadedTourInfo(List<TourEvent> tourEvents) {
            events = tourEvents;
        }

        public void noTourInfoLoaded() {
        }

        public void tourEventError(String handlingType, String message) {
        }
    }
}
