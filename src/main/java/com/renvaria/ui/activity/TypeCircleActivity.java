/*
 * Shows the circles of one circle type, passed in the launch intent, in three tabs, each sorted a
 * different way and paged in blocks of twenty. Each tab keeps its own row list, adapter, start
 * offset, more flag and footer, but all three adapters read the single circleData list, which is
 * repointed at the current tab's rows. A tab click, pull-to-refresh or footer click builds a
 * type-7 JSON request through IMCore. onFinish_LBK_Task routes the answer by mTabStatus, not by
 * the request, into ViewHandler, which replaces or appends rows on the UI thread and shows or
 * hides the footer. Image loading in visible rows is paused while a list flings.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.model.CircleModel;
import com.renvaria.model.District;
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

public class TypeCircleActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * All view updates go through this helper, which posts them to the UI thread, so results can
	 * be applied whatever thread delivers them.
	 */
	private ViewHandler mHandler = new ViewHandler();
	private int mTabStatus = 1; // 最近事件1 成员最多2 最近创建 3
	private LayoutInflater mInflater = null;

	/**
	 * Shared by all three adapters and pointed at the list of the tab being shown, so a tab switch
	 * must reassign it before the adapters redraw. It becomes null when a first-page fetch fails,
	 * and the adapters then count zero rows.
	 */
	private ArrayList<CircleModel> circleData = null; // 列表数据集合
	private ArrayList<CircleModel> latelyEventData = null; // 最近事件集合
	private ArrayList<CircleModel> moreMemberData = null;// 成员最多 集合
	private ArrayList<CircleModel> latelyCircle = null; // 最近创建集合

	private CircleAdapter mNearAdapter = null; // 最近事件
	private CircleAdapter mMemberAdapter = null; // 成员最多adapter
	private CircleAdapter mCreateAdapter = null; // 最近创建
	private static final String ACTION = "com.renvaria.ui.activity.TypeCircleActivity";
	private static final String EXTRA_CIRCLE = "Circle";
	private CircleModel mCircleModel = null;
	private String mUserId = "";
	private District mDistrict = null;

	/**
	 * Row offsets sent as startid. "0" asks for the first page and makes the reply replace the
	 * tab's list; any larger value makes the reply append. For example, after 20 rows the footer
	 * click sets "20".
	 */
	private String nearStartId = "0"; // 最近事件 开始id
	private String memberStartId = "0"; // 成员最多 开始id
	private String createrStartId = "0"; // 最近创建 开始id

	/**
	 * Each list has its own footer, and footView is the current tab's. Its visibility is reset
	 * from the current tab's more flag on every tab switch.
	 */
	private EventListLoadingFooterView footView = null;
	/**
	 * Index 0, 1 and 2 belong to tabs 1, 2 and 3, the values of mTabStatus.
	 */
	private EventListLoadingFooterView[] footViews = new EventListLoadingFooterView[3];
	/**
	 * Holds the tab's last isMore reply; a value above zero shows its footer again when the tab is
	 * reselected.
	 */
	private int nearMore = 0; // 最近事件 footView
	private int memberMore = 0; // 成员最多 footView
	private int createrMore = 0; // 最近创建 footView

	private TextView tvTitle;// 顶部标题
	private TextView tvBack;// 返回

	private PullToRefreshListView lvLatelyEvent;// 最近事件
	private PullToRefreshListView lvMoreMember; // 成员最多
	private PullToRefreshListView lvLatelyCircle; // 最近创建

	private TextView tvLatelyEvent;// tabmenu最近事件
	private TextView tvMoreMember; // tabmenu成员最多
	private TextView tvLatelyCircle; // tabmenu最近创建

	private CheckBox rbLatelyEvent;// tab menu最近事件
	private CheckBox rbMoreMember; // tab menu成员最多
	private CheckBox rbLatelyCircle; // tab menu最近创建

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_circle_activity_view);
		initLayout();
	}

	/**
	 * The ACTION set here is what onNewIntent checks before it reads the circle type extra.
	 */
	public static void actionLaunch(Context context, CircleModel cmodel) {
		Intent i = new Intent(context, TypeCircleActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE, cmodel);
		context.startActivity(i);
	}

	/**
	 * 初始化UI
	 */
	public void initLayout() {
		// The launch intent is read first because the title and every request below use
		// mCircleModel.
		onNewIntent(getIntent());
		mUserId = Util.getUserId(TypeCircleActivity.this);
		mInflater = this.getLayoutInflater();
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);// 标题
		tvBack = (TextView) findViewById(R.id.tvBack);// 返回
		tvBack.setOnClickListener(this);
		// The title is the type name alone when the count is empty, "0" or the text "null";
		// otherwise the count is appended in brackets, so a count of "12" gives "name(12)".
		if (mCircleModel != null) {
			String circleCount = mCircleModel.getCircleTypeCirleCount();
			if (TextUtils.isEmpty(circleCount) || circleCount.equals("0")
					|| circleCount.equals("null")) {
				tvTitle.setText("" + mCircleModel.getCircleTypeNme());
			} else {
				tvTitle.setText(mCircleModel.getCircleTypeNme() + "("
						+ mCircleModel.getCircleTypeCirleCount() + ")");
			}
		} else {
			tvTitle.setText("");
		}
		rbLatelyEvent = (CheckBox) findViewById(R.id.rb_lately_event);
		rbLatelyEvent.setOnClickListener(this);
		rbMoreMember = (CheckBox) findViewById(R.id.rb_more_member);
		rbMoreMember.setOnClickListener(this);
		rbLatelyCircle = (CheckBox) findViewById(R.id.rb_lately_circle);
		rbLatelyCircle.setOnClickListener(this);
		tvLatelyEvent = (TextView) findViewById(R.id.tv_lately_event);
		tvMoreMember = (TextView) findViewById(R.id.tv_more_member);
		tvLatelyCircle = (TextView) findViewById(R.id.tv_lately_circle);
		// The lists are created before any adapter is attached or any result arrives.
		addDataToUi();
		lvLatelyEvent = (PullToRefreshListView) findViewById(R.id.lv_lately_event);
		lvMoreMember = (PullToRefreshListView) findViewById(R.id.lv_more_member);
		lvLatelyCircle = (PullToRefreshListView) findViewById(R.id.lv_lately_circle);
		// Builds one hidden, idle footer per tab. The loop leaves footView on the last one until
		// refreshLatelyEvent picks the first.
		for (int i = 0; i < footViews.length; i++) {
			footView = new EventListLoadingFooterView(this);
			footView.setProgressBar(false);
			footView.setVisibility(View.GONE);
			footView.view.setVisibility(View.GONE);
			footView.setOnClickListener(this);
			footViews[i] = footView;
		}
		lvLatelyEvent.setOnScrollListener(this);
		lvMoreMember.setOnScrollListener(this);
		lvLatelyCircle.setOnScrollListener(this);
		// Footers are added before setAdapter, which older ListView versions require.
		lvLatelyEvent.addFooterView(footViews[0]);
		lvMoreMember.addFooterView(footViews[1]);
		lvLatelyCircle.addFooterView(footViews[2]);
		// The three adapters run the same code and all show circleData, so only the visible list
		// holds the right rows.
		mNearAdapter = new CircleAdapter();
		mMemberAdapter = new CircleAdapter();
		mCreateAdapter = new CircleAdapter();
		lvLatelyEvent.setAdapter(mNearAdapter);
		lvMoreMember.setAdapter(mMemberAdapter);
		lvLatelyCircle.setAdapter(mCreateAdapter);

		// 最近事件刷新监听
		lvLatelyEvent.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets to the first page so the reply replaces the list instead of appending.
				// Pull-to-refresh passes true to the task; the first load of a tab passes false.
				nearStartId = "0";
				taskLatelyEvent(true);
			}
		});

		// 成员最多 刷新监听
		lvMoreMember.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				memberStartId = "0";
				taskMoreMember(true);
			}
		});

		// 最近创建刷新监听
		lvLatelyCircle.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				createrStartId = "0";
				taskLatelyCircle(true);
			}
		});

		// onCreate runs on the UI thread, so this runs at once. It checks the first tab, shows its
		// list and sets footView to footViews[0] before the first footer update.
		mHandler.refreshLatelyEvent();
		// The district is read before the first request; without one the requests use city id "1".
		mDistrict = Util.getCityDistrict(this);
		lvLatelyEvent.setRefreshStatus(true);
		taskLatelyEvent(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Other actions leave mCircleModel as it was, which is null on a fresh start.
		if (action != null && action.equals(ACTION)) {
			mCircleModel = (CircleModel) extras.get(EXTRA_CIRCLE);
		}
	}

	/**
	 * 初始化列表数据集合
	 */
	public void addDataToUi() {
		circleData = new ArrayList<CircleModel>();
		latelyEventData = new ArrayList<CircleModel>();
		moreMemberData = new ArrayList<CircleModel>();
		latelyCircle = new ArrayList<CircleModel>();
	}

	@Override
	public void onClick(View v) {
		// Each tab click sets mTabStatus before any fetch, because the reply is routed by
		// whichever tab is current when it arrives.
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.rb_lately_event: // 最近事件
			mTabStatus = 1;
			// The first visit to a tab, or a visit after it was emptied, triggers a fetch.
			// Otherwise the cached list is reused and no request is sent. Either way the shared
			// list points at this tab's rows.
			if (latelyEventData == null || latelyEventData.size() == 0) {
				circleData = latelyEventData;
				lvLatelyEvent.setRefreshStatus(true);
				taskLatelyEvent(false);
			} else {
				circleData = latelyEventData;
			}
			mHandler.refreshLatelyEvent();
			break;
		case R.id.rb_more_member: // 成员最多
			mTabStatus = 2;
			if (moreMemberData == null || moreMemberData.size() == 0) {
				circleData = moreMemberData;
				lvMoreMember.setRefreshStatus(true);
				taskMoreMember(false);
			} else {
				circleData = moreMemberData;
			}
			mHandler.refreshMoreMember();
			break;
		case R.id.rb_lately_circle: // 最近创建
			mTabStatus = 3;
			if (latelyCircle == null || latelyCircle.size() == 0) {
				circleData = latelyCircle;
				lvLatelyCircle.setRefreshStatus(true);
				taskLatelyCircle(false);
			} else {
				circleData = latelyCircle;
			}
			mHandler.refreshLatelyCircle();
			break;
		default:
			break;
		}
		
		// loading更多
		if (v == footView) {
			// Only the current tab's footer equals footView. The next start id is the number of
			// rows already held, so with 40 rows the request asks from "40".
			if (mTabStatus == 1) {
				mHandler.loadingData(true);
				nearStartId = "" + (latelyEventData == null ? 0 : latelyEventData.size());
				taskLatelyEvent(true);
			} else if (mTabStatus == 2) {
				mHandler.loadingData(true);
				memberStartId = "" + (moreMemberData == null ? 0 : moreMemberData.size());
				taskMoreMember(true);
			} else if (mTabStatus == 3) {
				mHandler.loadingData(true);
				createrStartId = "" + (latelyCircle == null ? 0 : latelyCircle.size());
				taskLatelyCircle(true);
			}
		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		// Every finished task is cast to Analytic_Query. Task 7 carries the circle list, task 0
		// only shows its message, and -1 only closes the progress dialog.
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		int isMore = aq.getIsmore();
		switch (type) {
		case -1:
			Util.dismissProgressDialog(this);
			break;
		case 7: // 获取圈子
			Util.dismissProgressDialog(this);
			mHandler.refreshLoading();
			mHandler.loadingData(false);
			// 200 means success. isMore is saved per tab so that the footer comes back in the same
			// state after a tab switch.
			if (returnCode == 200) {
				if (mTabStatus == 1) {
					mHandler.refreshNearCircleList(aq.getList());
					nearMore = isMore;
					mHandler.refreshListFooterView(isMore);
				} else if (mTabStatus == 2) {
					mHandler.refreshMemberCircleList(aq.getList());
					memberMore = isMore;
					mHandler.refreshListFooterView(isMore);
				} else if (mTabStatus == 3) {
					mHandler.refreshCreateCircleList(aq.getList());
					createrMore = isMore;
					mHandler.refreshListFooterView(isMore);
				}
			} else {
				// On failure null is passed. A failed first-page load leaves the tab's list null,
				// so the next click on that tab fetches again; a failed load-more keeps the rows
				// already shown.
				if (mTabStatus == 1) {
					mHandler.refreshNearCircleList(null);
				} else if (mTabStatus == 2) {
					mHandler.refreshMemberCircleList(null);
				} else if (mTabStatus == 3) {
					mHandler.refreshCreateCircleList(null);
				}
				mHandler.showToast(msg);
			}
			break;
		case 0:
			mHandler.showToast(msg);
			break;
		default:
			break;
		}
	}

	class ViewHandler {
		/**
		 * Ends the pull-to-refresh state of the current tab's list only.
		 */
		public void refreshLoading() {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mTabStatus == 1) {
						lvLatelyEvent.onRefreshComplete();
					} else if (mTabStatus == 2) {
						lvMoreMember.onRefreshComplete();
					} else if (mTabStatus == 3) {
						lvLatelyCircle.onRefreshComplete();
					}
				}
			});
		}

		/**
		 * Switches the current footer between its spinner with the loading text and the idle text.
		 */
		public void loadingData(final boolean isVisible) {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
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

		/**
		 * Any restCount above zero shows the footer and its inner view; zero or less hides both.
		 */
		public void refreshListFooterView(final int restCount) {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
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

		public void showToast(final String msg) {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TypeCircleActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void refreshNearCircleList(
				final ArrayList<CircleModel> list) {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Start id "0" replaces the list with the reply, which may be null; a larger
					// id appends the reply and skips a null one. circleData is then repointed so
					// that the adapter reads the new list.
					int startIds = Integer.parseInt(nearStartId);
					if (startIds > 0) {
						// 加载更多失败时没有新数据
						if (list != null) {
							for (CircleModel circle : list) {
								latelyEventData.add(circle);
							}
						}
					} else {
						latelyEventData = list;
					}
					circleData = latelyEventData;
					mNearAdapter.notifyDataSetChanged();
				}
			});
		}

		public void refreshMemberCircleList(
				final ArrayList<CircleModel> list) {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same replace-or-append rule as the first tab, keyed on memberStartId.
					int startIds = Integer.parseInt(memberStartId);
					if (startIds > 0) {
						// 加载更多失败时没有新数据
						if (list != null) {
							for (CircleModel circle : list) {
								moreMemberData.add(circle);
							}
						}
					} else {
						moreMemberData = list;
					}
					circleData = moreMemberData;
					mMemberAdapter.notifyDataSetChanged();
				}
			});
		}

		public void refreshCreateCircleList(final ArrayList<CircleModel> list) {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same replace-or-append rule, keyed on createrStartId.
					int startIds = Integer.parseInt(createrStartId);
					if (startIds > 0) {
						// 加载更多失败时没有新数据
						if (list != null) {
							for (CircleModel circle : list) {
								latelyCircle.add(circle);
							}
						}
					} else {
						latelyCircle = list;
					}
					circleData = latelyCircle;
					mCreateAdapter.notifyDataSetChanged();
				}
			});
		}

		/**
		 * 刷新tab，最近事件
		 */
		public void refreshLatelyEvent() {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only these calls make the three CheckBoxes behave as a single choice: one is
					// checked and highlighted and the other two are cleared.
					rbLatelyEvent.setChecked(true);
					rbMoreMember.setChecked(false);
					rbLatelyCircle.setChecked(false);
					tvLatelyEvent.setTextColor(getResources().getColor(
							R.color.font_ff6600_color));
					tvMoreMember.setTextColor(getResources().getColor(
							R.color.font_light_black_color));
					tvLatelyCircle.setTextColor(getResources().getColor(
							R.color.font_light_black_color));
					lvLatelyEvent.setVisibility(View.VISIBLE);
					lvMoreMember.setVisibility(View.GONE);
					lvLatelyCircle.setVisibility(View.GONE);
					Util.showLog("refreshLatelyEvent", "refreshLatelyEvent");
					// Restores the footer state saved for this tab.
					footView = footViews[0];
					// Already on the UI thread here, so this nested post runs at once with the
					// footer just chosen.
					mHandler.refreshListFooterView(nearMore);
				}
			});
		}

		/**
		 * 刷新tab，成员最多
		 */
		public void refreshMoreMember() {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rbLatelyEvent.setChecked(false);
					rbMoreMember.setChecked(true);
					rbLatelyCircle.setChecked(false);
					tvLatelyEvent.setTextColor(getResources().getColor(
							R.color.font_light_black_color));
					tvMoreMember.setTextColor(getResources().getColor(
							R.color.font_ff6600_color));
					tvLatelyCircle.setTextColor(getResources().getColor(
							R.color.font_light_black_color));
					lvLatelyEvent.setVisibility(View.GONE);
					lvMoreMember.setVisibility(View.VISIBLE);
					lvLatelyCircle.setVisibility(View.GONE);
					// The member tab's footer and its saved more flag.
					footView = footViews[1];
					mHandler.refreshListFooterView(memberMore);
				}
			});
		}

		/**
		 * 刷新tab，最近创建
		 */
		public void refreshLatelyCircle() {
			TypeCircleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rbLatelyEvent.setChecked(false);
					rbMoreMember.setChecked(false);
					rbLatelyCircle.setChecked(true);
					tvLatelyEvent.setTextColor(getResources().getColor(
							R.color.font_light_black_color));
					tvMoreMember.setTextColor(getResources().getColor(
							R.color.font_light_black_color));
					tvLatelyCircle.setTextColor(getResources().getColor(
							R.color.font_ff6600_color));
					lvLatelyEvent.setVisibility(View.GONE);
					lvMoreMember.setVisibility(View.GONE);
					lvLatelyCircle.setVisibility(View.VISIBLE);
					// The newest-circle tab's footer and its saved more flag.
					footView = footViews[2];
					mHandler.refreshListFooterView(createrMore);
				}
			});
		}
	}

	/**
	 * 最近事件
	 */
	public void taskLatelyEvent(boolean isNetWork) {
		// Sends one JSON object inside an array as the text json={"data":[...]}. listtype 1
		// selects this tab's order, and count asks for 20 rows from startid.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			String cityId = "1";
			if (mDistrict != null) {
				// Without a district the city id stays "1".
				cityId = "" + mDistrict.getDid();
			}
			json.put("type", "7");
			json.put("userid", mUserId);
			json.put("typeid", "" + mCircleModel.getCircleTypeId());
			json.put("cityid", "" + cityId);
			json.put("listtype", "1");
			json.put("startid", "" + nearStartId);
			json.put("count", "20");
			json.put("longitude", "");
			json.put("latitude", "");
			// JSONObject keeps one value per key, so this put replaces the string typeid set above
			// with the raw value.
			json.put("typeid", mCircleModel.getCircleTypeId());
			jsonArray.put(json);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) this
					.getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(
					this,
					"json={\"data\":" + jsonStr + "}",
					spOtherInfo, mUserId, isNetWork);

		} catch (Exception e) {
			// Any exception while building or sending is caught and only printed; the caller is
			// not told.
			e.printStackTrace();
		}
	}

	/**
	 * 成员最多
	 */
	public void taskMoreMember(boolean isNetWork) {
		// Same request as taskLatelyEvent, with listtype 2 and memberStartId.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			String cityId = "1";
			if (mDistrict != null) {
				cityId = "" + mDistrict.getDid();
			}
			json.put("type", "7");
			json.put("userid", mUserId);
			json.put("typeid", "" + mCircleModel.getCircleTypeId());
			json.put("cityid", "" + cityId);
			json.put("listtype", "2");
			json.put("startid", "" + memberStartId);
			json.put("count", "20");
			json.put("longitude", "");
			json.put("latitude", "");
			json.put("typeid", mCircleModel.getCircleTypeId());
			jsonArray.put(json);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) this
					.getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(
					this,
					"json={\"data\":" + jsonStr + "}",
					spOtherInfo, mUserId, isNetWork);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 最近创建
	 */
	public void taskLatelyCircle(boolean isNetWork) {
		// Same request as taskLatelyEvent, with listtype 3 and createrStartId.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			String cityId = "1";
			if (mDistrict != null) {
				cityId = "" + mDistrict.getDid();
			}
			json.put("type", "7");
			json.put("userid", mUserId);
			json.put("typeid", "" + mCircleModel.getCircleTypeId());
			json.put("cityid", "" + cityId);
			json.put("listtype", "3");
			json.put("startid", "" + createrStartId);
			json.put("count", "20");
			json.put("longitude", "");
			json.put("latitude", "");
			json.put("typeid", mCircleModel.getCircleTypeId());
			jsonArray.put(json);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) this
					.getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(
					this,
					"json={\"data\":" + jsonStr + "}",
					spOtherInfo, mUserId, isNetWork);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each instance reads the shared circleData, not a list of its own, and chooses the icon and
	 * second text by mTabStatus.
	 */
	class CircleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list shows as empty.
			return circleData == null ? 0 : circleData.size();
		}

		@Override
		public Object getItem(int position) {
			return circleData == null ? null : circleData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row's ViewHolder is taken from its tag, so findViewById runs only when a
			// row is inflated.
			final CircleModel cm = circleData.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.circle_item_view, null);
				holder = new ViewHolder();
				holder.rlCircleBg = (RelativeLayout) convertView.findViewById(R.id.rl_circle_bg);
				holder.ivAvatar = (AsyncImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.ivAvatar.setClientPath(Util.getImageSavePath());
				holder.ivAvatar.setPixels(30);
				holder.tvCircleName = (TextView) convertView
						.findViewById(R.id.tv_circle_name);
				holder.tvMemberCount = (TextView) convertView
						.findViewById(R.id.tv_member_count);
				holder.tvEventTime = (TextView) convertView.findViewById(R.id.tv_event_time);
				holder.tvIcon = (ImageView)convertView.findViewById(R.id.tv_person_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.rlCircleBg.setVisibility(View.VISIBLE);
			// Without a picture path the default icon is set directly, which also replaces any
			// image left over from a recycled row.
			if (!TextUtils.isEmpty(cm.getCirclePicPath())){
				holder.ivAvatar.setPixels(30);
				holder.ivAvatar.SetImgPath("http://images.example:18889/data/attachment/" + cm.getCirclePicPath(),
						cm.getCirclePicMd5());
			}else {
				holder.ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.image_circle_list_default_icon));
			}
			
			if (mTabStatus==1){
				holder.tvIcon.setImageDrawable(getResources().getDrawable(R.drawable.time_icon));
				if (TextUtils.isEmpty(cm.getLatelyEventTime()) || cm.getLatelyEventTime().equals("null")) {
					holder.tvMemberCount.setText("");
				} else {
					// The times are seconds as text; empty or "null" gives a blank. For example,
					// "1500" becomes 1500000 milliseconds before formatting.
					long time = Long.parseLong(cm.getLatelyEventTime())*1000;
					holder.tvMemberCount.setText(Util.eventFormatDate(time));
				}
			}else if(mTabStatus==2){
				holder.tvIcon.setImageDrawable(getResources().getDrawable(R.drawable.people_icon));
				// Tab 2 shows the member count text as it arrives.
				holder.tvMemberCount.setText(cm.getCircleMemberCount());
			}else if(mTabStatus==3){
				holder.tvIcon.setImageDrawable(getResources().getDrawable(R.drawable.time_icon));
				if (TextUtils.isEmpty(cm.getCircleCreatorTime()) || cm.getCircleCreatorTime().equals("null")) {
					holder.tvMemberCount.setText("");
				}else{
					long time = Long.parseLong(cm.getCircleCreatorTime())*1000;
					holder.tvMemberCount.setText(Util.eventFormatDate(time));
				}
			}
			holder.tvCircleName.setText(cm.getCircleName());
			holder.tvEventTime.setVisibility(View.GONE);
			
			// A new listener is set on every bind, so a recycled row opens its current circle and
			// not the one it showed before.
			holder.rlCircleBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseCircleDetailsActivity.actionLaunch(TypeCircleActivity.this, cm,2);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so that rebinding skips the lookups.
	 */
	class ViewHolder {
		AsyncImageView ivAvatar;// 圈子头像
		ImageView tvIcon;//成员数量/时间 图标
		TextView tvCircleName;// 圈子名称
		TextView tvMemberCount;// 成员数量/创建时间
		TextView tvEventTime;// 时间
		RelativeLayout rlCircleBg;
		TextView tvCircleTypeName;
	}

	/**
	 * 搜索可见的asyncimageview
	 */
	private void searchAsyncImageViews(final ViewGroup viewGroup, boolean pause) {
		// Walks only the list's current child views, which are the rows on screen plus any footer,
		// and looks for an avatar in each; views without one are skipped.
		final int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			AsyncImageView image = (AsyncImageView) view
					.findViewById(R.id.iv_avatar);
			if (image != null) {
				image.setPaused(pause);
				// Resuming also sets the default image resource on each avatar.
				if (!pause)
					image.setDefaultImageResource(R.drawable.image_circle_list_default_icon);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading pauses only while the list flings. Idle and touch scrolling both pass false and
		// resume it.
		searchAsyncImageViews(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
	}
}
