/*
 * Shows another user's profile header above two tabs, events and circles, each hosted as a child
 * activity inside this ActivityGroup. onCreate runs initLayout, which reads the target user id
 * from the launch intent, wires the click handlers, opens the circle tab first and then requests
 * the profile through IMCore with taskUserInfo. The reply arrives in onFinish_LBK_Task, which
 * stores mUserInfo and has ViewHandler redraw the header on the UI thread. Tab switches go through
 * getSwitchView and addViewToUI, which replace the single child view in container. Registration
 * with IMCore as a listener follows onResume and onPause, and each tab switch registers again.
 */
package com.renvaria.ui.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.R;
import com.renvaria.ui.ScreenObserver;
import com.renvaria.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own IMCore listener, so profile replies come back to onFinish_LBK_Task; most other
 * callbacks are left empty.
 */
public class TaTabActivity extends ActivityGroup implements View.OnClickListener,
		LaoBingListener {

	/**
	 * Set to this in onCreate; the tab switch methods remove and re-add it on IMCore.
	 */
	public LaoBingListener mListener = null;

	private CheckBox cbMineEvent;
	private CheckBox cbMineCircle;

	private TextView tvTitle;
	private TextView tvBack;
	private ImageView tvPhone;

	private LinearLayout container = null;

	private RelativeLayout rlMineEvent;
	private RelativeLayout rlMineCircle;
	private TextView tvMineEvent;
	private TextView tvMineCircle;
	private AsyncImageView ivAvatar;
	private TextView tvName;
	private TextView tvAgeSex;
	private ImageView tvSina;
	private ImageView tvEdit;
	private TextView tvOption;
	private TextView tvNoticeCount;

	/**
	 * Wraps every view update in runOnUiThread, so its methods can be called from callback
	 * threads.
	 */
	private ViewHandler mHandler = new ViewHandler();

	/**
	 * Filled by onNewIntent from the launch extra; used as the tab argument and as the profile
	 * request id.
	 */
	private String mUserId = "";
	private UserInfoModel mUserInfo = null;
	/**
	 * Compared with mUserId in refreshUserInfo to decide whether the tabs get the "my" labels.
	 */
	private String mMyUserId = "";

	private static final String EXTRA_USERID_ID = "UserId";
	/**
	 * onNewIntent reads the user id extra only when the intent carries this exact action, which
	 * actionLaunch sets.
	 */
	private static final String ACTION = "com.renvaria.ui.activity.MineTabActivity";

	private ScreenObserver mScreenObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_tab_activity_view);

		mListener = this;
		initLayout();
	}

	/**
	 * Sets both the action and the extra that onNewIntent checks for, so launching another way
	 * leaves mUserId at its default.
	 */
	public static void actionLaunch(Context c, String userid) {
		Intent i = new Intent(c, TaTabActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_USERID_ID, userid);
		c.startActivity(i);
	}

	public void initLayout() {
		// Must run before getMineCircle and taskUserInfo below, because both read mUserId.
		onNewIntent(getIntent());
		container = (LinearLayout) findViewById(R.id.containerBody);
		cbMineEvent = (CheckBox) findViewById(R.id.rb_mine_event);
		cbMineCircle = (CheckBox) findViewById(R.id.rb_mine_circle);
		tvMineEvent = (TextView) findViewById(R.id.tv_mine_event);
		tvMineCircle = (TextView) findViewById(R.id.tv_mine_circle);
		cbMineEvent.setOnClickListener(this);
		cbMineCircle.setOnClickListener(this);
		rlMineEvent = (RelativeLayout) findViewById(R.id.rl_mine_event);
		rlMineCircle = (RelativeLayout) findViewById(R.id.rl_mine_circle);
		rlMineEvent.setOnClickListener(this);
		rlMineCircle.setOnClickListener(this);
		// Needs only the checkboxes, tab labels and container found above it; calling it earlier
		// would hit unbound fields.
		getMineCircle();
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setOnClickListener(this);
		tvNoticeCount = (TextView) findViewById(R.id.tv_nottice_num);
		tvOption.setVisibility(View.GONE);
		tvNoticeCount.setVisibility(View.GONE);

		ivAvatar = (AsyncImageView) findViewById(R.id.iv_avatar);
		ivAvatar.setClientPath(Util.getImageSavePath());
		ivAvatar.setPixels(30);
		ivAvatar.setOnClickListener(this);

		// Read before the profile request so refreshUserInfo can compare it with mUserId.
		mMyUserId = Util.getUserId(this);

		// Neutral labels shown until the profile reply lets refreshUserInfo pick gendered or "my"
		// wording.
		tvMineEvent.setText("Ta的活动");
		tvMineCircle.setText("Ta的圈子");

		tvName = (TextView) findViewById(R.id.tv_name);
		tvAgeSex = (TextView) findViewById(R.id.tv_age_sex);
		tvSina = (ImageView) findViewById(R.id.tv_sina);
		tvSina.setOnClickListener(this);
		tvPhone = (ImageView) findViewById(R.id.tv_phone);
		tvPhone.setOnClickListener(this);
		tvEdit = (ImageView) findViewById(R.id.tv_edit);
		tvEdit.setOnClickListener(this);
		// Hidden here, and its click branch does nothing.
		tvEdit.setVisibility(View.GONE);

		// The reply arrives later through onFinish_LBK_Task under task number 18.
		taskUserInfo(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so profile callbacks are received only while the screen is in
		// front.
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
		// Intents without this action leave mUserId unchanged.
		if (action != null && action.equals(ACTION)) {
			mUserId = extras.getString(EXTRA_USERID_ID);
		}
	}

	/**
	 * name is the local activity id. Reusing the same id with SINGLE_TOP brings back the existing
	 * child instead of stacking a new one. The third argument is sent as the "userid" extra.
	 */
	public android.view.View getSwitchView(String name, Class cls, String userId) {
		Intent intent = new Intent(this, cls);
		// Each child activity receives the "mineinfo" action and the user id in the "userid"
		// extra.
		intent.setAction("mineinfo");
		intent.putExtra("userid", userId);
		// The child window's decor view is returned so addViewToUI can place it inside container.
		return getLocalActivityManager().startActivity(name,
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
	}

	// 添加布局
	public void addActivityView(View addView) {
		mHandler.addViewToUI(addView);
	}

	@Override
	public void onClick(View v) {
		// The checkbox and its surrounding row both switch to the same tab, so a tap on either
		// works.
		if (v.getId() == R.id.rb_mine_event) {
			getMineEvent();
		} else if (v.getId() == R.id.rb_mine_circle) {
			getMineCircle();
		} else if (v.getId() == R.id.rl_mine_event) {
			getMineEvent();
		} else if (v.getId() == R.id.rl_mine_circle) {
			getMineCircle();
		} else if (v.getId() == R.id.iv_avatar) {

		} else if (v.getId() == R.id.tv_sina) {
			// The profile link needs the loaded Sina id; before the profile reply arrives this tap
			// is ignored.
			if (mUserInfo != null) {

				String path = "http://m.weibo.cn/u/" + mUserInfo.getSinaid();
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
				startActivity(it);
			}
		} else if (v.getId() == R.id.tv_phone) {

		} else if (v.getId() == R.id.tv_edit) {

		} else if (v.getId() == R.id.tvButton) {

		} else if (v.getId() == R.id.tvBack) {
			finish();
		}
	}

	private void getMineEvent() {
		View tabView = getSwitchView("TaEventActivity", TaEventActivity.class,
				mUserId);
		addActivityView(tabView);
		setTextContextColor(1);
		// Removing then adding leaves mListener registered after every tab switch, including after
		// it was dropped in onPause.
		IMCore.getInstance(this).removeListener(mListener);
		IMCore.getInstance(this).addListener(mListener);
	}

	private void getMineCircle() {
		View tabView = getSwitchView("TaCircleActivity",
				TaCircleActivity.class, mUserId);
		addActivityView(tabView);
		setTextContextColor(2);
		IMCore.getInstance(this).removeListener(mListener);
		IMCore.getInstance(this).addListener(mListener);
	}

	// 切换选中的标签及文字颜色
	public void setTextContextColor(int index) {
		// 1 selects events and 2 selects circles, highlighting the chosen label; any other value
		// changes nothing.
		switch (index) {
		case 1:
			cbMineEvent.setChecked(true);
			cbMineCircle.setChecked(false);
			tvMineEvent.setTextColor(getResources().getColor(
					R.color.font_ff6600_color));
			tvMineCircle.setTextColor(getResources().getColor(
					R.color.font_light_black_color));
			break;
		case 2:
			cbMineEvent.setChecked(false);
			cbMineCircle.setChecked(true);
			tvMineEvent.setTextColor(getResources().getColor(
					R.color.font_light_black_color));
			tvMineCircle.setTextColor(getResources().getColor(
					R.color.font_ff6600_color));
			break;

		default:
			break;
		}
	}

	class ViewHandler {

		// 刷新
		public void refreshUserInfo() {
			TaTabActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mUserInfo != null) {
						// Appending "" turns a null name into the text "null" instead of passing
						// null.
						tvTitle.setText(mUserInfo.getName() + "");
						if (!TextUtils.isEmpty(mUserInfo.getAvatar())) {
							ivAvatar.setPixels(30);
							ivAvatar.SetImgPath(
									"http://avatar.example:18889/uc_server/data/avatar/"
											+ TaTabActivity.this.mUserInfo
													.getAvatar(),
									TaTabActivity.this.mUserInfo.getAvatarMd5());
						}
						tvName.setText(TaTabActivity.this.mUserInfo.getName());
						String sexStr = "";
						// Sex "1" gives his labels, "2" her labels, anything else the neutral
						// ones; viewing one's own id always gives the "my" labels. Example: sex
						// "2" and mUserId different from mMyUserId give 她的活动 and 她的圈子.
						if (mUserInfo.getSex().equals("1")) {
							sexStr = "男";
							if (mUserId.equals(mMyUserId)) {
								tvMineEvent.setText("我的活动");
								tvMineCircle.setText("我的圈子");
							} else {
								tvMineEvent.setText("他的活动");
								tvMineCircle.setText("他的圈子");
							}
						} else if (mUserInfo.getSex().equals("2")) {
							sexStr = "女";
							if (mUserId.equals(mMyUserId)) {
								tvMineEvent.setText("我的活动");
								tvMineCircle.setText("我的圈子");
							} else {
								tvMineEvent.setText("她的活动");
								tvMineCircle.setText("她的圈子");
							}
						} else {
							sexStr = "";
							if (mUserId.equals(mMyUserId)) {
								tvMineEvent.setText("我的活动");
								tvMineCircle.setText("我的圈子");
							} else {
								tvMineEvent.setText("Ta的活动");
								tvMineCircle.setText("Ta的圈子");
							}

						}

						String ageStr = "";
						// An empty age or "0" hides the age; age "25" with sex "1" shows "25岁  男".
						if (!TextUtils.isEmpty(mUserInfo.getAge())
								&& !mUserInfo.getAge().equals("0")) {
							ageStr = mUserInfo.getAge() + "岁";
						}

						tvAgeSex.setText(ageStr + "  " + sexStr);

						String sina = mUserInfo.getSinaid();
						String phone = mUserInfo.getPhoneNumber();

						// Each icon shows the selected image only when the profile has that value.
						if (TextUtils.isEmpty(sina)) {
							tvSina.setImageDrawable(getResources().getDrawable(
									R.drawable.mine_sian_unselect));
						} else {
							tvSina.setImageDrawable(getResources().getDrawable(
									R.drawable.mine_sian_select));
						}
						if (TextUtils.isEmpty(phone)) {
							tvPhone.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.mine_phone_unselect));
						} else {
							tvPhone.setImageDrawable(getResources()
									.getDrawable(R.drawable.mine_phone_select));
						}
					}
				}
			});
		}

		// 添加View
		public void addViewToUI(final View addView) {
			TaTabActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// Clearing first keeps exactly one tab view in container.
						container.removeAllViews();
						addView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
						container.addView(addView);
					} catch (Exception e) {
						// A failure during the swap is printed and the old views stay removed.
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Analytic results are not used by this screen.
	 */
	@Override
	public void onFinishAnalytic(int returnCode, String msg,
			int type, Object obj, int isMore) {

	}

	@Override
	public void onFinishsendTextMessage(int returnCode) {

	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic o) {
		// Assumes every task result delivered here is an Analytic_Query.
		final Analytic_Query result = (Analytic_Query) o;
		int type = result.getTaskNO();
		int returnCode = result.getC();
		result.getMsg();
		switch (type) {
		// Task number -1 only closes the progress dialog.
		case -1:
			Util.dismissProgressDialog(this);
			break;
		case 18:
			// 18 matches the "type" sent by taskUserInfo(). Only code 200 replaces mUserInfo;
			// otherwise the last profile stays.
			if (returnCode == 200) {
				mUserInfo = (UserInfoModel) result.getObj();
				mHandler.refreshUserInfo();
			}
			break;
		default:
			break;
		}
	}

	private void taskUserInfo(boolean isNetWork) {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonmember = new JSONObject();
			// Concatenating with "" turns a null id into the text "null".
			jsonmember.put("userid", "" + mUserId);
			jsonmember.put("type", "18");
			jsonArray.put(jsonmember);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			// Sends a form-style body; for user id 42 it is
			// json={"data":[{"userid":"42","type":"18"}]}.
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr
					+ "}", spOtherInfo, mUserId, isNetWork);
		} catch (Exception e) {
			// If building the request throws, nothing is sent and the header keeps its default
			// labels.
			e.printStackTrace();
		}
	}

	@Override
	public void commandExecutionComplete(boolean success) {

	}

	@Override
	public void onFinishDownloadImg(int nonce, Bitmap pBitmap) {

	}

	@Override
	public void startLogon() {

	}

	@Override
	public void onFinishBindingPhoneNumber(int returnCode, String phoneNumber,
			String msg) {

	}

	@Override
	public void onFinishGPSLocation(double latitude, double longitude,
			String city) {

	}

	@Override
	public void onFinishUploadAvatar(int returnCode, String url, String md5,
			String msg) {

	}

	@Override
	public void onFinishDownloadImg(int code, Bitmap pBitmap, int nonce) {

	}

	@Override
	public void onFinishUploadCommentFile(int returnCode, String url, String fileName,
			String md5, String msg) {

	}
}
