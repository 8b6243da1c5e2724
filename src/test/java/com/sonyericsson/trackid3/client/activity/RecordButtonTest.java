package com.sonyericsson.trackid3.client.activity;

import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.history;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.main;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.open;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.record;
import static com.sonyericsson.trackid3.client.activity.RecognitionSteps.waitFor;
import static com.sonyericsson.trackid3.client.activity.Steps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.view.View;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.RecognitionState;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProvider;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;

import device.Backend;
import device.Device;
import device.Screen;
import host.DeviceRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/**
 * Record on the history tab of a 240 dpi screen, which records in place: what the microphone hears
 * is identified and shown in the details screen and the history, or a no-match dialog says why not.
 */
@RunWith(DeviceRunner.class)
@Config(qualifiers = "hdpi")
public class RecordButtonTest {

    @Rule
    public final Backend backend = new Backend();

    private HistoryActivity history;

    @Before
    public void setUp() throws Exception {
        // the recording equalizer animates without end: it runs as the screen draws, as on a device
        ShadowView.setUseRealViewAnimations(true);
        assertEquals(null, Device.init());
        history = history(main());
        Screen.settle();
    }

    /** Records what the microphone hears and returns the details screen the match opens. */
    private TrackDetailsActivity identify() {
        record(history);
        return open(TrackDetailsActivity.class);
    }

    private static String recognitionBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("com.sonyericsson.trackid.intent.action.music.RECOGNITION"))
                .map(i -> i.getStringExtra("uri")).collect(Collectors.joining(" "));
    }

    @Test
    public void twoTonesGiveTwoTracksInHistoryAndOnTheDetailsScreen() {
        Device.hear(440);
        record(history);
        waitFor(history, "Recording…");
        TrackDetailsActivity details = open(TrackDetailsActivity.class);
        Screen.assertShows(details, "Concert A", "Tone Poets", "Pure Tones");

        Device.hear(330);
        Screen.assertShows(identify(), "Low E", "Tone Poets", "Pure Tones");

        Screen.settle();
        assertTrue(Screen.of(history), Screen.of(history).contains("[row] Low E | Tone Poets\n[row] Concert A | Tone Poets\n"));
        assertEquals(Arrays.asList(R.raw.success, R.raw.success), Device.soundsPlayed());
        // each match is announced with the track's URI in the internal and in the public provider
        assertEquals(trackUris(1) + " " + trackUris(2), recognitionBroadcasts());
    }

    private static String trackUris(int id) {
        return ContentUris.withAppendedId(HistoryProviderInternal.TRACK_URI, id) + " "
                + ContentUris.withAppendedId(HistoryProvider.TRACK_URI, id);
    }

    @Test
    public void unknownToneGivesTheNoMatchDialogWhoseTryAgainRecordsAgain() throws Exception {
        ApplicationManager.getInstance().setFingerprintOnDeviceValue("Low");
        Device.hear(1000);
        record(history);
        waitFor(history, "Try again");
        Screen.assertShows(history, "No match was found.", "Tip: hold the phone closer to the speaker.");
        assertEquals(Arrays.asList(R.raw.failure), Device.soundsPlayed());

        // a second after the last tap the next one is taken; the next failure gives the next hint
        Thread.sleep(1100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(history, "Tip: try again where there is less background noise.");
        Screen.assertShows(history, "No match was found.", "Try again");
    }

    @Test
    public void silenceGivesTheNoMatchDialog() {
        ApplicationManager.getInstance().setFingerprintOnDeviceValue("Low");
        record(history);
        waitFor(history, "Try again");
        Screen.assertShows(history, "Only silence was heard.", "Tip: hold the phone closer to the speaker.");
    }

    @Test
    public void cancelWhileRecordingStopsTheRecognition() {
        ApplicationManager.getInstance().setFingerprintOnDeviceValue("Low");
        Device.hear(440);
        record(history);
        waitFor(history, "Recording…");
        tap(history.findViewById(R.id.ti_button_recording)::performClick, () -> RecognitionState.getState() == 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.record_button_include).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.recording_button_include).getVisibility());
        // longer than the recording would have taken: nothing is identified, nothing is shown
        long end = System.currentTimeMillis() + 4500;
        Device.idleUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", recognitionBroadcasts());
        assertFalse(Screen.of(history).contains("dialog:"));
    }

    @Test
    public void clipRecordingIsIdentifiedByItsAudio() {
        // quality Off: the app records a clip with the device's audio recorder instead of a fingerprint
        ApplicationManager.getInstance().setFingerprintOnDeviceValue("Off");
        Device.hearClip("hum clip".getBytes(StandardCharsets.US_ASCII));
        Screen.assertShows(identify(), "Hum", "The Hertz", "Standing Waves");
    }
}
