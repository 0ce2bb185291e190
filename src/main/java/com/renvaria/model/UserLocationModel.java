/*
 * Serializable holder for the user's last saved location: a city, latitude and longitude text, a
 * user id and a timestamp.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * The last saved location of the user. lat and lon are numeric text.
 */
public class UserLocationModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String city = "";
	/**
	 * Parse lat and lon before use, because the empty default makes Double.parseDouble throw.
	 */
	private String lat = "";
	private String lon = "";
	private String userId = "";
	/**
	 * Stays 0 until a setter gives it a value.
	 */
	private long timeStamp = 0;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
