// Stand-in for the Baidu Map SDK: a layer that marks the phone's last known position with a dot.
// The stand-in has no compass.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private Context mContext;
	private MapView mMapView;
	private Location mFix = null;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mMapView = mapView;
	}

	/** Reads the last known fix; false when there is none. */
	public boolean enableMyLocation() {
		mFix = MKLocationManager.lastKnownFix(mContext);
		mMapView.invalidate();
		return mFix != null;
	}

	public void disableMyLocation() {
		mFix = null;
		mMapView.invalidate();
	}

	/** No compass in the stand-in. */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mFix == null) {
			return;
		}
		GeoPoint point = new GeoPoint((int) (mFix.getLatitude() * 1E6), (int) (mFix.getLongitude() * 1E6));
		Point p = mapView.getProjection().toPixels(point, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
