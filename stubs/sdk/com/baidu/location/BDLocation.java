// Stand-in for the Baidu Location SDK: one location fix, with its city when the address was asked for.
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private String mCity;

	/**
	 * Package-private here, unlike the SDK's BDLocation, which has a public constructor and
	 * setters.
	 */
	BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** The city name, or null when none was found. */
	public String getCity() {
		return mCity;
	}
}
