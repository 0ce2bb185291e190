/*
 * Shows the events of the circle passed in the launching intent as a pull-to-refresh list, loaded
 * from the server in pages of up to 15. taskCircleDetails builds a type 5 query keyed by the
 * startId cursor and hands it to IMCore, and onFinish_LBK_Task receives the reply and routes it
 * through ViewHandler, whose methods each apply their view changes on the UI thread. A startId of
 * "0" fetches a first page that replaces eventData; any other value is the last loaded event's id,
 * and that page is appended. Scrolling sets a date header from the topmost visible event and
 * pauses row image loading during flings, and the bottom publish bar is shown only while the
 * circle's status is "1".
 */
package com.renvaria.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.model.CircleModel;
import com.renvaria.model.EventModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.PullToRefreshListView.OnRefreshListener;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleEventTabActivity extends BaseActivity implements
		OnClickListener, OnScrollListener{

	private LayoutInflater mInflater = null;
	private PullToRefreshListView lvEvent;
	private ArrayList<EventModel> eventData = null;
	private EventAdapter eventAdapter = null;
	private EventListLoadingFooterView footView = null;
	private CircleModel mCircle = null;
	/**
	 * Paging cursor sent as "startid": "0" asks for the first page and makes refreshCircleEvent
	 * replace the list, otherwise it holds the last loaded event's id and results are appended. It
	 * must stay an integer string because refreshCircleEvent parses it.
	 */
	private String startId = "0";

	private RelativeLayout rlTabBg, rlBottomBg;
	private TextView tvDay, tvWeek, tvYearMonth, tvEmpty, tvPublish;
	private String mUserId = "";

	private ViewHandler mHandler = new ViewHandler();
	private EventModel firstEvent = null;
	/**
	 * Raw first visible position from onScroll; onScrollStateChanged subtracts one from it before
	 * indexing eventData.
	 */
	private int firstVisibleIndex = 0;
	/**
	 * Data index last used for the date header, never below 0; refreshCircleEvent reuses it after
	 * a first-page reload.
	 */
	private int mScrollIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.circle_event_tab_activity_view);

		initLayout();

	}

	public void initLayout() {
		// Runs first so mCircle is read from the launching intent before the status check below
		// and the first query use it.
		onNewIntent(getIntent());
		mUserId = Util.getUserId(this);

		mInflater = this.getLayoutInflater();

		tvDay = (TextView) this.findViewById(R.id.tv_day);
		tvWeek = (TextView) this.findViewById(R.id.tv_week);
		tvYearMonth = (TextView) this.findViewById(R.id.tv_year_month);
		rlTabBg = (RelativeLayout) this.findViewById(R.id.rl_date_bg);

		lvEvent = (PullToRefreshListView) this.findViewById(R.id.lv_event);

		// footer
		footView = new EventListLoadingFooterView(this);
		footView.setProgressBar(false);
		footView.setVisibility(View.GONE);
		// The footer and its inner view are hidden together, as refreshListFooterView toggles
		// both, so load-more stays hidden until a reply reports remaining events.
		footView.view.setVisibility(View.GONE);
		lvEvent.addFooterView(footView);
		footView.setOnClickListener(this);

		eventAdapter = new EventAdapter();
		lvEvent.setAdapter(eventAdapter);
		lvEvent.setOnScrollListener(this);
		lvEvent.setRefreshStatus(true);
		tvEmpty = (TextView) findViewById(R.id.empty);
		tvEmpty.setText("还未发布活动");
		lvEvent.setEmptyView(tvEmpty);
		rlBottomBg = (RelativeLayout) this.findViewById(R.id.relativeLayout33);
		tvPublish = (TextView) this.findViewById(R.id.tv_add_circle);
		tvPublish.setOnClickListener(this);

		// Same rule refreshPublish reapplies whenever a new circle arrives in onFinishAnalytic.
		if(mCircle.getCircleStatus().equals("1")){
			rlBottomBg.setVisibility(View.VISIBLE);
		}else{
			rlBottomBg.setVisibility(View.GONE);
		}
		
		lvEvent.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Resetting the cursor to "0" makes the reply replace the list instead of
						// appending to it.
						startId = "0";
						taskCircleDetails(true);
					}
				});

		rlTabBg.setVisibility(View.GONE);
		lvEvent.setOnScrollListener(this);
		// The dialog is closed in onFinish_LBK_Task when task -1 or 5 finishes.
		Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
		// Only this first load passes false for isNetWork; pull-to-refresh, load-more and resume
		// reloads all pass true.
		taskCircleDetails(false);

	}

	/**
	 * 通知所有监听器刷新活动数
	 */
	private void refreshEventNum() {
		// Every registered listener gets type 1113 with code 200 and empty data; this activity's
		// own onFinishAnalytic ignores 1113 through its default branch.
		Set<LaoBingListener> listeners = IMCore.getAllListeners(null);
		for (LaoBingListener listener : listeners) {
			listener.onFinishAnalytic(200, "", 1113,
					0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		boolean isMark = ((LBKApplication) getApplication())
				.getMark("homepage");
		// Only when the "homepage" mark is false does it write the mark and launch the home page
		// from the parent activity with 1.
		if (!isMark) {
			((LBKApplication) getApplication()).setMark(
					"homepage", false);
			HomePageBaseActivity.actionLaunch(
					CircleEventTabActivity.this.getParent(), 1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Intents with any other action leave the current mCircle unchanged.
		if (action != null && action.equals("Circle")) {
			mCircle = (CircleModel) extras.get("circle");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mUserId = Util.getUserId(this);
		refreshEventNum();
		boolean isAddCircle = ((LBKApplication) getApplication())
				.getMark("addcircle");
		boolean circleEvent = ((LBKApplication) getApplication())
				.getMark("circlevent");
		// Both marks are cleared before the reload, so one setting of either mark triggers exactly
		// one network reload, of the first page.
		if (isAddCircle || circleEvent) {
			((LBKApplication) getApplication()).setMark(
					"addcircle", false);
			((LBKApplication) getApplication()).setMark(
					"circlevent", false);
			startId = "0";
			taskCircleDetails(true);
		}

	}

	/**
	 * 加载圈子活动
	 * 
	 * @param isNetWork 是否从网络加载
	 */
	public void taskCircleDetails(boolean isNetWork) {
		try {
			// Puts the list into its refreshing state; the type 5 reply ends it through
			// refreshLoading.
			mHandler.refreshListStatus();

			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			// Example: user 42, circle 7, first page yields
			// json={"data":[{"userid":"42","type":"5","circleid":"7","startid":"0","count":"15"}]},
			// one object in a one-element array.
			json.put("userid", "" + mUserId);
			json.put("type", "5");
			json.put("circleid", "" + mCircle.getCircleId());
			json.put("startid", "" + startId);
			json.put("count", "15");
			jsonArray.put(json);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo,
					"" + mUserId, isNetWork);
		} catch (Exception e) {
			// Any exception is printed and swallowed, so the caller gets no signal.
			e.printStackTrace();

		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);

		// getTaskNO selects the branch, getC is the return code and getIsmore is the remaining
		// count that decides footer visibility.
		Analytic_Query aq = (Analytic_Query) ba;

		int type = aq.getTaskNO();

		int returnCode = aq.getC();
		int isMore = aq.getIsmore();

		switch (type) {
		// Task -1 only closes the dialog; list, footer and publish bar stay as they were.
		case -1:

			Util.dismissProgressDialog(this);
			break;
		case 5:
			Util.dismissProgressDialog(this);
			// Footer text and the pull indicator are reset whatever the return code; the list,
			// footer visibility and publish bar change only on 200.
			mHandler.loadingData(false);
			mHandler.refreshLoading();
			if (returnCode == 200) {
				ArrayList<EventModel> list = aq.getList();

				mHandler.refreshCircleEvent(list);
				mHandler.refreshListFooterView(isMore);
				mHandler.refreshPublish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新顶部日期
	 * 
	 * @param event 显示其开始时间的活动
	 */
	public void refreshDate(final EventModel event) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Fills the header from the event's start time: day at size 35, weekday, and
				// year-month from the Util formatters.
				tvDay.setTextSize(35);
				tvDay.setText(Util.formatDateDay(event.getStartTime()));
				tvWeek.setText(Util.getWeekOfDate(event.getStartTime()));
				tvYearMonth.setText(Util.formatDateYearMonth(event
						.getStartTime()));
			}
		});
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Only the position is recorded here; the date header is updated when the scroll state
		// changes, not on every scroll frame.
		firstVisibleIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		//判断首位显示
		int index = firstVisibleIndex-1;
		if(index < 0){
			index = 0;
		}
		mScrollIndex = index;
		if (eventData != null && ((firstVisibleIndex-1) < eventData.size()) && eventData.size() > 0) {
			EventModel event = eventData.get(index);
			firstEvent = event;
			refreshDate(event);
		}
		
		// Only a fling pauses image loading; idle and touch scrolling resume it and restore the
		// default image resource.
		boolean isFling = (scrollState == SCROLL_STATE_FLING);
		searchAsyncImageViews(view, isFling);

	}

	/**
	 * 列表异步加载图片的线程控制器，快速滑动时暂停加载
	 * 
	 * @param viewGroup 列表
	 * @param pause 是否暂停
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		// Only rows currently attached to the list are visited, so rows bound later are not
		// changed by this call.
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			AsyncImageView image = (AsyncImageView) view
					.findViewById(R.id.iv_event_image);
			if (image != null) {
				image.setPaused(pause);
				if (!pause) {
					image
							.setDefaultImageResource(R.drawable.image_event_list_default_icon);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v == footView) {
			mHandler.loadingData(true);
			// Load-more sends the last shown event's id as cursor, so the non-zero startId makes
			// refreshCircleEvent append the next page.
			startId = eventData.get(eventData.size() - 1).getEventId();
			taskCircleDetails(true);

		} else if (v.getId() == R.id.tv_add_circle) {
			PublishEventActivity.actionLaunch(this, mCircle.getCircleId());
		}
	}

	@Override
	public void onFinishAnalytic(final int returnCode, final String msg,
			final int type, Object result, int page) {
		switch (type) {
		// Types 1108 and 1109 both replace mCircle with the result and recheck publish bar
		// visibility; every other type is ignored.
		case 1108:

			mCircle = (CircleModel) result;

			mHandler.refreshPublish();

			break;
		case 1109:

			mCircle = (CircleModel) result;

			mHandler.refreshPublish();

			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 加载圈子动态Adapter
	 * 
	 */
	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eventData == null ? 0 : eventData.size();
		}

		@Override
		public Object getItem(int position) {
			return eventData == null ? null : eventData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final EventModel event = eventData.get(position);

			ViewHolder holder = null;

			// New rows are inflated once and their views cached in a ViewHolder tag; image save
			// path and pixel setting are set here, and the per-row date block is hidden since the
			// activity header shows the date.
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
				holder.rlHide.setVisibility(View.GONE);
				holder.rlEventBg = (RelativeLayout) convertView
						.findViewById(R.id.rl_event_bg);
				holder.rlBottomBg = (RelativeLayout) convertView
						.findViewById(R.id.rl_bottom_bg);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set visibility because rows are recycled: a row that showed an image
			// must hide it when rebound to an event without one.
			if (!TextUtils.isEmpty(event.getPicPath())) {
				holder.ivEventImage.setPixels(30);
				holder.ivEventImage.setVisibility(View.VISIBLE);
				holder.ivEventImage.SetImgPath("http://files.example:18889/data/attachment/"
						+ event.getPicPath(), event.getPicMd5());
			} else {
				holder.ivEventImage.setVisibility(View.GONE);
				holder.ivEventImage.setImageDrawable(getResources().getDrawable(
						R.drawable.image_event_list_default_icon));
			}

			holder.tvCircleName.setText(mCircle.getCircleName());
			holder.tvEventSubject.setText(event.getSubject() + "");
			holder.tvEventAddress.setText(event.getAddress());
			Util.showLog("EventListAddress",
					"Address:" + event.getAddress());
			holder.tvTime.setText(Util.formatNomalTime(event.getStartTime()));
			holder.tvAttendCount.setText(event.getAttendNumber() + "人参加");
			// Listeners are set on every bind so a recycled row opens the event it now shows; the
			// body and the bottom area open the same details screen.
			holder.rlEventBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					BaseEventDetailsActivity.actionLaunch(
							CircleEventTabActivity.this, event.getEventId(),
							event.getStartTime(), event.getEndTime(), 1, "", "",
							0);
				}
			});
			holder.rlBottomBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					BaseEventDetailsActivity.actionLaunch(
							CircleEventTabActivity.this, event.getEventId(),
							event.getStartTime(), event.getEndTime(), 1, "", "",
							0);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {

		TextView tvDay, tvWeek, tvYearMonth, tvCircleName, tvEventSubject,
				tvEventAddress, tvTime, tvAttendCount;
		AsyncImageView ivEventImage;
		RelativeLayout rlEventBg, rlHide, rlBottomBg;
	}

	/**
	 * Each method wraps its view work in runOnUiThread, so it can be called from the task callback
	 * whatever thread that runs on.
	 */
	class ViewHandler {
		/**
		 * 设置刷新状态
		 */
		public void refreshListStatus() {
			runOnUiThread(new Runnable() {
				public void run() {

					lvEvent.setRefreshStatus(true);
				}
			});
		}

		/**
		 * 设置加载完成状态
		 */
		public void refreshLoading() {
			runOnUiThread(new Runnable() {
				public void run() {

					lvEvent.onRefreshComplete();
				}
			});
		}

		/**
		 * 刷新发布按钮
		 */
		public void refreshPublish() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mCircle.getCircleStatus().equals("1")) {
						rlBottomBg.setVisibility(View.VISIBLE);
						Util.showLog("getCircleStatus", "111111111111111111");
					} else {
						Util.showLog("getCircleStatus", "222222222222222222222");
						rlBottomBg.setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * 切换底部加载更多的显示状态
		 * 
		 * @param isVisible 是否正在加载
		 */
		public void loadingData(final boolean isVisible) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Spinner and text follow isVisible: loading text while a page is requested,
					// the more-events text when idle.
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
		 * 刷新列表底部的footView
		 * 
		 * @param restCount 大于0时显示
		 */
		public void refreshListFooterView(final int restCount) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// restCount is the reply's ismore value; any positive count shows the
					// load-more footer, zero or less hides it.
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

		/**
		 * 刷新列表
		 * 
		 * @param list 新加载的活动
		 */
		public void refreshCircleEvent(final ArrayList<EventModel> list) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// startId is read when the runnable runs: "0" replaces eventData with the new
					// page, while a cursor such as "120" from load-more appends the page.
					int startIds = Integer.parseInt(startId);
					if (startIds > 0) {
						for (EventModel event : list) {
							eventData.add(event);
						}
					} else {
						eventData = list;
						if (eventData.size() > 0) {
							// mScrollIndex carries over from the last scroll, so after a reload
							// the top date bar follows the same row position instead of jumping
							// back to the first event, or the last row of a shorter list.
							firstEvent = eventData.get(Math.min(mScrollIndex, eventData.size() - 1));
							if (eventData != null) {
								tvWeek.setText(Util
										.getWeekOfDate(firstEvent
												.getStartTime()));
								tvYearMonth.setText(Util
										.formatDateYearMonth(firstEvent
												.getStartTime()));
								tvDay.setTextSize(35);
								tvDay.setText(Util.formatDateDay(firstEvent
										.getStartTime()));
							}
						}
					}

					// With no events the date header is hidden and the list's empty view shows its
					// text instead.
					if (eventData == null || eventData.size() == 0) {

						rlTabBg.setVisibility(View.GONE);
					} else {
						rlTabBg.setVisibility(View.VISIBLE);
						// Only a first-page load refreshes the header again from firstEvent;
						// appended pages leave it as set by scrolling.
						if (eventData != null && startIds == 0) {
							refreshDate(firstEvent);
						}
					}
					eventAdapter.notifyDataSetChanged();
				}
			});
		}

	}

}
