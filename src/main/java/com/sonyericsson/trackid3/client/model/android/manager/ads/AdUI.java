package com.sonyericsson.trackid3.client.model.android.manager.ads;

import com.sonyericsson.trackid3.client.model.domain.ads.Ad;

/**
 * The Interface AdUI.
 * This interface used to represent the UI that loads the ad.
 */
public interface AdUI {

	/** The Constant UNRECOGNIZED_LOCATION_ERROR. */
	String UNRECOGNIZED_LOCATION_ERROR = "1001";
	
	/** The Constant UNRECOGNIZED_LOCATION_ERROR_MSG. */
	String UNRECOGNIZED_LOCATION_ERROR_MSG = "AdLocation sent was null!";
	
	/**
	 * This is called when the ad handler already parsed the ad and the ad is created.
	 *
	 * @param ad the ad created
	 */
	void adLoaded(Ad ad);

	/**
	 * This is called when an error occurred and the ad could not be loaded.
	 *
	 * @param errorCode the error code
	 * @param errorMessage the error message
	 */
	void error(String errorCode, String errorMessage);
	
	/**
	 * If it is impossible to retrieve or parse the ad
	 * this will be called instead of adLoaded.
	 * This is can be use to hide any image view or use a default values.
	 */
	void noAdLoaded();

}
