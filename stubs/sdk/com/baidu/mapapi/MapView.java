// Stand-in for the Baidu Map SDK: a plain view group that holds a centre, a zoom level and the
// overlays drawn over it. Child views are placed at their GeoPoint. Dragging moves the centre, a
// tap goes to the overlays. No map tiles are drawn.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);
	private Projection mProjection = new Projection(this);
	private float mDownX, mDownY;
	private GeoPoint mDownCenter;
	private boolean isDragging = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** The stand-in shows no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The stand-in has no zoom animation, so overlays are always drawn. */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/** A view that is not yet a child is added with params. */
	@Override
	public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
		if (view.getParent() != this) {
			addView(view, params);
		} else {
			super.updateViewLayout(view, params);
		}
	}

	/** Places the children again after the centre or zoom changed. */
	void refresh() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** A child with a point is aligned on it; one without sits at the top left corner. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			int alignment = LayoutParams.TOP_LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				alignment = lp.alignment;
				if (lp.point != null) {
					Point p = mProjection.toPixels(lp.point, null);
					x = p.x;
					y = p.y;
				}
			}
			switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= w / 2;
				break;
			case Gravity.RIGHT:
				x -= w;
				break;
			}
			switch (alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= h / 2;
				break;
			case Gravity.BOTTOM:
				y -= h;
				break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownCenter = mCenter;
			isDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (isDragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
				isDragging = true;
				double scale = mProjection.pixelsPerDegree();
				mCenter = new GeoPoint((int) (mDownCenter.getLatitudeE6() + dy / scale * 1E6),
						(int) (mDownCenter.getLongitudeE6() - dx / scale * 1E6));
				refresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!isDragging) {
				GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(point, this)) {
						break;
					}
				}
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Where a child sits: at point (null for the top left corner), aligned by a Gravity value. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
