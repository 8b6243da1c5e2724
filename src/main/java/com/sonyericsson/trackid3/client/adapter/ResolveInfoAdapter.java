/*
 * Lists ResolveInfo entries, each with its application label and icon taken from
 * ApplicationManager, in rows inflated from the twitter_list_row layout. The list passed to the
 * constructor is kept both by ArrayAdapter and in the list field. Row count and items are read
 * from that field. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.sonyericsson.trackid3.client.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;

import java.util.List;

public class ResolveInfoAdapter extends ArrayAdapter<List<ResolveInfo>> {

    private List<ResolveInfo> list;

    private LayoutInflater mInflater;

    /**
     * objects is a raw List that is expected to hold ResolveInfo items, because getView reads each
     * element as ResolveInfo.
     */
    public ResolveInfoAdapter(final Context context, final List objects) {
        super(context, 0, objects);
        list = objects;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Uses the kept list directly, so changes made to that list show up in the count.
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means layout parameters declared on the row's root in
            // XML are not applied.
            convertView = mInflater.inflate(R.layout.twitter_list_row, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.twitter_title);
            // setPadding takes raw pixels, so this indent does not scale with screen density.
            holder.title.setPadding(20, 10, 0, 0);
            holder.icon = (ImageView) convertView.findViewById(R.id.twitter_icon);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its ViewHolder in its tag, so the views are not looked
            // up again.
            holder = (ViewHolder) convertView.getTag();
        }
        ResolveInfo item = list.get(position);
        String titleText = ApplicationManager.getInstance().getApplicationLabel(item);
        Drawable icon = ApplicationManager.getInstance().getApplicationIcon(item);
        holder.title.setText(titleText);
        holder.icon.setImageDrawable(icon);

        return convertView;
    }

    private static final class ViewHolder {
        TextView title;

        ImageView icon;

    }

}
