/*
 * Shows event lists in two tabs, one sorted by distance and one by time, each with its own list,
 * paging offset, "more" flag and header row. One adapter renders whichever list eventData points
 * to. Tab taps, pull-to-refresh, the footer, a resume mark and the GPS broadcast all build a type
 * 9 query in taskDistance or taskTime and pass it to IMCore. onFinish_LBK_Task then routes each
 * reply to the tab in mTabStatus at the time it arrives. ViewHandler posts all view changes to the
 * UI thread. A header above the list shows the distance or date of the row at the top of the
 * scroll position, and onScrollStateChanged keeps it current.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.model.EventModel;
import com.renvaria.model.UserLocationModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************************************************************
 * 类名 ：EventTabActivity
 * 功能 ：TAB活动列表
 * 
 ******************************************************************************/
public class EventTabActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private TextView tvLeftTitle; // 标题左边TV
	private TextView tvRightTitle; // 标题右边TV

	private TextView tvLeftArror; // 标题左边下划线
	private TextView tvRightArror; // 标题右边下划线

	private TextView tvTimeDistance; // 星期几，距离
	private TextView tvWeek; // 星期
	private TextView tvYearMonth; // 年月
	private TextView tvKilometer; // 公里 TV
	private TextView tvDistance; // 公里

	private LayoutInflater mInflater = null;

	private RelativeLayout rlTabBg; // 进入页面的背景背景

	/**
	 * The adapter reads only this list; switching tabs points it at distanceData or timeData and
	 * notifies the adapter, so the rows are never copied.
	 */
	private ArrayList<EventModel> eventData = null; // 当前页面的数据
	private ArrayList<EventModel> distanceData = null; // 距离列表的数据
	private ArrayList<EventModel> timeData = null; // 时间列表的数据

	private PullToRefreshListView lvDistance; // 距离列表UI
	private PullToRefreshListView lvTime; // 时间列表

	private EventAdapter eventAdapter = null; // 列表适配器
	/**
	 * 1 is the distance tab and 2 is the time tab; the adapter, the reply routing, the footer and
	 * the scroll handling all branch on this value.
	 */
	private int mTabStatus = 1; // 状态

	private ViewHandler mHandler = new ViewHandler(); // 刷新调用

	/**
	 * Row offset sent as startid. "0" makes the reply replace the list; a larger value makes it
	 * append. For example, with 15 rows loaded a footer tap sets "15".
	 */
	private String distanceStartId = "0"; // 距离开始ID
	private String timeStartId = "0"; // 时间开始ID

	/**
	 * Last ismore value the server returned for this tab; a value above zero shows the footer.
	 */
	private int distanceIsMore = 0; // 距离是否有
	private int timeIsMore = 0; // 时间是否有

	/**
	 * A single footer instance is added to both lists; loadingData and refreshListFooterView
	 * change it for whichever tab is active.
	 */
	private EventListLoadingFooterView footView = null; // 距离列表底部

	/**
	 * Row whose distance the header shows. It is chosen from the scroll index on a first-page
	 * reply and by each scroll stop.
	 */
	private EventModel distanceEvent = null; // 距离筛选的数据
	private EventModel timeEvent = null; // 时间筛选的数据

	private String mUserId = ""; // 账号ID

	private IntentFilter filter = null; // 广播

	private GPSReceive gpsReceiver = null; // 广播接收者

	private District mDistrict = null; // 区县信息

	/**
	 * Starts false, and pull-to-refresh sets it true. The GPS receiver passes it on as the network
	 * flag of the distance query.
	 */
	private boolean isNetWork = false; // 是否导网络

	/**
	 * Latest first visible position reported by onScroll; onScrollStateChanged shifts it back one
	 * before indexing the data lists.
	 */
	private int firstVisibleIndex = 0; // 第一个显示的索引

	private boolean isReceive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_tab_activity_view);

		// initLayout looks up views in the layout set just above, so it has to run after
		// setContentView.
		initLayout();

	}

	/**
	 * 功能 ：realize 初始化控件
	 * 
	 */
	public void initLayout() {

		// Wires both tab lists to one adapter and one footer, installs refresh and scroll
		// listeners, then starts GPS. The first distance load waits for the location broadcast.
		mUserId = Util.getUserId(this);

		mInflater = getLayoutInflater();

		tvLeftTitle = (TextView) findViewById(R.id.tvFlowLeftTitle);
		tvRightTitle = (TextView) findViewById(R.id.tvFlowRightTitle);

		tvLeftArror = (TextView) findViewById(R.id.tv_title_left_arror);
		tvRightArror = (TextView) findViewById(R.id.tv_title_right_arror);

		tvTimeDistance = (TextView) findViewById(R.id.tv_day);
		tvWeek = (TextView) findViewById(R.id.tv_week);
		tvYearMonth = (TextView) findViewById(R.id.tv_year_month);

		tvKilometer = (TextView) findViewById(R.id.tv_distance);
		tvDistance = (TextView) findViewById(R.id.tv_distance);

		tvLeftTitle.setOnClickListener(this);
		tvRightTitle.setOnClickListener(this);

		rlTabBg = (RelativeLayout) findViewById(R.id.rl_date_bg);

		// The three empty lists exist before any reply, so size() calls in the click and scroll
		// handlers have something to read.
		addDataToUi();

		lvDistance = (PullToRefreshListView) findViewById(R.id.lv_distance);

		lvTime = (PullToRefreshListView) findViewById(R.id.lv_time);

		// 底部
		footView = new EventListLoadingFooterView(this);
		// The footer stays hidden until a reply reports ismore above zero.
		footView.setProgressBar(false);
		footView.setVisibility(View.GONE);
		footView.view.setVisibility(View.GONE);

		lvDistance.addFooterView(footView);
		lvTime.addFooterView(footView);

		footView.setOnClickListener(this);

		// 适配器添加
		eventAdapter = new EventAdapter();

		// Both lists share the adapter; which rows appear depends only on eventData.
		lvDistance.setAdapter(eventAdapter);
		lvTime.setAdapter(eventAdapter);

		// 距离下啦启动
		lvDistance.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A distance refresh only resets the offset and asks for a new fix. The query
				// itself is sent from GPSReceive once the location broadcast arrives.
				isNetWork = true;

				distanceStartId = "0";

				// 开始GPS定位
				startGps();

			}
		});

		// 时间列表下啦
		lvTime.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				isReceive = true;

				isNetWork = true;

				// A time refresh needs no location fix, so it queries the first page at once.
				timeStartId = "0";

				taskTime(isNetWork);

			}
		});

		lvTime.setOnScrollListener(this);

		lvDistance.setOnScrollListener(this);

		// Starts from the stored city district; GPSReceive replaces it with the district of the
		// located city.
		mDistrict = Util.getCityDistrict(this);

		// 头部隐藏
		mHandler.showHide(false);

		// 距离列表显示刷新状态
		lvDistance.setRefreshStatus(true);

		// Loading the first distance page waits for this fix; mHandler.refreshDistance below only
		// draws the distance tab in its empty state.
		startGps();

		// 刷新UI
		mHandler.refreshDistance();

	}

	/**
	 * 功能 ：public void addDataToUi(方法功能描述) 添加数据
	 * 
	 */
	public void addDataToUi() {

		// 默认数据
		eventData = new ArrayList<EventModel>();

		// 距离数据
		distanceData = new ArrayList<EventModel>();

		// 日期数据
		timeData = new ArrayList<EventModel>();

	}

	@Override
	public void onClick(View v) {

		// A tab tap queries only when that tab has no rows yet, with the network flag false;
		// otherwise it just shows the cached list.
		switch (v.getId()) {

		// 距离排序
		case R.id.tvFlowLeftTitle:

			mTabStatus = 1;

			// 距离
			if (distanceData == null || distanceData.size() == 0) {
				lvDistance.setRefreshStatus(true);

				mHandler.showHide(false);

				// 距离
				taskDistance(false);

			}

			// 刷新距离
			mHandler.refreshDistance();

			break;

		// 时间排序
		case R.id.tvFlowRightTitle:

			mTabStatus = 2;

			if (timeData == null || timeData.size() == 0) {
				lvTime.setRefreshStatus(true);

				mHandler.showHide(false);

				// 时间
				taskTime(false);

			}

			// 刷新时间
			mHandler.refreshTime();

			break;

		}

		// The footer is matched by reference after the switch. Its offset is the row count already
		// held, so the reply is appended, e.g. 30 rows give startid "30".
		if (v == footView) {
			mHandler.loadingData(true);

			if (mTabStatus == 1) {
				distanceStartId = "" + distanceData.size();

				taskDistance(true);

			} else if (mTabStatus == 2) {
				timeStartId = "" + timeData.size();

				taskTime(true);

			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取ID
		mUserId = Util.getUserId(this);

		// 判断是否需要刷新
		boolean isMark = ((LBKApplication) getApplication())
				.getMark("EventList");
		// The "EventList" mark asks for a reload. It is cleared at once, so each mark causes one
		// reload.
		if (isMark) {

			((LBKApplication) getApplication()).setMark("EventList", false);

			UserLocationModel ulm = ((LBKApplication) getApplication())
					.getUserLocation();

			// The reload only runs once a district is known; with mDistrict null nothing is
			// queried here.
			if (mDistrict != null) {
				// When the located city differs from the district name, the district is looked up
				// by the city with its first 市 removed, e.g. "Foo市" becomes "Foo".
				if (!ulm.getCity().equals(mDistrict.getName())) {
					String cityName = ulm.getCity().replaceFirst("市", "");

					mDistrict = DistrictManager.getInstance(this)
							.GetDistrictWhereName(cityName);

				}

				// The reload replaces the list from its first page.
				if (mTabStatus == 1) {
					lvDistance.setRefreshStatus(true);
					distanceStartId = "0";
					taskDistance(true);

				} else if (mTabStatus == 2) {
					lvTime.setRefreshStatus(true);
					timeStartId = "0";
					taskTime(true);

				}
			}

		}

	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);

		// Task -1 only dismisses the progress dialog; task 9 is the list query built by
		// taskDistance and taskTime.
		Analytic_Query aq = (Analytic_Query) ba;

		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		int isMore = aq.getIsmore();

		switch (type) {

		// 断网
		case -1:
			Util.dismissProgressDialog(EventTabActivity.this);
			break;

		// 活动列表查询
		case 9:

			Util.dismissProgressDialog(EventTabActivity.this);

			// The pull spinner and footer progress stop whether or not the query succeeded.
			mHandler.refreshLoading();

			mHandler.loadingData(false);

			// 200 means success; any other code only shows the server message and leaves the lists
			// as they were.
			if (returnCode == 200) {

				// The page goes to the tab current when the reply arrives, which may not be the
				// tab that sent the query.
				if (mTabStatus == 1) {
					distanceIsMore = isMore;

					ArrayList<EventModel> distancePage = aq.getList();

					// 显示模块
					mHandler.showHide(true);

					mHandler.refreshDistanceEventList(distancePage);

					mHandler.refreshListFooterView(distanceIsMore);

				} else if (mTabStatus == 2) {
					timeIsMore = isMore;

					ArrayList<EventModel> timePage = aq.getList();

					mHandler.showHide(true);

					mHandler.refreshTimeEventList(timePage);

					mHandler.refreshListFooterView(timeIsMore);

				}

			} else {

				mHandler.showToast(msg);

			}

			break;

		}

	}

	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type,
			Object obj, int isMore) {
		super.onFinishAnalytic(returnCode, msg, type, obj, isMore);

		switch (type) {

		// Type 0 results only show their message.
		case 0:

			mHandler.showToast(msg);
			break;

		}

	}

	// 距离搜索列表
	public void taskDistance(boolean isNetWork) {

		try {

			// Builds one query object inside a JSON array and sends it as the text
			// json={"data":[...]}, with every value as a string. The page size is 15 and the
			// offset is distanceStartId. Coordinates come from the application's last stored
			// location. Any exception is printed and no query is sent.
			final JSONArray jsonArray = new JSONArray();
			final JSONObject json = new JSONObject();

			// 获取当前位置的数据
			UserLocationModel ulm = ((LBKApplication) getApplication())
					.getUserLocation();

			String cityId = "";

			// With no district known, cityid is sent as an empty string.
			if (mDistrict != null) {
				cityId = "" + mDistrict.getDid();
			}

			json.put("type", "9");
			json.put("userid", "" + mUserId);
			json.put("cityid", "" + cityId);

			// 1-距离2-时间
			json.put("listtype", "1");

			json.put("startid", "" + distanceStartId);

			json.put("count", "15");

			json.put("longitude", "" + ulm.getLon());
			json.put("latitude", "" + ulm.getLat());

			// Both list queries send this same fixed category filter.
			json.put("typeid", "13|24|148|138|146|140|29|21");

			jsonArray.put(json);

			final String jsonStr = jsonArray.toString();

			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();

			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, "" + mUserId, isNetWork);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	// 时间搜索列表
	public void taskTime(boolean isNetWork) {

		try {

			// Same query as taskDistance, with listtype "2" and the offset from timeStartId.
			final JSONArray jsonArray = new JSONArray();
			final JSONObject json = new JSONObject();

			// 获取当前位置的数据
			UserLocationModel ulm = ((LBKApplication) getApplication())
					.getUserLocation();

			String cityId = "";

			if (mDistrict != null) {

				cityId = "" + mDistrict.getDid();

			}

			json.put("type", "9");
			json.put("userid", "" + mUserId);
			json.put("cityid", "" + cityId);

			// 1-距离 2-时间
			json.put("listtype", "2");

			json.put("startid", "" + timeStartId);

			json.put("count", "15");
			json.put("longitude", "" + ulm.getLon());
			json.put("latitude", "" + ulm.getLat());

			json.put("typeid", "13|24|148|138|146|140|29|21");

			jsonArray.put(json);

			final String jsonStr = jsonArray.toString();

			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();

			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, "" + mUserId, isNetWork);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if startGps has registered it, so this check avoids
		// unregistering one that was never registered.
		if (gpsReceiver != null) {
			unregisterReceiver(gpsReceiver);
		}
	}

	// 按返回键
	@Override
	public void onBackPressed() {

		// Back opens an exit confirmation instead of closing the screen directly.
		showExit();
	}

	// 退出去桌面
	public void showExit() {

		// The dialog is built on the UI thread. Confirming clears the "homepage" mark and
		// finishes; cancelling only closes the dialog.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(EventTabActivity.this)
						.setIcon(R.drawable.icon).setMessage("确定要退出吗?我们会想念你的!")
						.setTitle("退出提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// 离开
								((LBKApplication) getApplication()).setMark(
										"homepage", false);

								finish();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
				dialog.show();

			}
		});

	}

	/**
	 * 功能 ：public void startGps(方法功能描述) 开始回去GPS
	 * 
	 */
	public void startGps() {

		// The first call registers the receiver for the GPS broadcast (onDestroy unregisters it);
		// each call then asks the application to start locating.
		filter = new IntentFilter();

		// 广播地址
		filter.addAction("com.renvaria.ui.gpslocation");

		// Registration happens once per activity even though a new filter is built on every call.
		if (gpsReceiver == null) {
			// 广播注册
			gpsReceiver = new GPSReceive(this, true);

			// 广播注册器
			registerReceiver(gpsReceiver, filter);
		}

		((LBKApplication) getApplication()).openGPSLocation(false);

	}

	@Override
	public void onFinishGPSLocation(double lat, double lon, String city) {
		// Only forwards to the superclass; loading is driven by the broadcast that GPSReceive
		// handles.
		super.onFinishGPSLocation(lat, lon, city);

	}

	/**
	 * 功能 ：public class GPSReceive(系统简单的功能描述) 接收GPS数据
	 * 
	 */
	public class GPSReceive extends BroadcastReceiver {

		public GPSReceive(Context context, boolean isCity) {

		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Only the location action is handled; an intent with no action is ignored.
			if (!TextUtils.isEmpty(action)
					&& action.equals("com.renvaria.ui.gpslocation")) {

				// 获取当前位置的数据
				UserLocationModel ulm = ((LBKApplication) getApplication())
						.getUserLocation();

				// The located city, with its first 市 removed, picks the district used as cityid in
				// later queries.
				String cityName = ulm.getCity().replaceFirst("市", "");

				mDistrict = DistrictManager.getInstance(EventTabActivity.this)
						.GetDistrictWhereName(cityName);

				((LBKApplication) getApplication())
						.setMark("CircleList", true);

				// Only the distance tab queries on a fix; the time tab ignores location changes.
				if (mTabStatus == 1) {
					// 距离
					taskDistance(isNetWork);

				}

			}
		}
	}

	/**
	 * 功能 ： ViewHandler(系统简单的功能描述) UI更新
	 * 
	 */
	class ViewHandler {

		// 刷新日期
		public void refreshDate(final EventModel event) {

			// Fills the header with the day, weekday and year-month of the event's start time,
			// with the day at text size 35.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					tvTimeDistance.setTextSize(35);

					tvTimeDistance.setText(Util.formatDateDay(event
							.getStartTime()));

					tvWeek.setText(Util.getWeekOfDate(event.getStartTime()));

					tvYearMonth.setText(Util.formatDateYearMonth(event
							.getStartTime()));

				}
			});

		}

		// 刷新距离
		public void refresDistance(final EventModel event) {

			// Null clears the header. An empty distance shows 同城 at size 28. Otherwise the value
			// from Util.getTabDistance decides: 7 shows "7" with 公里, while 12 falls back to 同城.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (event == null) {
						tvTimeDistance.setText("");
						tvDistance.setText("");
					} else {

						if (TextUtils.isEmpty(event.getDistance())) {

							tvTimeDistance.setText("同城");

							tvTimeDistance.setTextSize(28);

							tvDistance.setText("");

						} else {
							int meter = Util.getTabDistance(event.getDistance());

							// 10公里以内显示
							if (meter <= 10) {

								tvTimeDistance.setText("" + meter);

								tvTimeDistance.setTextSize(35);

								tvDistance.setText("公里");

							} else {

								tvTimeDistance.setText("同城");

								tvTimeDistance.setTextSize(28);

								tvDistance.setText("");

							}

						}

					}

				}
			});

		}

		// 隐藏顶部
		public void showHide(final boolean isShow) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (isShow) {
						rlTabBg.setVisibility(View.VISIBLE);
					} else {
						rlTabBg.setVisibility(View.GONE);
					}

				}
			});
		}

		// 刷新完成
		public void refreshLoading() {
			// Ends the pull-to-refresh animation only on the list of the active tab.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTabStatus == 1) {
						lvDistance.onRefreshComplete();
					} else if (mTabStatus == 2) {
						lvTime.onRefreshComplete();
					}

				}
			});

		}

		// 底部更新
		public void loadingData(final boolean isVisible) {

			// true shows the progress bar and loading text; false hides the bar and restores the
			// "more" text.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					footView.setProgressBar(isVisible);

					if (isVisible) {
						footView.setLoadingContent(getString(R.string.list_foot_loading));
					} else {

						footView.setLoadingContent(getString(R.string.list_foot_many_more));

					}

				}
			});

		}

		// 是否有更多
		public void refreshListFooterView(final int restCount) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// restCount is the server's ismore value; zero or less hides the footer
					// entirely.
					if (restCount > 0) {
						footView.setVisibility(View.VISIBLE);
						footView.view.setVisibility(View.VISIBLE);
					} else {
						footView.setVisibility(View.GONE);
						footView.view.setVisibility(View.GONE);
					}

				}
			});
		}

		// 距离列表UI
		public void refreshDistanceEventList(
				final ArrayList<EventModel> list) {

			// Runs on the UI thread because it replaces the list the adapter reads.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					rlTabBg.setVisibility(View.GONE);

					// The offset sent with the query decides the merge. Above zero, the reply's
					// rows are appended; zero makes the reply's list the distance data.
					int startIds = Integer.parseInt(distanceStartId);

					if (startIds > 0) {
						for (EventModel event : list) {
							distanceData.add(event);
						}

					} else {

						distanceData = list;

						if (distanceData.size() > 0) {

							// The header shows the row at the last recorded scroll index of this
							// tab, or the last row when the new list is shorter.
							distanceEvent = distanceData.get(Math.min(mDistanceScrollIndex, distanceData.size() - 1));

							if (distanceEvent == null) {
								tvTimeDistance.setText("");
								tvDistance.setText("");
							} else {

								if (TextUtils.isEmpty(distanceEvent
										.getDistance())) {

									tvTimeDistance.setText("同城");

									tvTimeDistance.setTextSize(28);

									tvDistance.setText("");

								} else {

									int meter = Util
											.getTabDistance(distanceEvent
													.getDistance());

									// 10公里以内显示
									if (meter <= 10) {

										tvTimeDistance.setTextSize(35);

										tvTimeDistance.setText("" + meter);
										tvDistance.setText("公里");

									} else {

										tvTimeDistance.setText("同城");

										tvTimeDistance.setTextSize(28);

										tvDistance.setText("");
									}
								}

							}

						}

					}

					eventData = distanceData;

					if (eventData != null && eventData.size() > 0) {

						rlTabBg.setVisibility(View.VISIBLE);

						// The header is redrawn only for a first page; appended pages leave it on
						// the row it already shows.
						if (distanceEvent != null && startIds == 0) {
							refresDistance(distanceEvent);
						}

					} else {
						rlTabBg.setVisibility(View.GONE);
					}

					eventAdapter.notifyDataSetChanged();

				}
			});

		}

		// 刷新时间UI
		public void refreshTimeEventList(final ArrayList<EventModel> list) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Same merge as refreshDistanceEventList: append when the offset is above
					// zero, otherwise replace.
					int startIds = Integer.parseInt(timeStartId);

					if (startIds > 0) {
						for (EventModel event : list) {
							timeData.add(event);
						}

					} else {
						timeData = list;

						if (timeData.size() > 0) {

							// The index is clamped to the last row, e.g. a stored index of 20 with
							// 15 rows picks row 14.
							timeEvent = timeData.get(Math.min(mTimeScrollIndex, timeData.size() - 1));

							if (timeEvent != null) {
								tvWeek.setText(Util.getWeekOfDate(timeEvent
										.getStartTime()));

								tvYearMonth.setText(Util
										.formatDateYearMonth(timeEvent
												.getStartTime()));

								tvTimeDistance.setTextSize(35);

								tvTimeDistance.setText(Util
										.formatDateDay(timeEvent.getStartTime()));
							}

						}

					}

					eventData = timeData;

					if (eventData != null && eventData.size() > 0) {
						rlTabBg.setVisibility(View.VISIBLE);

						if (timeEvent != null && startIds == 0) {
							refreshDate(timeEvent);

						}
					} else {
						rlTabBg.setVisibility(View.GONE);
					}

					eventAdapter.notifyDataSetChanged();

				}
			});
		}

		public void showToast(final String msg) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Posted to the UI thread because callers include task callbacks.
					Toast.makeText(EventTabActivity.this, msg, Toast.LENGTH_SHORT).show();

				}
			});

		}

		// 距离选择
		public void refreshDistance() {

			// Makes the distance tab visible: it highlights the left title and shows its underline
			// and list, points the adapter at distanceData, and swaps the header from date fields
			// to the kilometre field.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (distanceData == null || distanceData.size() == 0) {

						rlTabBg.setVisibility(View.GONE);

					} else {
						rlTabBg.setVisibility(View.VISIBLE);
					}

					tvLeftTitle.setTextColor(getResources().getColor(
							R.color.white_color));
					tvRightTitle.setTextColor(getResources().getColor(
							R.color.font_c3c3c5_color));

					tvLeftArror.setVisibility(View.VISIBLE);

					tvRightArror.setVisibility(View.GONE);

					lvDistance.setVisibility(View.VISIBLE);

					lvTime.setVisibility(View.GONE);

					eventData = distanceData;
					eventAdapter.notifyDataSetChanged();

					tvWeek.setVisibility(View.GONE);

					tvYearMonth.setVisibility(View.GONE);

					tvKilometer.setVisibility(View.VISIBLE);

					// The header reuses the last chosen distance row, with the same 同城 and
					// ten-unit rules as refresDistance.
					if (distanceEvent == null) {
						tvTimeDistance.setText("");
						tvDistance.setText("");
					} else if (distanceEvent != null) {

						if (TextUtils.isEmpty(distanceEvent.getDistance())) {

							tvTimeDistance.setText("同城");

							tvTimeDistance.setTextSize(28);

							tvDistance.setText("");

						} else {

							int meter = Util.getTabDistance(distanceEvent
									.getDistance());

							// 10公里以内显示
							if (meter <= 10) {

								tvTimeDistance.setTextSize(35);

								tvTimeDistance.setText("" + meter);
								tvDistance.setText("公里");

							} else {

								tvTimeDistance.setTextSize(28);

								tvTimeDistance.setText("同城");

								tvDistance.setText("");
							}
						}

					}

				}
			});

		}

		// 时间更新
		public void refreshTime() {

			// Mirror of refreshDistance for the time tab: it highlights the right title, shows the
			// time list and weekday fields, and hides the kilometre field.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (timeData == null || timeData.size() == 0) {

						rlTabBg.setVisibility(View.GONE);

					} else {
						rlTabBg.setVisibility(View.VISIBLE);
					}

					tvLeftTitle.setTextColor(getResources().getColor(
							R.color.font_c3c3c5_color));
					tvRightTitle.setTextColor(getResources().getColor(
							R.color.white_color));

					tvLeftArror.setVisibility(View.GONE);

					tvRightArror.setVisibility(View.VISIBLE);

					lvDistance.setVisibility(View.GONE);

					lvTime.setVisibility(View.VISIBLE);

					eventData = timeData;
					eventAdapter.notifyDataSetChanged();

					tvWeek.setVisibility(View.VISIBLE);

					tvYearMonth.setVisibility(View.VISIBLE);

					tvKilometer.setVisibility(View.GONE);

					// With no time row chosen yet, the header fields keep whatever they last
					// showed.
					if (timeEvent != null) {
						tvWeek.setText(Util.getWeekOfDate(timeEvent
								.getStartTime()));

						tvYearMonth.setText(Util.formatDateYearMonth(timeEvent
								.getStartTime()));

						tvTimeDistance.setTextSize(35);

						tvTimeDistance.setText(Util.formatDateDay(timeEvent
								.getStartTime()));
					}

				}
			});

		}

	}

	// 活动适配器
	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// An absent list counts as zero rows.
			return (eventData == null ? 0 : eventData.size());
		}

		@Override
		public Object getItem(int position) {

			return (eventData == null ? null : eventData.get(position));
		}

		@Override
		public long getItemId(int position) {

			// The position serves as the id, so ids change when rows are replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// The row comes from whichever list eventData points to at bind time.
			final EventModel event = eventData.get(position);

			// Each recycled view is inflated once and keeps its looked-up children in a ViewHolder
			// stored as its tag.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.circle_event_item_view, null);

				holder = new ViewHolder();

				holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);

				holder.tvWeek = (TextView) convertView
						.findViewById(R.id.tv_week);

				holder.tvYearMonth = (TextView) convertView
						.findViewById(R.id.tv_year_month);

				holder.ivEventImage = (AsyncImageView) convertView
						.findViewById(R.id.iv_event_image);

				holder.ivEventImage.setClientPath(Util.getImageSavePath());

				holder.ivEventImage.setPixels(30);

				holder.tvCircleName = (TextView) convertView
						.findViewById(R.id.tv_circle_name);

				holder.tvEventSubject = (TextView) convertView
						.findViewById(R.id.tv_event_subject);

				holder.tvEventAddress = (TextView) convertView
						.findViewById(R.id.tv_event_address);

				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);

				holder.tvAttendCount = (TextView) convertView
						.findViewById(R.id.tv_attend_count);

				holder.rlHide = (RelativeLayout) convertView
						.findViewById(R.id.rl_date_bg);

				// Rows hide their own date block; the screen-level header shows the date or
				// distance instead.
				holder.rlHide.setVisibility(View.GONE);

				holder.rlEventBg = (RelativeLayout) convertView
						.findViewById(R.id.rl_event_bg);

				holder.rlBottomBg = (RelativeLayout) convertView
						.findViewById(R.id.rl_bottom_bg);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// A picture path loads the remote image together with its md5; without one the image
			// is hidden and reset to the default icon, so a recycled row never keeps an old
			// picture.
			if (!TextUtils.isEmpty(event.getPicPath())) {
				holder.ivEventImage.setPixels(30);
				holder.ivEventImage.setVisibility(View.VISIBLE);
				holder.ivEventImage.SetImgPath(
						"http://images.example:18889/data/attachment/"
								+ event.getPicPath(), event.getPicMd5());
			} else {
				holder.ivEventImage.setVisibility(View.GONE);
				holder.ivEventImage.setImageDrawable(getResources().getDrawable(
						R.drawable.image_event_list_default_icon));

			}

			// Distance rows show the weekday and date in the address field, and the distance then
			// the address in the time field.
			if (mTabStatus == 1) {
				// 距离
				holder.tvCircleName.setText(event.getCircleName());

				holder.tvEventSubject.setText(""
						+ event.getSubject());

				holder.tvEventAddress
						.setText(Util.getWeekOfDate(event.getStartTime()) + " "
								+ Util.eventFormatDate(event.getStartTime()));

				String distance = "";
				if (!TextUtils
						.isEmpty(Util.getEventDistance(event.getDistance()))) {
					// The distance prefix and its two spaces appear only when
					// Util.getEventDistance gives a nonempty text.
					distance = Util.getEventDistance(event.getDistance()) + "  ";
				}

				holder.tvTime.setText(distance + event.getAddress());

				holder.tvAttendCount.setText(event.getAttendNumber() + "人参加");

			} else if (mTabStatus == 2) {

				// Time rows show the plain address and the formatted start time.
				holder.tvCircleName.setText(event.getCircleName());

				holder.tvEventSubject.setText(""
						+ event.getSubject());

				holder.tvEventAddress.setText(event.getAddress());

				Util.showLog("EventListAddress", "Address:"
						+ event.getAddress());

				holder.tvTime.setText(Util.formatNomalTime(event.getStartTime()));

				holder.tvAttendCount.setText(event.getAttendNumber() + "人参加");

			}

			// 上层
			holder.rlEventBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Listeners are rebuilt on each bind, so a recycled row opens the event it now
					// shows. Both row regions launch the same details screen.
					BaseEventDetailsActivity.actionLaunch(EventTabActivity.this, event.getEventId(), event
							.getStartTime(), event.getEndTime(), 1, "", "", 0);

				}
			});

			// 下层
			holder.rlBottomBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					BaseEventDetailsActivity.actionLaunch(EventTabActivity.this, event.getEventId(), event
							.getStartTime(), event.getEndTime(), 1, "", "", 0);

				}
			});

			return convertView;
		}
	}

	// UI绑定
	class ViewHolder {

		/**
		 * Row children are looked up once at inflation and reached again through the view's tag.
		 */
		TextView tvDay;
		TextView tvWeek;
		TextView tvYearMonth;
		AsyncImageView ivEventImage;
		TextView tvCircleName;
		TextView tvEventSubject;
		TextView tvEventAddress;
		TextView tvTime;
		TextView tvAttendCount;

		RelativeLayout rlHide;
		RelativeLayout rlEventBg;
		RelativeLayout rlBottomBg;

	}

	/**
	 * Last scroll index for each tab. A first-page reply uses it to pick the header row, so a
	 * reload keeps the header near where the user stopped.
	 */
	private int mDistanceScrollIndex = 0;
	private int mTimeScrollIndex = 0;

	/**
	 * Only records the first visible position; the header changes when the scroll state changes,
	 * not on every scroll frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 列表当前滚动的头部位置
		firstVisibleIndex = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The position is shifted back one and clamped at zero, so positions 0 and 1 both map to
		// row 0 and position 5 maps to row 4.
		int index = firstVisibleIndex - 1;

		index = index < 0 ? 0 : index;

		if (mTabStatus == 2) {
			// 时间--》记录滚动索引
			mTimeScrollIndex = index;

			// The bound check uses the unclamped value. With 15 rows, position 16 gives 15 < 15,
			// which is false, so the header keeps its previous row.
			if (firstVisibleIndex - 1 < timeData.size() && timeData != null
					&& timeData.size() > 0) {

				EventModel event = timeData.get(index);

				timeEvent = event;

				// 刷新日期
				mHandler.refreshDate(event);

			}

		} else if (mTabStatus == 1) {
			// 位置--》记录滚动索引
			mDistanceScrollIndex = index;

			if (firstVisibleIndex - 1 < distanceData.size()
					&& distanceData != null && distanceData.size() > 0) {

				EventModel event = distanceData.get(index);

				distanceEvent = event;

				// 刷新位置
				mHandler.refresDistance(event);

			}

		}

		// Image loading is paused only during a fling; any other scroll state resumes it.
		searchAsyncImageViews(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);

	}

	/**
	 * Walks the list's visible children and finds each row's image view by id; children without
	 * that view are skipped.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean paused) {

		int childCount = viewGroup.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View childView = viewGroup.getChildAt(i);

			AsyncImageView image = (AsyncImageView) childView
					.findViewById(R.id.iv_event_image);

			if (image != null) {

				image.setPaused(paused);

				// When loading resumes, each image also gets the default icon as its placeholder
				// resource.
				if (!paused) {

					image.setDefaultImageResource(R.drawable.image_event_list_default_icon);

				}

			}

		}
	}
}
