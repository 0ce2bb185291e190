/*
 * Lets the user confirm joining a circle, an event, or both, and sends the choice as one JSON
 * batch through IMCore.LBK_Task. actionLaunch packs the event id, circle id, status and person
 * count into intent extras. initLayout first loads those extras through onNewIntent, then shapes
 * the screen by whether an event id exists and by the status codes "1" to "4". The attend toggles
 * set mAttendStatus and show or hide the friend-count row, and submit picks the request builder
 * from mEventId and mStatus. Results come back in onFinish_LBK_Task under task numbers 6 and 17,
 * the same numbers used as the "type" of the circle and event request objects; success sets
 * application marks and may update stored groups and push tags, while failure shows a toast.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.db.UserGroupManager;
import com.renvaria.model.CircleModel;
import com.renvaria.model.District;
import com.renvaria.model.UserGroupModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参加活动
 *
 */
public class AttendEventActivity extends BaseActivity implements
		View.OnClickListener {

	//获取传过来的值
	private static final String ACTION = "com.renvaria.ui.activity.AttendEventActivity";
	/**
	 * actionLaunch writes these extra keys and onNewIntent reads them back, but only from intents
	 * whose action equals ACTION, so both sides must use the same key names.
	 */
	private static final String EXTRA_EVENT_ID = "EventId";
	private static final String EXTRA_CIRCLE_ID = "CircleId";
	private static final String EXTRA_STATUS = "Status";
	private static final String EXTRA_PERSON = "Person";
	
	/**
	 * Number of friends sent as "friendscount"; it is seeded from the Person extra, replaced by
	 * the dialog pick, and forced to 0 at send time when not attending.
	 */
	private int mFriendCount = 0;
	
	private LinearLayout llEventMessage;
	private AsyncImageView ivAvatar;
	private TextView tvName;
	private CheckBox cbAttend;
	private CheckBox cbUnAttend;
	private TextView tvAttend;
	private TextView tvUnAttend;
	
	private RelativeLayout rlFriendCount;
	private TextView tvFriendCount;
	private EditText etEventMessage;
	private RelativeLayout rlCircleMessage;
	private EditText etCircleMessage;
	private TextView tvSubmit;
	
	private LinearLayout llSepLine;
	
	private ViewHandler mHandler = new ViewHandler();
	/**
	 * These defaults hold until onNewIntent copies the launch extras; an empty mEventId puts the
	 * screen in circle-only join mode.
	 */
	private String mCircleId = "";
	private String mEventId = "";
	/**
	 * Expected to be "1" to "4"; any other value leaves both toggles unset, and in event mode
	 * submit then sends nothing.
	 */
	private String mStatus = "";
	/**
	 * String form of the friend count, parsed with Integer.parseInt in initLayout whenever it is
	 * not empty.
	 */
	private String mPersonCount = "0";
	/**
	 * Set to 1 by tabAttend and 0 by tabUnAttend, and sent as "eventtype" in the event join
	 * object.
	 */
	private int mAttendStatus = 0;
	private UserInfoModel mUserInfo;
	private TextView tvTitle;

	private TextView tvBack;

	private TextView tvOption;
	
	/**
	 * Used as the "userid" of every request object and as the push alias suffix, and parsed as an
	 * int in updateCircleTag.
	 */
	private String mUserId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_event_activity_view);
		initLayout();
	}
	
	/**
	 * Builds an intent carrying ACTION so that onNewIntent accepts its extras; all four values
	 * travel as strings, e.g. person "2" later shows 2 in the friend-count row.
	 */
	public static void actionLaunch(Context context, String eventid, String circleid, String status, String person) {
		Intent i = new Intent(context, AttendEventActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_EVENT_ID, eventid);
		i.putExtra(EXTRA_CIRCLE_ID, circleid);
		i.putExtra(EXTRA_STATUS, status);
		i.putExtra(EXTRA_PERSON, person);
		context.startActivity(i);
	}

	/**
	 * 获取控件变量
	 */
	public void initLayout() {
		// Called directly and first, so mEventId, mStatus and mPersonCount are filled before the
		// branches below read them.
		onNewIntent(getIntent());
		
		mUserId = Util.getUserId(this);
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setVisibility(View.GONE);

		llEventMessage = (LinearLayout) findViewById(R.id.ll_event_message);
		ivAvatar = (AsyncImageView)findViewById(R.id.iv_avatar);
		ivAvatar.setClientPath(Util.getImageSavePath());
		ivAvatar.setPixels(30);
		tvName = (TextView) findViewById(R.id.tv_name);

		cbAttend = (CheckBox) findViewById(R.id.cb_attend);
		cbAttend.setOnClickListener(this);

		cbUnAttend = (CheckBox) findViewById(R.id.cb_unattend);
		cbUnAttend.setOnClickListener(this);
		
		tvAttend = (TextView) findViewById(R.id.tv_attend);
		tvUnAttend = (TextView) findViewById(R.id.tv_unattend);

		rlFriendCount = (RelativeLayout) findViewById(R.id.rl_friend_count);
		rlFriendCount.setOnClickListener(this);
		tvFriendCount = (TextView) findViewById(R.id.tv_friend_total);
		etEventMessage = (EditText) findViewById(R.id.et_event_message);
		rlCircleMessage = (RelativeLayout) findViewById(R.id.rl_circle_message);
		etCircleMessage = (EditText) findViewById(R.id.et_circle_message);
		
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);
		llSepLine = (LinearLayout) findViewById(R.id.ll_sep_line);
		
		UserInfoModel userInfo = Util.getUserInfo(this);
		if(userInfo == null){
			// Without stored user info the orange name part is empty and only the question text
			// shows.
			tvName.setText(Html.fromHtml("<font color=#ff6600></font><font color=#333333>你确定参加吗?</font>"));
		}else {
			String path = userInfo.getAvatar();
			if(!TextUtils.isEmpty(path)){
				// The avatar is requested only when a path exists; the path is appended to a fixed
				// server prefix and passed along with the stored md5.
				ivAvatar.SetImgPath("http://img.example:18889/uc_server/data/avatar/" + path, userInfo.getAvatarMd5());
			}
			tvName.setText(Html.fromHtml("<font color=#ff6600>" + userInfo.getName() + "</font><font color=#333333>,你确定参加吗?</font>"));
		}
		
		// An empty event id means a circle-only join, so the event message section and the
		// separator are hidden.
		if (TextUtils.isEmpty(mEventId)) {
			tvTitle.setText(getString(R.string.attend_circle_title));
			llEventMessage.setVisibility(View.GONE);
			llSepLine.setVisibility(View.GONE);
		} else {
			tvTitle.setText(getString(R.string.attend_event_title));
			llEventMessage.setVisibility(View.VISIBLE);
			
			// Status "1" keeps the circle message input visible because its submit sends both a
			// circle and an event join; statuses 2 to 4 hide it because only event requests go
			// out.
			if (mStatus.equals("1")) { //未加入圈子
				
			} else if (mStatus.equals("2")) {//加入圈子　没加入活动
				llSepLine.setVisibility(View.GONE);
				etCircleMessage.setVisibility(View.GONE);
				
			} else if (mStatus.equals("3")) { //加入活动  不在活动中
				llSepLine.setVisibility(View.GONE);
				etCircleMessage.setVisibility(View.GONE);
				
			} else if (mStatus.equals("4")) { //不参加活动
				llSepLine.setVisibility(View.GONE);
				etCircleMessage.setVisibility(View.GONE);
			}
		}
		
		// Statuses 1 to 3 preselect attending and 4 preselects not attending; any other value
		// leaves the checkboxes as the layout defines them.
		if (mStatus.equals("2") || mStatus.equals("1") || mStatus.equals("3")) {
			tabAttend();
		} else if (mStatus.equals("4")) {
			tabUnAttend();
		}
		
		// For example, Person "3" sets mFriendCount to 3, and the row shows "3" once the posted
		// runnable runs.
		if (!TextUtils.isEmpty(mPersonCount)) {
			mFriendCount = Integer.parseInt(mPersonCount);
			mHandler.refreshFriend(mFriendCount);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String action = intent.getAction();
		Bundle extras = intent.getExtras();
		
		// Only intents carrying ACTION overwrite the fields; any other intent leaves the earlier
		// values in place.
		if (action != null && action.equals(ACTION)) {
			mCircleId = extras.getString(EXTRA_CIRCLE_ID);
			mEventId = extras.getString(EXTRA_EVENT_ID);
			mStatus = extras.getString(EXTRA_STATUS);
			mPersonCount = extras.getString(EXTRA_PERSON);
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_attend:
			tabAttend();
			break;
			
		case R.id.cb_unattend:
			tabUnAttend();
			break;
			
		case R.id.rl_friend_count:
			friendCountDialog();
			break;
			
		case R.id.tv_submit:
			// With no event id only the circle request is sent. Status 1 sends circle and event
			// together, and statuses 2, 3 and 4 send the event request with whatever toggle is
			// current, so a status-4 user who switched to attend submits attending.
			if (TextUtils.isEmpty(mEventId)) { //添加圈子
				taskAddCircle();
			} else {
				if (mStatus.equals("1")) { //未加入圈子
					taskAddCircleEvent();
					
				} else if (mStatus.equals("2")) {//加入圈子　没加入活动
					taskAddEvent();
					
				} else if (mStatus.equals("3")) { //加入活动  不在活动中
					taskAddEvent();
					
				} else if (mStatus.equals("4")) { //不参加活动
					taskAddEvent();
				}
			}
			break;
			
		case R.id.tvBack:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void tabUnAttend() {
		// The friend count itself is not cleared here; the task builders zero it at send time when
		// mAttendStatus is 0.
		mAttendStatus = 0;
		cbUnAttend.setChecked(true);
		cbAttend.setChecked(false);
		
		tvUnAttend.setTextColor(getResources().getColor(R.color.white_color));
		tvAttend.setTextColor(getResources().getColor(R.color.font_light_black_color));
		rlFriendCount.setVisibility(View.GONE);
	}
	
	private void tabAttend() {
		// Mirror of tabUnAttend: it marks attending and shows the friend-count row so a count can
		// be chosen.
		mAttendStatus = 1;
		cbAttend.setChecked(true);
		cbUnAttend.setChecked(false);
		
		tvAttend.setTextColor(getResources().getColor(R.color.white_color));
		tvUnAttend.setTextColor(getResources().getColor(R.color.font_light_black_color));
		rlFriendCount.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		// The result is cast to Analytic_Query; getTaskNO picks the branch and getC is the server
		// status, where 200 means success.
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		// The progress dialog opened by the task builders is dismissed for every result before
		// branching.
		Util.dismissProgressDialog(this);
		switch (type) {
		case -1:// 数据异常
			Util.dismissProgressDialog(this);
			break;
		case 6:
			if (returnCode == 200) {
				// A circle-only join sets four application marks, stores the groups and push tags,
				// and closes; in event mode only the groups and tags are updated here and the
				// activity stays open.
				if (TextUtils.isEmpty(mEventId)) {
					//设置状态
					((LBKApplication) getApplication()).setMark("addcircle", true);
					((LBKApplication) getApplication()).setMark("mineinfo", true);
					((LBKApplication) getApplication()).setMark("minecircle", true);
					((LBKApplication) getApplication()).setMark("mineevent", true);
					
					updateCircleTag(aq);
					finish();
				} else {
					updateCircleTag(aq);
				}
			}else {
				mHandler.showToast(msg);
			}
			break;
		case 17:
			// A successful event join sets five application marks, including "addcircle", before
			// closing the screen.
			if (returnCode == 200) {
				
				((LBKApplication) getApplication()).setMark("addevent", true);
				((LBKApplication) getApplication()).setMark("mineinfo", true);
				((LBKApplication) getApplication()).setMark("EventList", true);
				((LBKApplication) getApplication()).setMark("mineevent", true);
				((LBKApplication) getApplication()).setMark("addcircle", true);
				finish();
			}else {
				mHandler.showToast(msg);
			}
			break;
		}
	}
	
	/**
	 * Stamps each group from the returned CircleModel with the numeric user id and writes it
	 * through both UserGroupManager and GroupInfoManager. It collects a "lbk_chat_" plus group id
	 * tag per group, adds the district id of the current city when one is found, and sets these
	 * tags under the alias "lbk_" plus user id. For example, groups 12 and 40 in a city with
	 * district id 5 give tags lbk_chat_12, lbk_chat_40 and 5. A null group list stores nothing and
	 * makes no push call.
	 */
	private void updateCircleTag(Analytic_Query aq) {
		final CircleModel circle = (CircleModel) aq.getObj();
		ArrayList<UserGroupModel> groupList = circle.getGroupCircleList();
		Set<String> tagSet = new HashSet<String>();
		String city = ((LBKApplication) getApplication()).getCity();
		District district = DistrictManager.getInstance(this).GetDistrictWhereName(city);
		if (groupList != null) {
    		for (int i = 0; i < groupList.size(); ++i) {
				UserGroupModel group = groupList
						.get(i);
				// Each group is saved as the user's, so mUserId must be numeric; its tag reads
				// "lbk_chat_" plus the circle id.
				group.setUserId(Integer.parseInt(mUserId));
				UserGroupManager.getInstance(this).updateUserInfo(
						group);
				GroupInfoManager.getInstance(this).updateGroupInfo(group);
				tagSet.add("lbk_chat_" + group.getGroupId()); //更新圈子
			}
			// Both branches make the same push call; the district lookup only decides whether the
			// city tag is included.
			if (district != null) {
				tagSet.add(district.getDid() + ""); //更新城市
				JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + mUserId, tagSet);
			} else {
				JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + mUserId, tagSet);
			}
		}
	}
	
	/**
	 * In this callback, task numbers 6 and 17 only close the screen on 200 or toast the message;
	 * no marks, groups or tags are updated here.
	 */
	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type,
			Object obj, int isMore) {
		super.onFinishAnalytic(returnCode, msg, type, obj, isMore);
		switch (type) {
		case 6:
			if (returnCode == 200) {
				finish();
			}else {
				mHandler.showToast(msg);
			}
			break;
		case 17:
			if (returnCode == 200) {
				finish();
			}else {
				mHandler.showToast(msg);
			}
			break;
		}
	}
	
	/**
	 * Requires a non-empty circle introduction. It builds an array of an optional comment (type
	 * 14), the circle join (type 6) and the event join (type 17), in that order, and sends it
	 * wrapped as json={"data":[...]}.
	 */
	private void taskAddCircleEvent() {
		try {
			String circleInfo = etCircleMessage.getText().toString().trim();
			if (TextUtils.isEmpty(circleInfo)) {
				mHandler.showToast("加入圈子介绍不能为空");
				etCircleMessage.requestFocus();
			} else {
				// For example, picking 3 friends and then switching to not attending sends
				// friendscount "0" with eventtype "0".
				if (mAttendStatus == 0) {
					mFriendCount = 0;
				}
				
				JSONArray jsonArray = new JSONArray();
				JSONObject jsondetails = new JSONObject();
				jsondetails.put("userid", "" + mUserId);
				jsondetails.put("type", "6");
				jsondetails.put("circleid", "" + mCircleId);
				jsondetails.put("description", "" + etCircleMessage.getText().toString().trim());
				
				JSONObject jsonmember = new JSONObject();
				jsonmember.put("userid", "" + mUserId);
				jsonmember.put("type", "17");
				jsonmember.put("eventid", "" + mEventId);
				jsonmember.put("friendscount", "" + mFriendCount);
				jsonmember.put("eventtype", "" + mAttendStatus);
				
				String eventMessage = etEventMessage.getText().toString().trim();
				// The comment object is added only when the trimmed event message is non-empty,
				// and it is sent with an empty commentuid.
				if(!TextUtils.isEmpty(eventMessage)){
					JSONObject jsoncomment = new JSONObject();
					jsoncomment.put("userid", "" + mUserId);
					jsoncomment.put("type", "14");
					jsoncomment.put("commentuid", "");
					jsoncomment.put("message", etEventMessage.getText().toString().trim());
					jsoncomment.put("eventid", mEventId);
					jsonArray.put(jsoncomment);
				}

				jsonArray.put(jsondetails);
				jsonArray.put(jsonmember);
			
				String jsonStr = jsonArray.toString();
				SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
						.getspOtherInfo();
				Util.showProgressDialog(this,
						getString(R.string.dialog_loading_data));
				//百度统计加入活动  加入圈子
				String uploadCity = ((LBKApplication)getApplication()).getCity();
				// A fixed default city fills the statistics tag when the application has none,
				// giving "TAG:<city>,id:<event id>".
				if(TextUtils.isEmpty(uploadCity)){
					uploadCity = "北京";
				}
				String uploadStr = "TAG:" + uploadCity + ",id:" + mEventId;
				// Two separate statistics events are recorded, one for the event join and one for
				// the circle join.
				StatService.onEvent(this, "join_event",uploadStr, 1);
				String uploadString = "TAG:" + uploadCity + ",id:" + mCircleId;
				StatService.onEvent(this, "join_circle",uploadString, 1);
				// The progress dialog shown above stays open until onFinish_LBK_Task dismisses it.
				IMCore.getInstance(this)
						.LBK_Task(
								this,
								"json={\"data\":" + jsonStr + "}",
								spOtherInfo, mUserId, true);
			}
			
		} catch (Exception e) {
			// Any exception while building or sending, such as from JSONObject.put, is only
			// printed, and no message reaches the user.
			e.printStackTrace();
		}
	}
	
	/**
	 * Circle-only join: the circle introduction is validated as in taskAddCircleEvent and a single
	 * type 6 object is sent.
	 */
	private void taskAddCircle() {
		try {
			String circleInfo = etCircleMessage.getText().toString().trim();
			if (TextUtils.isEmpty(circleInfo)) {
				mHandler.showToast("加入圈子介绍不能为空");
				etCircleMessage.requestFocus();
			} else {
				JSONArray jsonArray = new JSONArray();
				JSONObject jsondetails = new JSONObject();
				jsondetails.put("userid", "" + mUserId);
				jsondetails.put("type", "6");
				jsondetails.put("circleid", "" + mCircleId);
				jsondetails.put("description", "" + etCircleMessage.getText().toString().trim());
				jsonArray.put(jsondetails);
				
				//百度加入圈子的统计
				String uploadCity = ((LBKApplication)getApplication()).getCity();
				if(TextUtils.isEmpty(uploadCity)){
					uploadCity = "北京";
				}
				String uploadString = "TAG:" + uploadCity + ",id:" + mCircleId;
				StatService.onEvent(this, "join_circle",uploadString, 1);
				
				String jsonStr = jsonArray.toString();
				Util.showProgressDialog(this,
						getString(R.string.dialog_loading_data));
				SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
						.getspOtherInfo();
				IMCore.getInstance(this)
						.LBK_Task(
								this,
								"json={\"data\":" + jsonStr + "}",
								spOtherInfo, mUserId, true);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Event-only join with no input check: an optional type 14 comment is followed by the type 17
	 * membership object.
	 */
	private void taskAddEvent() {
		try {
			if (mAttendStatus == 0) {
				mFriendCount = 0;
			}
			
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", "" + mUserId);
			jsonmember.put("type", "17");
			jsonmember.put("eventid", "" + mEventId);
			jsonmember.put("friendscount", "" + mFriendCount);
			jsonmember.put("eventtype", "" + mAttendStatus);
			
			String eventMessage = etEventMessage.getText().toString().trim();
			if(!TextUtils.isEmpty(eventMessage)){
				JSONObject jsoncomment = new JSONObject();
				jsoncomment.put("userid", "" + mUserId);
				jsoncomment.put("type", "14");
				jsoncomment.put("commentuid", "");
				jsoncomment.put("message", etEventMessage.getText().toString().trim());
				jsoncomment.put("eventid", mEventId);
				jsonArray.put(jsoncomment);
			}
		
			jsonArray.put(jsonmember);
			String jsonStr = jsonArray.toString();
			//百度加入活动的统计
			String uploadCity = ((LBKApplication)getApplication()).getCity();
			if(TextUtils.isEmpty(uploadCity)){
				uploadCity = "北京";
			}
			String uploadStr = "TAG:" + uploadCity + ",id:" + mEventId;
			StatService.onEvent(this, "join_event",uploadStr, 1);
			
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			Util.showProgressDialog(this,
					getString(R.string.dialog_loading_data));
			IMCore.getInstance(this)
					.LBK_Task(
							this,
							"json={\"data\":" + jsonStr + "}",
							spOtherInfo, mUserId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Positions 0 to 5 of R.array.friend_count become the friend count directly, so the third item
	 * sets 2; any later position is ignored.
	 */
	private void friendCountDialog() {
		new AlertDialog.Builder(this)
		.setTitle("")
		.setItems(R.array.friend_count, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					mHandler.refreshFriend(which);
				} else if (which == 1) {
					mHandler.refreshFriend(which);
				} else if (which == 2) {
					mHandler.refreshFriend(which);
				} else if (which == 3) {
					mHandler.refreshFriend(which);
				} else if (which == 4) {
					mHandler.refreshFriend(which);
				} else if (which == 5) {
					mHandler.refreshFriend(which);
				}
			}
		})
		.create().show();
	}
	
	/**
	 * Both helpers post their work through runOnUiThread, so task callbacks can call them from any
	 * thread.
	 */
	class ViewHandler {
		public void showToast(final String msg) {
			AttendEventActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(AttendEventActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		public void refreshFriend(final int index) {
			AttendEventActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The count is assigned inside the runnable, so mFriendCount changes only when
					// the UI thread runs it.
					mFriendCount = index;
					tvFriendCount.setText("" + mFriendCount);
				}
			});
		}
	}
}
