/*
 * Single-method callback; each result arrives as one gpsAddressLocation call carrying the
 * coordinates and the city.
 */
package com.renvaria.ui;

/**
 * Receives the fixes of GpsLocationAddress: latitude and longitude in degrees, and the city (empty
 * when none was found; 0, 0 and "" when there was no fix).
 */
public interface GpsAddressListener {
	void gpsAddressLocation(double lat, double lon, String city);
}
