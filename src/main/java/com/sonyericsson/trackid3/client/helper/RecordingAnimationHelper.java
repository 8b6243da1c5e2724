/*
 * Runs the recording screen's visuals under a parent view: a progress bar, an equalizer of up to
 * 26 bars that shrink and grow at random speeds, and two waves that slide sideways in opposite
 * directions. init shows the progress bar and sends delayed messages to two Handlers; each handler
 * builds its view's looping animations on its first message, then fades that view in.
 * stopAnimation removes pending messages, hides the progress bar and both animation views, and
 * clears the animated flag. The progress methods forward to whichever progress bar init or
 * stopAnimation last found.
 */
package com.sonyericsson.trackid3.client.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;

import com.sonyericsson.trackid3.client.R;

import java.util.Random;

public class RecordingAnimationHelper {

    private static final int MAX_EQUALIZER_DURATION = 750;
    private static final int MIN_EQUALIZER_DURATION = 250;
    /**
     * Length in ms of one pass of each wave; with REVERSE repeat a full back-and-forth takes twice
     * that.
     */
    private static final int WAVE_DURATION = 6000;

    private boolean equalizerInitialized = false;
    private boolean wavesInitialized = false;

    /**
     * Set true by init and false by stopAnimation; it does not track whether the delayed handlers
     * have run yet.
     */
    private boolean isAnimated;

    /**
     * This will do a full stop and restart of all animations and not just modify
     * their alpha levels.
     */
    private static final boolean DO_FULL_STOP_AND_RESTART = false;

    /**
     * Found again by both init and stopAnimation; the progress methods below throw
     * NullPointerException until one of them has run.
     */
    private ProgressBar progressBar;

    /**
     * Created in init with the no-argument Handler constructor, so init must run on a thread with
     * a Looper; their messages are the delayed fade-ins.
     */
    private Handler equalizerHandler;
    private Handler wavesHandler;

    /**
     * Call this to start animation.
     *
     * @param context - Context
     * @param parentView - parent View
     */
    public void init(Context context, final View parentView) {

        progressBar = (ProgressBar) parentView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        final View equalizerView = parentView.findViewById(R.id.recording_animation_equalizer);
        equalizerHandler = new EqualizerHandler(equalizerView);
        // The equalizer fades in after 500 ms and the waves after 50 ms; the message content is
        // ignored, only its arrival matters.
        equalizerHandler.sendEmptyMessageDelayed(0, 500);

        final View wavesView = parentView.findViewById(R.id.recording_animation_waves);
        wavesHandler = new WavesHandler(wavesView);
        wavesHandler.sendEmptyMessageDelayed(0, 50);

        isAnimated = true;
    }

    /**
     * Stops the animations.
     *
     * @param parentView - parent View
     */
    public void stopAnimation(final View parentView) {

        progressBar = (ProgressBar) parentView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);

        // Null only when init has never run on this helper; removing every message drops fade-ins
        // that have not fired yet.
        if (equalizerHandler != null) {
            equalizerHandler.removeCallbacksAndMessages(null);
        }
        if (wavesHandler != null) {
            wavesHandler.removeCallbacksAndMessages(null);
        }

        final View equalizerView = parentView.findViewById(R.id.recording_animation_equalizer);
        // stopEqualizerAnimation searches the given view for the same id; findViewById also
        // matches a view's own id, so it finds and hides this very view.
        stopEqualizerAnimation(equalizerView);

        final View wavesView = parentView.findViewById(R.id.recording_animation_waves);
        // Same lookup as above: the waves view finds itself by its own id.
        stopWavesAnimation(wavesView);

        // Stopping drops pending fade-ins and hides the views. equalizerInitialized and wavesInitialized stay true, so a
        // later init reuses the bar animations and replays only the fade-ins.
        isAnimated = false;

    }

    /**
     * Set the max progress.
     *
     * @param max - The new max progress.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * Get the max progress.
     */
    public int getMax() {
        return progressBar.getMax();
    }

    /**
     * Updates the progress.
     *
     * @param value the new progress value.
     */
    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    /**
     * Sets the progress bar as indeterminate.
     *
     * @param indeterminate - <b>TRUE</b> if the progress bar in indeterminate.
     */
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    /**
     * Add a value to the progress bar.
     *
     * @param value - the value that will be added.
     */
    public void incrementProgressBy(int value) {
        progressBar.incrementProgressBy(value);
    }

    /**
     * @return - true if the animation is active, false if not.
     */
    public boolean isAnimationStarted() {
        return isAnimated;
    }

    /**
     * Maps bar numbers 1 to 26 to their layout ids; any other number returns 0.
     */
    private int getResourceIdForBar(int index) {
        int resourceId = 0;

        switch (index) {
        case 1:
            resourceId = R.id.animation_equalizer_bar01;
            break;
        case 2:
            resourceId = R.id.animation_equalizer_bar02;
            break;
        case 3:
            resourceId = R.id.animation_equalizer_bar03;
            break;
        case 4:
            resourceId = R.id.animation_equalizer_bar04;
            break;
        case 5:
            resourceId = R.id.animation_equalizer_bar05;
            break;
        case 6:
            resourceId = R.id.animation_equalizer_bar06;
            break;
        case 7:
            resourceId = R.id.animation_equalizer_bar07;
            break;
        case 8:
            resourceId = R.id.animation_equalizer_bar08;
            break;
        case 9:
            resourceId = R.id.animation_equalizer_bar09;
            break;
        case 10:
            resourceId = R.id.animation_equalizer_bar10;
            break;
        case 11:
            resourceId = R.id.animation_equalizer_bar11;
            break;
        case 12:
            resourceId = R.id.animation_equalizer_bar12;
            break;
        case 13:
            resourceId = R.id.animation_equalizer_bar13;
            break;
        case 14:
            resourceId = R.id.animation_equalizer_bar14;
            break;
        case 15:
            resourceId = R.id.animation_equalizer_bar15;
            break;
        case 16:
            resourceId = R.id.animation_equalizer_bar16;
            break;
        case 17:
            resourceId = R.id.animation_equalizer_bar17;
            break;
        case 18:
            resourceId = R.id.animation_equalizer_bar18;
            break;
        case 19:
            resourceId = R.id.animation_equalizer_bar19;
            break;
        case 20:
            resourceId = R.id.animation_equalizer_bar20;
            break;
        case 21:
            resourceId = R.id.animation_equalizer_bar21;
            break;
        case 22:
            resourceId = R.id.animation_equalizer_bar22;
            break;
        case 23:
            resourceId = R.id.animation_equalizer_bar23;
            break;
        case 24:
            resourceId = R.id.animation_equalizer_bar24;
            break;
        case 25:
            resourceId = R.id.animation_equalizer_bar25;
            break;
        case 26:
            resourceId = R.id.animation_equalizer_bar26;
            break;
        }

        return resourceId;
    }

    private void initEqualizer(final View parentView) {

        Random r = new Random();

        // Bars are looked up as 01 to 26 in order and the loop stops at the first one missing, so
        // a layout with fewer bars must number them without gaps.
        for (int i = 1; i < 27; i++) {

            View bar = parentView.findViewById(getResourceIdForBar(i));

            if (bar == null) {
                break;
            } else {
                int diff = MAX_EQUALIZER_DURATION - MIN_EQUALIZER_DURATION;
                // diff is 500, so nextInt(50) gives 0 to 49, times 10 is 0 to 490, and adding 250
                // gives a duration from 250 to 740 ms in steps of 10.
                int rand = r.nextInt(diff / 10) * 10;

                int duration = rand + MIN_EQUALIZER_DURATION;
                // Each bar starts 30 ms after the previous one: bar 1 at 30 ms, bar 26 at 780 ms,
                // so the bars move out of step.
                int offset = (i * 30);

                AnimationSet barAnimtationSet = createEqualizerAnimation(duration, offset);

                // setAnimation attaches rather than starts; with no start time set, the animation
                // begins when the bar is next drawn.
                bar.setAnimation(barAnimtationSet);
                bar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopEqualizerAnimation(final View parentView) {
        View equalizerView = parentView.findViewById(R.id.recording_animation_equalizer);
        equalizerView.setVisibility(View.INVISIBLE);
    }

    private AnimationSet createEqualizerAnimation(int duration, int offset) {
        // Passing true makes the set's AccelerateInterpolator apply to its child as well.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());

        // Keeps the width and shrinks the height from 100% to 40% about the bar's centre; INFINITE
        // with REVERSE makes it shrink and grow back forever, each leg lasting duration ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f,
                1.0f,
                1.0f,
                0.4f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setStartOffset(offset);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        animationSet.addAnimation(scaleAnimation);

        return animationSet;
    }

    private void initWaves(final View parentView) {

        View wave1 = parentView.findViewById(R.id.recording_animation_wave1);

        // wave1 moves from its place to 1167 pixels left and wave2 from 1167 pixels left back to
        // its place, so the two waves slide in opposite directions and both reverse after each
        // WAVE_DURATION pass.
        AnimationSet wave1AnimationSet = createWavesAnimation(WAVE_DURATION, true);
        if (DO_FULL_STOP_AND_RESTART) {
            wave1AnimationSet.setDuration(wave1AnimationSet.getStartOffset() + 1);
        }

        wave1.setAnimation(wave1AnimationSet);
        wave1.setVisibility(View.VISIBLE);

        View wave2 = parentView.findViewById(R.id.recording_animation_wave2);

        AnimationSet wave2AnimationSet = createWavesAnimation(WAVE_DURATION, false);
        if (DO_FULL_STOP_AND_RESTART) {
            wave2AnimationSet.setDuration(wave2AnimationSet.getStartOffset() + 1);
        }

        wave2.setAnimation(wave2AnimationSet);
        wave2.setVisibility(View.VISIBLE);
    }

    private void stopWavesAnimation(final View parentView) {
        View wavesView = parentView.findViewById(R.id.recording_animation_waves);
        wavesView.setVisibility(View.INVISIBLE);
    }

    /**
     * flipped chooses the direction of travel; ABSOLUTE offsets are in pixels, and the vertical
     * offsets are 0 so the wave moves only horizontally.
     */
    private AnimationSet createWavesAnimation(int duration, boolean flipped) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

        TranslateAnimation translateAnimation;
        if (flipped) {
            translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    0,
                    Animation.ABSOLUTE,
                    -1167,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0);
        } else {
            translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    -1167,
                    Animation.ABSOLUTE,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0);
        }

        translateAnimation.setDuration(duration);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        animationSet.addAnimation(translateAnimation);

        if (DO_FULL_STOP_AND_RESTART) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0f);
            alphaAnimation.setStartOffset(2);
            alphaAnimation.setDuration(0);
            animationSet.addAnimation(alphaAnimation);
        }
        return animationSet;
    }

    /**
     * Equalizer handler
     *
     */
    private class EqualizerHandler extends Handler {

        private final View parentView;

        public EqualizerHandler(final View parentView) {
            this.parentView = parentView;
        }

        @Override
        public void handleMessage(Message message) {
            // Only the first message builds the looping bar animations; later ones, after a stop
            // and a new init, only replay the fade-in on the container.
            if (!equalizerInitialized) {
                initEqualizer(parentView);
                equalizerInitialized = true;
            }

            // Fades the whole equalizer container from transparent to opaque over 1500 ms;
            // fillBefore keeps it at alpha 0 before the fade starts, and the bars keep their own
            // animations underneath.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(1500);
            alphaAnimation.setFillBefore(true);
            parentView.setAnimation(alphaAnimation);

            // Restores the visibility that stopAnimation set to INVISIBLE; the attached fade then
            // starts from alpha 0.
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waves Handler
     *
     */
    private class WavesHandler extends Handler {

        private final View parentView;

        public WavesHandler(final View parentView) {
            this.parentView = parentView;
        }

        @Override
        public void handleMessage(Message message) {
            if (!wavesInitialized) {
                initWaves(parentView);
                wavesInitialized = true;
            }

            // The waves fade only to half opacity over 2000 ms, and fillAfter keeps them at 0.5
            // once the fade ends; without it they would jump to full opacity.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0.5f);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(2000);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillBefore(true);
            parentView.setAnimation(alphaAnimation);

            parentView.setVisibility(View.VISIBLE);
        }
    }
}
