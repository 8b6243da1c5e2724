package com.sonyericsson.mobile.hal.info;

import com.sonyericsson.mobile.utils.SonyEricssonDeviceUtils;

/**
 * This class provides J2mes implementation of the
 * {@link AbstractNetworkInfoManager}
 */
public class J2meNetworkInfoManager extends AbstractNetworkInfoManager {

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getCmcc()
     */
	@Override
    public String getCmcc() {
		// Values pass through from the utility class unchanged, without the three-character split
		// used on Android.
		return SonyEricssonDeviceUtils.getCmcc();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getCmnc()
     */
	@Override
    public String getCmnc() {
		return SonyEricssonDeviceUtils.getCmnc();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getMcc()
     */
	@Override
    public String getMcc() {
		return SonyEricssonDeviceUtils.getMcc();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getMnc()
     */
	@Override
    public String getMnc() {
		return SonyEricssonDeviceUtils.getMnc();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager#getBearer()
     */
	@Override
    public String getBearer() {
		// No bearer detection here: the value is always "mobile". The Android implementation can
		// return any lowercased type name or "".
		return "mobile";
	}
}
