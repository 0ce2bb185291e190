/*
 * Shows a paged, pull-to-refresh list of one user's events, with a date header above the list that
 * follows the first visible row. Requests go through IMCore.LBK_Task with a JSON body built from
 * startId, and results come back in onFinish_LBK_Task. That method hands them to ViewHandler,
 * which either replaces eventData (when startId is "0") or appends to it, then notifies
 * EventAdapter. The footer view shows when the server reports more data, and clicking it loads the
 * next page using the last event's id as the cursor. An application-level "mineevent" mark decides
 * whether onCreate and onResume force a network reload.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.model.EventModel;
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

public class MineTaEventActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Set from the launching intent in onNewIntent, but onResume overwrites it with the current
	 * user's id, so only the request sent from onCreate can use the intent's value.
	 */
	private String mUserId = ""; // 用户ID
	private TextView tvDay, tvWeek, tvYearMonth; // 日期
	private RelativeLayout rlDateBg;
	private LayoutInflater mInflater = null;
	private ArrayList<EventModel> eventData = null; // 页面显示数据源
	private PullToRefreshListView lvEvent;
	private EventAdapter eventAdapter = null;
	/**
	 * Sent to the server as "imgcount".
	 */
	private int showTotal = 1;// 显示的图片数量
	@SuppressWarnings("unused")
	private int mWidth = 480;
	private ViewHandler mHandler = new ViewHandler();
	private String mMyUserId = "";

	private TextView tvEmpty;// 空白试图
	private EventListLoadingFooterView footView = null; // 脚试图
	/**
	 * Cursor for paging; "0" means first page. refreshList parses it with Integer.parseInt, so it
	 * must stay a numeric string: 0 replaces the list, anything above 0 appends.
	 */
	private String startId = "0"; // 开始ID编号
	/**
	 * Updated on every scroll; onScrollStateChanged subtracts 1 from it before indexing eventData.
	 */
	private int firstVisibleIndex = 0; // 第一条显示索引值
	private EventModel firstEvent = null; // 第一条数据
	private String mMyId = ""; // 当前用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_ta_mine_activity_view);
		initLayout();
	}

	public void initLayout() {
		// Called by hand so the userid extra of the starting intent is read before the first
		// request is built.
		onNewIntent(getIntent());
		mInflater = getLayoutInflater();
		mMyId = Util.getUserId(this);

		tvDay = (TextView) findViewById(R.id.tv_day);
		tvWeek = (TextView) findViewById(R.id.tv_week);
		tvYearMonth = (TextView) findViewById(R.id.tv_year_month);
		rlDateBg = (RelativeLayout) findViewById(R.id.rl_date_bg);
		// Creates the empty eventData that the adapter and onResume's clear() rely on, so it must
		// run before those.
		addDataToUi();

		lvEvent = (PullToRefreshListView) findViewById(R.id.lv_event);
		tvEmpty = (TextView) findViewById(R.id.empty);
		tvEmpty.setText("还未参加活动");
		lvEvent.setEmptyView(tvEmpty);
		// The footer starts hidden and only appears once refreshListFooterView gets a positive
		// isMore; both the footer and its inner view are toggled together.
		footView = new EventListLoadingFooterView(this);
		footView.setProgressBar(false);
		footView.setVisibility(View.GONE);
		footView.view.setVisibility(View.GONE);
		lvEvent.addFooterView(footView);
		footView.setOnClickListener(this);
		eventAdapter = new EventAdapter();
		lvEvent.setAdapter(eventAdapter);
		lvEvent.setOnScrollListener(this);
		rlDateBg.setVisibility(View.GONE);

		lvEvent.setRefreshStatus(true);
		lvEvent.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the cursor makes refreshList replace the list instead of appending the
				// refreshed page.
				startId = "0";
				taskEvent(true);
			}
		});
		// 设置进度条
		Util.showProgressDialog(getParent(), getString(R.string.dialog_loading_data));

		// When the mark is set, it is cleared before loading so that the onResume following
		// onCreate does not reload a second time.
		boolean isMark = ((LBKApplication) getApplication()).getMark("mineevent");

		if (isMark) {
			((LBKApplication) getApplication()).setMark("mineevent", false);
			taskEvent(true);// 后台加载数据
		} else {
			// Passes false as the isNetWork flag to LBK_Task.
			taskEvent(false);
		}
	}

	public void onBackPressed() {
		// The exit dialog appears only when the list shows the current user's own events;
		// otherwise the screen just closes.
		if (mUserId.equals(mMyId)) {
			showExit();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMyId = Util.getUserId(this);
		// From here on, requests and the attendance labels treat the list as the current user's
		// own.
		mUserId = mMyId;

		boolean isMark = ((LBKApplication) getApplication()).getMark("mineevent");

		if (isMark) {
			startId = "0";
			// Hides the footer and empties the list first; with startId "0", refreshList puts the
			// now-empty list back in place and hides the date header until the reload arrives.
			mHandler.refreshListFooterView(0);
			eventData.clear();
			mHandler.refreshList(eventData);
			((LBKApplication) getApplication()).setMark("mineevent", false);
			taskEvent(true); // 后台加载数据
		}
	}

	// 当前界面所需数据
	public void addDataToUi() {
		eventData = new ArrayList<EventModel>();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();

		if (action != null && action.equals("mineinfo")) {
			mUserId = extras.getString("userid");
		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		// Task number 20 matches the "type" that taskEvent sends; -1 only closes the progress
		// dialog.
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		aq.getMsg();
		int isMore = aq.getIsmore();// 是否还有更多数据

		switch (type) {
		case -1:
			Util.dismissProgressDialog(this);
			break;

		case 20:
			// The footer text and the pull-to-refresh state are reset whatever the return code, so
			// a failed page does not leave the list stuck in loading.
			Util.dismissProgressDialog(this);
			mHandler.loadingData(false);
			mHandler.refreshLoading();

			// 200 adds the page; 205 empties the shown list; any other code leaves the list as it
			// was.
			if (returnCode == 200) {

				ArrayList<EventModel> eventPage = aq.getList();
				Util.showLog("onFinish_LBK_Task", "555555555555555555555555555");
				mHandler.refreshList(eventPage);
				// isMore > 0 shows the footer so the next page can be requested; 0 hides it.
				mHandler.refreshListFooterView(isMore);

			} else if (returnCode == 205) {
				eventData.clear();
				Util.showLog("onFinish_LBK_Task", "666666666666666666666666666");
				mHandler.refreshList(eventData);
			}

			break;
		}
	}

	/**
	 * Builds one thumbnail view for a photo, falling back to the default circle icon when the
	 * photo has no small path.
	 */
	public View getMemberView(EventCommentPhotoModel ecpm, int index) {
		View memberView = getLayoutInflater().inflate(R.layout.mine_event_image_item_view, null);
		AsyncImageView ivImage = (AsyncImageView) memberView.findViewById(R.id.iv_event_image);
		ivImage.setClientPath(Util.getImageSavePath());
		ivImage.setPixels(30);

		if (TextUtils.isEmpty(ecpm.getSmallPath())) {
			ivImage.setImageDrawable(getResources().getDrawable(R.drawable.image_circle_list_default_icon));
		} else {
			// The image URL is a fixed base plus the photo's relative small path, and the
			// small-image md5 is passed along with it.
			ivImage.SetImgPath("http://images.example:18889/data/attachment/" + ecpm.getSmallPath(), ecpm.getSmallMd5());
		}

		return memberView;
	}

	// 活动
	public void taskEvent(boolean isNetWork) {
		// For the first page the body is
		// json={"data":[{"userid":…,"type":"20","startid":"0","count":"15","imgcount":"1","typeid":"13|24|…"}]}.
		// Any exception while building it is only printed, and no request is sent.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("userid", mUserId);
			json.put("type", "20");
			json.put("startid", "" + startId);
			json.put("count", "15");
			json.put("imgcount", "" + showTotal);
			json.put("typeid", "13|24|148|138|146|140|29|21");
			jsonArray.put(json);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mMyId, isNetWork);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == footView) {
			mHandler.loadingData(true);
			// The last loaded event's id becomes the cursor, so a list ending in event 1052 asks
			// for the page after it; refreshList then appends because 1052 > 0.
			startId = eventData.get(eventData.size() - 1).getEventId();
			Util.showLog("startId", "startId:" + startId);
			taskEvent(true);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisibleIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Util.showLog("onScrollStateChanged", "scrollState:" + firstVisibleIndex);
		// Picks the event behind the first visible row, clamped to index 0. For example,
		// firstVisibleIndex 3 shows the date of eventData[2] in the header.
		if ((firstVisibleIndex - 1) < eventData.size()) {

			int index = firstVisibleIndex - 1;
			if (index < 0) {
				index = 0;
			}

			EventModel event = eventData.get(index);
			mHandler.refreshDate(event);
		}
		// 列表滑动，停止加载图片；否则显示图片
		searchAsyncImageViews(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
	}

	/**
	 * Each method posts its work with runOnUiThread, so task callbacks can call them from any
	 * thread.
	 */
	class ViewHandler {
		public void refreshDate(final EventModel event) {
			runOnUiThread(new Runnable() {
				public void run() {
					tvDay.setText(Util.formatDateDay(event.getStartTime()));
					tvWeek.setText(Util.getWeekOfDate(event.getStartTime()));
					tvYearMonth.setText(Util.formatDateYearMonth(event.getStartTime()));
				}
			});
		}

		public void refreshLoading() {
			runOnUiThread(new Runnable() {
				public void run() {
					lvEvent.onRefreshComplete();// 清除刷新状态
				}
			});
		}

		public void loadingData(final boolean isVisible) {
			runOnUiThread(new Runnable() {
				public void run() {
					footView.setProgressBar(isVisible);
					if (isVisible) {
						footView.setLoadingContent(getString(R.string.list_foot_loading));
					} else {
						footView.setLoadingContent(getString(R.string.list_foot_many_more));
					}
				};
			});
		}

		public void refreshListFooterView(final int restCount) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (restCount > 0) {
						footView.setVisibility(View.VISIBLE);
						footView.view.setVisibility(View.VISIBLE);
					} else {
						footView.setVisibility(View.GONE);
						footView.view.setVisibility(View.GONE);
					}
				};
			});
		}

		public void showToast(final String msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MineTaEventActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void refreshList(final ArrayList<EventModel> list) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Decides between replacing and appending: startId "0" replaces eventData with
					// the new page, while any positive id adds the page's events to the end.
					int startIds = Integer.parseInt(startId);
					if (startIds > 0) {
						for (EventModel event : list) {
							eventData.add(event);
						}
					} else {
						// The field now refers to the list passed in, so a later eventData.clear()
						// empties that same list object.
						eventData = list;

						if (eventData.size() > 0) {
							firstEvent = eventData.get(0);
							// Only a fresh first page resets the header date to its first event;
							// appended pages keep the current date.
							mHandler.refreshDate(firstEvent);
						}
					}

					// The date header is shown only while there is at least one event.
					if (eventData == null || eventData.size() == 0) {
						rlDateBg.setVisibility(View.GONE);
					} else {
						rlDateBg.setVisibility(View.VISIBLE);
					}
					eventAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	// 列表数据填写适配器
	class EventAdapter extends BaseAdapter {

		/**
		 * Reads the eventData field on each call, so reassigning it in refreshList is picked up by
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return eventData == null ? 0 : eventData.size();
		}

		public Object getItem(int position) {
			return eventData == null ? null : eventData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through ViewHolder, so every field below is set again on each bind. Each
		 * row's own date block (rlHide) is hidden because the activity's header shows the date
		 * instead.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final EventModel event = eventData.get(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mine_ta_event_item_view, null);

				holder = new ViewHolder();
				holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
				holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
				holder.tvYearMonth = (TextView) convertView.findViewById(R.id.tv_year_month);
				holder.ivEventImage = (AsyncImageView) convertView.findViewById(R.id.iv_event_image);
				holder.ivEventImage.setClientPath(Util.getImageSavePath());
				holder.ivEventImage.setPixels(30);
				holder.tvCircleName = (TextView) convertView.findViewById(R.id.tv_circle_name);
				holder.tvEventSubject = (TextView) convertView.findViewById(R.id.tv_event_subject);
				holder.tvEventAddress = (TextView) convertView.findViewById(R.id.tv_event_address);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvAttendCount = (TextView) convertView.findViewById(R.id.tv_attend_count);
				holder.rlHide = (RelativeLayout) convertView.findViewById(R.id.rl_date_bg);
				holder.rlHide.setVisibility(View.GONE);
				holder.rlEventBg = (RelativeLayout) convertView.findViewById(R.id.rl_event_bg);

				holder.llEventImage = (LinearLayout) convertView.findViewById(R.id.ll_event_image);
				holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
				holder.tvAttendStatus = (TextView) convertView.findViewById(R.id.tv_attend_status);
				holder.rlBottomBg = (RelativeLayout) convertView.findViewById(R.id.rl_bottom_bg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.llEventImage.setVisibility(View.GONE);

			// 参加状态值：2 已参加，3 不参加
			if (mMyId.equals(mUserId) && event.getStatus().equals("2")) {
				holder.tvAttendStatus.setText("(已参加)");
			} else if (mMyId.equals(mUserId) && event.getStatus().equals("3")) {
				holder.tvAttendStatus.setText("(不参加)");
			} else {
				holder.tvAttendStatus.setText("");
			}

			holder.tvCircleName.setText(event.getCircleName());
			holder.tvEventSubject.setText("" + event.getSubject());
			Util.showLog("MineEventPath", "Path:" + event.getAddress());
			holder.tvEventAddress.setText(event.getAddress());
			holder.tvTime.setText(Util.formatNomalTime(event.getStartTime()));
			holder.tvAttendCount.setText(event.getAttendNumber() + "人参加");
			holder.ivAdd.setVisibility(View.GONE);
			ArrayList<EventCommentPhotoModel> ecpmList = event.getPhotoList();

			// Only the first photo is used. The thumbnail is hidden when there are no photos or
			// the first one has no small path.
			if (ecpmList == null || ecpmList.size() == 0) {
				holder.ivEventImage.setVisibility(View.GONE);
				holder.ivEventImage.setImageDrawable(getResources().getDrawable(R.drawable.image_event_list_default_icon));
			} else {
				EventCommentPhotoModel ecpm = ecpmList.get(0);
				if (TextUtils.isEmpty(ecpm.getSmallPath())) {
					holder.ivEventImage.setVisibility(View.GONE);
					holder.ivEventImage.setImageDrawable(getResources().getDrawable(R.drawable.image_event_list_default_icon));
				} else {
					holder.ivEventImage.setPixels(30);
					holder.ivEventImage.setVisibility(View.VISIBLE);
					holder.ivEventImage.SetImgPath("http://images.example:18889/data/attachment/" + ecpm.getSmallPath(), ecpm.getSmallMd5());
				}
			}

			// Both the event area and the bottom area open the same details screen for this event.
			holder.rlEventBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseEventDetailsActivity.actionLaunch(MineTaEventActivity.this, event.getEventId(), event.getStartTime(),
							event.getEndTime(), 1, "", "", 0);
				}
			});

			holder.rlBottomBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseEventDetailsActivity.actionLaunch(MineTaEventActivity.this, event.getEventId(), event.getStartTime(),
							event.getEndTime(), 1, "", "", 0);
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		TextView tvDay, tvCircleName, tvWeek, tvYearMonth, tvEventSubject, tvEventAddress, tvTime, tvAttendCount, tvAttendStatus;
		AsyncImageView ivEventImage;
		RelativeLayout rlHide, rlEventBg, rlBottomBg;
		LinearLayout llEventImage;
		ImageView ivAdd;
	}

	// 返回键退出App
	public void showExit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built on the parent activity's context. Confirming clears the
				// "homepage" mark and finishes this screen, while cancelling only closes the
				// dialog.
				Dialog dialog = new AlertDialog.Builder(MineTaEventActivity.this.getParent()).setIcon(R.drawable.icon)//
						.setMessage("确定要退出吗?我们会想念你的!")//
						.setTitle("退出提示")//
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								((LBKApplication) getApplication()).setMark("homepage", false);
								finish();

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dialog.show();
			}

		});

	}

	/**
	 * 搜索所有AsyncImageView
	 * 
	 * @param viewGroup
	 * @param pause
	 *            列表滑动，停止加载图片；否则显示图片
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		// Only direct children of the list are checked; rows without an iv_event_image view give
		// null and are skipped.
		int childSize = viewGroup.getChildCount();
		for (int i = 0; i < childSize; i++) {
			AsyncImageView image = (AsyncImageView) viewGroup.getChildAt(i).findViewById(R.id.iv_event_image);
			if (null != image) {
				image.setPaused(pause);
				if (!pause) {
					// When loading resumes, the default image is set again on each row's thumbnail
					// view.
					image.setDefaultImageResource(R.drawable.image_event_list_default_icon);
				}
			}
		}
	}
}
