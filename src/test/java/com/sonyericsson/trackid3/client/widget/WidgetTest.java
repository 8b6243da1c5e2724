/*
 * Runs the home-screen widget under Robolectric with the Backend rule, which starts the backend,
 * sets up the device and initialises the app before each test. place adds a widget through the
 * shadow AppWidgetManager and then builds the WidgetService that the provider asked to start. The
 * tests poll with Device.idleUntil until the widget's views reach the expected state. tearDown
 * stops the service so that it does not carry into the next test.
 */
package com.sonyericsson.trackid3.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageManager;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import device.Backend;
import device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Every history item uses this cover, so the bitmap checked at the end is the one ImageManager
     * cached under this key.
     */
    private static final String COVER = "http://127.0.0.1:18089/images/cover/al1.png";

    @Rule
    public final Backend backend = new Backend(true);

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        app.stopService(new Intent(app, WidgetService.class));
    }

    /** Places the widget on the home screen and runs the service it starts. */
    private int place() {
        int id = widgets.createWidget(TrackIdWidgetProvider.class, R.layout.trackid_widget_layout);
        // Robolectric records started services instead of running them, so the service is created
        // here from the intent the provider sent, or it would never update the widget.
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create();
        return id;
    }

    @Test
    public void showsTheLogoWhileHistoryIsEmptyAndItsRecordButtonStartsARecognition() {
        int id = place();
        // The views are filled in after background work posts back to the main looper, so the test
        // waits for the click listener before reading or clicking.
        Device.idleUntil(() -> widgets.getViewFor(id).findViewById(R.id.widget_record_button).hasOnClickListeners());
        View widget = widgets.getViewFor(id);
        assertEquals("Song ID", ((TextView) widget.findViewById(R.id.widget_title)).getText().toString());
        widget.findViewById(R.id.widget_record_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetHandlerActivity.class.getName(), started.getComponent().getClassName());
        // The activity is asked to start a recognition at once through the AUTO_START extra.
        assertTrue(started.getBooleanExtra("AUTO_START", false));
    }

    @Test
    public void showsTheRecentIdentificationsInTurnWithTheirCover() {
        HistoryHelper history = new HistoryHelper(app.getContentResolver());
        // Both entries share one artist and cover. Only the title and timestamp tell them apart.
        history.addMediaItem(match("m1", "tr1", "Concert A", "2020-01-01T10:00:00Z"));
        history.addMediaItem(match("m2", "tr2", "Low E", "2020-01-02T10:00:00Z"));
        int id = place();
        // Low E has the later timestamp and is shown first, before the widget moves on to Concert
        // A.
        Device.idleUntil(() -> shows(id, "Low E"));
        // The first item shows the drawable resource until the cover has loaded.
        assertEquals(R.drawable.fbi_album_art, shadowOf(cover(id)).getCreatedFromResId());
        Device.idleUntil(() -> shows(id, "Concert A"));
        assertEquals("Tone Poets", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_artist_title)).getText().toString());
        // assertSame checks that the widget shows the very bitmap held in the in-memory cache.
        assertSame(ImageManager.getInstance().getImageFromInMemoryCache(COVER), ((BitmapDrawable) cover(id)).getBitmap());
    }

    private boolean shows(int id, String title) {
        TextView track = widgets.getViewFor(id).findViewById(R.id.widget_track_title);
        // The view may not exist yet before the service has set the layout, so null counts as not
        // showing.
        return track != null && track.getText().toString().equals(title);
    }

    private Drawable cover(int id) {
        return ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_album_art_icon)).getDrawable();
    }

    /**
     * Builds a history match whose artist, album and artwork are the same for every call, with the
     * artwork URL set to COVER.
     */
    private static MediaItem match(String id, String trackId, String title, String time) {
        MediaItem item = new MediaItem();
        item.setId(id);
        TrackItem track = item.getTrackItem();
        track.setId(trackId);
        track.setTitle(title);
        track.setTimestamp(time);
        track.getArtistItem().setId("ar1");
        track.getArtistItem().setTitle("Tone Poets");
        track.getAlbumItem().setId("al1");
        track.getAlbumItem().setTitle("Pure Tones");
        track.getArtworkItem().setId("al1");
        track.getArtworkItem().setUrl(COVER);
        return item;
    }
}
