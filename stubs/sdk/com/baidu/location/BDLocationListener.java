// Stand-in for the Baidu Location SDK: receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
	/** Called on the main thread; location is null when the phone has no fix. */
	void onReceiveLocation(BDLocation location);
}
