/*
 * Fetches store items on a background thread and hands them to the chart UI. The constructor
 * builds its own CountriesHandler, doInBackground passes the first parameter to its download, and
 * onPostExecute forwards the result to the UI on the main thread.
 */
package com.sonyericsson.trackid3.client.model.android.task.chart;

import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartUI;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.handler.countries.CountriesHandler;

import java.util.Vector;

/**
 * Downloads all the stores from server.
 *
 */
public class StoresTask extends AsyncTask<String, Integer, Vector<StoreItem>> {

    private ChartUI ui = null;
    private CountriesHandler handler = null;

    /**
     * 
     * The Constructor.
     *
     * @param ui UI
     */
    public StoresTask(final ChartUI ui) {
        this.ui = ui;
        this.handler = new CountriesHandler();
    }
    
    @Override
    protected void onPostExecute(Vector<StoreItem> items) {
        // A null or empty result is dropped, so the UI gets neither a storesLoaded nor an error
        // call.
        if (items != null && items.size() > 0) {
            ui.storesLoaded(items);
        }
    }

    @Override
    protected Vector<StoreItem> doInBackground(final String... params) {
        return handler.downloadStores(params[0]);
    }

}
