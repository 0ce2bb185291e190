// Stand-in for the Baidu Map SDK: a layer of marked points, each drawn with one marker and
// tappable on it.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable mMarker;
	private List<Item> mItems = new ArrayList<Item>();
	private Item mFocus = null;

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/** Moves the bounds of marker so that the middle of its bottom edge sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items through createItem; must run before getItem. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public Item getItem(int i) {
		return mItems.get(i);
	}

	/** The focused item is drawn over the others. */
	public void setFocus(Item item) {
		mFocus = item;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (Item item : mItems) {
			if (item != mFocus) {
				drawMarker(canvas, projection.toPixels(item.getPoint(), null));
			}
		}
		if (mFocus != null && mItems.contains(mFocus)) {
			drawMarker(canvas, projection.toPixels(mFocus.getPoint(), null));
		}
	}

	private void drawMarker(Canvas canvas, Point point) {
		canvas.save();
		canvas.translate(point.x, point.y);
		mMarker.draw(canvas);
		canvas.restore();
	}

	/** Called when the marker of item i is tapped; true when handled. */
	protected boolean onTap(int i) {
		return false;
	}

	/** Finds the topmost item whose marker covers the tapped point and hands it to onTap(int). */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Rect bounds = mMarker.getBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = projection.toPixels(mItems.get(i).getPoint(), null);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
