// Stand-in for the Baidu Map SDK: receives the fixes of the engine's MKLocationManager.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	/** Called on the main thread. */
	void onLocationChanged(Location location);
}
