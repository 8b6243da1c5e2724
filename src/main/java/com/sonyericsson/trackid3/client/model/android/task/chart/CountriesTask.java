package com.sonyericsson.trackid3.client.model.android.task.chart;

import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.CountriesHelper;
import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartUI;
import com.sonyericsson.trackid3.client.model.domain.countries.Countries;

import java.util.ArrayList;

/**
 * Task for downloading values for the chart country spinner.
 *
 */
public class CountriesTask extends AsyncTask<String, Integer, Countries> {

    private CountriesHelper helper = null;
    private ChartUI ui = null;
    private String cc = null;

    /**
     * The Constructor.
     *
     * @param helper The helper
     * @param ui The UI to handle the callback.
     * @param cc country code
     */
    public CountriesTask(final CountriesHelper helper, final ChartUI ui, final String cc) {
        this.helper = helper;
        this.ui = ui;
        this.cc = cc;
    }

    /**
     * Call back when the AsyncTask has completed.
     *
     * @param result The downloaded countries.
     */
    @Override
    protected void onPostExecute(Countries result) {
        // The result must not be null. A list of exactly one non-null country gives the UI an
        // empty list; any other non-empty list is sorted by the helper.
        if (result.getCountries().size() == 1 && result.getCountries().get(0) != null) {
            ui.countriesLoaded(new ArrayList<>(), cc);
        } else if (result.getCountries().size() > 0) {
            ui.countriesLoaded(helper.sortCountries(result), cc);
        } else if (result.getErrorMsg() != null) {
            // The error message field serves both as the error code passed on and as the key for
            // the localized text.
            ui.error(result.getErrorMsg(), ApplicationManager.getInstance()
                    .getStringsProperty(result.getErrorMsg()));
        } else {
            // An empty list with no error message reports an error with both values null.
            ui.error(null, null);
        }
    }

    /**
     * Perform the actual work in a separate Thread.
     *
     * @param params cc
     */
    @Override
    protected Countries doInBackground(final String... params) {
        // The countries are fetched for params[0]; the cc field is only handed back to the UI.
        return helper.getCountries(params[0]);
    }
}
