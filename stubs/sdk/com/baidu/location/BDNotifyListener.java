// Stand-in for the Baidu Location SDK: a place to be warned about near. The stand-in only keeps
// the place and never warns.
package com.baidu.location;

public class BDNotifyListener {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mCoorType;

	public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mCoorType = coorType;
	}
}
