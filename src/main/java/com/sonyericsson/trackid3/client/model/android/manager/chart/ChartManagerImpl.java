/*
 * Requests charts, the country list and the store list from the charts service, each on its own
 * background task whose results go to the ChartUI given to the constructor. The first getChart
 * call on an instance also fetches stores once, when none are stored locally, and saves them
 * through StoreHelper. getChart remembers the country code it used, and getCountries passes that
 * value on as the selected country, so calling getCountries before any getChart passes null.
 * Request URLs are formed by joining the configured server URL with path properties.
 */
package com.sonyericsson.trackid3.client.model.android.manager.chart;

import android.content.Context;

import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.domain.CountryListItem;
import com.sonyericsson.trackid3.client.model.android.helper.ChartHelper;
import com.sonyericsson.trackid3.client.model.android.helper.CountriesHelper;
import com.sonyericsson.trackid3.client.model.android.helper.StoreHelper;
import com.sonyericsson.trackid3.client.model.android.task.chart.ChartTask;
import com.sonyericsson.trackid3.client.model.android.task.chart.CountriesTask;
import com.sonyericsson.trackid3.client.model.android.task.chart.StoresTask;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The Implementation of the charts manager.
 */
public class ChartManagerImpl implements ChartManager {
	/** Tag used for logging */
	private static final String LOG_TAG = "ChartManagerImpl";

	/**
	 * Key to the default number of entities in each chart (int) returned by
	 * ApplicationManager.getConfigProperty
	 */
	public static final String DEFAULT_CHART_SIZE = "DefaultChartSize";

	/**
	 * Set on the first getChart call whether or not a store fetch is actually started, so that
	 * background fetch is tried at most once per instance.
	 */
	private boolean storesFetchedAtChartRequest = false;

	private String selectedMcc;

	private Context context;
	private ApplicationManager aManager;
	private ChartUI chartUI;

	/**
	 * Instantiates a new charts manager with the corresponding android context,
	 * application manager and a charts listener that this charts manager works
	 * with.
	 * 
	 * @param context
	 * @param aManager
	 * @param chartUI
	 */
	public ChartManagerImpl(Context context, ApplicationManager aManager,
			ChartUI chartUI) {
		this.context = context;
		this.aManager = aManager;
		this.chartUI = chartUI;
	}

	@Override
	public ChartUI getChartUI(){
		return chartUI;
	}
	
	/**
	 * Get the MCC plus the charts number of global top property selected by the
	 * subscribers.
	 */
	@Override
	public void getChart(String mcc, int number) {
		// fetch the stores once, on the first chart request
		getStoresIfNotAlreadyDone();

		log("getChart(" + mcc + ", " + number + ")");
		selectedMcc = mcc;
		ChartTask task = new ChartTask(getChartHelper(), chartUI);
		// The task receives three strings: the literal "mcc", the country code and the size as
		// decimal text, e.g. 20 becomes "20".
		task.execute("mcc", selectedMcc, "" + number);
		
		// Called after every chart request, once the task has been started.
		aManager.restoreHistory();
	}

	@Override
	public void getChart() {
		// The country comes from LocalizationUtil.getCcRoaming and the size from the
		// DefaultChartSize property; parseInt throws NumberFormatException if that property is not
		// an integer.
		getChart(
				LocalizationUtil.getCcRoaming(context),
				Integer.parseInt(aManager
						.getConfigProperty(DEFAULT_CHART_SIZE)));

	}

	@Override
	public void getChart(String cc) {
		getChart(
				cc,
				Integer.parseInt(aManager
						.getConfigProperty(DEFAULT_CHART_SIZE)));

	}

	@Override
	public void getChart(int number) {
		getChart(LocalizationUtil.getCcRoaming(context), number);
	}

	@Override
	public void getCountries() {
		log("getCountries()");

		// Plain concatenation with no slash added, so the CountriesURL property must fit directly
		// after the server URL.
		String url = ConfigurationHandler.getInstance().getConfigurationItem()
				.getUrl()
				+ aManager.getConfigProperty("CountriesURL");
		CountriesTask task = new CountriesTask(getCountriesHelper(), chartUI,
				selectedMcc);
		task.execute(url);
	}

	private String getCID() {
		String cid = aManager.getCustomerID();
		log("got cid: " + cid);
		return cid;
	}

	@Override
	public void getStores() {
		log("getStores()");

		getStores(chartUI);
	}

	private void getStores(ChartUI callbackUi) {
		String url;
		String cid = getCID();
		// A customer id of "-1" means the URL ends at the MCC; any other id adds a cid path
		// segment.
		if (cid.equals("-1")) {
			url = ConfigurationHandler.getInstance().getConfigurationItem()
					.getUrl()
					+ aManager
							.getConfigProperty("CountriesStoresURL")
					+ AbstractNetworkInfoManager.getInfoManager().getMcc();
		} else {
			url = ConfigurationHandler.getInstance().getConfigurationItem()
					.getUrl()
					+ aManager
							.getConfigProperty("CountriesStoresURL")
					+ AbstractNetworkInfoManager.getInfoManager().getMcc();
			// Adds a slash only when missing, e.g. cid "7" appends "cid/7" after a trailing slash
			// and "/cid/7" otherwise.
			if (url.endsWith("/")) {
				url += "cid/" + cid;
			} else {
				url += "/cid/" + cid;
			}
		}

		log("storesUrl is: " + url);

		StoresTask task = new StoresTask(callbackUi);
		task.execute(url);
	}

	/**
	 * On background get the stores from the charts service.
	 */
	private void getStoresIfNotAlreadyDone() {
		if (!storesFetchedAtChartRequest) {
			storesFetchedAtChartRequest = true;
			StoreHelper storeHelper = new StoreHelper(context);
			if (!storeHelper.hasStores()) {
				// Stores go through a private ChartUI instead of the registered one, so this fetch
				// only saves the stores and its errors are dropped silently; the caller's UI sees
				// none of its callbacks.
				getStores(new ChartUI() {

					@Override
					public void countriesLoaded(
							ArrayList<CountryListItem> countriesList,
							String selectedCountry) {
						// no-op
					}

					@Override
					public void chartLoaded(Chart chart) {
						// no-op
					}

					@Override
					public void storesLoaded(Vector<StoreItem> stores) {
						StoreHelper.saveStoreItems(context, stores);
					}

					@Override
					public void error(String errorCode, String errorMessage) {
					}
				});
			}
		}
	}

	private CountriesHelper getCountriesHelper() {
		return new CountriesHelper(context);
	}

	private ChartHelper getChartHelper() {
		// A new ChartHelper is built for every chart request, re-reading the URL, cache size and
		// default size properties each time.
		String baseUrl = ConfigurationHandler.getInstance()
				.getConfigurationItem().getUrl()
				+ aManager
						.getConfigProperty("ChartsURL");
		int maxCacheSize = Integer.parseInt(aManager
				.getConfigProperty("MaxChartCacheSize"));
		int defaultNumberOfTitles = Integer.parseInt(aManager
				.getConfigProperty(DEFAULT_CHART_SIZE));
		// The default chart id uses no genre, the roaming country and the default size from
		// configuration.
		String defaultId = ChartHelper.buildChartId(
				null // no genre filter
				, LocalizationUtil.getCcRoaming(context),
				defaultNumberOfTitles);
		return new ChartHelper(context, baseUrl, defaultId, maxCacheSize);
	}

	private void log(String txt) {
		ModelImpl.log(LOG_TAG, txt);
	}

}
