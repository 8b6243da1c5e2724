/*
 * Reads country and network codes and the bearer type from Android's telephony and connectivity
 * services, which the constructor looks up once from the given context. Each operator getter
 * fetches a numeric operator string and splits it after the third character: the first three
 * characters are the country code and the rest is the network code. The getCmcc and getCmnc
 * methods use the current network's operator, and getMcc and getMnc use the SIM's operator.
 */
package com.sonyericsson.mobile.hal.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * This class provides Androids implementation of the
 * {@link AbstractNetworkInfoManager}
 */
public class AndroidNetworkInfoManager extends AbstractNetworkInfoManager {

	/** TelephonyManager. */
	private TelephonyManager telephonyManger;

    /** Connectivity manager. */
	private ConnectivityManager connectivityManager;

	/**
	 * Creates an instance of the AndroidNetworkInfoManager.
	 *
	 * @param context
	 *            Application context.
	 */
	public AndroidNetworkInfoManager(final Context context) {
		telephonyManger = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getCmcc()
	 */
	@Override
	public String getCmcc() {
		String mcc = telephonyManger.getNetworkOperator();
		// Example: "24001" gives "240". A null string, or one shorter than three characters, is
		// returned unchanged.
		mcc = mcc != null && mcc.length() >= 3 ? mcc.substring(0, 3) : mcc;
		return mcc;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getCmnc()
	 */
	@Override
	public String getCmnc() {
		String mnc = telephonyManger.getNetworkOperator();
		// Example: "24001" gives "01", and a string of exactly three characters gives "".
		mnc = mnc != null && mnc.length() >= 3 ? mnc.substring(3) : mnc;
		return mnc;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getMcc()
	 */
	@Override
	public String getMcc() {
		// Same split as getCmcc, but taken from the SIM rather than the network currently in use.
		String mcc = telephonyManger.getSimOperator();
		mcc = mcc != null && mcc.length() >= 3 ? mcc.substring(0, 3) : mcc;
		return mcc;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getMnc()
	 */
	@Override
	public String getMnc() {
		String mnc = telephonyManger.getSimOperator();
		mnc = mnc != null && mnc.length() >= 3 ? mnc.substring(3) : mnc;
		return mnc;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getBearer()
	 */
	@Override
	public synchronized String getBearer() {
        NetworkInfo info = null;
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        }
		String bearer = "";
		// With no connectivity service or no active network, the empty string is returned, as the
		// abstract contract requires for an unknown bearer.
		if (connectivityManager != null && info != null) {
			bearer = info.getTypeName();
			// The type name is lower-cased, and a null name also becomes "".
			bearer = bearer != null ? bearer.toLowerCase() : "";
		}
		return bearer;
	}
}
