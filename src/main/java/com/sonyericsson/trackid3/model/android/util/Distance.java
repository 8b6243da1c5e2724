package com.sonyericsson.trackid3.model.android.util;

import android.location.Location;

/**
 * Distance calculation class
 *
 */
public class Distance {

	/**
	 * Multiplying a distance in meters by this gives miles, e.g. 1000 m times 0.000621371192 is
	 * about 0.621 miles.
	 */
	public static final Float milesPerMeter = new Float(0.000621371192);
	
	private static float getDistance(Location location, Location location2) {
		return location.distanceTo(location2);
	}
	
	/**
	 * Calculate distance between 2 points
	 * @param location
	 * @param location2
	 * @return Distance in meters
	 */
	public static float distanceInMeters(Location location, Location location2) {
		return getDistance(location, location2);
	}
	
	/**
	 * Calculate distance between 2 points
	 * @param location
	 * @param location2
	 * @return Distance in miles
	 */
	public static float distanceInMiles(Location location, Location location2) {
		return getDistance(location, location2) * milesPerMeter;
	}
	
	/**
	 * Calculate distance between 2 points
	 * @param location
	 * @param location2
	 * @return Distance in kilometers
	 */
	public static float distanceInKilomters(Location location, Location location2) {
		// Meters times 0.001 gives kilometers, e.g. 1500 m becomes 1.5 km.
		return (float) (getDistance(location, location2) * 0.001);
	}
}
