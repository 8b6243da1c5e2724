package com.sonyericsson.trackid3.client.model.domain.ads;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Representation of an Ad.
 *
 */
public class Ad {

    /**
     * Error indicating that there was a connection error while fetching the Ad.
     */
    public static final int AD_URL_CONNECTION_ERROR = 1004;

    /**
     * Error msg indicating that there was a connection error while fetching the Ad.
     */
    public static final String AD_URL_CONNECTION_ERROR_MSG = "Error when trying to fetch ad - connection problem";

    /**
     * Error indicating that there was a UTF-8 encoding error while fetching the Ad.
     */
    public static final int AD_URL_ENCODING_ERROR = 1003;

    /**
     * Error msg indicating that there was a UTF-8 encoding error while fetching the Ad.
     */
    public static final String AD_URL_ENCODING_ERROR_MSG = "Ad URL UTF-8 encoding error";

    /**
     * Error indicating that there was a URL format error.
     */
    public static final int AD_URL_FORMAT_ERROR = 1002;

    /**
     * Error msg indicating that there was a URL format error.
     */
    public static final String AD_URL_FORMAT_ERROR_MSG = "Ad URL Format error";

    /**
     * Error indicating that the ad was fetched yet is missing its image URL.
     */
    public static final int AD_IS_NOT_SANE_ERROR = 1006;

    /**
     * Error msg indicating that the ad was fetched yet is missing its image URL.
     */
    public static final String AD_IS_NOT_SANE_ERROR_MSG = "Ad was fetched and parsed yet is missing image URL";

    /**
     * Error indicating that there was an unknown problem while fetching the ad.
     */
    public static final int AD_UNKNOWN_ERROR = 1005;

    /**
     * Error msg indicating that there was an unknown problem while fetching the ad.
     */
    public static final String AD_UNKNOWN_ERROR_MSG = "Unknown problem when trying to fetch Ad";

    /**
     * URL for the image to display.
     */
    private URL imageURL;

    /**
     * URL for the click event.
     */
    private URL clickUrl;

    /**
     * Error code of any problem in the data received, or null.
     */
    private Integer error = null;

    /**
     * An ad starts with both URLs null and no error code; the setters fill them in.
     */
    public Ad() {
    }

    /**
     * @return The URL for the image.
     */
    public URL getImageURL() {
        return imageURL;
    }

    /**
     * @param imageURL
     *            The URL for the image to load.
     */
    public void setImageURL(final String imageURL) {
        // On a malformed URL the previous imageURL is kept and only the error code is set.
        try {
            this.imageURL = new URL(imageURL);
        } catch (MalformedURLException e) {
            // The error is never cleared here, so one bad URL marks the whole ad even if a later
            // setter call succeeds.
            error = new Integer(AD_URL_FORMAT_ERROR);
        }
    }

    /**
     * @return The URL for the click event.
     */
    public URL getClickURL() {
        return clickUrl;
    }

    /**
     * @param linkURL
     *            The URL for the click event.
     */
    public void setClickURL(final String linkURL) {
        try {
            // Same rule as setImageURL: a failed parse leaves clickUrl unchanged and records
            // AD_URL_FORMAT_ERROR.
            clickUrl = new URL(linkURL);
        } catch (MalformedURLException e) {
            error = new Integer(AD_URL_FORMAT_ERROR);
        }

    }

    /**
     * @return Returns the error code if anything went wrong with this ad.
     */
    public Integer getError() {
        // Null until a setter fails to parse its URL, then AD_URL_FORMAT_ERROR.
        return error;
    }

}
