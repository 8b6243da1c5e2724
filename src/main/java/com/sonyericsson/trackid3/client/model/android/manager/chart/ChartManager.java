package com.sonyericsson.trackid3.client.model.android.manager.chart;

/**
 * The model manager that calls charts methods on trackId.
 */
public interface ChartManager {
	/**
	 * Requests a chart of number entries for the given country code; results reach ChartUI.
	 */
	void getChart(String mcc, int number);

	void getChart();

	void getChart(int number);

	void getChart(String cc);

	void getCountries();

	void getStores();

	ChartUI getChartUI();
}
