package com.sonyericsson.trackid3.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sonyericsson.trackid3.client.R;

/**
 * A list that is as high as all its rows, so it can sit inside a ScrollView. Every row is
 * track_item_height high.
 */
public class WrapListView extends ListView {

    private final int mItemHeight;

    public WrapListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WrapListView);
        mItemHeight = a.getDimensionPixelSize(R.styleable.WrapListView_track_item_height, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                count * (mItemHeight + getDividerHeight()), MeasureSpec.EXACTLY));
    }
}
