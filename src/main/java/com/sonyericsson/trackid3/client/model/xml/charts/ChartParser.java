package com.sonyericsson.trackid3.client.model.xml.charts;

import com.sonyericsson.mobile.properties.PropertiesParser;
import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.domain.charts.ChartItem;
import com.sonyericsson.trackid3.client.model.xml.EntryMediaParser;
import com.sonyericsson.trackid3.client.model.xml.FeedParser;

import org.xml.sax.Attributes;

/**
 * Handles the feed for a specific chart playlist.
 *
 */
public class ChartParser extends XmlHandler {

    /** This log tag is for development use only.. */
    private static final String LOG_TAG = "ChartParser";

    /**
     * Created once in the constructor and filled in place; getChart returns this same instance,
     * with its items and any error.
     */
    private Chart chart = null;

    private boolean startTagFound = false;

    /** Store the start tag name. */
    protected String startTag = null;

    /** Indicates if the node is inside an entry tag. */
    protected boolean insideEntryTag = false;

    /** Temporary storage for building a ChartItem. */
    protected ChartItem chartItem = null;

    /**
    * Since entries can have an err message or a complete chart,
    * the parser needs to check for various errors.
    */
    protected PropertiesParser properties = null;

    /**
     * Creates an ChartParser object.
     */
    public ChartParser() {
        super();
        chart = new Chart();
        initProperties();
    }

    /**
     * Loads the property file to be used when extracting errors.
     */
    private void initProperties() {
        properties = new PropertiesParser();
        // The resource path starts with "/", so errors.properties is looked up at the classpath
        // root. startElement reads its errorFetchingChart key.
        properties.initProperties(getClass().getResourceAsStream("/errors.properties"));
    }

    /**
    * Runs whenever an end element is found.
    *
    * @param name The element being ended.
    * @param data The content between tags. ("")
    * given that there are no nested elements in it.
    */
    @Override
    protected void endElement(String name, String data) {

        if (insideEntryTag || name.equals("entry")) {
            // When the first element was itself an entry, its closing tag lands here and does
            // nothing, because insideEntryTag is never set for it.
            if (!name.equals("entry") || startTag.equals("entry")) {
                if (insideEntryTag) {
                    if (chartItem == null) {
                        chartItem = new ChartItem();
                    }
                    if (name.equals("title")) {
                        chartItem.setItemTitle(data);
                    } else if (insideEntryTag && name.equals("id")) {
                        chartItem.setItemId(data);
                    } else {
                        // Any entry child other than title and id is passed to EntryMediaParser.
                        EntryMediaParser.endElement(chartItem, name, data);
                    }
                }
            } else {
                // Closing an item entry adds the pending item and clears it, so the next entry
                // starts a fresh ChartItem.
                insideEntryTag = false;
                if (chartItem != null) {
                    chart.addItem(chartItem);
                    chartItem = null;
                }
            }
        } else {
            FeedParser.endElement(chart, name, data);
        }
    }

    /** Establish what type of entry we are handling. */
    @Override
    protected void startElement(String name, Attributes attributes) {
        // Only the first element name is kept as startTag. It decides whether this document is a
        // chart feed or an entry.
        if (!startTagFound) {
            startTagFound = true;
            startTag = name;
        }
        // A category inside a document that starts with entry is an error response. The code comes
        // from errors.properties and the message from the label attribute.
        if (name.equals("category") && startTag.equals("entry")) {
            chart.setErrorCode(properties.getProperty("errorFetchingChart").getValue());
            chart.setErrorMsg(attributes.getValue("label"));
        } else if (name.equals("entry") && !startTag.equals("entry")) {
            insideEntryTag = true;
            chartItem = new ChartItem();
        } else if (!insideEntryTag) {
            FeedParser.startElement(chart, name, attributes);
        } else if (insideEntryTag) {
            EntryMediaParser.startElement(chartItem, name, attributes);
        }
    }

    /**
     * Gets the chart.
     *
     * @return Chart.
     */
    public Chart getChart() {
        return chart;
    }

    /**
     * A shortcut for logging to this class.
     *
     * @param msg Message to be logged.
     */
    protected void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

}
