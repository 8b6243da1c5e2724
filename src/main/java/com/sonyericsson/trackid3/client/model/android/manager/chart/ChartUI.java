package com.sonyericsson.trackid3.client.model.android.manager.chart;

import com.sonyericsson.trackid3.client.model.android.domain.CountryListItem;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The Charts UI meant to get the data from the charts request to trackId.
 */
public interface ChartUI {
	/**
	 * Receives the chart fetched by a ChartManager getChart call.
	 */
	void chartLoaded(Chart chart);

	/**
	 * @param countriesList
	 *            the countries list
	 * @param selectedCountry
	 *            the countries selected
	 */
	void countriesLoaded(
			ArrayList<CountryListItem> countriesList, String selectedCountry);

	/**
	 * Also used internally to save stores fetched in the background.
	 */
	void storesLoaded(Vector<StoreItem> stores);

	/**
	 * Reports a failure of any chart, country or store request.
	 */
	void error(String errorCode, String errorMessage);

}
