/*
 * Lists history rows straight from a database Cursor, reading the columns artwork_url,
 * track_title, artist_title and track_favorite. Each getView call moves the shared cursor to the
 * row's position and fills a new row. The cover image is handed to AlbumArtHelper, and the
 * favorite icon depends on the stored flag and on whether MarketHelper reports Facebook as
 * enabled. changeCursor swaps in a new result set and refreshes the list.
 */
package com.sonyericsson.trackid3.client.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.AlbumArtHelper;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;

/**
 * HistoryListAdapter class extends BaseAdapter and uses a ListView to display history.
 */
public class HistoryListAdapter extends BaseAdapter {
    private Context mContext;

    private int mResId;

    /**
     * Shared by getItem and getView, which both move its position. May be null, in which case
     * getCount reports 0 rows.
     */
    private Cursor mCursor;

    /**
     * Constructor builds a Historylist.
     *
     * @param context The context.
     * @param itemRowResID resource controlling the row in the ListView.
     * @param cursor cursor holding the list of TrackItems.
     */
    public HistoryListAdapter(final Context context, final int itemRowResID, final Cursor cursor) {
        this.mContext = context;
        this.mResId = itemRowResID;
        this.mCursor = cursor;
    }

    /**
     * Method changing the cursor in this adapter.
     *
     * @param cursor - new cursor
     */
    public void changeCursor(final Cursor cursor) {
        // Only the reference is replaced. The previous cursor is left open here, so the caller
        // keeps responsibility for it.
        this.mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mCursor != null) {
            count = mCursor.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the same Cursor object every time. A later moveToPosition, for example from
        // getView, changes which row the returned object reads.
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and convertView is not reused. Each row is therefore
        // built from scratch.
        final View view = inflater.inflate(mResId, parent, false);
        final ImageView image = (ImageView) view.findViewById(R.id.icon);

        // Must come before the getString calls below so they read this position's row.
        mCursor.moveToPosition(position);
        if (image != null) {
            String url = mCursor.getString(mCursor.getColumnIndex("artwork_url"));
            AlbumArtHelper albumArtHelper = new AlbumArtHelper(mContext,
                    url, ImagePriority.MEDIUM, image);
            albumArtHelper.display();
        }

        final TextView trackTitle = (TextView) view.findViewById(R.id.listrow_title);
        final TextView artist = (TextView) view.findViewById(R.id.listrow_artist);

        trackTitle.setText(mCursor.getString(mCursor.getColumnIndex("track_title")));
        artist.setText(mCursor.getString(mCursor.getColumnIndex("artist_title")));

        ImageView favoriteImage = (ImageView) view.findViewById(R.id.favorite);
        if (favoriteImage != null) {
            int favouriteColumn = mCursor.getColumnIndex("track_favorite");
            // parseBoolean gives true only for the text "true", ignoring case. A null or any other
            // value counts as not a favorite.
            boolean isFavorite = Boolean.parseBoolean(mCursor.getString(favouriteColumn));
            if (isFavorite) {
                // The icon shows only when the track is a favorite and Facebook is not enabled.
                // Every other combination hides it.
                if (MarketHelper.getInstance().isFacebookEnabled()) {
                    favoriteImage.setVisibility(View.GONE);
                } else {
                    favoriteImage.setVisibility(View.VISIBLE);
                }
            } else {
                favoriteImage.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
