/*
 * A ProgressBar that draws itself rotated 180 degrees about its centre, so the bar is shown
 * flipped both horizontally and vertically.
 */
package com.sonyericsson.trackid3.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TrackIDProgressBar extends ProgressBar {

	public TrackIDProgressBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TrackIDProgressBar(final Context context) {
		super(context);
	}

	public TrackIDProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		// Saving first and restoring after super.onDraw keeps the rotation from affecting anything
		// drawn later on this canvas.
		canvas.save();
		float pivotY = getHeight() / 2.0f;
		float pivotX = getWidth() / 2.0f;
		canvas.rotate(180, pivotX, pivotY);
		super.onDraw(canvas);
		canvas.restore();
	}
}
