/*
 * Drives the two recording screens under Robolectric: the recognition screen, started with a
 * RecTimeout extra, and the like screen. Each test builds its activity with Robolectric's setup,
 * then polls with Device.idleUntil until the expected state appears, and checks the result code,
 * vibration, sound or screen text. setUp calls Device.hear before every test, so any recording
 * already has that input.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.RecognitionState;

import device.Backend;
import device.Device;
import device.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The screens that record: the recognition screen of small devices and the like screen other apps open. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionScreensTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, because the recognition screen is already recording
        // once its setup returns.
        Device.hear(440);
    }

    @Test
    public void recognitionRecordsThenReturnsTheMatch() {
        assertEquals(null, Device.init());
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Registered before the activity is built, so no player is missed; the list keeps creation
        // order, which makes sounds.get(0) the first player the screen made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionActivity.class).putExtra("RecTimeout", 40);
        RecognitionActivity recognition = Robolectric.buildActivity(RecognitionActivity.class, intent).setup().get();
        Screen.assertShows(recognition, "Recording…", "Cancel");
        // Polls until the screen has called finish(), which is when the result code checked next
        // has been set.
        Device.idleUntil(recognition::isFinishing);
        assertEquals(HistoryActivity.RECOGNITION_RESULT_MATCH, shadowOf(recognition).getResultCode());
        // it vibrated on identifying and plays the success sound
        assertEquals(500, shadowOf(recognition.getSystemService(Vibrator.class)).getMilliseconds());
        // If the screen made no player, get(0) throws IndexOutOfBoundsException instead of failing
        // an assertion.
        assertEquals(R.raw.success, sounds.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
    }

    @Test
    public void backClosesTheScreenWhenNoRecognitionRuns() {
        assertEquals(null, Device.init());
        // a screen made again while the history shows details starts no recognition
        RecognitionState.setState(RecognitionState.DETAIL_STATE);
        RecognitionActivity recognition = Robolectric.buildActivity(RecognitionActivity.class).setup().get();
        // Reset right after the build, so the back key meets the idle state rather than the detail
        // state.
        RecognitionState.setState(RecognitionState.IDLE_STATE);
        // Both the down and the up event are sent, because the platform's Activity runs back
        // handling on the up event of a tracked down.
        recognition.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        recognition.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(recognition.isFinishing());
    }

    @Test
    public void likeShowsTheTrackItHeard() {
        LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
        Screen.assertShows(like, "Like on Facebook");
        // The track text comes in after setup, so the test waits for it before settling and
        // comparing the whole screen.
        Device.idleUntil(() -> Screen.of(like).contains("Concert A"));
        Screen.settle();
        // An exact match of all shown text in order, so any extra or reordered line fails.
        assertEquals("Like on Facebook\nConcert A\nTone Poets\nPure Tones\nShare\nCancel\n", Screen.of(like));
    }
}
