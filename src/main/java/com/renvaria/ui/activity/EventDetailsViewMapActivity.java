/*
 * Shows one event's location on a Baidu map, with a marker and a popup view holding the event
 * address. actionLaunch passes the EventModel as an extra, and initLayout reads it back through
 * onNewIntent. It then initialises the shared MapManager before initMapActivity, sets up the
 * MapView at zoom 13, and adds the popup view. When an event is present, it places an
 * OverItemPoint overlay at the event's coordinates and centres the map there. The overlay shows
 * the popup when its marker is tapped and hides it on other map taps. onPause and onResume stop
 * and start the manager's map engine.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.renvaria.model.EventModel;
import com.renvaria.ui.MapManager;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EventDetailsViewMapActivity extends MapActivity implements View.OnClickListener {
	private static final String ACTION = "";
	private static final String EXTRA_EVENT = "Event";

	private EventModel mEvent = null;

	private MapView mMapView = null;
	private MapManager app = null;

	private MapController controller;

	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;

	public Drawable marker = null;
	private TextView tvBack;
	private TextView tvTitle;
	/**
	 * The static views are assigned in initLayout and read by OverItemPoint, so a newer instance
	 * of this activity overwrites the ones an older instance set.
	 */
	public static RelativeLayout rlPopBg;
	public static TextView tvPopAddress;

	public static View mPopView = null; // 点击时弹出的view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.event_details_view_map_activity_view);
		initLayout();
	}

	public static void actionLaunch(Context context, EventModel event) {
		Intent intent = new Intent(context, EventDetailsViewMapActivity.class);
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_EVENT, event);
		context.startActivity(intent);
	}

	public void initLayout() {
		this.onNewIntent(getIntent());
		app = MapManager.getInstance(this);
		// Order matters: the MapManager instance and mapInit come before initMapActivity receives
		// app.mBMapMan, and before the MapView is looked up.
		app.mapInit();
		super.initMapActivity(app.mBMapMan);
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.event_details_view_map_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmap_view);
		mMapView.setBuiltInZoomControls(true);
		// 设置在缩放动画过程中也显示overlay,默认为不绘制
		mMapView.setDrawOverlayWhenZooming(true);
		controller = mMapView.getController();
		controller.setZoom(13);
		// The popup is first added with no geo point at the top left; OverItemPoint later moves it
		// onto the marker's point.
		mPopView = super.getLayoutInflater().inflate(R.layout.pop_point_item_view, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));

		rlPopBg = (RelativeLayout) mPopView.findViewById(R.id.rl_pop_bg);
		rlPopBg.setVisibility(View.VISIBLE);
		tvPopAddress = (TextView) mPopView.findViewById(R.id.tv_pop_name);
		marker = getResources().getDrawable(R.drawable.map_default_point_icon);
		// The drawable needs bounds at its intrinsic size before boundCenterBottom can shift them
		// to a bottom-centre anchor.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		if (null != mEvent) {
			Util.showLog("EventMap", "lat:" + mEvent.getLatitude() + ",lon:" + mEvent.getLongitude()
					+ ",address:" + mEvent.getAddress());
			// Coordinates are stored as strings. A value that does not parse makes
			// Double.parseDouble throw NumberFormatException here. With no event, no marker is
			// added and the map keeps its default centre.
			OverItemPoint overLayItem = new OverItemPoint(marker, this,
					Double.parseDouble(mEvent.getLatitude()),
					Double.parseDouble(mEvent.getLongitude()), mEvent.getAddress());
			mMapView.getOverlays().add(overLayItem);
			// GeoPoint takes microdegrees: 39.915 becomes 39.915 * 1e6 = 39915000, and the int
			// cast drops any remaining fraction.
			GeoPoint pt = new GeoPoint((int) (Double.parseDouble(mEvent.getLatitude()) * 1e6),
					(int) (Double.parseDouble(mEvent.getLongitude()) * 1e6));
			controller.setCenter(pt);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (null != action && action.equals(ACTION)) {
			// The EventModel comes back from the extras as a deserialized copy.
			mEvent = (EventModel) extras.get(EXTRA_EVENT);
		}
	}

	/**
	 * An itemized overlay holding exactly one item, at the event's position. Its constructor also
	 * moves the activity's popup view onto that point.
	 */
	class OverItemPoint extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Context mContext;
		private Drawable marker;
		private String showInfo;

		public OverItemPoint(Drawable marker, Context context, double lat, double lon,
				String address) {
			// Anchoring at the bottom centre makes the marker's bottom edge sit on the geo point.
			super(boundCenterBottom(marker)); // 设置基准点为底端中心位置
			this.marker = marker;
			mContext = context;
			GeoPoint p1 = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			showInfo = address;
			mGeoList.add(new OverlayItem(p1, "", showInfo));
			populate(); // createItem(int)方法调用之前，该方法一定要被调用

			// The popup is placed and shown as soon as the overlay is built, so the address is
			// visible without a tap.
			GeoPoint pt = mGeoList.get(0).getPoint();
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
			tvPopAddress.setText("" + showInfo);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// 将地理坐标转化为屏幕坐标
			Projection projection = mapView.getProjection();
			// Each item's title is drawn in blue, 30 px above its projected screen point.
			// super.draw runs afterwards, so the markers paint over that text.
			for (int index = size() - 1; index >= 0; index--) { // 绘制所有overlay
				OverlayItem overLayItem = getItem(index); // 得到给定索引的item
				String title = overLayItem.getTitle();
				Point point = projection.toPixels(overLayItem.getPoint(), null); // 把给定的地理坐标转为屏幕坐标
				Paint paintText = new Paint();
				paintText.setColor(Color.BLUE);
				paintText.setTextSize(15);
				canvas.drawText(title, point.x, point.y - 30, paintText); // 绘制文本
			}
			super.draw(canvas, mapView, shadow);
			// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
			boundCenterBottom(marker);
		}

		/**
		 * Called back while populate() runs, to fetch item i from mGeoList.
		 */
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// A marker tap focuses that item and moves the popup onto its point; returning true
			// marks the tap as handled.
			setFocus(mGeoList.get(i));

			GeoPoint pt = mGeoList.get(i).getPoint();
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);

			tvPopAddress.setText("" + showInfo);
			rlPopBg.setOnClickListener(new View.OnClickListener() { // 点击弹出框后，事件暂时还没确定。

						@Override
						public void onClick(View v) {
						}
					});
			return true;
		}

		/**
		 * Any tap on the map hides the popup first, and the result of the superclass's tap
		 * handling is returned.
		 */
		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			// 隐藏弹出框
			mPopView.setVisibility(View.GONE);
			return super.onTap(geoPoint, mapView);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this override; false means the screen shows no route.
		return false;
	}

	@Override
	protected void onPause() {
		// The map engine is stopped before the superclass pauses.
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The instance is fetched and initialised again because onResume also runs after every
		// pause, not only after onCreate.
		app = MapManager.getInstance(this);
		app.mapInit();
		app.mBMapMan.start();
		super.onResume();
	}
}
