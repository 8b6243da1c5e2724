package com.sonyericsson.trackid3.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows at most three of an artist's top tracks, each as a row with a 1-based number and the track
 * title. Tracks are gathered with addTopTracks, which skips duplicates, and cleared with
 * removeTopTracks. getCount caps the row count at mMax, so later tracks are stored but never
 * displayed. getView reuses a recycled view when one is given and fills it through getItem.
 */
public class TopTracksAdapter extends BaseAdapter {

    /**
     * Row limit used by getCount. With 5 stored tracks the list shows positions 0 to 2.
     */
    private static final int mMax = 3;

    private final LayoutInflater mInflater;

    private int mItemLayoutId;

    private List<TrackItem> mTrackList;

    public TopTracksAdapter(final Context mainContext, final int layout) {
        mItemLayoutId = layout;
        mTrackList = new ArrayList<TrackItem>();
        mInflater = (LayoutInflater) mainContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends tracks not already present, using List.contains and therefore TrackItem.equals. A
     * null list is ignored. No change notification is sent from here.
     */
    public void addTopTracks(List<TrackItem> trackList) {
        if (trackList != null) {
            for (int i = 0; i < trackList.size(); i++) {
                if (!mTrackList.contains(trackList.get(i))) {
                    mTrackList.add(trackList.get(i));
                }
            }
        }
    }

    public void removeTopTracks() {
        mTrackList.clear();
    }

    @Override
    public int getCount() {
        int max = mTrackList.size();
        // Example: sizes 0, 2 and 7 give counts 0, 2 and 3.
        if (max > mMax) {
            max = mMax;
        }
        return max;
    }

    @Override
    public Object getItem(final int position) {
        Object obj = null;
        // Null only for an empty list. Positions up to the list size are valid even past the
        // display cap.
        if (!mTrackList.isEmpty()) {
            obj = mTrackList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(mItemLayoutId, parent, false);
        } else {
            view = convertView;
        }
        TrackItem track = (TrackItem) getItem(position);
        if (track != null) {
            TextView trackNumberTextView = (TextView) view.findViewById(R.id.ai_toptrack_num_tv);
            TextView trackNameTextView = (TextView) view.findViewById(R.id.ai_toptrack_name_tv);
            if (trackNumberTextView != null && trackNameTextView != null) {
                // Position is 0-based, so the first row shows "1". Both views must exist,
                // otherwise neither is set and a recycled row keeps its old text.
                trackNumberTextView.setText(Integer.toString(position + 1));
                trackNameTextView.setText(track.getTitle());
            }
        }
        return view;
    }
}
