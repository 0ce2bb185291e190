// Stand-in for the Baidu Map SDK: the activity a screen with a MapView extends.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** The stand-in's map needs nothing from the engine, so this always succeeds. */
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
