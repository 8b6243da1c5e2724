package com.sonyericsson.mobile.hal.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * This class provides Androids implementation of the {@link AbstractLocationManager}
 */
public class AndroidLocationManager extends AbstractLocationManager {

	/** Number of recommended addresses. */
	private static final int MAX_NUMBER_OF_GEOCODER_RESULTS = 10;

	/** Default locale. */
	private static final String DEFAULT_LOCALE = "en";

	/** Default country of the default locale. */
	private static final String DEFAULT_COUNTRY = "US";

	/** Indicates no error occured. */
	public static final int NO_ERROR = 0;

	/** Indicates the network is not available. */
	public static final int ERROR_NETWORK_NOT_AVAILABLE = 1;

    /** Location Manager. */
	private LocationManager locationManager;

    /** The current location. */
	private Location lastLocation;

    /** Application context. */
	private Context context;

	/** The location listener. */
	private LocationListener locationListener;

	/** Error code. */
	private int error;

	/**
	 * Creates an instance of the AndroidLocationManager class
	 *
	 * @param context
	 *            Context of the application.
	 */
	public AndroidLocationManager(final Context context) {
		// The context must be stored before isGeoTaggingAllowed runs below, since that method
		// reads shared preferences through it.
		this.context = context;

		// Created before registration because requestLocationUpdates needs it. From then on it
		// writes lastLocation and error.
		locationListener = createLocationListener();
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Register the listener with the Location Manager to receive location
		// updates
		try {
			// Asks the network provider for updates at most every 1000 ms and after 100 m of
			// movement. If this throws, the listener is never registered, so nothing in this class
			// clears the error again.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					1000, 100.0f, locationListener);
		} catch (IllegalArgumentException e) {
			error = ERROR_NETWORK_NOT_AVAILABLE;
			lastLocation = null;
			return;
		}
		error = NO_ERROR;
		// The cached last-known fix is used only when the "geotag" preference is true. Later
		// listener callbacks set lastLocation regardless of that preference.
		if (isGeoTaggingAllowed())
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		else
			lastLocation = null;
	}

	/**
	 * Determine if the geo tag function is enabled or disabled
	 */
	private boolean isGeoTaggingAllowed() {
		boolean isAllowed = false;
		// A missing file or key reads as false, so geotagging is off by default.
		SharedPreferences prefs = context.getSharedPreferences("TrackID3", Context.MODE_PRIVATE);
		if (prefs != null && prefs.getBoolean("geotag", false))
			isAllowed = true;
		return isAllowed;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#getLongitude()
	 */
	@Override
	public Double getLongitude() {
		// Boxed so that null can signal "no location", as the abstract contract requires.
		return lastLocation != null ? new Double(lastLocation.getLongitude()) : null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#getLatitude()
	 */
	@Override
	public Double getLatitude() {
		return lastLocation != null ? new Double(lastLocation.getLatitude()) : null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#getCountryCode()
	 */
	@Override
	public String getCountryCode() {
		// Returns null without calling the geocoder when an error is recorded or there is no fix.
		if (!isLocationAvailable() || lastLocation == null) {
			return null;
		}

		// Geocodes in the fixed DEFAULT_LOCALE. The first non-blank country code among up to ten
		// results wins, trimmed.
		List addressList = geocoderAddresses(new Locale(DEFAULT_LOCALE, DEFAULT_COUNTRY));
		String countryCode = null;
		if (addressList != null) {
			for (int i = 0; i < addressList.size() && countryCode == null; i++) {
				Address address = (Address) addressList.get(i);
				String tmpCountryCode = address.getCountryCode();
				if (tmpCountryCode != null && !tmpCountryCode.trim().equals("")) {
					countryCode = tmpCountryCode.trim();
				}
			}
		}

		return countryCode;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#getLanguageCode()
	 */
	@Override
	public String getLanguageCode() {
		// Uses the device locale, not the current location. Requires a device info manager to have
		// been constructed, since getInfoManager returns null otherwise.
		Locale locale = AbstractDeviceInfoManager.getInfoManager().getLocale();
		String country = locale.getCountry();
		String language = locale.getLanguage();
		return buildLanguageCode(language, country);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#getLocalizedCity()
	 */
	@Override
	public String getLocalizedCity() {
		// A null locale makes geocoderAddresses use the Geocoder's default locale.
		return getCity(null);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#getCity()
	 */
	@Override
	public String getCity() {
		// Same lookup, but in the fixed DEFAULT_LOCALE.
		return getCity(new Locale(DEFAULT_LOCALE, DEFAULT_COUNTRY));
	}

	/**
	 * Get the city in the given locale.
	 *
	 * @param locale
	 *            The locale in which the city will be returned.
	 * @return The city, or null if none could be found.
	 */
	private String getCity(final Locale locale) {
		if (!isLocationAvailable() || lastLocation == null) {
			return null;
		}

		List addressList = geocoderAddresses(locale);

		String city = null;
		if (addressList != null) {
			// The first non-blank locality across the results wins. The result is null if there is
			// none or if the lookup failed.
			for (int i = 0; i < addressList.size() && city == null; i++) {
				Address address = (Address) addressList.get(i);
				String tmpCity = address.getLocality();
				if (tmpCity != null && !tmpCity.trim().equals("")) {
					city = tmpCity.trim();
				}
			}
		}
		return city;
	}

	/**
	 * Get the geocoder addresses List for the specified locale.
	 *
	 * @param locale
	 *            The locale for which addresses should be returned.
	 * @return List of Address objects.
	 */
	private List geocoderAddresses(final Locale locale) {
		Geocoder geocoder = null;
		if (locale == null) {
			geocoder = new Geocoder(context);
		} else {
			geocoder = new Geocoder(context, locale);
		}
		List<Address> list = null;
		try {
			Double latitude = getLatitude();
			Double longitude = getLongitude();

			// Coordinates are read again here; if the fix was cleared in the meantime, the list
			// stays null and no query is made.
			if (longitude != null && latitude != null) {
				list = geocoder.getFromLocation(latitude.doubleValue(), longitude.doubleValue(),
						MAX_NUMBER_OF_GEOCODER_RESULTS);
			}

		} catch (IOException e) {
			// A geocoder I/O failure is printed and reported as a null list, which callers treat
			// as "not found".
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Creates a listener that handles updates of the location (and other events)
	 *
	 * @return Instance of the LocationListener.
	 */
	private LocationListener createLocationListener() {
		LocationListener locationListener = new LocationListener() {

			/**
			 * {@inheritDoc}
			 *
			 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int,
			 *      android.os.Bundle)
			 */
			public void onStatusChanged(final String provider, final int status,
					final Bundle extras) {
				// Only the AVAILABLE status refreshes the fix. Other status changes leave
				// lastLocation and error untouched.
				if (status == LocationProvider.AVAILABLE) {

					lastLocation = locationManager.getLastKnownLocation(provider);
					error = NO_ERROR;
				}
			}

			/**
			 * {@inheritDoc}
			 *
			 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
			 */
			public void onProviderEnabled(final String provider) {
				error = NO_ERROR;
				lastLocation = locationManager.getLastKnownLocation(provider);
			}

			/**
			 * {@inheritDoc}
			 *
			 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
			 */
			public void onProviderDisabled(final String provider) {
				// Clears the fix, so isLocationAvailable stays false until the provider is enabled
				// again or a new location arrives.
				error = ERROR_NETWORK_NOT_AVAILABLE;
				lastLocation = null;
			}

			/**
			 * {@inheritDoc}
			 *
			 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
			 */
			public void onLocationChanged(final Location location) {
				lastLocation = location;
				error = NO_ERROR;
			}
		};
		return locationListener;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#isLocationAvailable()
	 */
	@Override
	public boolean isLocationAvailable() {
		// True only with no recorded error and both coordinates present.
		return error == NO_ERROR && getLongitude() != null && getLatitude() != null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.location.AbstractLocationManager#getError()
	 */
	@Override
	public int getError() {
		return error;
	}
}
