/*
 * Lets the user pick an event location on a Baidu map and hands it back to the caller with
 * setResult. A location fix, the locate button or the end of a drag on the map each start a
 * reverse geocode. Its answer arrives in onGetAddrResult, which stores the address and coordinates
 * that the choose button returns. Typing runs a POI search in the last geocoded city; the results
 * fill mSearchData and the list, and tapping a row returns that place at once. onCreate builds
 * both listeners, which onResume and onPause then register and remove, so creation must come
 * first.
 */
package com.renvaria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.renvaria.ui.MapManager;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PublishEventMapActivity extends MapActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * Request code passed to startActivityForResult; the launching activity matches it in its
	 * onActivityResult to read the Address, City, Lat and Lon extras.
	 */
	public static final int REQUEST_EVENT_MAP = 8;
	private ImageButton ibtnLocation;
	private TextView tvTitle, tvBack, tvAddress, tvChooseAddress;

	private MapView mMapView = null;
	private MapManager app = null;
	private Context mContext = null;
	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;
	private MapController controller;
	/**
	 * Degrees of the latest location fix; both stay 0.0 until the first fix, so the locate button
	 * before then targets the point 0,0.
	 */
	private double mCurrentLon = 0.0, mCurrentLat = 0.0;
	public Drawable marker = null;
	private ListView lvSearch;
	private MultiAutoCompleteTextView mactvSearchView;
	private TextView tvSearch;
	private RelativeLayout rlTitleBg, rlSearchBg;

	/**
	 * Backing list for SearchAdapter, created in addDataToUi; it is rebuilt by onGetPoiResult and
	 * emptied when the search box is cleared.
	 */
	private ArrayList<AddressModel> mSearchData = null;
	private SearchAdapter adapter = null;
	private MKSearch mSearch = null;
	private MKSearchListener mSearchListener = null;
	private ViewHandler mHandler = new ViewHandler();

	/**
	 * Coordinates to return; units differ by writer: onGetAddrResult stores millionths of a
	 * degree, while the location listener and onItemClick store degrees.
	 */
	private double mPurposeLon = 0.0, mPurposeLat = 0.0;
	/**
	 * Set on the first location fix; the drag-end reverse geocode in onTouch only runs once this
	 * is non-null.
	 */
	private GeoPoint mPurposePoint = null;
	/**
	 * mCurrentCity scopes every keyword search and is empty until the first reverse geocode answer
	 * copies mCity into it.
	 */
	private String mCity = "", mAddress = "", mCurrentCity = "";
	/**
	 * Static so OverItemPoint can reach the popup bubble; each onCreate replaces these views.
	 */
	public static View mPopView = null;
	public static RelativeLayout rlPopBg;
	public static TextView tvPopAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_event_map_activity_view);
		initLayout();
	}

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, PublishEventMapActivity.class);
		((Activity) context).startActivityForResult(i, REQUEST_EVENT_MAP);
	}

	/**
	 * Builds the screen and the search machinery; gpsLocation must run here so that
	 * mLocationListener exists before onResume registers it.
	 */
	public void initLayout() {
		app = MapManager.getInstance(this);
		app.mapInit();// 初始化地图
		super.initMapActivity(app.mBMapMan);
		mContext = PublishEventMapActivity.this;
		rlTitleBg = (RelativeLayout) findViewById(R.id.relativeLayout23);
		rlSearchBg = (RelativeLayout) findViewById(R.id.rl_search_bg);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlTitleBg
				.getLayoutParams();
		// Fixed 75 px title bar; onTouch subtracts the same 75 when locating the map centre.
		lp.height = 75;
		lp.width = RelativeLayout.LayoutParams.FILL_PARENT;
		rlTitleBg.setLayoutParams(lp);

		int screenheight = Util.getScreenHeight(this);
		// Scales the search bar against an 854 px tall reference screen, e.g. an 800 px screen
		// gives 85 * 800 / 854 = 79.6, cast to 79 px.
		float scale = screenheight / 854.0F;
		float searchBarHeight = 85 * scale;
		lp = (RelativeLayout.LayoutParams) rlSearchBg.getLayoutParams();
		lp.height = (int) searchBarHeight;
		lp.width = RelativeLayout.LayoutParams.FILL_PARENT;
		rlSearchBg.setLayoutParams(lp);

		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.public_event_map_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		ibtnLocation = (ImageButton) findViewById(R.id.ibtn_location);
		ibtnLocation.setOnClickListener(this);
		tvChooseAddress = (TextView) findViewById(R.id.tv_choose);
		tvChooseAddress.setOnClickListener(this);
		tvAddress.setText("");

		mPopView = super.getLayoutInflater().inflate(
				R.layout.pop_point_item_view, null);
		rlPopBg = (RelativeLayout) mPopView.findViewById(R.id.rl_pop_bg);
		rlPopBg.setVisibility(View.GONE);
		tvPopAddress = (TextView) mPopView.findViewById(R.id.tv_pop_name);
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapView.setBuiltInZoomControls(true);
		mMapView.setOnTouchListener(this);
		mMapView.setDrawOverlayWhenZooming(true);
		controller = mMapView.getController();
		controller.setZoom(13);
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);// 添加定位覆盖物
		gpsLocation();
		// Bounds must be set before the drawable is handed to an overlay, otherwise it would draw
		// with empty bounds.
		marker = getResources().getDrawable(R.drawable.map_default_point_icon);

		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());

		addDataToUi();
		lvSearch = (ListView) findViewById(R.id.lv_search);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		lvSearch.setOnItemClickListener(this);
		tvSearch.setOnClickListener(this);
		tvSearch.setVisibility(View.GONE);
		adapter = new SearchAdapter();
		mactvSearchView = (MultiAutoCompleteTextView) findViewById(R.id.actv_search);
		mactvSearchView.addTextChangedListener(messageWatcher);
		lvSearch.setAdapter(adapter);
		mSearch = new MKSearch();
		// Receives every MKSearch answer; only POI results and reverse geocode results are
		// handled, the other callbacks are left empty.
		mSearchListener = new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				Util.showLog("onGetPoiResult", "onGetPoiResult");

				// Cleared before the error check, so a failed search leaves no stale entries in
				// the data or in the list.
				mSearchData.clear();
				mHandler.refreshList();
				// Each POI point is stored in degrees, e.g. a latitudeE6 of 39915000 becomes
				// 39.915.
				if (error == 0 && res != null) {
					// 搜索成功，显示结果
					if (res.getCurrentNumPois() > 0) {
						// 显示POI点
						ArrayList<MKPoiInfo> list = res.getAllPoi();
						if (list!=null) {
							for (int i = 0; i < list.size(); i++) {
								MKPoiInfo mk = list.get(i);
								String name = mk.name;
								String address = mk.address;
								String city = mk.city;
								double lat = mk.pt.getLatitudeE6() / 1E6;
								double lon = mk.pt.getLongitudeE6() / 1E6;
								AddressModel addressModel = new AddressModel();
								addressModel.setAddress(address);
								addressModel.setName(name);
								addressModel.setLat(lat);
								addressModel.setLon(lon);
								addressModel.setCity(city);
								mSearchData.add(addressModel);
							}
							mHandler.refreshList();
							// 手动刷新地图
							mMapView.invalidate();

							// 将地图移动到第一个POI中心点
							mMapView.getController().animateTo(
									res.getPoi(0).pt);

						}
					} else if (res.getCityListNum() > 0) {
						// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
						String strInfo = "在";
						for (int i = 0; i < res.getCityListNum(); i++) {
							strInfo += res.getCityListInfo(i).city;
							strInfo += ",";
						}
						strInfo += "找到结果";
						Toast.makeText(PublishEventMapActivity.this, strInfo,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(PublishEventMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// 显示地址信息
				if (error != 0) {
					String errorMessage = String.format("错误号：%d", error);
					Toast.makeText(PublishEventMapActivity.this, errorMessage,
							Toast.LENGTH_LONG).show();
				} else {
					// Kept as raw E6 integers; the choose button divides by 1E6 to turn them back
					// into degrees.
					mPurposeLat = res.geoPt.getLatitudeE6();
					mPurposeLon = res.geoPt.getLongitudeE6();
					mAddress = res.strAddr;
					mCity = res.addressComponents.city;
					// Copying the city here makes later keyword searches run in the area last
					// geocoded.
					mCurrentCity = mCity;
					mHandler.refreshChooseCity();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}
		};
		mSearch.init(app.mBMapMan, mSearchListener);
	}

	/**
	 * Fires a POI search on every edit of the box; the answer comes back through onGetPoiResult,
	 * which refreshes the list.
	 */
	TextWatcher messageWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyword = mactvSearchView.getText().toString().trim();
			// An empty box clears the list at once instead of waiting for a search answer.
			if (TextUtils.isEmpty(keyword)) {
				tvSearch.setVisibility(View.GONE);
				mSearchData.clear();
				mHandler.refreshList();
			} else {
				tvSearch.setVisibility(View.GONE);
			}
			// The listener is bound to the map manager again before each request, the same as
			// before every other search call in this class.
			mSearch.init(app.mBMapMan, mSearchListener);
			mSearch.poiSearchInCity(mCurrentCity, keyword.trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Must run before the adapter or the search listener touch mSearchData, which initLayout
	 * ensures by calling it first.
	 */
	public void addDataToUi() {
		mSearchData = new ArrayList<AddressModel>();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		// Hides the result list and drops a marker overlay for every current result onto the map.
		case R.id.tv_search:
			mHandler.refreshHideList();
			if (mSearchData != null) {
				for (int i = 0; i < mSearchData.size(); i++) {
					AddressModel am = mSearchData.get(i);
					OverItemPoint oip = new OverItemPoint(marker,this,am.getLat(),am.getLon(),am.getAddress());
					mMapView.getOverlays().add(oip);
				}
			}
			break;
		case R.id.ibtn_location:
			// Converts the stored fix from degrees to the E6 integers GeoPoint takes, then reverse
			// geocodes it so the address text follows the camera.
			GeoPoint pt = new GeoPoint((int) (mCurrentLat * 1E6),
					(int) (mCurrentLon * 1E6));
			controller.animateTo(pt);
			mSearch.init(app.mBMapMan, mSearchListener);
			mSearch.reverseGeocode(pt);
			break;
		case R.id.tv_choose:
			// mAddress is only set by a successful reverse geocode, so choosing before any answer
			// shows a failure toast instead of returning.
			if (TextUtils.isEmpty(mAddress)==false) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				data.putExtra("Address", mAddress);
				data.putExtra("City", mCity);
				// Division turns the E6 values written by onGetAddrResult back into degrees for
				// the caller.
				data.putExtra("Lat", mPurposeLat/1E6);
				data.putExtra("Lon", mPurposeLon/1E6);
				data.putExtras(bundle);
				setResult(Activity.RESULT_OK, data);
				finish();
			}else{
				mHandler.showToast("选择活动地点未成功");
			}
			break;
		default:
			break;
		}
	}

	// 定位请求回调函数
	private void gpsLocation() {
		// Every non-null fix recentres the map, becomes the target point and is reverse geocoded,
		// so the address field tracks the device.
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					mCurrentLon = location.getLongitude();
					mCurrentLat = location.getLatitude();
					GeoPoint pt = new GeoPoint((int) (mCurrentLat * 1E6),
							(int) (mCurrentLon * 1E6));
					controller.animateTo(pt);
					// Round-trips the double through a String, which yields the same value.
					mPurposeLon = Double.parseDouble("" + mCurrentLon);
					mPurposeLat = Double.parseDouble("" + mCurrentLat);
					mPurposePoint = new GeoPoint((int) (mPurposeLat * 1E6),
							(int) (mPurposeLon * 1E6));
					if (mPurposePoint != null) {
						mSearch.init(app.mBMapMan, mSearchListener);
						mSearch.reverseGeocode(mPurposePoint);
					}
				}
			}

		};
	}

	@Override
	protected void onPause() {
		// Stops the map manager and unregisters the location listener so no fixes arrive while
		// paused; onResume redoes both.
		app.mBMapMan.stop();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		super.onPause();
	}

	@Override
	protected void onResume() {
		app = MapManager.getInstance(this);
		app.mapInit();// 初始化地图
		// Registers the listener created in gpsLocation; it is null if onResume ever ran before
		// initLayout.
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass(); // 打开指南针
		app.mBMapMan.start();
		super.onResume();
	}

	/** Where the finger went down inside the map view, kept from the down event for the moves */
	private int temp[] = new int[2];

	/**
	 * Returns false so the MapView still gets every event and pans or zooms normally alongside
	 * this handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventaction = event.getAction();
		int x = 0;
		int y = 0;
		int X = 0;
		int Y = 0;
		Log.i("&&&", "onTouchEvent:" + eventaction);
		x = (int) event.getRawX();
		y = (int) event.getRawY();
		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:

			X = (int) event.getX();
			// Offset of the finger from the view's top-left: x within the view, y as screen y
			// minus the view's top.
			Y = (int) event.getRawY() - v.getTop();

			temp[0] = X;
			temp[1] = Y;
			break;

		case MotionEvent.ACTION_MOVE:

			// Shifts the view so the point under the finger stays under it, e.g. raw x 300 with a
			// down offset of 100 places the left edge at 200.
			int left = x - temp[0];
			int top = y - temp[1];
			int right = x - temp[0] + v.getWidth();
			int bottom = y - temp[1] + v.getHeight();

			v.layout(left, top, right, bottom);
			mMapView.invalidate();
			break;

		case MotionEvent.ACTION_UP:

			// 抬起时按地图区域中心点反查地址
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Takes away the 75 px title bar and the unscaled 85 px search bar; a 480 x 854 screen
			// leaves 480 x 694, whose centre is (240, 347).
			int mScreenWidth = dm.widthPixels, mScreenHeight = dm.heightPixels
					- 75 - 85;

			// 密度，其实就是dip与px转换的比值
			float mDensity = dm.density;

			int mScreenWidthDip = (int) (mScreenWidth * mDensity);

			int mScreenHeightDip = (int) (mScreenHeight * mDensity);

			// Reverse geocodes the map point at that centre, so releasing a drag updates the
			// chosen address to what sits mid-map.
			GeoPoint p = mMapView.getProjection().fromPixels(mScreenWidth / 2, mScreenHeight / 2);
			if (mPurposePoint != null) {
				mSearch.init(app.mBMapMan, mSearchListener);
				mSearch.reverseGeocode(p);
			}

			break;

		}
		return false;
	}

	/**
	 * One POI search result, with coordinates in degrees as converted in onGetPoiResult.
	 */
	class AddressModel {
		private double lon, lat;
		private String address, name, city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	/**
	 * Shows mSearchData rows as name and address; it treats a null list as empty.
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSearchData == null ? 0 : mSearchData.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchData == null ? null : mSearchData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, without reusing convertView.
			View view = getLayoutInflater()
					.inflate(R.layout.search_item_view, null);
			ViewHolder holder = new ViewHolder();
			AddressModel am = mSearchData.get(position);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
			holder.tvName.setText(am.getName());
			holder.tvAddress.setText(am.getAddress());
			return view;
		}

	}

	class ViewHolder {
		TextView tvName, tvAddress;
	}

	/**
	 * Wraps UI updates in runOnUiThread, which runs at once when already on the UI thread and
	 * otherwise posts to it, so callbacks from any thread can use it.
	 */
	class ViewHandler {
		public void showToast(final String msg) {
			PublishEventMapActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(PublishEventMapActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void refreshChooseCity() {
			PublishEventMapActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					tvAddress.setText(mAddress);
				}
			});
		}

		/**
		 * The adapter is only notified when there are rows; an empty list is just hidden, so no
		 * stale rows show.
		 */
		public void refreshList() {
			PublishEventMapActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (mSearchData != null && mSearchData.size() > 0) {
						adapter.notifyDataSetChanged();
						lvSearch.setVisibility(View.VISIBLE);
					} else {
						lvSearch.setVisibility(View.GONE);
					}
				}
			});
		}

		public void refreshHideList() {
			PublishEventMapActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					lvSearch.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns the tapped place directly: its name as Address and its coordinates already in
		// degrees, with no division.
		if (mSearchData != null) {
			AddressModel address = mSearchData.get(position);
			mPurposeLat = address.getLat();
			mPurposeLon = address.getLon();
			String eventAddress = address.getName();
			String eventCity = address.getCity();
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			data.putExtra("Address", eventAddress);
			data.putExtra("City", eventCity);
			data.putExtra("Lat", mPurposeLat);
			data.putExtra("Lon", mPurposeLon);
			data.putExtras(bundle);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Map overlay holding exactly one marker, built from degrees and carrying showInfo as the
	 * item's snippet with an empty title.
	 */
	class OverItemPoint extends ItemizedOverlay<OverlayItem> {

		// 用来存放要显示的OverlayItem
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private String showInfo;
		private Drawable marker;

		private Context mContext;

		public OverItemPoint(Drawable marker, Context context,
				double latitude, double longitude,
				String showInfo) {
			// boundCenterBottom anchors the marker's bottom centre on the geographic point instead
			// of its top-left corner.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			GeoPoint p1;
			
			p1 = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

			this.showInfo = showInfo;
			mGeoList.add(new OverlayItem(p1, "", this.showInfo));

			// 调用ItemizedOverlay的populate方法完成OverlayItem的内部状态设置
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// 根据OverlayItem的坐标转化为点，从底到顶开始绘制OterlayItem
			Projection projection = mapView.getProjection();
			// Draws each item's title 30 px above its projected pixel point, then lets super draw
			// the markers over it.
			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem overLayItem = getItem(index);

				String title = overLayItem.getTitle();
				// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
				Point point = projection
						.toPixels(overLayItem.getPoint(), null);
				Paint paintText = new Paint();
				paintText.setColor(Color.BLUE);
				paintText.setTextSize(15);
				canvas.drawText(title, point.x, point.y - 30, paintText); // 绘制文本

			}

			super.draw(canvas, mapView, shadow);
			// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一个像素
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int index) {
			return mGeoList.get(index);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int index) {
			// 点击标注时在该点上方弹出地址气泡
			setFocus(mGeoList.get(index));

			GeoPoint pt = mGeoList.get(index).getPoint();

			// Moves the shared popup so its bottom centre sits on the tapped point; the popup must
			// already be a child of mMapView for this to apply.
			mMapView.updateViewLayout(
					mPopView,
					new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
			tvPopAddress.setText("" + showInfo);
			rlPopBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(PublishEventMapActivity.this,
							"名称为:" + showInfo, Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Hides the popup on every map tap first; super then routes taps that hit a marker to
			// onTap(int), which shows it again.
			mPopView.setVisibility(View.GONE);
			return super.onTap(pt, mapView);
		}

	}

}
