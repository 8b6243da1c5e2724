package com.sonyericsson.trackid3.client.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.AlbumArtHelper;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;
import com.sonyericsson.trackid3.client.model.domain.charts.ChartItem;

/**
 * Charts view list adapter. This adapter implements a ListView which displays {@link ChartItem}
 * data. The layout can be controlled using xml layout files. The layout used is specified in the
 * {@link #ChartListAdapter} method. Make sure your layout file implements desired layout and uses
 * correct ID's found for detecting items in the inflater! Data is added using
 * {@link #addAll(java.util.Collection)} method.
 */
public class ChartListAdapter extends ArrayAdapter<ChartItem> {
    private final Context mContext;

    private static final boolean DOLOG = false;

    /**
     * Chart list adapter constructor.
     *
     * @param context Context
     */
    public ChartListAdapter(final Context context) {
        // Only this layout id is handed to ArrayAdapter; rows come from the chartrow layout
        // inflated in getView.
        super(context, R.layout.charts);
        mContext = context;
    }

    /**
     * ViewHolder class to hold views of the adapter item, as looked up with findViewById() and
     * stored as the tag of the row view.
     */
    private static class ViewHolder {
        TextView artist;

        TextView rank;

        TextView title;

        ImageView icon;

    }

    /**
     * Builds a new row on every call; convertView is not read, so the tag set below is not read
     * back here.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        log("getView" + position);

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a null root, layout_* attributes on the row's root element are ignored.
        convertView = inflater.inflate(R.layout.chartrow, null);
        final ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.listrow_title);
        holder.artist = (TextView) convertView.findViewById(R.id.listrow_artist);
        holder.rank = (TextView) convertView.findViewById(R.id.listrow_rank);
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);

        convertView.setTag(holder);

        ChartItem item = getItem(position);

        holder.title.setText(item.getTrackItem().getTitle());
        holder.artist.setText(item.getTrackItem().getArtistItem().getTitle());
        // Converted to text because setText(int) would treat the rank as a string resource id.
        holder.rank.setText(Integer.toString(item.getTrackItem().getRank()));

        // Artwork loading is handed to AlbumArtHelper at medium priority, against this row's icon.
        String url = item.getTrackItem().getArtworkItem().getUrl();
        AlbumArtHelper albumArtHelper = new AlbumArtHelper(mContext, url, ImagePriority.MEDIUM,
                holder.icon);
        albumArtHelper.display();

        return convertView;
    }

    private void log(final String log) {
        if (DOLOG) {
            Log.d("ChartListAdapter", log);
        }
    }
}
