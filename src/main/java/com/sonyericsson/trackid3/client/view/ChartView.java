/*
 * Eagerly created singleton that relays chart manager callbacks to the chart screen. init builds a
 * ChartViewHandler for the given ChartActivity, and each callback wraps its data in a message for
 * that handler. init must run before any callback, because mChartViewHandler is only assigned
 * there. A later init replaces the handler for a new activity.
 */
package com.sonyericsson.trackid3.client.view;

import com.sonyericsson.trackid3.client.activity.ChartActivity;
import com.sonyericsson.trackid3.client.model.android.domain.CountryListItem;
import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartUI;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.utils.MessageUtils;
import com.sonyericsson.trackid3.client.view.handler.ChartViewHandler;

import java.util.ArrayList;
import java.util.Vector;

public class ChartView implements ChartUI {
    private static final boolean DOLOG = false;
    private static final String TAG = ChartView.class.getSimpleName();
    private ChartViewHandler mChartViewHandler;
    private static ChartView mInstance = new ChartView();

    public static ChartView getInstance() {
        return mInstance;
    }

    private ChartView() {

    }

    public void init(ChartActivity chartActivity) {
        mChartViewHandler = new ChartViewHandler(chartActivity);
    }

    public void close() {

    }

    @Override
    public void chartLoaded(Chart chart) {
        log("chartLoaded: ");
        mChartViewHandler.sendMessage(MessageUtils.getMessage(
                ChartViewHandler.CHART_LOADED, chart));
    }

    @Override
    public void countriesLoaded(ArrayList<CountryListItem> countryList, String defaultCountry) {

        log("countriesLoaded: " + countryList.size() + ", " + defaultCountry);
        // Two values travel as one Object[2]: index 0 is the country list and index 1 the default
        // country, so the handler must unpack them in that order.
        Object[] vec = new Object[2];
        vec[0] = countryList;
        vec[1] = defaultCountry;
        mChartViewHandler.sendMessage(MessageUtils.getMessage(
                ChartViewHandler.CHART_COUNTRIES_LOADED, vec));
    }

    @Override
    public void error(String errorCode, String errorMessage) {

        log("error: " + errorCode + ", " + errorMessage);
        // Same two-slot layout as countriesLoaded: index 0 holds the error code and index 1 the
        // message.
        Object[] vec = new Object[2];
        vec[0] = errorCode;
        vec[1] = errorMessage;
        mChartViewHandler.sendMessage(MessageUtils.getMessage(
                ChartViewHandler.SHOW_ERROR, vec));
    }

    private void log(String msg) {
    }

    /**
     * Store results are ignored here, and nothing is sent to the handler.
     */
    @Override
    public void storesLoaded(Vector<StoreItem> stores) {
    }

}
