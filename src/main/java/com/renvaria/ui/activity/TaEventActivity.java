/*
 * Shows a paged list of events for the user whose id arrives in the launching intent, with a date
 * header that follows the event near the top of the list. Requests go through IMCore as a type
 * "20" JSON query, and the result comes back in onFinish_LBK_Task, which hands it to ViewHandler
 * to update the list, footer and header on the UI thread. startId is the shared paging cursor: "0"
 * loads a first page that replaces eventData, while the last loaded event's id, set when the
 * footer is tapped, appends the next page. Scrolling moves the header date and pauses image
 * loading during a fling.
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

public class TaEventActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private TextView tvDay;
	private TextView tvWeek;
	private RelativeLayout rlDateBg;
	private TextView tvYearMonth;
	/**
	 * Id of the user whose events are listed; set only from the "userid" extra when the intent
	 * action is "mineinfo", otherwise it stays empty.
	 */
	private String mUserId = "";
	private LayoutInflater mInflater = null;
	/**
	 * Backing list for EventAdapter; refreshList replaces it on a first page and appends to it on
	 * later pages.
	 */
	private ArrayList<EventModel> eventData = null;
	private EventAdapter eventAdapter = null;
	private TextView tvEmpty;
	/**
	 * Sent as "imgcount" in every request.
	 */
	private int showTotal = 1;
	private PullToRefreshListView lvEvent;
	private int mWidth = 480;
	private ViewHandler mHandler = new ViewHandler();
	private String mMyUserId = "";
	private EventListLoadingFooterView footView = null;
	/**
	 * Paging cursor sent as "startid"; "0" asks for the first page, and refreshList parses it as
	 * an integer to choose between replacing and appending.
	 */
	private String startId = "0";
	/**
	 * Last first-visible position reported by onScroll, read when the scroll state changes.
	 */
	private int firstVisibleIndex = 0;
	private EventModel firstEvent = null;
	/**
	 * Signed-in user's id, compared with mUserId to tell whether the user's own list is shown;
	 * read again on resume.
	 */
	private String mMyId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_ta_mine_activity_view);
		initLayout();
	}

	public void initLayout() {
		// Read mUserId from the launching intent first, because the request built by taskEvent
		// below sends it.
		onNewIntent(getIntent());
		mInflater = getLayoutInflater();
		mMyId = Util.getUserId(this);
		tvDay = (TextView) findViewById(R.id.tv_day);
		tvWeek = (TextView) findViewById(R.id.tv_week);
		tvYearMonth = (TextView) findViewById(R.id.tv_year_month);
		rlDateBg = (RelativeLayout) findViewById(R.id.rl_date_bg);
		// Creates the empty list before the adapter is attached, so getCount and
		// onScrollStateChanged have a list to read.
		addDataToUi();
		lvEvent = (PullToRefreshListView) findViewById(R.id.lv_event);
		lvEvent.setEmptyView(tvEmpty);
		footView = new EventListLoadingFooterView(this);
		footView.setProgressBar(false);
		// Footer and its inner view are hidden together here and shown together by
		// refreshListFooterView once a response reports more pages.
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
				// Pull-to-refresh resets the cursor so refreshList replaces the data instead of
				// appending, and forces a network request.
				startId = "0";
				taskEvent(true);
			}
		});
		Util.showProgressDialog(getParent(), getString(R.string.dialog_loading_data));
		// For the user's own list, the application mark "mineevent" decides whether to force a
		// network request; the mark is cleared before the request so later openings pass false.
		if (mMyId.equals(mUserId)) {
			boolean isMark = ((LBKApplication) getApplication()).getMark("mineevent");
			// 判断数据是否有改动
			if (isMark) {
				// 如果有改动，就从服务器获取，并更新数据
				((LBKApplication) getApplication()).setMark("mineevent", false);
				taskEvent(true);
			} else {
				// 没有改动就直接使用
				taskEvent(false);
			}
		} else {
			taskEvent(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMyId = Util.getUserId(this);
	}

	public void addDataToUi() {
		eventData = new ArrayList<EventModel>();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (action != null) {
			if (action.equals("mineinfo")) {
				mUserId = extras.getString("userid");
			}
		}
	}

	/**
	 * Task number 20 matches the "type" sent by taskEvent; -1 only closes the progress dialog. For
	 * 20, spinners stop for every return code: 200 delivers a page plus the ismore count, and 205
	 * empties the list, so with startId "0" the header is hidden and the list shows nothing. Other
	 * codes change no data.
	 */
	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		aq.getMsg();
		int isMore = aq.getIsmore();
		switch (type) {
		case -1: {
			Util.dismissProgressDialog(this);
		}
			break;
		case 20: {
			Util.dismissProgressDialog(this);
			mHandler.loadingData(false);
			mHandler.refreshLoading();
			switch (returnCode) {
			case 200: {
				ArrayList<EventModel> eventPage = aq.getList();
				mHandler.refreshList(eventPage);
				mHandler.refreshListFooterView(isMore);
			}
				break;
			case 205:
				eventData.clear();
				mHandler.refreshList(eventData);
				break;
			}
		}
			break;
		}
	}

	/**
	 * Caches a row's subviews in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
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
		LinearLayout llEventImage;
		ImageView ivAdd;
		TextView tvAttendStatus;
		RelativeLayout rlBottomBg;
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
			ivImage.SetImgPath("http://images.example:18889/data/attachment/" + ecpm.getSmallPath(), ecpm.getSmallMd5());
		}
		return memberView;
	}

	/**
	 * Reads eventData at call time, so after refreshList swaps the list, the new contents appear
	 * on notifyDataSetChanged.
	 */
	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eventData == null ? 0 : TaEventActivity.this.eventData.size();
		}

		@Override
		public Object getItem(int position) {
			return eventData == null ? null : TaEventActivity.this.eventData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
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
				// Each row's own date block is hidden; the single header above the list shows the
				// date instead.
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

			if (mMyId.equals(mUserId) && event.getStatus().equals("2")) {
				holder.tvAttendStatus.setText("");
			} else {
				holder.tvAttendStatus.setText("");
			}
			holder.tvCircleName.setText(event.getCircleName());
			holder.tvEventSubject.setText("" + event.getSubject());
			Util.showLog("MineEventPath", "Path:" + event.getAddress());
			holder.tvEventAddress.setText(event.getAddress());
			// The start time is formatted by Util, and the attend count is followed by its suffix
			// text.
			holder.tvTime.setText(Util.formatNomalTime(event.getStartTime()));
			holder.tvAttendCount.setText(event.getAttendNumber() + "人参加");
			holder.ivAdd.setVisibility(View.GONE);
			// Only the first photo is used; with no photos or an empty small path the image is
			// hidden and reset to the default drawable, so a recycled row does not keep the
			// previous row's picture.
			ArrayList<EventCommentPhotoModel> ecpmList = event.getPhotoList();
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
					// The image URL is a fixed base plus the photo's small path, with its md5
					// passed alongside.
					holder.ivEventImage.SetImgPath("http://images.example:18889/data/attachment/" + ecpm.getSmallPath(), ecpm.getSmallMd5());
				}
			}
			// Listeners are set again on every bind so they capture this position's event; both
			// the body and the bottom bar open the same details screen with the same arguments.
			holder.rlEventBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseEventDetailsActivity.actionLaunch(TaEventActivity.this, event.getEventId(), event.getStartTime(), event.getEndTime(), 1, "", "", 0);
				}
			});

			holder.rlBottomBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseEventDetailsActivity.actionLaunch(TaEventActivity.this, event.getEventId(), event.getStartTime(), event.getEndTime(), 1, "", "", 0);
				}
			});
			return convertView;
		}

	}

	/**
	 * Sends one query wrapped as json={"data":[{...}]} asking for 15 events after startId.
	 * Example: after a refresh, startid "0" and imgcount "1" are sent. If building the JSON
	 * throws, the trace is printed and no request is made.
	 */
	public void taskEvent(boolean isNetWork) {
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
			IMCore.getInstance(this).LBK_Task(
					TaEventActivity.this,
					"json=" + "{\"data\":" + jsonStr + "}",
					spOtherInfo, mMyId, isNetWork);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler for refresh view
	 */
	class ViewHandler {

		/**
		 * Fills the header's day, weekday and year-month from the event's start time.
		 */
		public void refreshDate(final EventModel event) {
			TaEventActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tvDay.setText(Util.formatDateDay(event.getStartTime()));
					tvWeek.setText(Util.getWeekOfDate(event.getStartTime()));
					tvYearMonth.setText(Util.formatDateYearMonth(event.getStartTime()));
				}
			});
		}

		public void refreshLoading() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					lvEvent.onRefreshComplete();
				}
			});
		}

		/**
		 * true shows the progress bar with the loading text; false hides it and shows the "more"
		 * text.
		 */
		public void loadingData(final boolean isVisible) {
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

		/**
		 * restCount is the ismore value from the response; any value above zero shows the footer,
		 * zero or less hides it.
		 */
		public void refreshListFooterView(final int restCount) {
			TaEventActivity.this.runOnUiThread(new Runnable() {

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
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(TaEventActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * With startId above zero the page is appended; otherwise the list is replaced and the
		 * header takes the first event's date. Example: after the footer sets startId to the last
		 * event's id, the next page is appended; after a pull-to-refresh sets "0", the list is
		 * replaced. startId is not reset after appending, so later responses keep appending until
		 * a refresh.
		 */
		public void refreshList(final ArrayList<EventModel> list) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int startIds = Integer.parseInt(startId);
					if (startIds > 0) {
						for (EventModel event : list) {
							eventData.add(event);
						}
					} else {
						eventData = list;
						// 第一次更新数据，获取最新的日期
						if (eventData.size() > 0) {
							firstEvent = eventData.get(0);
							mHandler.refreshDate(firstEvent);
						}
					}
					if (eventData == null || eventData.size() == 0) {
						rlDateBg.setVisibility(View.GONE);
					} else {
						// The header is shown only while there is at least one event.
						rlDateBg.setVisibility(View.VISIBLE);
					}
					eventAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The footer is only visible after a 200 response, so the list has a last event whose id
		// becomes the cursor for the next page.
		if (v == footView) {
			mHandler.loadingData(true);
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
		// The header follows the row one before the first visible position, clamped at zero.
		// Example: first visible position 3 gives eventData index 2; position 0 gives index 0.
		if ((firstVisibleIndex - 1) < eventData.size() && eventData.size() > 0) {
			int index = firstVisibleIndex - 1;
			if (index < 0) {
				index = 0;
			}
			EventModel event = eventData.get(index);
			mHandler.refreshDate(event);
		}
		// Image loading is paused during a fling and resumed for any other scroll state.
		searchAsyncImageViews(view, scrollState == SCROLL_STATE_FLING);
	}

	/**
	 * Asks for confirmation before leaving; the positive button finishes this activity and the
	 * negative button only closes the dialog.
	 */
	public void showExit() {
		runOnUiThread(new Runnable() {// 提示退出窗口

			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(TaEventActivity.this).setIcon(// 设置图标
						R.drawable.icon).setMessage("是否退出程序").setTitle("退出提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
				dialog.show();
			}
		});
	}

	/**
	 * Walks only the rows currently attached to the list and looks in each for an iv_event_image
	 * view; when resuming, each found image also gets the default event icon as its fallback
	 * resource.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			AsyncImageView image = (AsyncImageView) viewGroup.getChildAt(i).findViewById(R.id.iv_event_image);
			if (image != null) {
				image.setPaused(pause);
				if (!pause) {
					image.setDefaultImageResource(R.drawable.image_event_list_default_icon);
				}
			}
		}
	}
}
