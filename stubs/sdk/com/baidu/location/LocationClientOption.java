// Stand-in for the Baidu Location SDK: the options of a location request.
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps = false;
	String mCoorType = "";
	int mScanSpan = 0;
	String mAddrType = "";

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** 0 asks for a single fix per start. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	/** "all" asks for the address, so that the fix carries its city. */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}
}
