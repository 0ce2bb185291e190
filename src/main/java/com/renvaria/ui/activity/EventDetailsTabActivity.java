/*
 * Shows one event's details: a header with the event's fields and an action button, a list of
 * members who are attending, and a footer that counts those who are not. Startup reads the event
 * id from the launching intent, hides the list behind a progress dialog, and sends one batched
 * request of five sub-requests. Each reply returns through onFinish_LBK_Task or onFinishAnalytic
 * keyed by task number: 10 details, 11 attendees, 12 non-attendees, 13 comments, 15 photos, 17
 * join report. Those callbacks store results in shared fields such as mEvent, mAttendData and the
 * count strings, then call ViewHandler methods that post UI changes to the UI thread. Successful
 * details, comment and photo replies are also forwarded to the listeners IMCore returns, comments
 * only when a list is present.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.model.CircleModel;
import com.renvaria.model.CommentModel;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.model.EventModel;
import com.renvaria.model.PublishCommentModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情
 *
 */
public class EventDetailsTabActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {
	/**
	 * Intent action that onNewIntent requires before it reads the event id extra; an intent with
	 * any other action leaves mEventId unchanged.
	 */
	private static final String ACTION = "Event";
	private static final String EXTRA_EVENT_ID = "eventid";

	private TextView tvBack;
	private TextView tvOption;
	private TextView tvTitle;
	private PullToRefreshListView lvEventDetails;
	private LayoutInflater mInflater = null;

	/**
	 * Attending members shown by MemberAdapter, replaced wholesale by refreshEventMember; it
	 * becomes null if a task 11 reply lacks "addModel", which getCount treats as zero rows.
	 */
	private ArrayList<UserInfoModel> mAttendData = null;
	/**
	 * Non-attending members, replaced by task 12 replies and handed as-is to the non-attendee
	 * screen when the footer is tapped.
	 */
	private ArrayList<UserInfoModel> mUnAttendData = null;
	private MemberAdapter memberAdapter = null;
	private EventDetailsHeaderView headerView = null;
	private EventDetailsFooterView footerView = null;
	/**
	 * Null until a task 10 reply succeeds; on the onFinish_LBK_Task path the list holding the
	 * header stays hidden until then, and eventShare checks for null itself.
	 */
	private EventModel mEvent = null;
	/**
	 * Not an Android Handler: its methods wrap each UI change in runOnUiThread, so task callbacks
	 * may call them from any thread.
	 */
	private ViewHandler mHandler = new ViewHandler();
	/**
	 * Counts arrive as strings from task 11 and 12 replies and stay "" until then; the adapter and
	 * footer test them with isEmpty and against "0".
	 */
	private String mAttendCount = "";
	private String mUnAttendCount = "";
	/**
	 * Event id from the launching intent; every sub-request in taskEventDetails sends it.
	 */
	private String mEventId = "";
	private ArrayList<CommentModel> mCommentData = null;
	private ArrayList<EventCommentPhotoModel> mPhotoData = null;
	/**
	 * Current user's id, empty when nobody is signed in; reread in onResume so a change made while
	 * another screen was in front is picked up.
	 */
	private String mUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details_tab_activity_view);
		// initLayout looks up views by id, so the content view must be set first.
		initLayout();
	}

	/**
	 * Starts this screen for one event; the action must be ACTION or onNewIntent ignores the id.
	 */
	public static void actionLaunch(Context context, String eventid) {
		Intent i = new Intent(context, EventDetailsTabActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_EVENT_ID, eventid);
		context.startActivity(i);
	}

	public void initLayout() {
		// Called directly so the launching intent's event id is in mEventId before
		// taskEventDetails builds the request.
		onNewIntent(getIntent());
		mUserId = Util.getUserId(this);
		mInflater = this.getLayoutInflater();
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.event_details_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setOnClickListener(this);
		// The title bar button becomes the share button; its clicks reach eventShare through
		// onClick.
		tvOption.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_event_share_selector));

		// Creates empty member lists so the adapter has data before any reply arrives.
		addDataToUi();
		lvEventDetails = (PullToRefreshListView) findViewById(R.id.lv_event_details);
		lvEventDetails.setOnScrollListener(this);
		// Header and footer go in before setAdapter, which ListView requires on older Android
		// releases.
		headerView = new EventDetailsHeaderView(this);
		lvEventDetails.addHeaderView(headerView);
		footerView = new EventDetailsFooterView(this);
		lvEventDetails.addFooterView(footerView);

		memberAdapter = new MemberAdapter();
		lvEventDetails.setAdapter(memberAdapter);
		// The list stays hidden until a task 10 reply calls showHideView(true), and the footer
		// until refreshNoEventMember finds a non-zero count.
		mHandler.showHideView(false);
		footerView.setVisibility(View.GONE);
		Util.showProgressDialog(this,
				getString(R.string.dialog_loading_data));
		// false is passed on to LBK_Task for the first load; the reload in onResume passes true.
		taskEventDetails(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Only updates mEventId; no reload starts here, so a new intent shows its event only after
		// another load.
		if (action != null && action.equals(ACTION)) {
			mEventId = extras.getString(EXTRA_EVENT_ID);
			Util.showLog("eventid", mEventId);
		}
	}

	public void addDataToUi() {
		mAttendData = new ArrayList<UserInfoModel>();
		mUnAttendData = new ArrayList<UserInfoModel>();
	}

	@Override
	public void onBackPressed() {
		// super runs first; then, if the application's "homepage" mark is not set, the home page
		// is launched through the parent activity with argument 1.
		super.onBackPressed();
		boolean isMark = ((LBKApplication) getApplication())
				.getMark("homepage");
		if (!isMark) {
			((LBKApplication) getApplication())
					.setMark("homepage", false);
			HomePageBaseActivity.actionLaunch(getParent(), 1);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserId = Util.getUserId(this);
		// Reloads only when another screen set the application's "addevent" mark; clearing it
		// first keeps later resumes from loading again.
		boolean isAddEvent = ((LBKApplication) getApplication()).getMark("addevent");
		if (isAddEvent) {
			((LBKApplication) getApplication())
					.setMark("addevent", false);
			Util.showProgressDialog(this,
					getString(R.string.dialog_loading_data));
			// true here, unlike the first load in initLayout.
			taskEventDetails(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same rules as the header's attend button: nothing on an expired event, sign-in with no
		// user, PublishEventActivity for the creator, AttendEventActivity with the event's status
		// and tape person for anyone else.
		case R.id.tv_add_circle:
			if (mEvent.getEndTime() >= System.currentTimeMillis()) {
				if (TextUtils.isEmpty(mUserId)) {
					LoginActivity.actionLaunch(this);
				} else {
					if (mUserId.equals(mEvent.getEventCreatorId())) {
						PublishEventActivity.actionEventLaunch(this,
								mEvent.getCircleId(), mEvent);
					} else {
						AttendEventActivity.actionLaunch(this,
								mEvent.getEventId(), mEvent.getCircleId(),
								mEvent.getStatus(), mEvent.getTapePerson());
					}
				}
			}
			break;
		// Same home page step as onBackPressed, followed by finish.
		case R.id.tvBack:
			boolean isMark = ((LBKApplication) getApplication())
					.getMark("homepage");
			if (!isMark) {
				((LBKApplication) getApplication())
						.setMark("homepage", false);
				HomePageBaseActivity.actionLaunch(getParent(), 1);
			}
			finish();
			break;
		case R.id.tvButton:
			eventShare();
			break;
		default:
			break;
		}
	}

	private void eventShare() {
		// Does nothing until the details have loaded.
		if (mEvent != null) {
			String description = "";
			// The text names the creator only when the viewer is someone else; both versions end
			// with the event's URL.
			if (mEvent.getEventCreatorId().equals(mUserId)) {
				description = "分享我在 @示例社区 发起了个活动#" + mEvent.getSubject()
						+ "#,时间是:" + Util.formatEventTime(mEvent) + ",地点是:"
						+ mEvent.getAddress() + ";我感觉这个活动还不错,分享给大家."
						+ mEvent.getEventUrl();
			} else {
				description = "分享 @" + mEvent.getEventCreatorName()
						+ " 在@示例社区 发起了个活动#" + mEvent.getSubject() + "#,时间是:"
						+ Util.formatEventTime(mEvent) + ",地点是:"
						+ mEvent.getAddress() + ";我感觉这个活动还不错,分享给大家."
						+ mEvent.getEventUrl();
			}

			String eventImagePath = mEvent.getPicPath();
			String path = "";
			if (!TextUtils.isEmpty(eventImagePath)) {
				path = "http://service.example:18889/data/attachment/"
						+ mEvent.getPicPath();
			}
			// Plain-text share through a chooser titled with this activity's title; only subject
			// and text are attached.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "" + mEvent.getSubject());
			intent.putExtra(Intent.EXTRA_TEXT, description);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, getTitle()));
		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		// Cast without a check, so every task result reaching this screen must be an
		// Analytic_Query.
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		Set<LaoBingListener> listeners = null;
		int isMore = aq.getIsmore();
		switch (type) {
		case 10:
			// The progress dialog closes on the details reply whatever its code, and on task -1.
			Util.dismissProgressDialog(EventDetailsTabActivity.this);
			if (returnCode == 200) {
				mEvent = (EventModel) aq.getObj();

				// Shows the list first; refreshEventDetails then fills the header from mEvent.
				mHandler.showHideView(true);
				mHandler.refreshEventDetails();
				// Each listener IMCore returns gets the loaded event under code 1007.
				listeners = IMCore.getAllListeners(null);
				for (LaoBingListener listener : listeners) {
					listener.onFinishAnalytic(200, "", 1007, mEvent, 0);
				}
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 11:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) aq
						.getObj();
				// The count string feeds the header label, e.g. "5" gives 确定参加人(5); the list
				// replaces mAttendData on the UI thread.
				mAttendCount = (String) hm.get("attendcount");
				mHandler.refreshEventMember((ArrayList<UserInfoModel>) hm.get("addModel"));
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 12:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) aq
						.getObj();
				// The list is kept for the footer's click; the count decides whether the footer
				// shows at all.
				mUnAttendData = (ArrayList<UserInfoModel>) hm.get("memberList");
				mUnAttendCount = (String) hm.get("noattendcount");
				mHandler.refreshNoEventMember();
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 13:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) aq
						.getObj();
				// Comments come under "commentList"; listeners get the whole map under code 1001
				// with this reply's isMore. Failed comment and photo replies show no toast.
				mCommentData = (ArrayList<CommentModel>) hm
						.get("commentList");
				String count = (String) hm.get("count");
				// An empty or missing comment list is only logged.
				if (mCommentData == null || mCommentData.size() == 0) {
					Util.showLog("unattend",
							"unattend count:" + (mCommentData == null ? 0 : mCommentData.size()));
				}
				if (mCommentData != null) {
					listeners = IMCore.getAllListeners(null);
					for (LaoBingListener listener : listeners) {
						PublishCommentModel pcm = new PublishCommentModel();
						pcm.setCommentCount(""+count);
						listener.onFinishAnalytic(200, "", 1001, hm, isMore);
					}
				}
			}
			break;
		case 15:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) aq
						.getObj();
				mPhotoData = (ArrayList<EventCommentPhotoModel>) hm
						.get("photoList");
				String count = (String) hm.get("count");
				if (mPhotoData == null || mPhotoData.size() == 0) {
					Util.showLog("mPhotoData", "mPhotoData count:"
							+ (mPhotoData == null ? 0 : mPhotoData.size()));
				}
				// isMore goes into the map because listeners get it from there; their own isMore
				// argument is 0.
				hm.put("isMore", isMore);
				listeners = IMCore.getAllListeners(null);
				for (LaoBingListener listener : listeners) {
					listener.onFinishAnalytic(200, "", 1003, hm, 0);
				}
			}
			break;
		case 17:
			if (returnCode == 200) {
				// On a successful join report the header label is reset by refreshUpdateEvent.
				mHandler.refreshUpdateEvent();
			} else {
				mHandler.showToast(msg);
			}
			break;
		// Task -1 only closes the progress dialog.
		case -1:
			Util.dismissProgressDialog(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type,
			Object obj, int isMore) {
		// Handles the same task numbers as onFinish_LBK_Task but receives code, message and object
		// directly; it neither closes the progress dialog nor reveals the list.
		super.onFinishAnalytic(returnCode, msg, type, obj, isMore);
		switch (type) {
		case 10:
			if (returnCode == 200) {
				mEvent = (EventModel) obj;
				mHandler.refreshEventDetails();
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 11:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) obj;
				mAttendCount = (String) hm.get("attendcount");
				mHandler.refreshEventMember((ArrayList<UserInfoModel>) hm.get("addModel"));
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 12:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) obj;
				mUnAttendData = (ArrayList<UserInfoModel>) hm.get("memberList");
				mUnAttendCount = (String) hm.get("noattendcount");
				mHandler.refreshNoEventMember();
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 13:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) obj;
				// Here the comment list is read from "memberList", and listeners get a
				// PublishCommentModel carrying only the count, with isMore 0.
				mCommentData = (ArrayList<CommentModel>) hm
						.get("memberList");
				String count = (String) hm.get("count");
				if (mCommentData == null || mCommentData.size() == 0) {
					Util.showLog("unattend",
							"unattend count:" + (mCommentData == null ? 0 : mCommentData.size()));
				}
				if (mCommentData != null) {
					Set<LaoBingListener> listeners = IMCore
							.getAllListeners(null);
					for (LaoBingListener listener : listeners) {
						PublishCommentModel pcm = new PublishCommentModel();
						pcm.setCommentCount(""+count);
						listener.onFinishAnalytic(200, "", 1001, pcm, 0);
					}
				}
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 15:
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) obj;
				mPhotoData = (ArrayList<EventCommentPhotoModel>) hm
						.get("photoList");
				String count = (String) hm.get("count");
				Set<LaoBingListener> listeners = IMCore
						.getAllListeners(null);
				for (LaoBingListener listener : listeners) {
					// Listeners get only the photo count string under code 1003.
					listener.onFinishAnalytic(200, "", 1003, count, 0);
				}
			} else {
				mHandler.showToast(msg);
			}
			break;
		case 17:
			if (returnCode == 200) {
				mHandler.refreshUpdateEvent();
			} else {
				mHandler.showToast(msg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加入活动上报
	 */
	private void taskAddEvent() {
		try {
			// Builds a one-element batch with a type 17 request for mEvent, zero friends and event
			// type 0, sent with isNetWork true; mEvent must be loaded, and the reply comes back as
			// task 17.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", "" + mUserId);
			jsonmember.put("type", "17");
			jsonmember.put("eventid", "" + mEvent.getEventId());
			jsonmember.put("friendscount", "" + 0);
			jsonmember.put("eventtype", "" + 0);
			jsonArray.put(jsonmember);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			// The body is form text: "json=" followed by {"data":[...]}.
			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取活动详情列表
	 */
	public void taskEventDetails(boolean isNetWork) {
		try {
			// Each object names its task by "type" and carries the user and event ids; replies
			// come back per type through the task callbacks.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "10");
			jsondetails.put("eventid", "" + mEventId);

			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", "" + mUserId);
			jsonmember.put("type", "11");
			jsonmember.put("eventid", "" + mEventId);
			
			JSONObject jsocount = new JSONObject();
			jsocount.put("userid", "" + mUserId);
			jsocount.put("type", "12");
			jsocount.put("eventid", "" + mEventId);
			
			JSONObject jsoncomment = new JSONObject();
			jsoncomment.put("userid", "" + mUserId);
			jsoncomment.put("type", "13");
			jsoncomment.put("eventid", "" + mEventId);
			// Comments start at id 0 and ask for 15; photos below ask for 20.
			jsoncomment.put("startid", "" + 0);
			jsoncomment.put("count", "15");
		
			JSONObject jsonphoto = new JSONObject();
			jsonphoto.put("userid", "" + mUserId);
			jsonphoto.put("type", "15");
			jsonphoto.put("eventid", "" + mEventId);
			jsonphoto.put("startid", "" + 0);
			jsonphoto.put("count", "20");
			
			// Array order is 10, 12, 11, 13, 15; the handlers switch on the task number, not on
			// position.
			jsonArray.put(jsondetails);
			jsonArray.put(jsocount);
			jsonArray.put(jsonmember);
			jsonArray.put(jsoncomment);
			jsonArray.put(jsonphoto);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			// isNetWork is forwarded unchanged to LBK_Task.
			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, isNetWork);
		} catch (Exception e) {
			// Exceptions are only printed; the progress dialog the caller showed is not closed
			// here.
			e.printStackTrace();
		}
	}

	/**
	 * 事件详情适配器
	 *
	 */
	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows while mAttendData is null, e.g. after a task 11 reply without "addModel".
			return mAttendData == null ? 0 : mAttendData.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttendData == null ? null : mAttendData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so the holder set as tag is
			// always fresh.
			final UserInfoModel user = mAttendData.get(position);
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.event_details_member_item_view, null);
			holder.rlMemberBg = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.ivAvatar = (AsyncImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.ivAvatar.setClientPath(Util.getImageSavePath());
			holder.ivAvatar.setPixels(30);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView
					.findViewById(R.id.tv_desc);
			holder.tvCreator = (TextView) convertView
					.findViewById(R.id.tv_circle_creator);
			convertView.setTag(holder);
			
			// 成员头部边框
			if (position == 0) {
				// Shapes join rows and footer into one block: 3 attendees with count "2" give top,
				// middle, middle, since the footer follows; with "0" the last becomes bottom. A
				// sole attendee gets the full rect only when the count is exactly "0"; while it is
				// still "" it gets the top shape.
				if (mAttendData.size() == 1
						&& mUnAttendCount.equals("0")) {
					holder.rlMemberBg.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.button_rect_bg_selector));
				} else {
					holder.rlMemberBg.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.button_top_bg_selector));
				}
			} else if (position == mAttendData.size() - 1) {
				if (TextUtils.isEmpty(mUnAttendCount)
						|| mUnAttendCount.equals("0")) {
					holder.rlMemberBg.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.button_bottom_bg_selector));
				} else {
					holder.rlMemberBg.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.button_middle_bg_selector));
				}
			} else {
				holder.rlMemberBg.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.button_middle_bg_selector));
			}
			
			// 头像默认处理
			if (!TextUtils.isEmpty(user.getAvatar())) {
				holder.ivAvatar.setPixels(30);
				// The avatar URL is the server's avatar path plus the user's relative path; the
				// md5 goes with it to AsyncImageView.
				holder.ivAvatar.SetImgPath("http://service.example:18889/uc_server/data/avatar/"
						+ user.getAvatar(), user.getAvatarMd5());
			} else {
				// No avatar path means the default roster icon.
				holder.ivAvatar.setImageDrawable(getResources().getDrawable(
						R.drawable.default_roster_icon));
			}
			// 消息数量加载
			String count = user.getEventMessage();
			// A non-empty message count other than "0" is appended, e.g. a count of "3" shows the
			// name followed by (+3).
			if (TextUtils.isEmpty(count) || count.equals("0")) {
				holder.tvName.setText(user.getName());
			} else {
				holder.tvName.setText(""
						+ user.getName()
						+ " (+"
						+ user.getEventMessage() + ")");
			}
			holder.tvDesc.setText("");
			// Only the first row shows the creator label view.
			if (position == 0) {
				holder.tvCreator.setVisibility(View.VISIBLE);
			} else {
				holder.tvCreator.setVisibility(View.GONE);
			}
			// Both the row and its avatar open that member's page.
			holder.rlMemberBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TaTabActivity.actionLaunch(
							EventDetailsTabActivity.this,
							user.getUserid());
				}
			});
			holder.ivAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TaTabActivity.actionLaunch(
							EventDetailsTabActivity.this,
							user.getUserid());
				}
			});
			return convertView;
		}

	}

	/**
	 * 活动详情
	 *
	 */
	class EventDetailsHeaderView extends LinearLayout {

		private TextView tvCircleName;
		private TextView tvEventSubject;
		private TextView tvEventTime;
		private TextView tvEventAddress;
		private TextView tvAttendEvent;
		private TextView tvSmallDesc;
		private TextView tvBigDesc;
		private ImageView ivDownArrow;
		private TextView tvMemberCount;
		private LinearLayout llCircleName;
		private LinearLayout llCircleAddress;

		private Context mContext = null;
		/**
		 * True while the full description shows; the arrow, the short text and the long text all
		 * change it.
		 */
		private boolean isExtend = false;

		public EventDetailsHeaderView(Context context) {
			super(context);
			mContext = context;
			initLayout();
		}

		public void initLayout() {
			// Inflates the header layout and adds it as this LinearLayout's child at the end of
			// initLayout.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.event_details_header_item_view, null);
			tvCircleName = (TextView) view
					.findViewById(R.id.tv_circle_name);
			tvEventSubject = (TextView) view
					.findViewById(R.id.tv_subject);
			tvEventTime = (TextView) view
					.findViewById(R.id.tv_start_time);
			tvEventAddress = (TextView) view
					.findViewById(R.id.tv_address);
			tvAttendEvent = (TextView) view
					.findViewById(R.id.tv_attend_event);
			tvSmallDesc = (TextView) view
					.findViewById(R.id.tv_desc_small);
			tvBigDesc = (TextView) view
					.findViewById(R.id.tv_desc_big);
			ivDownArrow = (ImageView) view
					.findViewById(R.id.tv_down_arror);
			tvMemberCount = (TextView) view
					.findViewById(R.id.tv_circle_type);
			llCircleName = (LinearLayout) view
					.findViewById(R.id.ll_circle_name);
			llCircleAddress = (LinearLayout) view
					.findViewById(R.id.ll_address);
			// 隐藏和展开文本控制事件
			ivDownArrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow swaps between short and long text and flips its own icon.
					if (isExtend) {
						isExtend = false;
						ivDownArrow.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.down_arror_selector));
						tvSmallDesc.setVisibility(View.VISIBLE);
						tvBigDesc.setVisibility(View.GONE);
					} else {
						isExtend = true;
						ivDownArrow.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.up_arror_selector));
						tvSmallDesc.setVisibility(View.GONE);
						tvBigDesc.setVisibility(View.VISIBLE);
					}
				}
			});
			tvSmallDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expands only past 40 characters, the limit refreshEventDetails uses to show
					// the arrow: 41 characters expands, 40 does nothing.
					if (mEvent.getDescription().length() > 40) {
						isExtend = true;
						ivDownArrow.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.up_arror_selector));
						tvSmallDesc.setVisibility(View.GONE);
						tvBigDesc.setVisibility(View.VISIBLE);
					}

				}
			});
			tvBigDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the long text always collapses it.
					isExtend = false;
					ivDownArrow.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.down_arror_selector));
					tvSmallDesc.setVisibility(View.VISIBLE);
					tvBigDesc.setVisibility(View.GONE);
				}
			});
			tvSmallDesc.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed, so Android may also run
					// the tap listener when the finger lifts.
					copyDialog(mEvent.getDescription());
					return false;
				}
			});
			tvBigDesc.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copyDialog(mEvent.getDescription());
					return false;
				}
			});
			// 加入活动&编辑活动&退出活动
			tvAttendEvent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expired events ignore taps; otherwise sign-in, edit or join as in onClick.
					if (mEvent.getEndTime() >= System.currentTimeMillis()) {
						if (TextUtils.isEmpty(mUserId)) {
							LoginActivity.actionLaunch(EventDetailsTabActivity.this);
						} else {
							if (mUserId.equals(mEvent
									.getEventCreatorId())) {
								PublishEventActivity.actionEventLaunch(
										EventDetailsTabActivity.this,
										mEvent.getCircleId(),
										mEvent);
							} else {
								AttendEventActivity.actionLaunch(
										EventDetailsTabActivity.this,
										mEvent.getEventId(),
										mEvent.getCircleId(),
										mEvent.getStatus(),
										mEvent.getTapePerson());
							}
						}
					}
				}
			});
			llCircleName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only id and name are set on the CircleModel passed to the circle screen,
					// with argument 3.
					CircleModel cm = new CircleModel();
					cm.setCircleId(mEvent.getCircleId());
					cm.setCircleName(mEvent.getCircleName());
					BaseCircleDetailsActivity.actionLaunch(
							EventDetailsTabActivity.this, cm, 3);
				}
			});
			llCircleAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String lat = mEvent.getLatitude();
					String lon = mEvent.getLongitude();
					// The map opens only with both coordinates present and a latitude other than
					// zero, e.g. "0.0" opens nothing.
					if (!TextUtils.isEmpty(lat)
							&& !TextUtils.isEmpty(lon)
							&& Double.parseDouble(lat) != 0) {
						EventDetailsViewMapActivity.actionLaunch(
								EventDetailsTabActivity.this, mEvent);
					}

				}
			});
			addView(view);
		}
	}

	/**
	 * 不参加活动成员数量
	 *
	 */
	class EventDetailsFooterView extends LinearLayout {
		private RelativeLayout rlFooterBg;
		private TextView tvUnAttend;
		private Context mContext = null;

		public EventDetailsFooterView(Context context) {
			super(context);
			mContext = context;
			initLayout();
		}

		public void initLayout() {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.event_details_unattend_item_view, null);
			rlFooterBg = (RelativeLayout) view
					.findViewById(R.id.rl_unattend);
			tvUnAttend = (TextView) view
					.findViewById(R.id.tv_unattend_member);
			// refreshNoEventMember rewrites this text with mUnAttendCount before it makes the
			// footer visible.
			tvUnAttend.setText(Html.fromHtml("<font color=#333333>" + "有" + "</font>"
					+ "<font color=#ff6600>" + 3 + "</font>"
					+ "<font color=#333333>" + "人确定不参加" + "</font>"));
			rlFooterBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the current mUnAttendData reference, which task 12 replies replace.
					EventDetailsUnAttendActivity
							.actionLaunch(EventDetailsTabActivity.this,
									"", mUnAttendData);
				}
			});
			addView(view);
		}
	}

	/**
	 * 更新界面
	 *
	 */
	class ViewHandler {
		public void showHideView(final boolean isShow) {
			// Each method here posts its work with runOnUiThread, so task callbacks can call them
			// off the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isShow) {
						lvEventDetails.setVisibility(View.VISIBLE);
					} else {
						lvEventDetails.setVisibility(View.GONE);
					}
				}
			});
		}

		public void refreshUpdateEvent() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Status is set to "2" before the branch chain reads it back.
					mEvent.setStatus("2");
					String status = mEvent.getStatus();
					if (status.equals("1")) {
						headerView.tvAttendEvent
								.setText("加入圈子&参加活动");
					} else if (status.equals("2")) {
						headerView.tvAttendEvent.setText("加入活动");
					} else if (status.equals("3")) {
						headerView.tvAttendEvent.setText("退出活动");
					}
				}
			});
		}

		public void showToast(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(EventDetailsTabActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void refreshEventDetails() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Concatenating with "" turns a null field into the text "null" instead of
					// throwing.
					headerView.tvCircleName.setText(""
							+ mEvent.getCircleName());
					headerView.tvEventSubject.setText(""
							+ mEvent.getSubject());
					headerView.tvEventTime.setText(Util
							.formatChinaEventTime(mEvent));
					headerView.tvEventAddress.setText(""
							+ mEvent.getAddress());
					headerView.tvSmallDesc.setText(""
							+ mEvent.getDescription());
					headerView.tvBigDesc.setText(""
							+ mEvent.getDescription());
					// Over 40 characters shows the expand arrow; getDescription must not return
					// null here.
					if (mEvent.getDescription().length() > 40) {
						headerView.ivDownArrow.setVisibility(View.VISIBLE);
					} else {
						headerView.ivDownArrow.setVisibility(View.GONE);
					}
					
					String status = mEvent.getStatus();
					mEvent.getStartTime();
					// Status picks the label: 1 join circle and event, 2 join event, 3 edit for
					// the creator or joined for others, 4 not attending; any other value keeps the
					// previous text.
					headerView.tvAttendEvent.setVisibility(View.VISIBLE);
					// 状态
					if (status.equals("1")) {
						headerView.tvAttendEvent
								.setText("加入圈子&参加活动");
					} else if (status.equals("2")) {
						headerView.tvAttendEvent.setText("加入活动");
					} else if (status.equals("3")) {
						if (mUserId.equals(mEvent.getEventCreatorId())) {
							headerView.tvAttendEvent.setText("编辑活动");
						} else {
							headerView.tvAttendEvent.setText("已加入活动");
						}
					} else if (status.equals("4")) {
						headerView.tvAttendEvent.setText("确定不参加");
					}
					// 过期
					if (mEvent.getEndTime() < System
							.currentTimeMillis()) {
						headerView.tvAttendEvent.setText("活动已过期");
						headerView.tvAttendEvent
								.setTextColor(getResources().getColor(
										R.color.font_light_gray_color));
						headerView.tvAttendEvent.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.over_time_unselect));
					}
				}
			});
		}

		// The list is swapped on the UI thread, as the list view reads it there.
		public void refreshEventMember(final ArrayList<UserInfoModel> list) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// notifyDataSetChanged makes the list reread getCount and its rows from the
					// new list.
					mAttendData = list;
					headerView.tvMemberCount.setText("确定参加人("
							+ mAttendCount + ")");
					memberAdapter.notifyDataSetChanged();
				}
			});
		}

		public void refreshNoEventMember() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Hidden when the count is empty or "0"; otherwise a count such as "2" shows
					// in orange between the grey words.
					if (TextUtils.isEmpty(mUnAttendCount)
							|| mUnAttendCount.equals("0")) {
						footerView.setVisibility(View.GONE);
					} else {
						footerView.setVisibility(View.VISIBLE);
						footerView.tvUnAttend.setText(Html.fromHtml("<font color=#333333>" + "有" + "</font>"
								+ "<font color=#ff6600>"
								+ mUnAttendCount
								+ "</font>"
								+ "<font color=#333333>" + "人确定不参加" + "</font>"));
					}
				}
			});
		}

	}

	/**
	 * Row views, stored as the row's tag by getView.
	 */
	class ViewHolder {
		RelativeLayout rlMemberBg;
		AsyncImageView ivAvatar;
		TextView tvName;
		TextView tvDesc;
		TextView tvCreator;
		RelativeLayout rlDateBg;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		// Image loading in visible rows pauses during a fling and resumes in the other scroll
		// states.
		searchAsyncImageViews(view, scrollState == OnScrollListener.SCROLL_STATE_FLING);
	}
	
	private void searchAsyncImageViews(ViewGroup viewGroup,boolean pause){
		// Only current children are visited, and any child without an iv_avatar view is skipped.
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i<childCount; i++) {
			View child = viewGroup.getChildAt(i);
			AsyncImageView image = (AsyncImageView) child.findViewById(R.id.iv_avatar);
			if (image==null) {
				continue;
			}
			image.setPaused(pause);
			if (!pause) {
				// On resume each image also gets the default roster icon as its default resource.
				image.setDefaultImageResource(R.drawable.default_roster_icon);
			}
		}
	}

	private void copyDialog(final String message) {
		// Lists the copy_array items under an empty title; only the first item copies the text.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setItems(R.array.copy_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							copy(message, EventDetailsTabActivity.this);
						}
					}
				});
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Trims before storing; this is the older text-only ClipboardManager, hence the
		// deprecation suppression.
		cmb.setText(content.trim());
	}

	@SuppressWarnings("deprecation")
	public static String paste(Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns the clipboard text with surrounding whitespace trimmed.
		return cmb.getText().toString().trim();
	}
}
