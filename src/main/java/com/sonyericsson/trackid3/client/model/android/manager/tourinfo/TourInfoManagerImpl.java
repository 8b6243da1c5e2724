package com.sonyericsson.trackid3.client.model.android.manager.tourinfo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.GenericParametersHelper;
import com.sonyericsson.trackid3.client.model.android.task.tour.TourInfoTask;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.handler.tour.TourInfoHandler;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;

public class TourInfoManagerImpl implements TourInfoManager {

    private static final String LOG_PREFIX = TourInfoManagerImpl.class
            .getName();

    private static final String QUERY_PARAM_LAT = "latitude";
    private static final String QUERY_PARAM_LON = "longitude";
    private static final String QUERY_PARAM_ARTIST = "artist";
    private static final String QUERY_PARAM_MAXDATE = "searchUntil";

    private ApplicationManager applicationManager;
    private Context context;

    private static GenericParametersHelper parameterHelper = new GenericParametersHelper();

    /**
     * The constructor of the manager
     * 
     * @param aManager
     *            The ApplicationManager
     */
    public TourInfoManagerImpl(Context context, ApplicationManager aManager) {
        this.context = context;
        applicationManager = aManager;
    }

    /**
     * Using device local services this method will build the URL that fetches
     * tour info for a certain artist
     */
    @Override
    public void getLocatedTourInfoForArtistMaxTime(TourInfoUI tourInfoUI,
            String artistName, int timeScopeInDays) {

        // first of all fetch the last location the user had
        Location loc = LocalizationUtil.getLocation(tourInfoUI,
                LocationManager.NETWORK_PROVIDER);
        Double latitude = null;
        Double longitude = null;
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }
        // A null artistName makes getTourInfoURL throw IllegalArgumentException, which reaches the
        // caller.
        String maxDate = getMaxDate(timeScopeInDays);
        String url = getTourInfoURL(artistName, maxDate, latitude, longitude);
        if (url == null) {
            // fail fast - no url means we cannot fetch the tour events!
            log("error : We have no valid url - skipping tour info!");
        } else {
            AsyncTask<String, Integer, TourInfoTask> task = null;
            boolean cancel = false;
            try {
                log("fetching tour events using using url : " + url);
                new TourInfoTask(tourInfoUI, new TourInfoHandler())
                        .execute(url);
            } catch (RejectedExecutionException e) {
                log("ERROR : got RejectedExecutionException : "
                        + e.getMessage() + " I will call no addLoaded!");
                if (cancel) {
                    task.cancel(true);
                }
                tourInfoUI.noTourInfoLoaded();
            }
        }
    }

    /**
     * 
     * @param artistName
     *            the name of the artist we want to get the tour info for
     * @param maxDate
     *            the max date untill which we want to query tour dates
     * @param longitude
     *            the user' current longitude
     * @param latitude
     *            the user's current latitude
     * @return the url that queries the needed tour evants
     */
    private String getTourInfoURL(String artistName, String maxDate,
            Double latitude, Double longitude) {
        if (artistName == null || maxDate == null) {
            throw new IllegalArgumentException(
                    "params artistName and maxDate are required for fetching tour dates!");
        }
        StringBuffer urlBuf = new StringBuffer();
        // start from server url
        urlBuf.append(ConfigurationHandler.getInstance().getConfigurationItem()
                .getUrl());
        // if needed add a "/"
        if (!urlBuf.toString().endsWith("/")) {
            urlBuf.append("/");
        }
        // add specific tour info url
        urlBuf.append(applicationManager.getConfigProperty("TourInfoURL"));
        UrlBuilder urlBuilder = new UrlBuilder(urlBuf.toString());
        // add the parameters : artist, maxDate, Long and Lat are first
        addTourInfoSpecificParameters(urlBuilder, artistName, maxDate,
                longitude, latitude);
        // add the rest of the params
        parameterHelper.addGenericParameters(urlBuilder, context);
        // all done let's return the url in the builder
        return urlBuilder.toString();
    }

    /**
     * adds artist, latitude, longitude and searchUntil - which are unique for
     * this type of request
     * 
     * @param urlBuilder
     *            the builder to add the params to
     * @param artistName
     *            the artist for which we want the tour events for
     * @param maxDate
     *            the max date of the tour events
     * @param longitude
     *            the last user location, longitude
     * @param latitude
     *            the last user location, latitude
     */
    private void addTourInfoSpecificParameters(UrlBuilder urlBuilder,
            String artistName, String maxDate, Double longitude,
            Double latitude) {
        urlBuilder.addParameter(QUERY_PARAM_ARTIST, artistName);
        urlBuilder.addParameter(QUERY_PARAM_MAXDATE, maxDate);
        // in case we fail getting latitude and longitude - skip passing them
        // insisiting on using the default server fallback behavior
        if (longitude == null || latitude == null) {
            // do nothing
        } else {
            urlBuilder.addParameter(QUERY_PARAM_LON, longitude.toString());
            urlBuilder.addParameter(QUERY_PARAM_LAT, latitude.toString());
        }
    }

    /**
     * @param s
     */
    private static void log(String s) {
        ModelImpl.log(LOG_PREFIX, s);
    }

    /**
     * Helper to get the last day of our scope for the tour events
     * 
     * @param timeScopeInDays
     *            the maximum time - expressed in days - after which we do not
     *            wish to get tour events
     * @return string yyyy-mm-dd of the last day we want tour events for
     */
    private static String getMaxDate(int timeScopeInDays) {
        Calendar calendar = Calendar.getInstance();
        // UTC keeps the last day independent of the device time zone. Adding to DAY_OF_YEAR rolls
        // over month and year: 5 days after the 29th of a 30-day month is the 4th of the next
        // month.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.add(Calendar.DAY_OF_YEAR, timeScopeInDays);
        // Calendar.MONTH is zero-based
        return calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
