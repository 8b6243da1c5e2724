package com.sonyericsson.mobile.hal.info;

import java.util.Locale;

/**
  <pre>
  This abstract class defines the interface between a project and the HAL module regarding getting
  platform specific and system information.

  User is supposed to query interface for data needed
  </pre>
**/

public abstract class AbstractDeviceInfoManager
{

	/** Manufacturer of J2ME devices.**/
	public static final String MANUFACTURER_SONYERICSSON = "SonyEricsson";

	/** Platform for all J2ME devices.**/
	public static final String PLATFORM_J2ME = "J2ME";

	/** Platform for all Android devices.**/
	public static final String PLATFORM_ANDROID = "Android";

	/** Model for android generic.**/
	public static final String MODEL_ANDROID_EMULATOR = "sdk";

	/** Manufacturer for android generic.**/
	public static final String MANUFACTURER_ANDROID_GENERIC = "generic";

	/** Manufacturer for android dev phone.**/
	public static final String MANUFACTURER_ANDROID_DEV_PHONE = "android-devphone1";

	/** instance of this concreate device information manager **/
	private static AbstractDeviceInfoManager cInfoManager = null;

	/**
	  Constructor, must affect superclass.
	**/
	protected AbstractDeviceInfoManager()
	{
		// Every subclass constructor registers itself here, so the most recently constructed
		// manager is the one getInfoManager returns. Creating a second instance silently replaces
		// the first.
		cInfoManager = this;
	}

	/**
	  Get the manager that the application has instanciated.
	**/
	public static AbstractDeviceInfoManager getInfoManager()
	{
		// Returns null until some subclass has been constructed. Callers that dereference the
		// result, such as the location code, need a device manager created first.
		return cInfoManager;
	}

	/**
	  Returns the model of the product.
	  @return The model of the product.
	**/
	public abstract String getModel();

	/**
	  Returns the manufacturer of the product.
	  @return The manufacturer of the product.
	**/
	public abstract String getManufacturer();

	/**
	  Returns the platform of the product.
	  @return The platform of the product.
	**/
	public abstract String getPlatform();

	/**
	  Returns the IMEI-number associated with this product.
	  @return The IMEI of the product.
	**/
	public abstract String getImei();

	/**
	  Returns a Customer ID.
	  @return The Customer ID, -1 if not set.
	**/
	public abstract String getCustomerId();

	/**
	  Returns the two character language code associated with the language selected by the user.
	  @return The two-character language code.
	  E.g. "en".
	**/
	public abstract String getLang();

	/**
	  Returns the JAVA locale associated with this device.
	  @return The locale object.
	  E.g. "locale("en", "US")" .
	**/
	public abstract Locale getLocale();

	/**
	  Returns the subscriber number associated with this product.
	  @return The subscriber number.
	**/
	public abstract String getSubscriberNumber();

	/**
	  Returns the user agent string for the current product.
	  @return The current user agent string.
	**/
	public abstract String getUserAgent();
}
