package com.sonyericsson.trackid3.client.model.domain.charts;

import com.sonyericsson.trackid3.client.model.domain.Feed;

import java.util.Vector;

/**
 * Holds a chart (or history) feed and its items in the order they were added.
 */
public class Chart extends Feed {

    private Vector<ChartItem> items = new Vector<ChartItem>();

    /**
     * @param item the item to append
     */
    public final void addItem(final ChartItem item) {
        items.addElement(item);
    }

    /**
     * @return the live vector of items
     */
    public final Vector<ChartItem> getItems() {
        return items;
    }
}
