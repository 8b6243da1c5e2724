/*
 * Shows an artist's discography as an expandable list: each AlbumInfo is a group and the TrackInfo
 * entries in that album's track list are its children. Albums are collected in mAlbumList through
 * addDiscography and cleared with removeDiscography. The framework reads counts and items through
 * the get* overrides and builds rows in getGroupView and getChildView. Both inflate from the
 * layout ids given to the constructor, or reuse a recycled view, and then write only a title. Each
 * read goes through emptiness and track-list checks, so an empty list or an album without tracks
 * gives zero rows instead of an exception.
 */
package com.sonyericsson.trackid3.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageManager;
import com.sonyericsson.trackid3.client.model.domain.artist.AlbumInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.TrackInfo;
import com.sonyericsson.trackid3.client.utils.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class DiscographyExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Group data in display order. Group position n is mAlbumList.get(n), and its children are
     * that album's track list.
     */
    private final List<AlbumInfo> mAlbumList;

    private final int mGroupLayoutId;

    private final int mItemLayoutId;

    private final LayoutInflater mInflater;

    private Context mContext;

    private ImageView mImageView;

    public DiscographyExpandableAdapter(Context main_context, ImageView imageview, int groupLayout,
            int itemLayout) {
        this.mImageView = imageview;
        this.mContext = main_context;
        mGroupLayoutId = groupLayout;
        mItemLayoutId = itemLayout;
        mAlbumList = new ArrayList<AlbumInfo>();
        // Inflater obtained once here and shared by both row builders.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends albums not already present, using List.contains and therefore AlbumInfo.equals. For
     * example, adding [A, B, A] to an empty adapter leaves [A, B]. Each check scans the whole
     * list. No change notification is sent from here.
     */
    public void addDiscography(final List<AlbumInfo> albumList) {
        // A null list is ignored and leaves the current albums untouched.
        if (albumList != null) {
            for (int i = 0; i < albumList.size(); i++) {
                if (!mAlbumList.contains(albumList.get(i))) {
                    mAlbumList.add(albumList.get(i));
                }
            }
        }
    }

    public void removeDiscography() {
        mAlbumList.clear();
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Null is returned when there are no albums or the album has no tracks. A childPosition
        // past the end of a non-empty track list still reaches List.get.
        Object child = null;
        if (!mAlbumList.isEmpty()) {
            if (hasTracksInAlbum(groupPosition)) {
                child = mAlbumList.get(groupPosition).getTrackList().get(childPosition);
            }
        }
        return child;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are only the child index, so children of different albums share ids. This matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, final ViewGroup parent) {
        View view;
        // A recycled view is reused as is. Any TextView it holds is overwritten below only when a
        // track is found.
        if (convertView == null) {
            view = mInflater.inflate(mItemLayoutId, parent, false);
        } else {
            view = convertView;
        }
        // getChild can return null, and the cast passes null through. In that case the row keeps
        // its inflated or recycled contents.
        TrackInfo track = (TrackInfo) getChild(groupPosition, childPosition);
        if (track != null) {
            TextView trackTextView = (TextView) view.findViewById(R.id.ai_disc_track_tv);
            if (trackTextView != null) {

                trackTextView.setText(track.getTitle());
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // An album whose track list is null or empty reports zero children, so its group cannot
        // expand to any rows.
        int childrenCount = 0;
        if (!mAlbumList.isEmpty()) {
            if (hasTracksInAlbum(groupPosition)) {
                childrenCount = mAlbumList.get(groupPosition).getTrackList().size();
            }
        }
        return childrenCount;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        Object group = null;
        if (!mAlbumList.isEmpty()) {
            // Only the empty case is guarded. A position beyond the list size on a non-empty list
            // makes ArrayList.get throw.
            group = mAlbumList.get(groupPosition);
        }
        return group;
    }

    @Override
    public int getGroupCount() {
        // Equals mAlbumList.size(), which is 0 when the list is empty.
        int groupCount = 0;
        if (!mAlbumList.isEmpty()) {
            groupCount = mAlbumList.size();
        }
        return groupCount;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
            View convertView, final ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(mGroupLayoutId, parent, false);
        } else {
            view = convertView;
        }
        AlbumInfo album = (AlbumInfo) getGroup(groupPosition);
        if (album != null) {
            TextView albumTextView = (TextView) view.findViewById(R.id.ai_disc_album_tv);
            if (albumTextView != null) {
                albumTextView.setText(album.getTitle());
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /**
     * True only when the list is non-empty, the album's track list is non-null and that track list
     * has at least one entry. getChild and getChildrenCount both rely on this guard.
     */
    private boolean hasTracksInAlbum(final int groupPosition) {
        boolean hasTracks = false;
        if (!mAlbumList.isEmpty()) {
            if (mAlbumList.get(groupPosition).getTrackList() != null) {
                if (!mAlbumList.get(groupPosition).getTrackList().isEmpty()) {
                    hasTracks = true;
                }
            }
        }
        return hasTracks;
    }

    private void downloadImage(final String url) {
        try {
            DownloadImageTask downloadImageTask = new DownloadImageTask();
            downloadImageTask.execute(url);
        } catch (RejectedExecutionException e) {
            Log.i("ERROR", "Could not download image. Execution rejected.");
        }
    }

    private class DownloadImageTask extends AsyncTask<Object, Void, Object[]> {

        @Override
        protected Object[] doInBackground(final Object... params) {
            String url = (String) params[0];
            ImageManager im = ImageManager.getInstance();
            Bitmap image = im.getImage(mContext, url);
            return new Object[] {
                    image
            };
        }

        @Override
        protected void onPostExecute(final Object[] result) {
            Bitmap img = (Bitmap) result[0];
            if (img != null) {
                img = GraphicsUtil.getRoundedCornerBitmap(img);
                if (mImageView != null) {
                    mImageView.setImageBitmap(img);
                }
            }
        }
    }
}
