/*
 * Checks that the tour manager returns an artist's events within 60 days, in order, to an Activity
 * that implements TourInfoUI. Unlike the other tests, this one builds the Backend rule with no
 * argument and calls Device.init itself, and that call must return null before any manager is
 * used.
 */
package com.sonyericsson.trackid3.client.model.android.manager.tourinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEvent;

import device.Backend;
import device.Device;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourInfoTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void tourManagerDeliversTheArtistsEventsWithinTheDays() {
        assertNull(Device.init());
        TourScreen screen = Robolectric.buildActivity(TourScreen.class).setup().get();
        // With 60 days both events come back, Stockholm before London; MusicInfoTest asks for 30
        // days and gets only Stockholm.
        ApplicationManager.getInstance().getTourInfoManager().getLocatedTourInfoForArtistMaxTime(screen, "Tone Poets", 60);
        Device.idleUntil(() -> screen.events != null);
        assertEquals(2, screen.events.size());
        assertEquals("Konserthuset, Stockholm", venue(screen.events.get(0)));
        assertEquals("Roundhouse, London", venue(screen.events.get(1)));
    }

    private static String venue(TourEvent event) {
        return event.getVenueName() + ", " + event.getVenueCity();
    }

    /** A screen showing tour dates; the tour manager reads the location through it. */
    public static class TourScreen extends Activity implements TourInfoUI {
        /**
         * Stays null until loadedTourInfo sets it, which is the condition the wait checks.
         */
        List<TourEvent> events;

        public void loadedTourInfo(List<TourEvent> tourEvents) {
            events = tourEvents;
        }

        public void noTourInfoLoaded() {
        }

        public void tourEventError(String handlingType, String message) {
        }
    }
}
