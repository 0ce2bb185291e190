/*
 * Hosts the event's details, comments and photos screens as child activities inside one container
 * and switches between them when a tab is clicked. Launch extras are read through onNewIntent, and
 * the tab index chooses the first child shown. While resumed, the activity is registered as an
 * IMCore listener. Results arrive in onFinishAnalytic: comment and photo lists are cached and
 * passed to the matching child when it is opened, and the tab labels get their counts through
 * ViewHandler on the UI thread. Event times from task 1007 are also kept and forwarded to later
 * children.
 */
package com.renvaria.ui.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.model.CommentModel;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.model.EventModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.R;
import com.renvaria.ui.ScreenObserver;
import com.renvaria.ui.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @类描述  活动详细
 */
public class BaseEventDetailsActivity extends ActivityGroup implements
		View.OnClickListener, LaoBingListener {

	/**
	 * Set to this in onCreate and re-registered with IMCore on every tab switch.
	 */
	public LaoBingListener mListener = null;

	private LinearLayout container = null;

	/**
	 * A plain inner helper, not an android.os.Handler; every method posts its work with
	 * runOnUiThread.
	 */
	private ViewHandler mHandler = new ViewHandler();

	private ScreenObserver mScreenObserver;

	/**
	 * onNewIntent reads the extras only when the intent carries this exact action, so intents
	 * built elsewhere leave the field defaults untouched.
	 */
	private static final String ACTION = BaseEventDetailsActivity.class
			.getName();

	private static final String EXTRA_EVENT_ID = "EventId";
	private static final String EXTRA_START_TIME = "StartTime";
	private static final String EXTRA_END_TIME = "EndTime";
	private static final String EXTRA_INDEX = "TabIndex";
	private static final String EXTRA_PID = "Pid";
	private static final String EXTRA_NAME = "Name";
	private static final String EXTRA_ISMORE = "isMore";

	private String mEventId = "";
	/**
	 * Forwarded to every child by getSwitchView and replaced when task 1007 reports the event;
	 * children opened before that see the launch values.
	 */
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Stays null until task 1003 or 1001 fills it, so a tab opened earlier receives a null list
	 * extra.
	 */
	private ArrayList<EventCommentPhotoModel> mPhotoData = null;// @参数 照片内容
	private ArrayList<CommentModel> mCommentData = null;// @参数 评论内容
	/**
	 * 1 opens details and 2 opens comments in initLayout; any other value leaves the container
	 * empty until a tab is clicked.
	 */
	private int mTabIndex = 1;

	private String mPid = "";
	private String mName = "";
	/**
	 * Starts with the launch value and is replaced by the isMore argument of task 1001; only the
	 * comment tab receives it.
	 */
	private int isMore = 0;

	/** 菜单 */
	private RadioButton rbDetails, rbComment, rbPhoto;
	private TextView tvOne, tvTwo, tvThree;
	private RelativeLayout rlDetails, rlComment, rlPhoto;

	/** 静态启动 */
	public static void actionLaunch(Context context, String eventid,
			long starttime, long endtime, int index, String pid, String name,
			int isMore) {
		Intent i = new Intent(context, BaseEventDetailsActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_EVENT_ID, eventid);
		i.putExtra(EXTRA_START_TIME, starttime);
		i.putExtra(EXTRA_END_TIME, endtime);
		i.putExtra(EXTRA_INDEX, index);
		i.putExtra(EXTRA_PID, pid);
		i.putExtra(EXTRA_NAME, name);
		i.putExtra(EXTRA_ISMORE, isMore);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_event_details_activity_view);
		// Must be set before initLayout, because the tab methods register mListener with IMCore.
		mListener = this;
		initLayout();
	}

	/**
	 * @函数功能:初始化界面数据
	 */
	public void initLayout() {
		// Called by hand so the launch extras are loaded before mTabIndex and mEventId are used
		// below.
		onNewIntent(getIntent());
		container = (LinearLayout) findViewById(R.id.containerBody);

		rbDetails = (RadioButton) findViewById(R.id.rb_details);
		rbComment = (RadioButton) findViewById(R.id.rb_comment);
		rbPhoto = (RadioButton) findViewById(R.id.rb_photo);
		tvOne = (TextView) findViewById(R.id.tvOne);
		tvTwo = (TextView) findViewById(R.id.tvTwo);
		tvThree = (TextView) findViewById(R.id.tvThree);

		rbDetails.setOnClickListener(this);
		rbComment.setOnClickListener(this);
		rbPhoto.setOnClickListener(this);

		rlDetails = (RelativeLayout) findViewById(R.id.relativeLayout33);
		rlComment = (RelativeLayout) findViewById(R.id.relativeLayout34);
		rlPhoto = (RelativeLayout) findViewById(R.id.relativeLayout35);

		rlDetails.setOnClickListener(this);
		rlComment.setOnClickListener(this);
		rlPhoto.setOnClickListener(this);
		if (mTabIndex == 1) {
			// Slot 1 of the WindowManager singleton is popped before the new details view is
			// pushed into the same slot; only the initial details path does this.
			WindowManager.getInstance(this).popWindow(1);
			View tabView = getSwitchView(EventDetailsTabActivity.class
					.getSimpleName(), EventDetailsTabActivity.class, mEventId,
					null, "", "", 0);
			WindowManager.getInstance(this).pushWindow(1, tabView);
			addActivityView(tabView);
		} else if (mTabIndex == 2) {
			// At this point mCommentData is still null, so the comment child starts without a
			// cached list.
			getCommentTab();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so IMCore callbacks reach this activity only while it is in the
		// foreground.
		IMCore.getInstance(getApplication()).removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IMCore.getInstance(getApplication()).addListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (action != null && action.equals(ACTION)) {
			mEventId = extras.getString(EXTRA_EVENT_ID);
			startTime = extras.getLong(EXTRA_START_TIME);
			endTime = extras.getLong(EXTRA_END_TIME);
			mTabIndex = extras.getInt(EXTRA_INDEX);
			mPid = extras.getString(EXTRA_PID);
			mName = extras.getString(EXTRA_NAME);
			isMore = extras.getInt(EXTRA_ISMORE);
		}
	}

	@Override
	public void onBackPressed() {
		boolean isMark = ((LBKApplication) this.getApplication())
				.getMark("homepage");
		// When the application's "homepage" mark is not set, the home page is launched with 1
		// before this activity finishes.
		if (!isMark) {
			((LBKApplication) this.getApplication()).setMark(
					"homepage", false);
			HomePageBaseActivity.actionLaunch(this, 1);
		}
		super.onBackPressed();
	}

	/** 通过Activity的名称打开Activity */
	public View getSwitchView(String name, Class ui, String eventid,
			ArrayList list, String pid, String nickname, int isMore) {
		// The start and end times and the tab index come from fields, not parameters, so each
		// child gets their values at the moment of the switch.
		Intent intent = new Intent(this, ui);
		intent.setAction("Event");
		intent.putExtra("eventid", eventid);
		intent.putExtra("starttime", startTime);
		intent.putExtra("endtime", endTime);
		intent.putExtra("photolist", list);
		intent.putExtra("Index", mTabIndex);
		intent.putExtra("pid", pid);
		intent.putExtra("nickname", nickname);
		intent.putExtra("isMore", isMore);
		// The simple class name is the LocalActivityManager id, and SINGLE_TOP lets a child
		// already running under that id be reused with the new intent instead of being recreated.
		// The child window's decor view is what gets placed in the container.
		return getLocalActivityManager().startActivity(name,
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
	}

	/**
	 * @函数功能:向容器里添加View
	 * @输入参数:View
	 * @输出参数:无
	 * @返回值:无
	 */
	public void addActivityView(View addView) {
		mHandler.addViewToUI(addView);
	}

	/**
	 * @ClassName ViewHandler
	 * @类描述 界面刷新处理类
	 */
	class ViewHandler {

		/**
		 * Both labels are rebuilt from the counts; for example, commentCount "5" shows as 评论(5).
		 */
		public void refreshDetails(final String commentCount, final String photoCount) {
			// runOnUiThread runs at once on the UI thread and posts otherwise, so these methods
			// can be called from any thread.
			BaseEventDetailsActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					tvTwo.setText("评论(" + commentCount + ")");
					tvThree.setText("照片(" + photoCount + ")");
				}
			});
		}

		public void refreshComment(final String msg) {
			BaseEventDetailsActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					tvTwo.setText("评论(" + msg + ")");
				}
			});
		}

		public void refreshPhoto(final String msg) {
			BaseEventDetailsActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					tvThree.setText("照片(" + msg + ")");
				}
			});
		}

		public void addViewToUI(final View addView) {
			BaseEventDetailsActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Clearing first keeps exactly one child view in the container.
						container.removeAllViews();
						addView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
						container.addView(addView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The remaining LaoBingListener callbacks do nothing here; onFinishAnalytic is the only one
	 * this screen acts on.
	 */
	@Override
	public void commandExecutionComplete(boolean succeed) {
	}

	@Override
	public void onFinishDownloadImg(int returnCode, Bitmap img, int index) {
	}

	@Override
	public void onFinishUploadAvatar(int returnCode, String msgId,
			String fileServPath, String uid) {
	}

	@Override
	public void onFinishsendTextMessage(int returnCode) {
	}

	@Override
	public void onFinishDownloadImg(int returnCode, Bitmap img) {
	}

	@Override
	public void onFinishBindingPhoneNumber(int returnCode,
			String errorMessage, String uid) {
	}

	@Override
	public void startLogon() {
	}

	@Override
	public void onFinishGPSLocation(double latitude, double longitude,
			String address) {
	}

	@Override
	public void onFinishUploadCommentFile(int returnCode, String msgId,
			String fileServPath, String filePath, String uid) {
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic task) {

	}

	@Override
	public void onClick(View v) {
		// Each radio button and the layout around it lead to the same tab, so either one can be
		// tapped.
		if (v.getId() == R.id.rb_details) {
			getDetailsTab();
		} else if (v.getId() == R.id.rb_comment) {
			getCommentTab();
		} else if (v.getId() == R.id.rb_photo) {
			getPhotoTab();
		} else if (v.getId() == R.id.relativeLayout33) {
			getDetailsTab();
		} else if (v.getId() == R.id.relativeLayout34) {
			getCommentTab();
		} else if (v.getId() == R.id.relativeLayout35) {
			getPhotoTab();
		}
	}

	/**
	 * 获取活动详细 Activity 数据
	 */
	private void getDetailsTab() {
		// Clearing pid and name here means a comment tab opened later gets empty values for them.
		mName = "";
		mPid = "";
		View tabView = getSwitchView(
				EventDetailsTabActivity.class.getSimpleName(),
				EventDetailsTabActivity.class, mEventId, null, "", "", 0);
		addActivityView(tabView);
		setTextContextColor(1);
		IMCore.getInstance(BaseEventDetailsActivity.this)
				.removeListener(mListener);
		IMCore.getInstance(BaseEventDetailsActivity.this).addListener(
				mListener);
	}

	/**
	 * 获取活动评论 Activity 数据
	 */
	private void getCommentTab() {
		// The comment tab is the only one given mPid, mName and isMore, along with the cached
		// comment list.
		View tabView = getSwitchView(EventCommentTabActivity.class
				.getSimpleName(), EventCommentTabActivity.class, mEventId,
				mCommentData, mPid, mName, isMore);
		addActivityView(tabView);
		setTextContextColor(2);
		IMCore.getInstance(BaseEventDetailsActivity.this)
				.removeListener(mListener);
		IMCore.getInstance(BaseEventDetailsActivity.this).addListener(
				mListener);
	}

	/**
	 * 获取活动照片 Activity 数据
	 */
	private void getPhotoTab() {
		mName = "";
		mPid = "";
		// Receives whatever photo list task 1003 last cached, or null.
		View tabView = getSwitchView(EventPhotoTabActivity.class
				.getSimpleName(), EventPhotoTabActivity.class, mEventId,
				mPhotoData, "", "", 0);
		addActivityView(tabView);
		setTextContextColor(3);
		IMCore.getInstance(BaseEventDetailsActivity.this)
				.removeListener(mListener);
		IMCore.getInstance(BaseEventDetailsActivity.this).addListener(
				mListener);
	}

	/**
	 * 获取更多菜单 Activity 数据
	 */
	private void getMoreTab() {
		mName = "";
		mPid = "";
		View tabView = getSwitchView(
				MoreTabActivity.class.getSimpleName(),
				MoreTabActivity.class, mEventId, null, "", "", 0);
		addActivityView(tabView);
		// Index 4 reaches the default case of setTextContextColor, so the tab highlight stays as
		// it was.
		setTextContextColor(4);
		IMCore.getInstance(BaseEventDetailsActivity.this)
				.removeListener(mListener);
		IMCore.getInstance(BaseEventDetailsActivity.this).addListener(
				mListener);
	}

	/**
	 * For index 1 to 3, the chosen tab is checked and gets white text and the selected background.
	 * The other two get the grey colour and no background. Any other index changes nothing.
	 */
	public void setTextContextColor(int index) {
		switch (index) {
		case 1: {
			rbDetails.setChecked(true);
			rbComment.setChecked(false);
			rbPhoto.setChecked(false);
			rbDetails.setTextColor(getResources().getColor(R.color.white_color));
			rbComment.setTextColor(getResources().getColor(
					R.color.font_414248_color));
			rbPhoto.setTextColor(getResources().getColor(
					R.color.font_414248_color));
			tvOne.setTextColor(getResources().getColor(R.color.white_color));
			tvTwo.setTextColor(getResources().getColor(R.color.font_414248_color));
			tvThree.setTextColor(getResources().getColor(R.color.font_414248_color));
			rlDetails.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.event_details_tab_select));
			rlComment.setBackgroundDrawable(null);
			rlPhoto.setBackgroundDrawable(null);

		}
			break;
		case 2: {
			rbDetails.setChecked(false);
			rbComment.setChecked(true);
			rbPhoto.setChecked(false);
			rbDetails.setTextColor(getResources().getColor(
					R.color.font_414248_color));
			rbComment.setTextColor(getResources().getColor(
					R.color.white_color));
			rbPhoto.setTextColor(getResources().getColor(
					R.color.font_414248_color));
			tvOne.setTextColor(getResources().getColor(R.color.font_414248_color));
			tvTwo.setTextColor(getResources().getColor(R.color.white_color));
			tvThree.setTextColor(getResources()
					.getColor(R.color.font_414248_color));
			rlDetails.setBackgroundDrawable(null);
			rlComment.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.event_details_tab_select));
			rlPhoto.setBackgroundDrawable(null);
		}
			break;
		case 3: {
			rbDetails.setChecked(false);
			rbComment.setChecked(false);
			rbPhoto.setChecked(true);
			rbDetails.setTextColor(getResources().getColor(
					R.color.font_414248_color));
			rbComment.setTextColor(getResources().getColor(
					R.color.font_414248_color));
			rbPhoto.setTextColor(getResources().getColor(
					R.color.white_color));
			tvOne.setTextColor(getResources()
					.getColor(R.color.font_414248_color));
			tvTwo.setTextColor(getResources()
					.getColor(R.color.font_414248_color));
			tvThree.setTextColor(getResources().getColor(R.color.white_color));
			rlDetails.setBackgroundDrawable(null);
			rlComment.setBackgroundDrawable(null);
			rlPhoto.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.event_details_tab_select));
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinishAnalytic(int returnCode, String errorMsg, int taskId,
			Object obj, int isMore) {
		// Task 1001 carries comments and task 1003 photos, each as a HashMap with a list and a
		// String "count". Task 1002 carries both counts and task 1007 the event. Other ids are
		// ignored.
		switch (taskId) {
		case 1001:
			// obj must be a HashMap here, or the cast throws ClassCastException.
			HashMap hmm = ((HashMap) obj);
			mCommentData = (ArrayList<CommentModel>) hmm.get("commentList");
			String countSize = (String) hmm.get("count");
			// The isMore parameter shadows the field, so this. is needed to store it.
			this.isMore = isMore;
			mHandler.refreshComment(countSize);
			break;
		case 1002:
			EventCommentPhotoModel ecpm = (EventCommentPhotoModel) obj;
			// The numeric counts are turned into strings by concatenation with "" before the
			// labels are set.
			mHandler.refreshDetails("" + ecpm.getCommentCount(), ""
					+ ecpm.getPhotoCount());
			break;
		case 1003:
			HashMap hm = (HashMap) obj;
			mPhotoData = (ArrayList<EventCommentPhotoModel>) hm
					.get("photoList");
			String count = (String) hm.get("count");
			mHandler.refreshPhoto(count);
			break;
		case 1007:
			EventModel model = (EventModel) obj;
			// A null model leaves the times alone, and new times reach only children opened
			// afterwards.
			if (model != null) {
				startTime = model.getStartTime();
				endTime = model.getEndTime();
			}
			break;
		default:
			break;
		}
	}

}
