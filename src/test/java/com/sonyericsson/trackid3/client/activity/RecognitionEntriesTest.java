/*
 * Starts recognitions through each entry point other than Record on a screen that records in
 * place, and follows each one to its match: the song that Device.hear(440) plays in setUp. Helpers
 * in RecognitionSteps open the main and history screens, wait for text and fetch started
 * activities. Where the app starts a screen, the test builds that screen itself from the captured
 * intent. For RecognitionActivity, the test also hands its result back to history with
 * receiveResult. CallerUI is a RecognitionUI that keeps only the match, and it is passed to
 * RecognitionService in the intent.
 */
package com.sonyericsson.trackid3.client.activity;

import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.history;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.main;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.open;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.started;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.waitFor;
import static com.sonyericsson.trackid3.client.activity.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.EditText;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionUI;
import com.sonyericsson.trackid3.client.model.android.service.RecognitionService;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowView;

/**
 * The other ways into a recognition: the recognition screen that screens other than 240 dpi record
 * on, the widget's record button, a LiveKey press, an app asking to identify and like a song, and a
 * caller starting the recognition service.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionEntriesTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The Robolectric application, used to build intents and to read the activities started and
     * the services stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the recording equalizer animates without end: it runs as the screen draws, as on a device
        ShadowView.setUseRealViewAnimations(true);
        // Device.init is expected to return null; any other value fails the set-up before a test
        // runs.
        assertEquals(null, Device.init());
        ApplicationManager.getInstance().setFingerprintOnDeviceValue("Low");
        Device.hear(440);
    }

    /** Runs the recognition screen the history screen started, and shows its result on the history screen. */
    private static TrackDetailsActivity recognize(HistoryActivity history, Intent recognition) {
        // setup() takes the screen through create, start and resume, and the screen then shows
        // Recording… with Cancel.
        RecognitionActivity screen = Robolectric.buildActivity(RecognitionActivity.class, recognition).setup().get();
        Screen.assertShows(screen, "Recording…", "Cancel");
        Device.idleUntil(screen::isFinishing);
        // Hands the screen's result code and data to history as if the screen had returned, then
        // opens the details screen that history starts from them.
        shadowOf(history).receiveResult(recognition, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return open(TrackDetailsActivity.class);
    }

    @Test
    public void recordOnASmallScreenRecordsOnTheRecognitionScreen() {
        HistoryActivity history = history(main());
        assertTrue(MainActivity.isSmallDevice());
        // A one-element array lets the lambda keep the intent it finds while polling, since a
        // lambda cannot assign a local variable.
        Intent[] recognition = new Intent[1];
        // Clicks Record in the empty view and polls until the application has a started activity.
        tap(history.findViewById(android.R.id.empty).findViewById(R.id.ti_button_record)::performClick,
                () -> (recognition[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(RecognitionActivity.class.getName(), recognition[0].getComponent().getClassName());
        // The extra is read with a default of 0, so 40 shows that the intent carries the timeout.
        assertEquals(40, recognition[0].getIntExtra("RecTimeout", 0));
        Screen.assertShows(recognize(history, recognition[0]), "Concert A", "Tone Poets", "Pure Tones");
        // with entries, the list header is the one Record, above the rows
        Screen.settle();
        String shown = Screen.of(history);
        // indexOf equal to lastIndexOf means Record appears once, as the header. The empty view's
        // Record is no longer shown.
        assertTrue(shown, shown.contains("[row] Record\n[row] Concert A") && shown.indexOf("Record") == shown.lastIndexOf("Record"));
    }

    /** Leaves a second since the last tap, so that the tap the app makes for the user is taken. */
    private static void pause() throws InterruptedException {
        Thread.sleep(1100);
    }

    /**
     * hdpi is 240 dpi, where Record records on the history screen itself, so Recording… is awaited
     * on history rather than on a RecognitionActivity.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void widgetRecordButtonOpensTheAppRecording() throws Exception {
        pause();
        Intent intent = new Intent(app, WidgetHandlerActivity.class).setAction(Intent.ACTION_MAIN)
                .putExtra("AUTO_START", true);
        // The widget handler is only built; the app it hands over to is then opened from what it
        // started.
        Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup();
        HistoryActivity history = history(open(MainActivity.class));
        waitFor(history, "Recording…");
        Screen.assertShows(open(TrackDetailsActivity.class), "Concert A", "Tone Poets", "Pure Tones");
    }

    @Test
    public void liveKeyPressOpensTheAppRecording() throws Exception {
        pause();
        Intent intent = new Intent(app, WidgetHandlerActivity.class).setAction("com.sonyericsson.extras.livekey")
                .putExtra("com.sonyericsson.extras.livekey.state", 0);
        Robolectric.buildActivity(WidgetHandlerActivity.class, intent).setup();
        // A LiveKey press with state 0 takes a wake lock that is still held once the handler's
        // setup returns.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        HistoryActivity history = history(open(MainActivity.class));
        // On a default-density screen the LiveKey press leads to a RecognitionActivity, which is
        // run and returned through recognize().
        Screen.assertShows(recognize(history, started(RecognitionActivity.class)), "Concert A", "Tone Poets");
    }

    @Test
    public void likeIdentifiesTheSongThenLikesItOnFacebook() {
        LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
        waitFor(like, "Concert A");
        // signed in to Facebook, the song not liked yet: Share likes it with the comment
        Button share = like.findViewById(R.id.like_left_button);
        // Share becomes enabled only after the song is identified, so the test waits for it before
        // typing the comment.
        Device.idleUntil(share::isEnabled);
        ((EditText) like.findViewById(R.id.like_edit_form)).setText("Right on pitch");
        share.performClick();
        Device.idleUntil(like::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(like).getResultCode());
        Intent result = shadowOf(like).getResultIntent();
        // A successful like returns RESULT_OK with success=true and the Facebook confirmation
        // message.
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(like.getString(R.string.ti_confirmation_message_fb_txt), result.getStringExtra("message"));
    }

    /** A caller's own recognition UI, handed to the service in the intent. */
    static class CallerUI implements RecognitionUI, Parcelable {
        /**
         * volatile so that a write from another thread is seen by the test thread polling for it.
         */
        volatile MediaItem match;

        public void startRecognition(Context context) {
            // Asks ApplicationManager for a recognition manager tied to this UI and starts it, so
            // the callbacks come back to this object.
            ApplicationManager.getInstance().getRecognitionManager(this, context).start(this);
        }

        public void match(MediaItem mediaItem) {
            match = mediaItem;
        }

        /**
         * Only match stores anything; this and the other callbacks ignore their input.
         */
        public void error(String id, String description) {
        }

        public void identifying() {
        }

        public void recording() {
        }

        public void cancelling() {
        }

        public void noMatch(String id, String description) {
        }

        public void silent(String id, String description) {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written, so a parcelled copy carries no state. The test reads match from the
         * instance it created.
         */
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Test
    public void recognitionServiceRunsTheRecognitionOfTheUiItIsHanded() {
        CallerUI ui = new CallerUI();
        Intent intent = new Intent(app, RecognitionService.class).putExtra("recognitionUI", ui);
        Robolectric.buildService(RecognitionService.class, intent).create().startCommand(0, 1);
        // The service has stopped itself before the match arrives, as this assertion comes before
        // the wait.
        assertEquals(RecognitionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Device.idleUntil(() -> ui.match != null);
        assertEquals("Concert A", ui.match.getTrackItem().getTitle());
        // the match is in the history
        HistoryActivity history = history(main());
        Screen.settle();
        Screen.assertShows(history, "[row] Concert A | Tone Poets");
    }
}
