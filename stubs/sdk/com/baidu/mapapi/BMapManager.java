// Stand-in for the Baidu Map SDK: the map engine. While it is started, its location manager hands
// Android's last known fix to the listeners.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	Context mContext;
	boolean isStarted = false;
	private MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mContext = context;
		mLocationManager = new MKLocationManager(this);
	}

	public boolean start() {
		isStarted = true;
		mLocationManager.report();
		return true;
	}

	public boolean stop() {
		isStarted = false;
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
