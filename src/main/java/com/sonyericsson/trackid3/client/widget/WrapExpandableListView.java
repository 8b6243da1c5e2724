package com.sonyericsson.trackid3.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sonyericsson.trackid3.client.R;

/**
 * An expandable list that is as high as its albums and the tracks of the expanded albums, so it
 * can sit inside a ScrollView. Album rows are album_item_height high, track rows
 * track_item_height.
 */
public class WrapExpandableListView extends ExpandableListView {

    private final int mTrackHeight;

    private final int mAlbumHeight;

    public WrapExpandableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WrapListView);
        mTrackHeight = a.getDimensionPixelSize(R.styleable.WrapListView_track_item_height, 0);
        mAlbumHeight = a.getDimensionPixelSize(R.styleable.WrapListView_album_item_height, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int height = 0;
        int groups = adapter == null ? 0 : adapter.getGroupCount();
        for (int g = 0; g < groups; g++) {
            height += mAlbumHeight + getDividerHeight();
            if (isGroupExpanded(g)) {
                height += adapter.getChildrenCount(g) * (mTrackHeight + getDividerHeight());
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
