package com.sonyericsson.mobile.hal.info;

import com.sonyericsson.mobile.utils.GenericDeviceUtils;
import com.sonyericsson.mobile.utils.SonyEricssonDeviceUtils;

import java.util.Locale;

/**
 * This class provides J2mes implementation of the
 * {@link AbstractDeviceInfoManager}
 */
public class J2meDeviceInfoManager extends AbstractDeviceInfoManager {

	/** Manufacturer of J2ME devices.**/
	public static final String MANUFACTURER_SONYERICSSON = "SonyEricsson";

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getCustomerId()
     */
	@Override
    public String getCustomerId() {
		String cidAsString = SonyEricssonDeviceUtils.getCustomerId();
		// Null and empty both map to "-1", the "not set" value from the contract.
		if (cidAsString == null || cidAsString.equals("")) {
			cidAsString = "-1";
		}
		return cidAsString;
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getImei()
     */
	@Override
    public String getImei() {
		String imei = SonyEricssonDeviceUtils.getImei();
		final String text = "IMEI";
		// Removes the first "IMEI" label and trims the rest, e.g. "IMEI 123456" becomes "123456".
		// Without a label the value is returned untrimmed.
		int index = imei.indexOf(text);
		if (index >= 0) {
			imei = new StringBuffer().append(imei.substring(0, index))
					.append(imei.substring(text.length() + index)).toString();
			imei = imei.trim();
		}
		return imei;
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getLang()
     */
	@Override
    public String getLang() {
		return GenericDeviceUtils.getSelectedLocale();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getLocale()
     */
	@Override
    public Locale getLocale() {
		// The locale is built from the language string alone, so it has no country part.
		return new Locale(GenericDeviceUtils.getSelectedLocale());
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getManufacturer()
     */
	@Override
    public String getManufacturer() {
        String returnValue = null;

		final String prop = System.getProperty("microedition.platform");
		returnValue = prop;

		// When the platform property is absent, null is returned.
		if (prop != null) {
			// A value starting with the manufacturer constant collapses to that constant. Other
			// values keep the text before the first '/', e.g. "Vendor/1.0" gives "Vendor". A
			// leading '/' or no '/' returns the whole property.
			if (prop.startsWith(MANUFACTURER_SONYERICSSON)) {
				returnValue = MANUFACTURER_SONYERICSSON;
			} else {
				// assume the correct value try to split at '/'

				final int endPos = prop.indexOf('/');
				if (endPos > 0) {
					returnValue = prop.substring(0, endPos);
				}
			}
		}

        return returnValue;
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getModel()
     */
	@Override
    public String getModel() {
		return SonyEricssonDeviceUtils.getPhoneModel();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getPlatform()
     */
	@Override
    public String getPlatform() {
		return PLATFORM_J2ME;
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getSubscriberNumber()
     */
	@Override
    public String getSubscriberNumber() {
		// In the emulator the fixed string below is returned instead of the device value.
		return inEmulator() ? "01234a56-789e-12de-3c45-6789012c3a45"
												: SonyEricssonDeviceUtils
														.getSubscriberNumber();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager#getUserAgent()
     */
	@Override
    public String getUserAgent() {
		return SonyEricssonDeviceUtils.getUserAgent();
	}

	// /// other utility methods

	/**
	  Simple test method to find out if this application is running in the emulator.
	  Can be useful for custom tests inside applications.
	**/
	public static final boolean inEmulator() {
		final String executionScenario = System.getProperty("microedition.platform");
		// Emulator detection rests only on the platform property ending in "SDK".
		return executionScenario != null && executionScenario.endsWith("SDK");
	}
}
