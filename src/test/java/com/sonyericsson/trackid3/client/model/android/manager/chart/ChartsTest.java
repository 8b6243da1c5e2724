/*
 * Covers the chart manager's chart, country and store requests, and ChartHelper's on-disk chart
 * cache. The test class is the ChartUI callback: chartLoaded, countriesLoaded and error fill
 * volatile fields that the waits poll. storesLoaded does nothing, because the stores are checked
 * in the content provider instead. Some tests stop and restart the Backend rule's server to see
 * what is still served once the server cannot be reached.
 */
package com.sonyericsson.trackid3.client.model.android.manager.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.domain.CountryListItem;
import com.sonyericsson.trackid3.client.model.android.helper.ChartHelper;
import com.sonyericsson.trackid3.client.model.android.helper.StoreHelper;
import com.sonyericsson.trackid3.client.model.android.provider.StoreProvider;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.domain.charts.ChartItem;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

import device.Backend;
import device.Device;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Charts, countries and the stores download, through the chart manager as the chart screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest implements ChartUI {

    @Rule
    public final Backend server = new Backend(true);

    private Application app;
    private volatile Chart chart;
    private volatile String countries;
    /**
     * Error code and message joined by a space, for example 1006 and its text.
     */
    private volatile String error;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theHomeChartRanksTheCountrysPlaysAndTheOperatorsStoresAreDownloaded() {
        ChartManager manager = ApplicationManager.getInstance().getChartManager(this);
        manager.getChart();
        // The wait also needs the stores to be saved, so the store query below does not run before
        // the download has finished.
        Device.idleUntil(() -> chart != null && new StoreHelper(app).hasStores());
        assertEquals("Top 20 - Sweden", chart.getTitle());
        assertEquals("Concert A, Sawtooth Sunrise, Low E", titles(chart));
        Cursor stores = app.getContentResolver().query(StoreProvider.STORE_URI, null, null, null, null);
        StringBuilder names = new StringBuilder();
        while (stores.moveToNext()) {
            // Reads the store_name column of each row in provider order and puts a space after
            // each name.
            names.append(stores.getString(stores.getColumnIndex("store_name"))).append(' ');
        }
        assertEquals("player musicshop ", names.toString());

        // MCC 460 is China, where no tracks have been identified, so the manager answers through
        // error with code 1006.
        manager.getChart("460");
        Device.idleUntil(() -> error != null);
        assertEquals("1006 No tracks have been identified in China yet.", error);
    }

    @Test
    public void theCountriesAreSortedWorldFirstAndKeptForWhenTheServerIsGone() {
        ChartManager manager = ApplicationManager.getInstance().getChartManager(this);
        manager.getCountries();
        Device.idleUntil(() -> countries != null);
        String fromServer = countries;
        assertEquals("ALL World, 460 China, 240 Sweden, 234 United Kingdom, 310 United States", fromServer);

        // With the server stopped, the second request must be answered with the countries kept
        // from the first.
        server.stop();
        countries = null;
        manager.getCountries();
        Device.idleUntil(() -> countries != null);
        assertEquals(fromServer, countries);
    }

    @Test
    public void aChartIsReadFromItsCacheFileAndAFailedOneIsNotAskedForAgainWithinAMinute() throws Exception {
        // 240 is Sweden; this chart is fetched from the server so that it can be read again after
        // the stop.
        Chart fromServer = helper().getChartForMcc("240", 20);
        server.stop();
        assertEquals(titles(fromServer), titles(helper().getChartForMcc("240", 20)));

        // The same helper is used below: after failing with 1012 it returns null even once the
        // server is back, while a fresh helper fetches the chart.
        ChartHelper helper = helper();
        assertEquals("1012", helper.getChartForMcc("310", 20).getErrorCode());
        server.restart();
        assertNull(helper.getChartForMcc("310", 20));
        assertEquals("Hum, Blip, Concert A", titles(helper().getChartForMcc("310", 20)));
    }

    private ChartHelper helper() {
        ApplicationManager manager = ApplicationManager.getInstance();
        // The base URL comes from the selected configuration item, so the helper reaches the same
        // server as the managers.
        return new ChartHelper(app, ConfigurationHandler.getInstance().getConfigurationItem().getUrl()
                + manager.getConfigProperty("ChartsURL"), "240-20-en", 10);
    }

    /**
     * Joins the item titles with ", " and puts no separator before the first; an empty chart gives
     * an empty string.
     */
    private static String titles(Chart chart) {
        StringBuilder b = new StringBuilder();
        for (ChartItem item : chart.getItems()) {
            b.append(b.length() > 0 ? ", " : "").append(item.getTrackItem().getTitle());
        }
        return b.toString();
    }

    public void chartLoaded(Chart loaded) {
        chart = loaded;
    }

    public void countriesLoaded(ArrayList<CountryListItem> list, String selectedCountry) {
        StringBuilder b = new StringBuilder();
        // Each entry is code, space and country name, in the order delivered; the test expects
        // World first, then the countries by name.
        for (CountryListItem item : list) {
            b.append(b.length() > 0 ? ", " : "").append(item.getCode()).append(' ').append(item.getCountry());
        }
        countries = b.toString();
    }

    public void storesLoaded(Vector<StoreItem> stores) {
    }

    public void error(String errorCode, String errorMessage) {
        error = errorCode + " " + errorMessage;
    }
}
