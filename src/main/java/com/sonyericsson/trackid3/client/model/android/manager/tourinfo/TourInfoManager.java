/*
 * Declares the request for an artist's tour events within a day range.
 */
package com.sonyericsson.trackid3.client.model.android.manager.tourinfo;

public interface TourInfoManager {

	void getLocatedTourInfoForArtistMaxTime(TourInfoUI tourInfoUI, String artistName, int timeScopeInDays);
	
}
