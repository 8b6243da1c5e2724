package com.sonyericsson.trackid3.client.model.android.task.chart;

import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.android.helper.ChartHelper;
import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartUI;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;

/**
 * Task for downloading charts.
 *
 *
 */
public class ChartTask extends AsyncTask<String, Integer, Chart> {
    /** The type constant for Chart based on Country Code. */
    public static final String TYPE_CC = "cc";
    /** The type constant for Chart based on Mobile Country Code. */
    public static final String TYPE_MCC = "mcc";
    
    private ChartHelper helper = null;
    private ChartUI ui = null;

    /**
     * The Constructor.
     *
     * @param helper The helper
     * @param ui The UI to handle the callback.
     */
    public ChartTask(final ChartHelper helper, final ChartUI ui) {
        this.helper = helper;
        this.ui = ui;
    }

    /**
     * Call back when the AsyncTask has completed.
     *
     * @param result The downloaded chart.
     */
    @Override
    protected void onPostExecute(Chart result) {
        // A chart carrying an error code goes to ui.error; otherwise chartLoaded is called, with
        // null when doInBackground produced no chart.
        if (result != null && result.getErrorCode() != null) {
            ui.error(result.getErrorCode(), result.getErrorMsg());
        } else {
            ui.chartLoaded(result);
        }
    }

    /**
     * Perform the actual work in a separate Thread.
     *
     * @param params The type (TYPE_CC or TYPE_MCC), the code for that type and the list size.
     */
    @Override
    protected Chart doInBackground(final String... params) {
        // Three parameters are required: type, code and list size. The size must parse as an int
        // or a NumberFormatException is thrown.
        String type = params[0];
        String code = params[1];
        int listSize = Integer.parseInt(params[2]);

        Chart chart = null;
        
        // A null type throws NullPointerException; any type other than TYPE_CC or TYPE_MCC leaves
        // chart null.
        if (type.equals(TYPE_CC)) {
            chart = helper.getChartForCc(code, listSize);
        } else if (type.equals(TYPE_MCC)) {
            chart = helper.getChartForMcc(code, listSize);
        }
        
        return chart;
    }
}
