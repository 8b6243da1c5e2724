package com.sonyericsson.trackid3.client.model.xml.charts;

import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.domain.charts.ChartItem;
import com.sonyericsson.trackid3.client.model.xml.FeedSerializer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Serializes a Chart to XML format.
 *
 */
public class ChartSerializer extends FeedSerializer {

    /**
     * Creates an ATOM xml file representing a playlist/chart.
     *
     * @param chart The Chart to serialize.
     * @return XML representation of the chart.
     */
    public String getChartXML(Chart chart) {
        // Written in this order: feed start, feed head, one entry per item, feed end. An empty
        // item list gives a feed with no entries.
        StringBuffer xml = new StringBuffer();
        xml.append(feedStart());
        xml.append(feedHead(chart));
        xml.append(getEntryTrackNodes(chart.getItems()));
        xml.append(feedEnd());

        return xml.toString();
    }

    /**
     * Creates a group of entry nodes for the different items in the
     * playlist/chart.
     *
     * @param tracks The list of items to serialize.
     * @return The list of ATOM feed items.
     */
    private String getEntryTrackNodes(Vector tracks) {
        StringBuffer xml = new StringBuffer();
        Enumeration e = tracks.elements();
        while (e.hasMoreElements()) {
            // Every element of the Vector must be a ChartItem, or the cast throws
            // ClassCastException.
            ChartItem item = (ChartItem) e.nextElement();
            xml.append(entryMediaNode(item.getItemTitle(), item.getItemId(), item));
        }
        return xml.toString();
    }
}
