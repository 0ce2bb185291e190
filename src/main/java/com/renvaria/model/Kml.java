/*
 * Serializable holder for one point: an int index, latitude and longitude held as text, and a
 * message.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A point with a message, stored as JSON under "kml".
 */
public class Kml implements Serializable {

	private static final long serialVersionUID = 1L;
	private int index = 0;
	/**
	 * Coordinates are strings, so callers convert them to numbers themselves, and the empty
	 * default makes Double.parseDouble throw.
	 */
	private String latitude = "";
	private String longitude = "";
	private String msg = "";

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
