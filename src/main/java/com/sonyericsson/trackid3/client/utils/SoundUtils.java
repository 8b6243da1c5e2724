package com.sonyericsson.trackid3.client.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sonyericsson.trackid3.client.R;

/**
 * Utility class to play sound through the MediaPlayer.
 */
public class SoundUtils {

    /**
     * Play the Failure sound
     * @param context, to instantiate MediaPlayer and SystemService
     */
    public static void playFailureSound(Context context) {
        playSound(context, R.raw.failure);
    }

    /**
     * Play the Success sound
     * @param context, to instantiate MediaPlayer and SystemService
     */
    public static void playSuccessSound(Context context) {
        playSound(context, R.raw.success);
    }

    private static void playSound(Context context, int rawId) {
        // A null context plays nothing.
        if (context != null) {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Plays only in normal ringer mode; silent and vibrate modes stay quiet.
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // create returns null when the resource cannot be played. Each call owns its
                // player, which is released when playback completes.
                MediaPlayer mediaPlayer = MediaPlayer.create(context, rawId);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(final MediaPlayer player) {
                            player.reset();
                            player.release();

                        }
                    });
                    mediaPlayer.start();
                }
            }

        }
    }
}
