// Stand-in for the Baidu Map SDK: maps GeoPoints to pixels of a MapView and back, linearly around
// the map's centre, which sits in the middle of the view.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/** At zoom z the whole world (360 degrees) is 256 * 2^z pixels wide. */
	double pixelsPerDegree() {
		// Latitude shares this scale with longitude; the SDK's Mercator map stretches latitude
		// away from the equator.
		return 256.0 * (1 << mMapView.mZoom) / 360.0;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = pixelsPerDegree();
		GeoPoint center = mMapView.mCenter;
		out.x = mMapView.getWidth() / 2
				+ (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * scale);
		out.y = mMapView.getHeight() / 2
				- (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerDegree();
		GeoPoint center = mMapView.mCenter;
		return new GeoPoint(
				center.getLatitudeE6() + (int) Math.round((mMapView.getHeight() / 2 - y) / scale * 1E6),
				center.getLongitudeE6() + (int) Math.round((x - mMapView.getWidth() / 2) / scale * 1E6));
	}
}
