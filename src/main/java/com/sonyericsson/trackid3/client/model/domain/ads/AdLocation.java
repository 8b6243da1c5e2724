package com.sonyericsson.trackid3.client.model.domain.ads;

/**
 * Representation of the location of the placement of the Ad.
 *
 */
public class AdLocation {

    /**
     * The chart page
     */
    public static final AdLocation CHART_LOC = new AdLocation("trackid3.chartpage");
    /**
     * The history page
     */
    public static final AdLocation HISTORY_LOC = new AdLocation("trackid3.historypage");
    /**
     * The track details page
     */
    public static final AdLocation TRACKDETAIL_LOC = new AdLocation("trackid3.trackdetailspage");
    /**
     * The artist info page
     */
    public static final AdLocation ARTISTINFO_LOC = new AdLocation("trackid3.artistinfopage");
    /**
     * The biography page
     */
    public static final AdLocation BIOGRAPHY_LOC = new AdLocation("trackid3.biopage");
    /**
     * The tour page
     */
    public static final AdLocation TOURINFO_LOC = new AdLocation("trackid3.tourpage");
    /**
     * The maps list page
     */
    public static final AdLocation MAPSLIST_LOC = new AdLocation("trackid3.mapslistpage");
    /**
     * The maps view page
     */
    public static final AdLocation MAPSVIEW_LOC = new AdLocation("trackid3.mapsviewpage");

    /**
     * The parameter identifier for this ad location.
     */
    private String locationParameter;

    /**
     * Default constructor, private to avoid undefined ad locations
     * @param location The unique parameter identifier for the location.
     */
    private AdLocation(final String location) {
        // The constructor is private, so the eight constants above are the only instances and can
        // be compared with ==.
        locationParameter = location;
    }

    /**
     * @return The unique parameter identifier for this location
     */
    public String getLocationParameter() {
        // Returned unchanged; it is the string that identifies this placement, such as
        // trackid3.chartpage.
        return locationParameter;
    }
}
