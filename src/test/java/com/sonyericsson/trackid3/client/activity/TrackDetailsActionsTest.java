package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The actions on a track's details: buy, share, tweet, video, play elsewhere, like, artist info. */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailsActionsTest {

    @Rule
    public final Backend backend = new Backend(true);

    @Before
    public void setUp() throws Exception {
        Steps.start();
    }

    /**
     * Flattened short component names; ComponentName.unflattenFromString expands the leading dot
     * with the package, giving com.example.mail and its Compose activity.
     */
    private static final String MAIL = "com.example.mail/.Compose";
    private static final String MESSAGES = "com.example.sms/.Compose";

    /** The URL of a path on the backend. */
    private static String backend(String path) {
        // For example, backend("like/track/tr1") is the configured URL followed by like/track/tr1,
        // the track's public link.
        return ConfigurationHandler.getInstance().getConfigurationItem().getUrl() + path;
    }

    /** Taps an action row and returns what it starts. */
    private static Intent tap(TrackDetailsActivity details, String action) {
        // Steps.action returns null when no row carries that label, so a missing action fails here
        // with a NullPointerException.
        return Steps.tap(details, Steps.action(details, action)::performClick);
    }

    @Test
    public void theTrackShowsWithItsCoverAndTheActionsThatNeedNoApp() {
        // Steps.details opens a new chart and taps its first row, waiting for the details to
        // settle.
        TrackDetailsActivity details = Steps.details(0);
        String screen = Screen.of(details);
        // Checks one run of lines in order; the rows that need another app are not between these,
        // since none is installed in this test.
        assertTrue(screen, screen.contains("Concert A\nTone Poets\nPure Tones\nBuy this track\nShare on Twitter\nArtist info\n"));
        // the backend's 120-pixel cover, decoded at half size, in place of the 96-pixel placeholder
        ImageView cover = details.findViewById(R.id.albumart);
        // Polls while the image is still the placeholder, because the cover is fetched after the
        // screen shows.
        Device.idleUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60);
    }

    @Test
    public void inAirplaneModeTheStoreChoiceAsksToTurnItOff() {
        TrackDetailsActivity details = Steps.details(0);
        // Switched on after the details loaded, so only the tap meets the offline state.
        Device.setAirplaneMode(true);
        Steps.click(Steps.action(details, "Buy this track"));
        Screen.assertShows(details, "Turn off flight mode to use this service.");
        // closed with back, the message shows again on the next try
        ShadowDialog.getLatestDialog().cancel();
        // Lets the dismissal finish before the second tap, so the message is shown again by a new
        // dialog rather than read off the old one.
        shadowOf(Looper.getMainLooper()).idle();
        Steps.click(Steps.action(details, "Buy this track"));
        Screen.assertShows(details, "Turn off flight mode to use this service.");
    }

    @Test
    public void sharingByEmailWritesTheTrackAndItsLink() {
        IntentFilter mail = new IntentFilter(Intent.ACTION_VIEW);
        mail.addDataScheme("mailto");
        Steps.install("Mail", MAIL, mail);
        // The e-mail row starts ACTION_SEND, even though the installed filter is for ACTION_VIEW
        // on mailto.
        Intent send = tap(Steps.details(0), "Send by e-mail");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A song for you", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I found Concert A by Tone Poets with Song ID.\n\n" + backend("like/track/tr1"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingBySmsWritesTheTrackAndItsLink() {
        // IntentFilter.create takes an action and a MIME type; this is the type the SMS intent
        // checked below carries.
        Steps.install("Messages", MESSAGES, IntentFilter.create(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms"));
        Intent send = tap(Steps.details(0), "Send by text message");
        assertEquals("vnd.android-dir/mms-sms", send.getType());
        assertEquals("Listen to Concert A by Tone Poets\n\n" + backend("like/track/tr1"), send.getStringExtra("sms_body"));
    }

    @Test
    public void tweetingOpensTheWebPageOrTheChosenTwitterApp() {
        TrackDetailsActivity details = Steps.details(0);
        String tweet = "Listening to Concert A by Tone Poets\n\n" + backend("like/track/tr1");
        // With no app taking text/plain sends, the action falls back to a web URL, and the tweet
        // text is appended to it without encoding.
        assertEquals("http://twitter.com/intent/tweet?text=" + tweet, tap(details, "Share on Twitter").getDataString());
        // Two apps now take text/plain sends, so the next tap shows a chooser of both instead of
        // starting one.
        Steps.install("Twitter", "com.twitter.android/.Post", IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        Steps.install("Twidroyd", "com.twidroyd/.Post", IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        Steps.click(Steps.action(details, "Share on Twitter"));
        Screen.assertShows(details, "[row] Twitter", "[row] Twidroyd");
        Intent app = Steps.tap(details, () -> Steps.pick("Twidroyd"));
        assertEquals("com.twidroyd/.Post", app.getComponent().flattenToShortString());
        assertEquals(tweet, app.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void findingTheVideoSearchesYouTube() {
        // A launcher filter is enough here; the search intent names the package through
        // getPackage, not through a component.
        Steps.install("YouTube", "com.google.android.youtube/.Home", Steps.launcher());
        Intent search = tap(Steps.details(0), "Search on YouTube");
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
        assertEquals("Concert A Tone Poets", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void playingInSpotifyOpensTheTrack() {
        Steps.install("Spotify", "com.spotify.music/.Main", Steps.launcher());
        Intent play = tap(Steps.details(0), "Play in Spotify");
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("spotify:track:sptr1", play.getDataString());
    }

    @Test
    public void playingIn3MusikHandsItTheTrackButNotInAirplaneMode() {
        Steps.install("3Musik", "se.plusfoursix.tremusik/.Open", Steps.filter("se.plusfoursix.se.tremusik.OPEN"));
        ChartActivity chart = Steps.chart();
        Device.setAirplaneMode(true);
        // The chart is fetched while online, so only the details open offline, and the 3Musik row
        // is then left out, which action reports as null.
        TrackDetailsActivity details = Steps.details(chart, 0);
        assertEquals(null, Steps.action(details, "Play in 3Musik"));
        Device.setAirplaneMode(false);
        // A new chart and details, opened online, now offer the row, whose extras carry the
        // track's name, artist, album and ISRC.
        Intent play = tap(Steps.details(0), "Play in 3Musik");
        assertEquals("se.plusfoursix.se.tremusik.OPEN", play.getAction());
        assertEquals("Concert A", play.getStringExtra("track_name"));
        assertEquals("Tone Poets", play.getStringExtra("artist_name"));
        assertEquals("Pure Tones", play.getStringExtra("album_name"));
        assertEquals("SEA010900001", play.getStringExtra("track_isrc"));
    }

    @Test
    public void likingOnFacebookSignsInLikesUnlikesAndLogsOut() {
        TrackDetailsActivity details = Steps.details(0);
        ImageButton like = details.findViewById(R.id.like_button);
        // The like button shows after the screen loads, so the test waits for it before reading
        // its icon.
        Device.idleUntil(() -> like.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.fbi_like_button, shown(like));
        Device.setAirplaneMode(true);
        // Offline, tapping like gives the flight-mode message instead of the sign-in dialog.
        Steps.click(like);
        Screen.assertShows(details, "Turn off flight mode to use this service.");
        Device.setAirplaneMode(false);
        Steps.click(like);
        Screen.assertShows(details, "Like this on Facebook", "Your like and the track you found will be shown on your Facebook wall.");
        // Accepting the wall notice completes the like, after which the icon turns to unlike; it
        // is polled because this finishes after the tap.
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        Device.idleUntil(() -> shown(like) == R.drawable.fbi_unlike_button);
        Steps.click(like);
        Device.idleUntil(() -> shown(like) == R.drawable.fbi_like_button);
        RoboMenu menu = new RoboMenu(details);
        // While signed in, the menu prepares with one item, the log-out entry.
        assertTrue(details.onPrepareOptionsMenu(menu));
        assertEquals("Log out of Facebook", menu.getItem(0).getTitle().toString());
        Steps.menu(details, R.id.logout);
        // After logging out, onPrepareOptionsMenu returns false, so no menu is shown; it is polled
        // because logout completes after the menu tap.
        Device.idleUntil(() -> !details.onPrepareOptionsMenu(new RoboMenu(details)));
    }

    /**
     * Robolectric's shadow keeps the resource id a drawable was made from, so icons are compared
     * by resource rather than by pixels.
     */
    private static int shown(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
