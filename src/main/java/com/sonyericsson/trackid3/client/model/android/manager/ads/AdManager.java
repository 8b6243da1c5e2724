package com.sonyericsson.trackid3.client.model.android.manager.ads;

import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;

/**
 * Ads manager interface. Responsible for loading the ad.
 */
public interface AdManager {

	/**
	 * Loads the add from server for the supplied ad location.
	 * The DeviceInfoManager singleton should be initiated for this to work.
	 * @param adLocation the location for the ad
	 */
	void getAd(AdLocation adLocation);

	/**
	 * Cancels the add async task from running in the background. 
	 */
	void cancel();
	
	/**
	 * Gets the registered listener for the ad widget.
	 * @return the UI for the ad manager
	 */
	AdUI getAdUI();

}
