package com.sonyericsson.trackid3.client.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a section of the artist info down by its top position, making room for the expanded
 * biography above it.
 */
public class ArtistInfoAnimation extends Animation {

    private static final long DURATION = 300;

    private final int mTop;

    /**
     * @param top the top position of the animated view in its parent, in pixels
     */
    public ArtistInfoAnimation(final int top) {
        mTop = top;
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        t.getMatrix().setTranslate(0, mTop * interpolatedTime);
    }
}
