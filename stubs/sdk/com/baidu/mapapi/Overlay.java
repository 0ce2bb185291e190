// Stand-in for the Baidu Map SDK: a layer drawn over a MapView, that may take taps on the map.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when this layer handled the tap at point. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
