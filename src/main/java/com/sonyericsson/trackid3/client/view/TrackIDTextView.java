/*
 * A TextView that always reports itself as focused, so focus-dependent behaviour such as marquee
 * scrolling runs even when it lacks real focus.
 */
package com.sonyericsson.trackid3.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TrackIDTextView extends TextView {
	
	public TrackIDTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrackIDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrackIDTextView(Context context) {
		super(context);
	}
	


	@Override
	public boolean isFocused() {
		return true;
	}
}
