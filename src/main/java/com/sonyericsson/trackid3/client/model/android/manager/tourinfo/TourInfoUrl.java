/*
 * Holds query-string prefixes for tour info requests, each a parameter name ending in '='; the
 * class keeps no instance state.
 */
package com.sonyericsson.trackid3.client.model.android.manager.tourinfo;

public class TourInfoUrl {

	public final static String REQ_QUERYFLAG_LAT = "latitude=";
	public final static String REQ_QUERYFLAG_ARTIST = "artist=";
	public final static String REQ_QUERYFLAG_LON = "longitude=";
	
	public final static String REQ_QUERYFLAG_MAXDATE = "searchUntil=";
	
	public TourInfoUrl() {}
	

}
