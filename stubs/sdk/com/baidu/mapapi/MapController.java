// Stand-in for the Baidu Map SDK: moves the centre and sets the zoom level of a MapView.
package com.baidu.mapapi;

public class MapController {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
		mMapView.mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mMapView.refresh();
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.refresh();
	}

	/** The stand-in moves at once, without animation. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
