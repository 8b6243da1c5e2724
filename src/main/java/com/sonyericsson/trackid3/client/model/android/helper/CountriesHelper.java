package com.sonyericsson.trackid3.client.model.android.helper;

import android.content.Context;

import com.sonyericsson.mobile.hal.location.AbstractLocationManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.cache.Cache;
import com.sonyericsson.trackid3.client.model.android.domain.CountryListItem;
import com.sonyericsson.trackid3.client.model.domain.countries.Countries;
import com.sonyericsson.trackid3.client.model.domain.countries.CountryItem;
import com.sonyericsson.trackid3.client.model.handler.countries.CountriesHandler;
import com.sonyericsson.trackid3.client.model.utils.FeedDateParser;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Class for reading and saving countries.xml and sorting the information read
 */
public class CountriesHelper {

	/**
	 * The base file name of the countries document.
	 */
	public static final String COUNTRIES_FILE_BASE = "countries.xml";

	/**
	 * Generic parameters handling.
	 */
	private static GenericParametersHelper genericParametersHelper = new GenericParametersHelper();

	static {
		// This static block runs once for all CountriesHelper instances, so the shared helper
		// never adds mcc as a generic parameter. The countries download passes its own mcc to the
		// handler instead.
		genericParametersHelper.removeParameter(GenericParametersHelper.QUERY_PARAM_MCC);
	}

	private String countriesFile = null;
	/**
	 * The app context.
	 */
	private Context context = null;
	private Cache cache = null;

	/**
	 * The parsed countries
	 */
	private Countries countries;

	private CountriesHandler handler = null;

	/**
	 * Country code set to use if no SIM card in phone.
	 */
	private static final String DEF_MCC = "234";

	/**
	 * Constructor. Creates a new instance of CountriesHelper.
	 * 
	 * @param context
	 *            The context.
	 */
	public CountriesHelper(Context context) {
		this.context = context;

		cache = new Cache(this.context);
		handler = new CountriesHandler();

		// Each language gets its own cache file, e.g. language code "en" gives "en_countries.xml",
		// so switching language never reads another language's list.
		countriesFile = AbstractLocationManager.getLocationManager().getLanguageCode() + "_" + COUNTRIES_FILE_BASE;
	}

	/**
	 * Reads and saves countries.xml in the following order.
	 * <ol>
	 * <li>RAM variables</li>
	 * <li>Cache</li>
	 * <li>Server download</li>
	 * </ol>
	 * Will return an errorMsg if all fails.
	 * 
	 * @param url
	 *            The URL the fetch countries.xml from.
	 * @return countries object
	 */
	public Countries getCountries(String url) {
		Countries countriesToReturn = null;
		Countries countriesFromFile = null;

		if (countries != null) {

			// Counties read from RAM and has not expired, returning list from
			// RAM
			if (!hasExpired(countries)) {
				log("Countries list in RAM has not expired, returning list from RAM.");
				countriesToReturn = countries;
			} else {
				log("Countries list in RAM has expired.");
			}
		}

		if (countriesToReturn == null) {
			// countriesFromFile is kept even when expired, so it can still serve as the fallback
			// if the download below fails or returns errors.
			if (cache.fileExists(countriesFile)) {
				countriesFromFile = handler.parseXml(cache.getFile(countriesFile),
						LocalizationUtil.getCcRoaming(context));

				// Countries read from file but has expired.
				if (hasExpired(countriesFromFile)) {
					log("Countries read from file but has expired.");

					// Countries read from file and has not expired,
					// returning list from cache.
				} else if (countriesFromFile.getCountries().size() > 1) {
					log("Countries read from file and has not expired, returning list from cache.");
					countriesToReturn = countriesFromFile;

					// Counties read read from file but no countries, not
					// returning list from cache.
				} else {
					log("Countries read from file no countries found.");
				}
			}
		}

		// Downloading countries.xml from server.
		if (countriesToReturn == null) {
			log("Downloading countries from server.");

			// The roaming country code is used here, not the SIM one. A null code means there is
			// no SIM, so DEF_MCC stands in.
			String mcc = LocalizationUtil.getCcRoaming(context);

			// if phone has no SIM card use default mcc
			if (mcc == null) {
				mcc = DEF_MCC;
			}

			UrlBuilder urlBuilder = new UrlBuilder(url);

			genericParametersHelper.addGenericParameters(urlBuilder, context);

			countriesToReturn = handler.downloadCountries(urlBuilder.toString(), mcc);

			// Successfully downloaded countries.xml from server.
			if (countriesToReturn != null) {

				// Saving countries list in cache. Returning list from server.
				if (countriesToReturn.getErrorMsg() == null && countriesToReturn.getCountries().size() > 1) {
					log("Saving countries list in cache. Returning list from server.");
					cache.saveFile(handler.getCountriesXmlStream(countriesToReturn), countriesFile);

					// Downloaded countries.xml from server has errors.
					// Returning expired list from cache.
				} else if (countriesFromFile != null && countriesFromFile.getCountries().size() > 1) {
					log("List from server has errors, not saving list in cache. Returning expired list from cache.");
					countriesToReturn = countriesFromFile;

					// Downloaded countries.xml from server has errors.
					// Returning null.
				} else {
					// The downloaded object is returned as it is, with its error message set.
					log("List from server has errors, not saving list in cache. Returning null.");
				}

				// Failed to download countries list from server. Returning
				// cached list.
			} else if (countriesFromFile != null && countriesFromFile.getCountries().size() > 1) {
				log("Downloading countries list from server failed. Returning cached list.");
				countriesToReturn = countriesFromFile;

				// Failed to download countries list from server. Returning
				// null.
			} else {
				// Callers get a non-null Countries whose errorMsg carries the handler's error
				// code, not a null reference.
				countriesToReturn = new Countries();
				countriesToReturn.setErrorMsg(handler.getErrorCode());
				log("Downloading countries list from server failed. Returning null.");
			}
		}
		return countriesToReturn;
	}

	/**
	 * Turns the countries object in to a sorted arraylist of countries. The world country is the first item.
	 * 
	 * @param result
	 *            The countries object
	 * @return a sorted arraylist of countries
	 */
	public ArrayList<CountryListItem> sortCountries(Countries result) {
		// Null input gives a null result. Any non-null input gives a list, which may be empty.
		ArrayList<CountryListItem> sortedResult = null;
		CountryItem world = null;

		if (result != null) {

			// Looking for the world country
			if (result.getCountries().size() > 0) {
				// If several items have the code "all" (in any letter case), the last one found is
				// used as the world entry.
				for (Object item : result.getCountries()) {
					CountryItem countryItem = (CountryItem) item;
					if (countryItem.getCode() != null && countryItem.getCode().equalsIgnoreCase("all")) {
						world = countryItem;
					}
				}
			}

			sortedResult = new ArrayList<CountryListItem>();

			Vector countryVector = result.getCountries();

			// if country list contains the world country, insert that on the first position
			if (world != null) {
				// The world entry is taken out before sorting so that it appears exactly once, at
				// index 0.
				countryVector.remove(world);
				sortedResult.add(new CountryListItem(world));
			}

			Collections.sort(countryVector, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					CountryItem c1 = (CountryItem) o1;
					CountryItem c2 = (CountryItem) o2;

					// The sort is case-sensitive, so "b" sorts after "Z". A country with a null
					// name throws a NullPointerException here.
					return c1.getName().compareTo(c2.getName());
				}
			});

			for (Object countryObj : countryVector) {
				CountryItem country = (CountryItem) countryObj;
				CountryListItem item = new CountryListItem(country);
				sortedResult.add(item);
			}
		}
		return sortedResult;
	}

	/**
	 * Download countries.xml from server and save it in the cache.
	 * 
	 * @param url
	 *            the whole url, including parameters
	 */
	public void updateCountries(String url) {
		// Generic parameters are not added here, so url must already contain them. The SIM-less
		// default mcc is not applied either.
		Countries countries = handler.downloadCountries(url, LocalizationUtil.getCcRoaming(context));
		if (countries != null && countries.getErrorMsg() == null && countries.getCountries().size() > 1) {
			cache.saveFile(handler.getCountriesXmlStream(countries), countriesFile);
		}
	}

	/**
	 * Checks from the age.expires date if counties has expired. Returns true if it has expired
	 * 
	 * @param countries
	 * @return a boolean value if counties.xml has expired
	 */
	private boolean hasExpired(Countries countries) {
		boolean hasExpired = false;

		long currentDate = System.currentTimeMillis();

		// A missing ageExpires counts as not expired.
		if (countries != null && countries.getAgeExpires() != null) {
			long expires = FeedDateParser.parseDate(countries.getAgeExpires());

			// A parsed value below 0 is treated as never expiring. Otherwise the list is expired
			// once that time is earlier than now.
			if (expires > -1 && (expires < currentDate)) {
				hasExpired = true;
			}
		}
		return hasExpired;
	}

	/**
	 * Log function
	 * 
	 * @param log the log message
	 */
	private void log(String log) {
		ModelImpl.log("CountriesHelper", log);
	}
}
