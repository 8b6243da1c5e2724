package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;

import com.sonyericsson.trackid3.client.R;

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
        Device.hear(440);
    }

    @Test
    public void recognitionRecordsThenReturnsTheMatch() {
        assertEquals(null, Device.init());
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognitionActivity.class).putExtra("RecTimeout", 40);
        RecognitionActivity recognition = Robolectric.buildActivity(RecognitionActivity.class, intent).setup().get();
        Screen.assertShows(recognition, "Recording…", "Cancel");
        Device.idleUntil(recognition::isFinishing);
        assertEquals(HistoryActivity.RECOGNITION_RESULT_MATCH, shadowOf(recognition).getResultCode());
        // it vibrated on identifying and plays the success sound
        assertEquals(500, shadowOf(recognition.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(R.raw.success, sounds.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
    }

    @Test
    public void likeShowsTheTrackItHeard() {
        LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
        Screen.assertShows(like, "Like on Facebook");
        Device.idleUntil(() -> Screen.of(like).contains("Concert A"));
        Screen.settle();
        assertEquals("Like on Facebook\nConcert A\nTone Poets\nPure Tones\nShare\nCancel\n", Screen.of(like));
    }
}
