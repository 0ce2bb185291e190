/*
 * Hosts one circle's screen as an activity group with three tabs (chat, events and details), each
 * a child activity whose decor view is swapped into a single container. The circle arrives as an
 * intent extra and is read in onNewIntent. It is later replaced by whatever the circle-details
 * task or a 1109 analytic broadcast delivers, so every method reads the shared mCircle field.
 * Requests go out through IMCore as JSON tasks and come back on onFinish_LBK_Task, while the
 * unread badges, title and option button are redrawn through the inner ViewHandler on the UI
 * thread. The option button leads to sharing the circle or, for non-authors of a status "1"
 * circle, leaving it, which rewrites the stored groups and push tags.
 */
package com.renvaria.ui.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.db.ChatMessageManager;
import com.renvaria.db.DistrictManager;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.db.UserGroupManager;
import com.renvaria.model.CircleModel;
import com.renvaria.model.CommentModel;
import com.renvaria.model.District;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.model.UserGroupModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with IMCore as a listener on resume and after each tab switch, and removes
 * itself on pause, so task results and broadcasts from other screens reach it while it is visible.
 */
public class BaseCircleDetailsActivity extends ActivityGroup implements
		View.OnClickListener, LaoBingListener {

	/**
	 * Launch intents carry this action. onNewIntent reads the extras only when the action matches,
	 * so an intent without it leaves mCircle and mIndex unchanged.
	 */
	private final static String ACTION = ("com.renvaria.ui.activity.BaseCircleDetailsActivity");

	/**
	 * Extra keys shared by the two launch helpers and onNewIntent; they must stay identical on
	 * both sides.
	 */
	private static final String EXTRA_CIRCLE = "Circle";
	private static final String EXTRA_INDEX = "TabIndex";

	// 监听器
	public LaoBingListener mListener = null;

	// 事件选择器
	private RadioButton rbChat, rbEvent, rbDetails;
	private RelativeLayout rlChat, rlEvent, rlDetails;
	private TextView tvOne, tvTwo, tvThree, tvChatNum, tvEventNum, tvTitle,
			tvBack, tvOption;
	private ImageView ivLineLeft, ivLineRight;
	private LinearLayout container = null;

	// 引绘类
	private ViewHandler mHandler = new ViewHandler();

	private String mEventId = "";

	private long startTime = 0;
	private long endTime = 0;

	private ArrayList<EventCommentPhotoModel> mPhotoData = null;
	private ArrayList<CommentModel> mCommentData = null;

	// 当前标签页
	private int mTabIndex = 1;
	private int isMore = 0;

	// 保存数据
	private CircleModel mCircle = null;

	private String mUserId = "";
	/**
	 * Requested tab from the launch extra. Only 1 and 3 override the membership-based default, so
	 * the initial 5, a missing extra (read as 0) or 2 all leave the choice to whether the user has
	 * joined.
	 */
	private int mIndex = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mListener must be assigned before initLayout, because the tab method it calls registers
		// mListener with IMCore.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_circle_details_activity_view);
		mListener = this;
		initLayout();

	}
	
	/**
	 * 启动圈子详情
	 */
	public static void actionLaunch(Context context, CircleModel cm,
			int tab) {
		// The action is set so that onNewIntent accepts the extras.
		Intent i = new Intent(context, BaseCircleDetailsActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE, cm);
		i.putExtra(EXTRA_INDEX, tab);
		context.startActivity(i);
	}

	/**
	 * 取得启动intent
	 * 
	 * @return
	 */
	public static Intent actionIntentLaunch(Context context, CircleModel cm,
			int tab) {
		// Builds the same intent as actionLaunch but returns it unstarted, for callers that start
		// it themselves.
		Intent i = new Intent(context, BaseCircleDetailsActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE, cm);
		i.putExtra(EXTRA_INDEX, tab);
		return i;
	}


	public void initLayout() {
		// onNewIntent is called by hand with the launch intent, because it does not run for the
		// first intent on its own. It must come first: the title and the tab choice below read
		// mCircle and mIndex.
		onNewIntent(getIntent());
		mUserId = Util.getUserId(BaseCircleDetailsActivity.this);
		container = (LinearLayout) findViewById(R.id.containerBody);
		
		// 事件选择
		rbChat = (RadioButton) findViewById(R.id.rb_chat);
		rbEvent = (RadioButton) findViewById(R.id.rb_event);
		rbDetails = (RadioButton) findViewById(R.id.rb_details);
		tvOne = (TextView) findViewById(R.id.tvOne);
		tvTwo = (TextView) findViewById(R.id.tvTwo);
		tvThree = (TextView) findViewById(R.id.tvThree);


		rbChat.setOnClickListener(this);
		rbEvent.setOnClickListener(this);
		rbDetails.setOnClickListener(this);

		rlChat = (RelativeLayout) findViewById(R.id.relativeLayout33);
		rlEvent = (RelativeLayout) findViewById(R.id.relativeLayout34);
		rlDetails = (RelativeLayout) findViewById(R.id.relativeLayout35);
		rlChat.setOnClickListener(this);
		rlEvent.setOnClickListener(this);
		rlDetails.setOnClickListener(this);
		ivLineLeft = (ImageView) findViewById(R.id.iv_line_left);
		ivLineRight = (ImageView) findViewById(R.id.iv_line_right);

		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		
		// 返回

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		
		// 功能

		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setOnClickListener(this);		
		tvOption.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_share_selector));
		tvOption.setVisibility(View.VISIBLE);
		
		// 设置标题
		tvTitle.setText(mCircle.getCircleName());

		// 修改数字
		tvChatNum = (TextView) findViewById(R.id.tv_chat_num);
		tvEventNum = (TextView) findViewById(R.id.tv_event_num);

		// Badges are drawn from the stored group before any tab clears its counter.
		mHandler.refreshChatEventNum();


			// 已加入的圈子默认显示事件页, 否则显示详情页
			UserGroupModel groupModel = UserGroupManager.getInstance(
					BaseCircleDetailsActivity.this).getGroupInfo(
					mCircle.getCircleId());

			// A stored group with a nonzero id means the user has joined, so the default is the
			// events tab; otherwise it is details. mIndex 1 or 3 then overrides this. For example,
			// a launch with tab 2 for a circle the user has not joined opens details (3).
			if (groupModel != null && groupModel.getGroupId() != 0){
				mTabIndex = 2;
			}else{
				mTabIndex = 3;
			}

		//记录Action的tab
		if(mIndex == 1){
			mTabIndex = 1;
		}else if(mIndex == 3){
			mTabIndex = 3;
		}
		


		if (mTabIndex == 1) {
			getChatInitTab();
		} else if (mTabIndex == 2) {
			getEventTab();
		} else if (mTabIndex == 3) {
			getDetailsTab();
		}
		
		// Circle details are re-requested every time, after the first tab is shown and with
		// isNetWork false. The reply arrives as task 3 in onFinish_LBK_Task and replaces mCircle.
		taskCircleDetails(false);

	}
	
	/**
	 * 提交圈子查询任务
	 */
	public void taskCircleDetails(boolean isNetWork) {

		try {
			// The body is a form-style string wrapping a one-element array. For example, user 15
			// and circle 88 give json={"data":[{"userid":"15","type":"3","circleid":"88"}]},
			// though key order may differ. The "" + prefixes send every value as a string.
			// Exceptions are printed and not rethrown.
			JSONArray jsonArray = new JSONArray();

			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "3");
			jsondetails.put("circleid", "" + mCircle.getCircleId());

			jsonArray.put(jsondetails);

			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			IMCore.getInstance(BaseCircleDetailsActivity.this).LBK_Task(
					BaseCircleDetailsActivity.this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, "" + mUserId,
					isNetWork);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Removing the listener while paused keeps broadcasts from touching this screen's views.
		// onResume adds it back and redraws the badges, since the counts may have changed while
		// another screen was shown.
		super.onPause();
		IMCore.getInstance(BaseCircleDetailsActivity.this.getApplication())
				.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IMCore.getInstance(BaseCircleDetailsActivity.this.getApplication())
				.addListener(this);
		mHandler.refreshChatEventNum();
	}

	@Override
	public void onBackPressed() {

		// 去掉
		((LBKApplication) getApplication())
				.setChatTag("");

		// 判断底部导航图标是否选中
		boolean isMark = ((LBKApplication) getApplication())
				.getMark("homepage");

		// 点击过
		if (!isMark) {
			((LBKApplication) getApplication())
					.setMark("homepage", false);
			// 跳转至个人界面
			HomePageBaseActivity.actionLaunch(BaseCircleDetailsActivity.this,
					1);
		}

		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// The extras are read only when the action matches, and both the circle and the tab index
		// are overwritten together.
		if (action != null && action.equals(ACTION)) {
			mCircle = (CircleModel) extras.get(EXTRA_CIRCLE);
			mIndex = extras.getInt(EXTRA_INDEX);
		}
	}

	// 启动子Activity并取得其视图
	public View getSwitchView(String name, Class ui, CircleModel cm) {
		// The name is the LocalActivityManager id, so each tab keeps one child activity. The
		// single-top flag lets the manager pass the intent to a child already running under that
		// id instead of recreating it. The circle goes in under the lowercase "circle" key, not
		// EXTRA_CIRCLE, and the action is the "Circle" string.
		Intent intent = new Intent(BaseCircleDetailsActivity.this, ui);
		intent.setAction(EXTRA_CIRCLE);
		intent.putExtra("circle", cm);
		return getLocalActivityManager()
				.startActivity(name, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
				.getDecorView();
	}

	public void addActivityView(View addView) {
		// Delegates to ViewHandler so the container swap runs on the UI thread.
		mHandler.addViewToUI(addView);
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		// The result is cast to Analytic_Query, and its task number selects the branch. Task -1
		// only dismisses the progress dialog.
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		switch (type) {
		case -1:
			Util.dismissProgressDialog(BaseCircleDetailsActivity.this);
			break;
		// Task 3 matches the type that taskCircleDetails sends. On code 200 the returned circle
		// replaces mCircle, the title and option button are redrawn, and every registered listener
		// is sent type 1108 with the new circle.
		case 3:
			Util.dismissProgressDialog(BaseCircleDetailsActivity.this);
			if (returnCode == 200) {
				mCircle = (CircleModel) aq.getObj();
				mHandler.refreshTitle();
				
				Set<LaoBingListener> set = IMCore.getAllListeners(null);
				for (LaoBingListener listener : set) {
					listener.onFinishAnalytic(200, "", 1108,
							mCircle, 0);
				}
			}
			break;
		// Task 6 matches taskExitCircle. On 200, the three marks flag the other screens for
		// reload, the stored groups and push tags are rebuilt, and the screen closes. Any other
		// code toasts the server message and keeps the user here.
		case 6:
			Util.dismissProgressDialog(BaseCircleDetailsActivity.this);
			if (returnCode == 200) {

				// 标记需要刷新
				((LBKApplication) getApplication())
						.setMark("mineinfo", true);
				((LBKApplication) getApplication())
						.setMark("minecircle", true);
				((LBKApplication) getApplication())
						.setMark("mineevent", true);
				
				// 更新圈子
				updateCircleTag(aq);
				finish();
			} else {
				mHandler.showToast(msg);
			}
			break;
		default:
			break;
		}
	}
	
	/***
	 * 更新圈子
	 * @param aq
	 */
	private void updateCircleTag(Analytic_Query aq){
		// The reply's circle carries the user's remaining groups. When that list is null, nothing
		// is cleared, stored or re-tagged.
		CircleModel circle = (CircleModel)aq.getObj();
		ArrayList<UserGroupModel> groupList = circle.getGroupCircleList();
		Set<String> tagSet = new HashSet<String>();
		String city = ((LBKApplication) getApplication())
				.getCity();
		District mDistrict = DistrictManager.getInstance(BaseCircleDetailsActivity.this)
				.GetDistrictWhereName(city);
		
		if (groupList != null) {
			// The circle just left is not in the list: the user's stored groups are replaced.
			UserGroupManager.getInstance(BaseCircleDetailsActivity.this).clearUserGroupInfo(mUserId);
			for (int i = 0; i < groupList.size(); i++) {
				UserGroupModel group = groupList.get(i);
				// mUserId must parse as an int here; parseInt throws NumberFormatException
				// otherwise.
				group.setUserId(Integer.parseInt(mUserId));
				UserGroupManager.getInstance(BaseCircleDetailsActivity.this)
						.updateUserInfo(group);
				GroupInfoManager.getInstance(BaseCircleDetailsActivity.this)
						.updateGroupInfo(group);
				
				// Each remaining group adds one chat tag. For example, groups 12 and 40 give
				// lbk_chat_12 and lbk_chat_40.
				tagSet.add("lbk_chat_"
						+ group.getGroupId());
			}
			// The district id of the current city is added when the city resolves, so district 7
			// makes the set {lbk_chat_12, lbk_chat_40, 7}. Both branches then set the alias "lbk_"
			// plus the user id with the full set, which replaces the tags registered before. This
			// drops the left circle's chat tag.
			if (mDistrict != null) {
				tagSet.add(""
						+ mDistrict
								.getDid());
				JPushInterface.setAliasAndTags(
						getApplicationContext(), "lbk_"
								+ mUserId, tagSet);
	
			} else {
				JPushInterface.setAliasAndTags(
						getApplicationContext(), "lbk_"
								+ mUserId, tagSet);
			}
		}
	}

	/**
	 * The listener callbacks from here through onFinishUploadCommentFile have empty bodies. This
	 * screen ignores location, command, upload, binding, logon, image download and text-send
	 * results.
	 */
	@Override
	public void onFinishGPSLocation(double latitude, double longitude,
			String address) {
	}

	@Override
	public void commandExecutionComplete(boolean flag) {

	}

	@Override
	public void onFinishUploadAvatar(int returnCode, String m, String width,
			String height) {

	}

	@Override
	public void onFinishBindingPhoneNumber(int returnCode, String msg,
			String phoneNumber) {
	}

	@Override
	public void startLogon() {
	}

	@Override
	public void onFinishDownloadImg(int returnCode, Bitmap bitmap) {
	}

	@Override
	public void onFinishDownloadImg(int returnCode, Bitmap bitmap, int id) {
	}

	@Override
	public void onFinishsendTextMessage(int returnCode) {
	}

	@Override
	public void onFinishUploadCommentFile(int returnCode, String fileType,
			String filePath_width_height, String fileId, String size) {

	}

	@Override
	public void onClick(View v) {
		// Each tab has both a radio button and a surrounding layout, and both open the same tab.
		// Chat opened here goes through getChatTab, which also broadcasts 1112; only the first
		// display from initLayout uses getChatInitTab.
		if (v.getId() == R.id.rb_chat) {
			getChatTab();
		} else if (v.getId() == R.id.rb_event) {
			getEventTab();
		} else if (v.getId() == R.id.rb_details) {
			getDetailsTab();
		} else if (v.getId() == R.id.relativeLayout33) {
			getChatTab();
		} else if (v.getId() == R.id.relativeLayout34) {
			getEventTab();
		} else if (v.getId() == R.id.relativeLayout35) {
			getDetailsTab();
		} else if (v.getId() == R.id.tvBack) {

			// 去掉
			((LBKApplication) getApplication())
					.setChatTag("");

			// 判断底部导航图标是否选中
			boolean isMark = ((LBKApplication) getApplication())
					.getMark("homepage");

			// 点击过
			if (!isMark) {
				((LBKApplication) getApplication())
						.setMark("homepage", false);
				// 跳转至个人界面
				HomePageBaseActivity.actionLaunch(
						BaseCircleDetailsActivity.this,
						1);
			}
			// The back button repeats onBackPressed: it clears the chat tag and launches the home
			// page with 1 when the homepage mark is false. finish() then closes the screen
			// directly.
			finish();
		} else if (v.getId() == R.id.tvButton) {
			// Which dialog opens depends on the circle status and authorship; see onClickShare.
			onClickShare();
		} 
	}
	
	

	/**
	 * 圈子聊天
	 */
	private void getChatInitTab() {
		// 修改数据库
		ChatMessageManager.getInstance(BaseCircleDetailsActivity.this)
				.updateReadState(mCircle.getCircleId(), "0");

		// 标记当前聊天圈子
		((LBKApplication) getApplication())
				.setChatTag(mCircle.getCircleId());

		// The database read state and the chat tag are set first. The tag is what onFinishAnalytic
		// compares against for type 1112. refreshChatNum then clears the stored unread count, so
		// the following refreshChatEventNum shows at most the event badge.
		mHandler.refreshChatNum();
		// 刷新
		mHandler.refreshChatEventNum();
		View tabView = getSwitchView("CircleChatTabActivity",
				CircleChatTabActivity.class, mCircle);
		addActivityView(tabView);
		setTextContextColor(1);
		// The remove-then-add pair follows every tab switch and re-registers this activity with
		// IMCore.
		IMCore.getInstance(BaseCircleDetailsActivity.this).removeListener(
				mListener);
		IMCore.getInstance(BaseCircleDetailsActivity.this).addListener(
				mListener);

	}
	
	/**
	 * 圈子聊天
	 */
	private void getChatTab() {
		// 修改数据库
		ChatMessageManager.getInstance(BaseCircleDetailsActivity.this)
				.updateReadState(mCircle.getCircleId(), "0");

		// 标记当前聊天圈子
		((LBKApplication) getApplication())
				.setChatTag(mCircle.getCircleId());

		mHandler.refreshChatNum();
		// 刷新
		mHandler.refreshChatEventNum();
		View tabView = getSwitchView("CircleChatTabActivity",
				CircleChatTabActivity.class, mCircle);
		addActivityView(tabView);
		setTextContextColor(1);
		IMCore.getInstance(BaseCircleDetailsActivity.this).removeListener(
				mListener);
		IMCore.getInstance(BaseCircleDetailsActivity.this).addListener(
				mListener);
		// Unlike getChatInitTab, this sends type 1112 with an Integer 0 as the object to every
		// registered listener. If this activity is among them, its 1112 branch skips the
		// chat-count refresh, because the chat tag was just set to this circle's id.
		Set<LaoBingListener> set = IMCore
				.getAllListeners(null);
		for (LaoBingListener listener : set) {
			listener.onFinishAnalytic(200, "", 1112,
					0, 0);
		}

	}

	/**
	 * 圈子事件
	 */
	private void getEventTab() {

		// 去掉
		((LBKApplication) getApplication())
				.setChatTag("");

		// The chat tag is cleared because chat is no longer shown. refreshEventNum raises the
		// circlevent mark when events were unread and then clears the stored event count, so
		// refreshChatEventNum afterwards shows only the chat badge.
		mHandler.refreshEventNum();

		// 刷新
		mHandler.refreshChatEventNum();
		
		View tabView = getSwitchView("CircleEventTabActivity",
				CircleEventTabActivity.class, mCircle);
		addActivityView(tabView);
		setTextContextColor(2);
		IMCore.getInstance(BaseCircleDetailsActivity.this).removeListener(
				mListener);
		IMCore.getInstance(BaseCircleDetailsActivity.this).addListener(
				mListener);

	}

	/**
	 * 圈子详情
	 */
	private void getDetailsTab() {

		// 去掉
				((LBKApplication) getApplication())
						.setChatTag("");
		// Details clears no counter and sets no chat tag; it only redraws both badges from
		// storage.
		mHandler.refreshChatEventNum();
		View tabView = getSwitchView("CircleDetailsTabActivity",
				CircleDetailsTabActivity.class, mCircle);
		addActivityView(tabView);
		setTextContextColor(3);
		IMCore.getInstance(BaseCircleDetailsActivity.this).removeListener(
				mListener);
		IMCore.getInstance(BaseCircleDetailsActivity.this).addListener(
				mListener);

	}

	/**
	 * 跳转至圈子的更多
	 */
	private void getMoreTab() {
		View tabView = getSwitchView("CircleEventTabActivity",
				CircleEventTabActivity.class, mCircle);
		addActivityView(tabView);
		// Index 4 falls to the default case of setTextContextColor, so the tab strip keeps its
		// previous highlight.
		setTextContextColor(4);
		IMCore.getInstance(BaseCircleDetailsActivity.this).removeListener(
				mListener);
		IMCore.getInstance(BaseCircleDetailsActivity.this).addListener(
				mListener);
	}

	/*
	 * 设置标签的颜色
	 */
	public void setTextContextColor(int index) {
		// Index 1, 2 or 3 highlights that tab: its radio button is checked, its radio and label
		// text take the highlight color, and its layout gets the selected background, while the
		// other two are reset. All three cases hide both divider images and show the option
		// button. Any other index changes nothing.
		switch (index) {
		case 1:
			rbChat.setChecked(true);
			rbEvent.setChecked(false);
			rbDetails.setChecked(false);

			rbChat.setTextColor(getResources().getColor(
					R.color.font_ff6600_color));
			rbEvent.setTextColor(getResources().getColor(
					R.color.font_light_black_color));
			rbDetails.setTextColor(getResources().getColor(
					R.color.font_light_black_color));

			tvOne.setTextColor(getResources().getColor(R.color.font_ff6600_color));
			tvTwo.setTextColor(getResources().getColor(R.color.font_light_black_color));
			tvThree.setTextColor(getResources().getColor(R.color.font_light_black_color));

			rlChat.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_select));
			rlEvent.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_unselect));
			rlDetails.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_unselect));

			ivLineLeft.setVisibility(View.GONE);
			ivLineRight.setVisibility(View.GONE);

			tvOption.setVisibility(View.VISIBLE);

			break;
		case 2:
			rbChat.setChecked(false);
			rbEvent.setChecked(true);
			rbDetails.setChecked(false);

			rbChat.setTextColor(getResources().getColor(
					R.color.font_light_black_color));
			rbEvent.setTextColor(getResources().getColor(
					R.color.font_ff6600_color));
			rbDetails.setTextColor(getResources().getColor(
					R.color.font_light_black_color));

			tvOne.setTextColor(getResources().getColor(R.color.font_light_black_color));
			tvTwo.setTextColor(getResources().getColor(R.color.font_ff6600_color));
			tvThree.setTextColor(getResources().getColor(R.color.font_light_black_color));

			rlChat.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_unselect));
			rlEvent.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_select));
			rlDetails.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_unselect));

			ivLineLeft.setVisibility(View.GONE);
			ivLineRight.setVisibility(View.GONE);

			tvOption.setVisibility(View.VISIBLE);

			break;

		case 3:
			rbChat.setChecked(false);
			rbEvent.setChecked(false);
			rbDetails.setChecked(true);

			rbChat.setTextColor(getResources().getColor(
					R.color.font_light_black_color));
			rbEvent.setTextColor(getResources().getColor(
					R.color.font_light_black_color));
			rbDetails.setTextColor(getResources().getColor(
					R.color.font_ff6600_color));

			tvOne.setTextColor(getResources().getColor(R.color.font_light_black_color));
			tvTwo.setTextColor(getResources().getColor(R.color.font_light_black_color));
			tvThree.setTextColor(getResources().getColor(R.color.font_ff6600_color));

			rlChat.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_unselect));
			rlEvent.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_unselect));
			rlDetails.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.circle_tab_select));

			ivLineLeft.setVisibility(View.GONE);
			ivLineRight.setVisibility(View.GONE);


			tvOption.setVisibility(View.VISIBLE);
			
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type, Object obj, int number) {
		// These broadcasts come from other screens. Type 1109 replaces mCircle with obj, which
		// must be a CircleModel. 1111 redraws both badges, and 1113 clears the stored event count
		// and hides the event badge.
		switch (type) {
		case 1109:
			mCircle = (CircleModel) obj;
			break;	
		case 1111:
			// 刷新事件数
			mHandler.refreshChatEventNum();
			break;
		case 1112:
			String messageTag = ((LBKApplication) getApplicationContext())
					.getChatTag();
				// When the chat tag is not this circle's id, for example while the events or
				// details tab is shown, refreshChatNum clears the stored unread chat count and
				// hides the badge. While chat is the open tab, nothing happens.
				if (!messageTag.equals(mCircle.getCircleId())) {
					mHandler.refreshChatNum();
				}
			break;
		case 1113:
			// 刷新事件数
			mHandler.refreshEventNum();
			break;
		default:
			break;
		}
	}

	/*
	 * 引绘类
	 */
	class ViewHandler {
		/**
		 * 刷新事件数
		 */
		public void refreshChatEventNum() {
			// Every ViewHandler method posts its work with runOnUiThread, so task callbacks on
			// other threads can call it. On the UI thread the runnable runs at once.
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 获取聊天信息数
					UserGroupModel group = GroupInfoManager.getInstance(
							BaseCircleDetailsActivity.this).getGroupInfo(
							mCircle.getCircleId());
					// Badges come from the GroupInfoManager row for this circle. A count above
					// zero is shown as text, zero or below hides the badge, and a missing row
					// hides both. For example, 3 unread messages and 0 events show "3" on chat and
					// hide the event badge.
					if (group != null) {
						int chatCount = group.getUnreadmsgcount();
						int eventCount = group.getUnreadEventCount();
						// 新消息数
						if (chatCount > 0) {
							tvChatNum.setVisibility(View.VISIBLE);
							tvChatNum.setText("" + chatCount);
						} else {
							tvChatNum.setVisibility(View.GONE);
						}
						// 新事件数
						if (eventCount > 0) {
							tvEventNum.setVisibility(View.VISIBLE);
							tvEventNum.setText("" + eventCount);
						} else {
							tvEventNum.setVisibility(View.GONE);
						}

					} else {
						tvChatNum.setVisibility(View.GONE);
						tvEventNum.setVisibility(View.GONE);
					}
				}
			});
		}
		
		public void refreshChatNum() {
			// Clears the stored unread message count for this circle and hides the chat badge
			// without reading the count first.
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 清除聊天信息数
					GroupInfoManager.getInstance(BaseCircleDetailsActivity.this).clearGroupMessageCount(mCircle.getCircleId());
					tvChatNum.setVisibility(View.GONE);
				}
			});
		}

		/*
		 * 刷新事件数
		 */
		public void refreshEventNum() {
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 获取事件信息数
					UserGroupModel group = GroupInfoManager.getInstance(
							BaseCircleDetailsActivity.this).getGroupInfo(
							mCircle.getCircleId());
					// If the stored group has unread events, the circlevent mark is raised before
					// the count is cleared, so that flag outlives the reset. With no stored group,
					// nothing changes, not even the badge.
					if (group != null) {
						int eventCount = group.getUnreadEventCount();
						if(eventCount > 0){
							((LBKApplication) getApplication())
							.setMark("circlevent", true);
						}
						GroupInfoManager.getInstance(BaseCircleDetailsActivity.this)
						.clearGroupEventCount(mCircle.getCircleId());
						// 新事件数
						tvEventNum.setVisibility(View.GONE);
												
					}

				}
			});
		}

		/**
		 * Shows the server message when leaving the circle fails.
		 */
		public void showToast(String msg) {
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseCircleDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Rewrites the second and third tab labels with the given comment and photo counts.
		 * refreshComment and refreshPhone each rewrite just one of them.
		 */
		public void refreshDetails(String msg, String msg2) {
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvTwo.setText("评论(" + msg + ")");
					tvThree.setText("照片(" + msg2 + ")");
				}
			});
		}
		/*
		 * 刷新标题
		 */
		public void refreshTitle() {
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 设置标题
					tvTitle.setText(mCircle.getCircleName());
					
					// The option button art follows the same split as onClickShare. A non-author
					// of a status "1" circle gets the plain share selector and the share-or-leave
					// menu. The author, or any other status, gets the event share selector and the
					// share-only menu.
					if (mCircle.getCircleStatus().equals(
							"1")) {
						if (mCircle.getAuthorid().equals(mUserId)) {
							tvOption.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_event_share_selector));
						} else {
							tvOption.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_share_selector));
						}
					} else {
						tvOption.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_event_share_selector));
					}
					
				}
			});
		}

		public void refreshComment(String msg) {
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvTwo.setText("评论(" + msg + ")");
				}
			});
		}
		
		public void refreshPhone(String msg) {
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvThree.setText("照片(" + msg + ")");
				}
			});
		}
		


		/**
		 * 添加view
		 * 
		 * @param addView
		 */
		public void addViewToUI(final View addView) {
			BaseCircleDetailsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The container always holds just the current tab: earlier children are
						// removed before the new view is added, filling both dimensions. An
						// exception, such as adding a view that still has a parent, is printed and
						// leaves the container empty.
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
	 * 分享
	 */
	public void onClickShare() {
		// Only a non-author viewing a circle whose status is "1" gets the menu with a leave
		// option. Authors and all other statuses get share only. The user id and author id are
		// compared as strings.
		if(mCircle.getCircleStatus().equals("1")){
			if (mCircle.getAuthorid().equals(mUserId)) {
				shareDialog();
			} else {
				shareExitDialog();
			}
		}else{
			shareDialog();
		}
	}
	
	/**
	 * 分享或退出选择
	 */
	private void shareExitDialog() {
		new AlertDialog.Builder(BaseCircleDetailsActivity.this)
				.setTitle("")
				.setItems(R.array.share_exit_array,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 shares and item 1 asks to leave. The labels come from
								// share_exit_array, and any other index does nothing.
								if (which == 0) {
									circleShare();
								} else if(which == 1){
									exitCircle();
								}
							}
						}).create().show();
	}
	
	/**
	 * 分享选择
	 */
	private void shareDialog() {
		new AlertDialog.Builder(BaseCircleDetailsActivity.this)
				.setTitle("")
				.setItems(R.array.share_array,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only item 0 of share_array does anything.
								if (which == 0) {
									circleShare();
								}
							}
						}).create().show();
	}

	/**
	 * 分享圈子
	 */
	private void circleShare() {
		// With no circle loaded, nothing happens. The text says the user found the circle when
		// someone else created it, or started it when the user is the author. It also includes the
		// circle name and the member count.
		if (mCircle != null) {
			String data;
			String creator = mCircle.getAuthorid();
			if (!mUserId.equals(creator)) {
				data = "我在@示例应用 发现了一个#" + mCircle.getCircleName() + "#圈,"
						+ "现在已经有" + mCircle.getCircleMemberCount()
						+ "人,期待你的加入!我喜欢这里的线上聊、线下聚,只求志趣相投;在这里总有你感兴趣的圈子,但是你也可以创建自己喜欢的圈子.(苹果、安卓手机下载:http://m.app.example).";
			} else {
				data = "我在@示例应用 发起了一个#" + mCircle.getCircleName() + "#圈,"
						+ "现在已经有" + mCircle.getCircleMemberCount()
						+ "人,期待你的加入!我喜欢这里的线上聊、线下聚,只求志趣相投;在这里总有你感兴趣的圈子,但是你也可以创建自己喜欢的圈子.(苹果、安卓手机下载:http://m.app.example).";
			}
			// A plain-text send intent goes through the system chooser, titled with this
			// activity's title, with the circle name as the subject.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, ""
					+ mCircle.getCircleName());
			intent.putExtra(Intent.EXTRA_TEXT, data);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, getTitle()));
		}
	}

	/**
	 * 退出圈子
	 */
	public void exitCircle() {
		// 退出
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The confirmation is built inside runOnUiThread, so exitCircle can be called off
				// the UI thread. Only the positive button sends the leave request; the negative
				// one just closes the dialog.
				Dialog dialog = new AlertDialog.Builder(
						BaseCircleDetailsActivity.this)
						.setMessage("退出圈子将无法接收到该圈子的消息,你确定要退出圈子吗?")
						.setTitle("退圈提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										taskExitCircle();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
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
	 * 任务, 发送退圈请求
	 */
	private void taskExitCircle() {
		try {
			// Uses the same envelope as taskCircleDetails, but with type 6, an empty description
			// and isNetWork true. The progress dialog is dismissed in onFinish_LBK_Task under task
			// 6 or -1. If building the JSON throws, nothing is shown or sent.
			JSONArray jsonArray = new JSONArray();

			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "6");
			jsondetails.put("circleid", "" + mCircle.getCircleId());

			jsondetails.put("description", "");
			jsonArray.put(jsondetails);

			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			Util.showProgressDialog(BaseCircleDetailsActivity.this, "退出圈子中...");
			IMCore.getInstance(BaseCircleDetailsActivity.this).LBK_Task(
					BaseCircleDetailsActivity.this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
