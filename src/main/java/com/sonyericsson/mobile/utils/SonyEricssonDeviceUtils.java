/*
 * Reads device, network and SIM details from vendor system properties and the platform string,
 * plus the default time zone ID. Every method is static and stateless, so each call reads the
 * property afresh; a missing property returns null.
 */
package com.sonyericsson.mobile.utils;

import java.util.TimeZone;

public class SonyEricssonDeviceUtils {

	public static final String getNetworkStatus() {
		return System.getProperty("com.sonyericsson.net.status");
	}

	public static final String getLac() {
		return System.getProperty("com.sonyericsson.net.lac");
	}

	public static final String getCellID() {
		return System.getProperty("com.sonyericsson.net.cellid");
	}

	public static final String getRat() {
		return System.getProperty("com.sonyericsson.net.rat");
	}

	/**
	 * A one-character code gets a leading zero, so "1" becomes "01"; null and longer values pass
	 * through unchanged.
	 */
	public static final String getMcc() {
		String aux = System.getProperty("com.sonyericsson.net.mcc");
		if (aux != null && aux.length() == 1) {
			aux = "0" + aux;
		}
		return aux;
	}

	public static final String getMnc() {
		String aux = System.getProperty("com.sonyericsson.net.mnc");
		if (aux != null && aux.length() == 1) {
			aux = "0" + aux;
		}
		return aux;
	}

	/* Network Carrier MCC and MNC */
	public static final String getCmcc() {
		// Here 0 + aux concatenates the int with the string, giving the same result as "0" + aux,
		// so "5" becomes "05".
		String aux = System.getProperty("com.sonyericsson.net.cmcc");
		if (aux != null && aux.length() == 1) {
			aux = 0 + aux;
		}
		return aux;
	}

	public static final String getCmnc() {
		String aux = System.getProperty("com.sonyericsson.net.cmnc");
		if (aux != null && aux.length() == 1) {
			aux = 0 + aux;
		}
		return aux;
	}

	/**
	 * Keeps the text before the first slash and then drops as many leading characters as
	 * "SonyEricsson" has. For example, "SonyEricssonXYZ/R1A" becomes "XYZ". The platform string
	 * must contain a slash, because substring(0, -1) throws.
	 */
	public static final String getPhoneModel() {
		String prop = System.getProperty("microedition.platform");
		prop = prop.substring(0, prop.indexOf("/"));
		return prop.substring("SonyEricsson".length());
	}

	public static final String getFirmwareVersion() {
		String prop = System.getProperty("microedition.platform");
		// Returns the text after the first slash, so "SonyEricssonXYZ/R1A" gives "R1A". If there
		// is no slash, indexOf gives -1 and the whole string comes back.
		return prop.substring(prop.indexOf("/") + 1);
	}

	public static final String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static final String getImei() {
		return System.getProperty("com.sonyericsson.imei");
	}

	public static final String getSubscriberNumber() {
		return System.getProperty("com.sonyericsson.sim.subscribernumber");
	}

	public static final String getCustomerId() {
		return System.getProperty("com.sonyericsson.customerid");
	}

	public static final String getUserAgent() {
		return System.getProperty("microedition.platform");
	}
}
