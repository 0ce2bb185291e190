// Stand-in for the Baidu Map SDK: the answer of a POI search, either the places found in the
// city, or, when there are none, the other cities where the keyword was found.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();
	private ArrayList<MKCityListInfo> mCities = new ArrayList<MKCityListInfo>();

	void addPoi(MKPoiInfo poi) {
		mPois.add(poi);
	}

	/** A city is listed once. */
	void addCity(String city) {
		for (MKCityListInfo info : mCities) {
			if (info.city.equals(city)) {
				return;
			}
		}
		MKCityListInfo info = new MKCityListInfo();
		info.city = city;
		mCities.add(info);
	}

	public int getCurrentNumPois() {
		return mPois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}

	public MKPoiInfo getPoi(int i) {
		return mPois.get(i);
	}

	public int getCityListNum() {
		return mCities.size();
	}

	public MKCityListInfo getCityListInfo(int i) {
		return mCities.get(i);
	}
}
