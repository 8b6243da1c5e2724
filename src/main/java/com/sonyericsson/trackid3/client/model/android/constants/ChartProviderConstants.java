package com.sonyericsson.trackid3.client.model.android.constants;

/**
 * Database relevant constants used in database management.
 *
 */
public class ChartProviderConstants {

    // Constant for all tables within the database
    public static final String CHART_ID = "_id";

    // Constants for the chart meta data table
    public static final String CHART_METADATA_ID = "_id";
    /**
     * Both id constants above map to "_id", the column name Android cursor adapters require. The
     * names from here on are the metadata table's own columns.
     */
    public static final String CHART_METADATA_TITLE = "title";
    public static final String CHART_METADATA_LINK_SELF = "link_self";
    public static final String CHART_METADATA_LINK_NEXT = "link_next";
    public static final String CHART_METADATA_LINK_PREV = "link_prev";
    public static final String CHART_METADATA_UPDATED = "updated";
    public static final String CHART_METADATA_AUTHOR_NAME = "author_name";
    public static final String CHART_METADATA_AUTHOR_URI = "author_uri";
    public static final String CHART_METADATA_AGE_EXPIRES = "age_expires";
    public static final String CHART_METADATA_ERROR_MSG = "error_msg";

}
