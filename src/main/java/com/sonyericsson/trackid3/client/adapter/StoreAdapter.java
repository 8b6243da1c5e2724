package com.sonyericsson.trackid3.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.android.domain.AndroidStoreItem;

import java.util.List;

/**
 * Lists the music stores a track can be bought in, one row with the title of each store.
 */
public class StoreAdapter extends ArrayAdapter<AndroidStoreItem> {

    public StoreAdapter(final Activity activity, final List<AndroidStoreItem> stores) {
        super(activity, R.layout.store_list_row, R.id.store_title, stores);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.store_title)).setText(getItem(position).getTitle());
        return view;
    }
}
