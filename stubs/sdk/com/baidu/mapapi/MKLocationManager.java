// Stand-in for the Baidu Map SDK: the engine's location source. It hands the last known fix of
// Android's LocationManager to its listeners on the main thread, while the engine is started.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private BMapManager mManager;
	private List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mReport = new Runnable() {
		public void run() {
			if (!mManager.isStarted) {
				return;
			}
			Location fix = lastKnownFix(mManager.mContext);
			if (fix != null) {
				for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
					listener.onLocationChanged(fix);
				}
			}
		}
	};

	MKLocationManager(BMapManager manager) {
		mManager = manager;
	}

	/**
	 * Each call posts one report of the last known fix; the SDK's location service instead keeps
	 * sending fixes while the listener is registered.
	 */
	public void requestLocationUpdates(LocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		report();
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}

	/** Posts one report; a report still waiting is not posted twice. */
	void report() {
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	/** The last known fix of the first of the GPS, network and passive providers that has one. */
	static Location lastKnownFix(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : PROVIDERS) {
				Location fix = lm.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return null;
	}
}
