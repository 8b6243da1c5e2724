package com.sonyericsson.mobile.hal.info;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/**
 * This class provides Androids implementation of the
 * {@link AbstractDeviceInfoManager}
 */
public class AndroidDeviceInfoManager extends AbstractDeviceInfoManager {

    /** Content uri for the native useragent provider */
	private static final String USERAGENT_CONTENT_PROVIDER =
		"content://com.sonyericsson.provider.useragent";

	/** The tag used for this class in log messages. */
	private static final String LOG_TAG = AndroidDeviceInfoManager.class.getName();

	/** Default locale if none is fetched. */
	public static final Locale DEF_LOCALE = new Locale("en");

	/** Application context. */
	private final Context context;

	/** The telephony manager instance. */
	private TelephonyManager telephonyManager;

	/** The UA provided by the native application if any. */
	private String userAgentString = null;

	/**
	 * Creates a instance of the AndroidDeviceInfoManager to access Device
	 * specific information.
	 *
	 * @param context
	 *            Application context.
	 */
	public AndroidDeviceInfoManager(final Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The user agent is resolved once, after context is stored, because the lookup needs its
		// content resolver. getUserAgent never queries again.
		setUserAgent();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getCustomerId()
	 */
	@Override
	public String getCustomerId() {
		// There is no customer ID source on this platform, so the contract's "not set" value is
		// always returned.
		return "-1";
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getImei()
	 */
	@Override
	public String getImei() {
		return telephonyManager.getDeviceId();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getLang()
	 */
	@Override
	public String getLang() {
		return getLocale().getLanguage();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getLocale()
	 */
	@Override
	public Locale getLocale() {
		Locale userDefinedLocale = Locale.getDefault();
		// Falls back to DEF_LOCALE, language "en" with no country part, whenever no default locale
		// is returned.
		if (userDefinedLocale == null) {
			log("warn : User defined local was not found - using default locale");
			userDefinedLocale = DEF_LOCALE;
		}
		return userDefinedLocale;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getManufacturer()
	 */
	@Override
	public String getManufacturer() {
		return Build.BRAND;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getModel()
	 */
	@Override
	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getPlatform()
	 */
	@Override
	public String getPlatform() {
		return PLATFORM_ANDROID;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getSubscriberNumber()
	 */
	@Override
	public String getSubscriberNumber() {
		return telephonyManager.getSubscriberId();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getUserAgent()
	 */
	@Override
	public String getUserAgent() {
		return userAgentString;
	}

	/**
	 * Fetches and sets the native UA string. Defaults to mobile model.
	 */
	private void setUserAgent() {
		// Reset first so that a failed, empty or exceptional query leaves null here and triggers
		// the fallback below.
		userAgentString = null;

		Cursor c = null;
		try {
		    Uri uri = Uri.parse(USERAGENT_CONTENT_PROVIDER);
			c = context.getContentResolver().query(uri, null, null, null, null);

			// Only the first column of the first row is read. A null cursor or an empty result
			// keeps the fallback path.
			if (c != null && c.moveToFirst()) {
				userAgentString = c.getString(0);
				c.deactivate();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Any failure, including exceptions swallowed above, ends with the device model as the
		// user agent.
		if (userAgentString == null) {
			log("Failed to fetch the native UA - using android default");
			userAgentString = Build.MODEL;
		}
	}

	/**
	 * Log messages.
	 *
	 * @param s
	 *            The message to log.
	 */
	private void log(final String s) {
		Log.i(LOG_TAG, s);
	}
}
