package com.sonyericsson.trackid3.client.model.android.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Helper class for fetching customer IDs.
 */
public class CustomerIDHelper {

	/**
	 * Default value to use if customerID could not be determined.
	 */
	public static final String DEFAULT_VALUE = "-1";
	private String customerID;
	private Context context;

	/**
	 * Constructor. Takes the application context as argument.
	 * 
	 * @param context
	 *            the application context
	 */
	public CustomerIDHelper(Context context) {
		this.context = context;
		// customerID stays null when the provider is missing, parsing fails or no "setting"
		// element is found. DEFAULT_VALUE fills that case.
		setCustomerID();
		if (customerID == null) {
			customerID = DEFAULT_VALUE;
		}
	}

	/**
	 * Sets customerID
	 */
	private void setCustomerID() {
		String appID = context.getApplicationInfo().packageName;
		// The customization provider is queried per application, keyed by this package's name.
		Uri customizationURI = Uri.parse("content://com.sonyericsson.provider.customization/settings/" + appID);

		ContentResolver contentResolver = context.getContentResolver();
		try {
			InputStream is = contentResolver.openInputStream(customizationURI);
			CustomizedSettingsParser parser = new CustomizedSettingsParser();
			parser.parse(is);

		} catch (FileNotFoundException fe) {
			log("Not a customized phone. Setting customerid to: " + DEFAULT_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the customerID
	 * 
	 * @return the customerID
	 */
	public String getCustomerID() {
		return customerID;
	}

	/**
	 * Log function
	 * 
	 * @param log the log message
	 */
	private void log(String log) {
		ModelImpl.log("CustomerIDHelper", log);
	}
	private class CustomizedSettingsParser extends XmlHandler {

		@Override
		protected void endElement(String tag, String text) {
			// Every "setting" element overwrites customerID, so the last one in the document wins.
			if (tag.equals("setting")) {
				customerID = text;
				log("Setting customerid to: " + customerID);
			}
		}

		@Override
		protected void startElement(String tag, Attributes attributes) {
		}
	}

}
