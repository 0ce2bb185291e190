/*
 * Shows one circle's details: its image, name, creation time, description, member avatars and an
 * action button that depends on the circle's status. The launching Intent supplies the circle
 * model and id. initLayout then hides the content, shows a progress dialog and sends a single
 * batched request holding task types 3 and 4. onFinish_LBK_Task stores the results in mCircleModel
 * and memberData and hands drawing to ViewHandler, whose methods post onto the UI thread. A 1107
 * broadcast with code 200 opens a share menu, from which status "1" circles can also be exited
 * through task 6, which reloads on success.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.db.DistrictManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDetailsTabActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Set first from the Intent extra, then replaced by each successful type 3 result; most
	 * handlers dereference it directly, so one of these must have set it before they run.
	 */
	private CircleModel mCircleModel = null;

	private LayoutInflater mInflater = null;

	private AsyncImageView ivCircleImage; // 圈子头像

	private TextView tvCircleName; // 圈子名称

	private TextView tvCreatorTime; // 创立者和时间

	private TextView tvAddCircle; // 加入圈子

	private TextView tvSmallDesc; // 小排简介

	private TextView tvBigDesc; // 大排简介

	private TextView tvMemberCount; // 圈子成员

	private ImageView tvDownArror; // 箭头

	private RelativeLayout rlImageBg; // 头像布局

	private RelativeLayout rlEventList;

	private RelativeLayout rlBg;

	private RelativeLayout rlBottomBg;

	private LinearLayout llMemberContent;

	private boolean isExtend = false;

	/**
	 * Reference screen size; only mHeight feeds the image-area height, and with these defaults 854
	 * / 854f * 230 gives 230 pixels.
	 */
	private int mWidth = 480;

	private int mHeight = 854;

	private int showTotal = 6;

	private String mCircleId = "";

	/**
	 * Empty until read from Util.getUserId; it is re-read on create, on resume and on each button
	 * tap, so requests and the author comparison use the current value.
	 */
	private String mUserId = "";

	private ViewHandler mHandler = new ViewHandler();

	private ArrayList<UserInfoModel> memberData = null;

	/**
	 * More-flag from the last type 4 result, forwarded untouched to CircleMemberActivity.
	 */
	private int isMemberMore = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_details_tab_activity_view);
		initLayout();
	}

	public void initLayout() {
		// Reads the circle extras before anything uses mCircleId; the request sent at the end of
		// this method depends on it.
		onNewIntent(getIntent());
		mInflater = getLayoutInflater();

		mUserId = Util.getUserId(this);

		rlImageBg = (RelativeLayout) findViewById(R.id.rl_image_bg);
		ivCircleImage = (AsyncImageView) findViewById(R.id.iv_circle_image);
		tvCircleName = (TextView) findViewById(R.id.tv_circle_name_title);
		tvCreatorTime = (TextView) findViewById(R.id.tv_creator_time);
		tvAddCircle = (TextView) findViewById(R.id.tv_add_circle);
		tvSmallDesc = (TextView) findViewById(R.id.tv_desc_small);
		tvBigDesc = (TextView) findViewById(R.id.tv_desc_big);
		tvDownArror = (ImageView) findViewById(R.id.tv_down_arror);
		tvMemberCount = (TextView) findViewById(R.id.tv_circle_type);
		rlBottomBg = (RelativeLayout) findViewById(R.id.relativeLayout3);

		rlBg = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rlEventList = (RelativeLayout) findViewById(R.id.rl_event_list);
		rlEventList.setVisibility(View.GONE);

		llMemberContent = (LinearLayout) findViewById(R.id.ll_member);
		ivCircleImage.setClientPath(Util.getImageSavePath());

		// The image area keeps its natural width, while its height scales by mHeight / 854 from a
		// base of 230.
		LinearLayout.LayoutParams rlLp = (LinearLayout.LayoutParams) rlImageBg
				.getLayoutParams();
		rlLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

		float height = mHeight / 854f * 230;
		rlLp.height = (int) height;
		rlImageBg.setLayoutParams(rlLp);

		// The button stays hidden and the texts blank until a type 3 result fills them in
		// refreshCircleDetails.
		tvAddCircle.setVisibility(View.GONE);

		tvCircleName.setText("");
		tvCreatorTime.setText("");
		tvSmallDesc.setText("");
		tvBigDesc.setText("");
		tvMemberCount.setText("");

		// Toggles between the short and the full description; isExtend records which one is
		// showing and selects the up or down arrow image.
		tvDownArror.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExtend) {
					isExtend = false;
					tvDownArror.setImageDrawable(getResources().getDrawable(
							R.drawable.down_arror_selector));
					tvSmallDesc.setVisibility(View.VISIBLE);
					tvBigDesc.setVisibility(View.GONE);
				} else {
					isExtend = true;
					tvDownArror.setImageDrawable(getResources().getDrawable(
							R.drawable.up_arror_selector));
					tvSmallDesc.setVisibility(View.GONE);
					tvBigDesc.setVisibility(View.VISIBLE);
				}
			}
		});

		// Expands only when the description is longer than 40 characters, the same limit that
		// shows the arrow; a 40-character text does nothing on tap.
		tvSmallDesc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCircleModel.getCircleDescription().length() > 40) {
					isExtend = true;
					tvDownArror.setImageDrawable(getResources().getDrawable(
							R.drawable.up_arror_selector));
					tvSmallDesc.setVisibility(View.GONE);
					tvBigDesc.setVisibility(View.VISIBLE);
				}
			}
		});

		// Any tap on the full text collapses back to the short view.
		tvBigDesc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isExtend = false;
				tvDownArror.setImageDrawable(getResources().getDrawable(
						R.drawable.down_arror_selector));
				tvSmallDesc.setVisibility(View.VISIBLE);
				tvBigDesc.setVisibility(View.GONE);
			}
		});

		// Returning false leaves the long press unconsumed; the copy menu opens either way.
		tvSmallDesc.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyDialog(mCircleModel.getCircleDescription());
				return false;
			}
		});

		tvBigDesc.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyDialog(mCircleModel.getCircleDescription());
				return false;
			}
		});

		// With no user id it opens the login screen. The author goes to the edit screen with the
		// current model. Other users go to AttendEventActivity for status "0" or
		// PublishEventActivity for status "1", and any other status does nothing.
		tvAddCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserId = Util.getUserId(CircleDetailsTabActivity.this);
				if (!TextUtils.isEmpty(mUserId)) {
					if (!mUserId.equals(mCircleModel.getAuthorid())) {
						String status = mCircleModel.getCircleStatus();
						if (status.equals("0")) {
							AttendEventActivity.actionLaunch(
									CircleDetailsTabActivity.this, "",
									mCircleModel.getCircleId(),
									mCircleModel.getCircleStatus(), "0");
						} else if (status.equals("1")) {
							PublishEventActivity.actionLaunch(
									CircleDetailsTabActivity.this,
									mCircleModel.getCircleId());
						}
					} else {
						CreateCircleActivity.actionCircleLaunch(
								CircleDetailsTabActivity.this, mCircleModel);
					}
				} else {
					LoginActivity.actionLaunch(CircleDetailsTabActivity.this);
				}
			}
		});

		// Passes false as the last LBK_Task argument, whereas the resume and exit reloads pass
		// true.
		mHandler.showHideView(false);
		Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
		taskCircleDetails(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling; when the application's homepage mark is false it
		// launches HomePageBaseActivity through the parent activity with argument 1.
		boolean isMark = ((LBKApplication) getApplication()).getMark("homepage");
		if (!isMark) {
			((LBKApplication) getApplication()).setMark("homepage", false);
			HomePageBaseActivity.actionLaunch(getParent(), 1);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Only an intent with action "Circle" carries a model; any other action, or none, leaves
		// mCircleModel and mCircleId unchanged. Extras are assumed present when the action
		// matches.
		if (action != null) {
			if (action.equals("Circle")) {
				mCircleModel = (CircleModel) extras.get("circle");
				if (mCircleModel != null) {
					mCircleId = mCircleModel.getCircleId();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserId = Util.getUserId(this);
		boolean isAddCircle = ((LBKApplication) getApplication())
				.getMark("addcircle");
		// Clears the mark before reloading, so one setting of "addcircle" causes exactly one
		// reload.
		if (isAddCircle) {
			((LBKApplication) getApplication()).setMark("addcircle", false);
			Util.showProgressDialog(this,
					getString(R.string.dialog_loading_data));
			taskCircleDetails(true);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Builds a two-element array sharing user and circle id: type 3, and type 4 asking for members
	 * from startid 0 with count 20. It is sent as json={"data":[...]}; a JSON failure is only
	 * printed, and no request goes out.
	 */
	public void taskCircleDetails(boolean isNetWork) {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "3");
			jsondetails.put("circleid", "" + mCircleId);

			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", "" + mUserId);
			jsonmember.put("type", "4");
			jsonmember.put("circleid", "" + mCircleId);
			jsonmember.put("startid", "0");
			jsonmember.put("count", "20");

			jsonArray.put(jsondetails);
			jsonArray.put(jsonmember);

			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();

			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo,
					"" + mUserId, isNetWork);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		// The task number selects the branch; results with any other number are ignored here.
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		int isMore = aq.getIsmore();
		switch (type) {
		// Task -1 only closes the progress dialog.
		case -1:
			Util.dismissProgressDialog(this);
			break;
		case 3:
			// Only the details result (3) closes the progress dialog, not the member result (4).
			// The exit flow relies on this: a successful case 6 reloads, and the following case 3
			// closes the dialog opened in taskExitCircle; a failed case 6 closes it itself.
			Util.dismissProgressDialog(this);
			if (returnCode == 200) {
				// On 200 it stores the returned model, reveals the content, redraws it, then
				// passes the same model to every registered listener under type 1109.
				mCircleModel = (CircleModel) aq.getObj();
				mHandler.showHideView(true);
				mHandler.refreshCircleDetails();

				Set<LaoBingListener> listeners = IMCore
						.getAllListeners(null);
				for (LaoBingListener listener : listeners) {
					listener.onFinishAnalytic(200, "", 1109, mCircleModel, 0);
				}
			} else {
				mHandler.showToast(msg);
			}
			break;
		// A member result never closes the dialog, and a non-200 member result leaves the old list
		// and avatars in place.
		case 4:
			if (returnCode == 200) {
				memberData = aq.getList();
				Util.showLog("EventMember", "Member:" + memberData.size());
				mHandler.refreshCircleMember();
				isMemberMore = isMore;
			}
			break;

		// On success the three application marks are set true and the push tags are rebuilt from
		// this result before the details reload.
		case 6:
			if (returnCode == 200) {
				((LBKApplication) getApplication()).setMark("mineinfo", true);
				((LBKApplication) getApplication()).setMark("minecircle", true);
				((LBKApplication) getApplication()).setMark("mineevent", true);

				updateCircleTag(aq);
				taskCircleDetails(true);
			} else {
				Util.dismissProgressDialog(this);
				mHandler.showToast(msg);
			}
			break;
		}
	}
	
	/**
	 * Rebuilds the user's local group rows and push tags from the circle in a type 6 result. When
	 * the group list is null it changes nothing, including the push registration.
	 */
	private void updateCircleTag(Analytic_Query aq) {
		CircleModel circle = (CircleModel) aq.getObj();
		ArrayList<UserGroupModel> groupList = circle.getGroupCircleList();
		Set<String> tagSet = new HashSet<String>();

		String city = ((LBKApplication) getApplication()).getCity();
		District mDistrict = DistrictManager.getInstance(this)
				.GetDistrictWhereName(city);

		if (groupList != null) {
			// Old rows for this user are cleared first, so the list that follows replaces rather
			// than merges; mUserId must be numeric for parseInt.
			int count = UserGroupManager.getInstance(
					CircleDetailsTabActivity.this).clearUserGroupInfo(mUserId);
			Util.showLog("updateCircleTag111111111111", "count:" + count);
			for (int i = 0; i < groupList.size(); i++) {
				UserGroupModel group = groupList.get(i);
				group.setUserId(Integer.parseInt(mUserId));
				UserGroupManager.getInstance(CircleDetailsTabActivity.this)
						.updateUserInfo(group);

				// Each group adds one tag; for example groups 5 and 9 with district 101 give the
				// tag set lbk_chat_5, lbk_chat_9 and 101.
				tagSet.add("lbk_chat_" + group.getGroupId());
			}

			// The district tag is added only when the application's city name matches a stored
			// district; the alias is "lbk_" plus the user id in both branches.
			if (mDistrict != null) {
				tagSet.add("" + mDistrict.getDid());
				JPushInterface.setAliasAndTags(getApplicationContext(),
						"lbk_" + mUserId, tagSet);
			} else {
				JPushInterface.setAliasAndTags(getApplicationContext(),
						"lbk_" + mUserId,
						tagSet);
			}
		}
	}

	/**
	 * Only type 1107 with code 200 is handled, and it opens the share menu for the current circle.
	 */
	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type,
			Object obj, int isMore) {
		super.onFinishAnalytic(returnCode, msg, type, obj, isMore);
		switch (type) {
		case 1107:
			if (returnCode == 200) {
				onClickShare();
			}
			break;
		}
	}

	/**
	 * Inflates one avatar cell; without an avatar value it shows the default icon, otherwise it
	 * loads the server image checked against its MD5.
	 */
	public View getMemberView(UserInfoModel userInfo, final int index) {
		View memberView = getLayoutInflater().inflate(
				R.layout.circle_member_item_view, null);

		AsyncImageView ivAvatar = (AsyncImageView) memberView
				.findViewById(R.id.iv_avatar);
		ivAvatar.setClientPath(Util.getImageSavePath());
		ivAvatar.setPixels(30);
		if (TextUtils.isEmpty(userInfo.getAvatar())) {
			ivAvatar.setImageDrawable(getResources().getDrawable(
					R.drawable.default_roster_icon));
		} else {
			ivAvatar.SetImgPath("http://images.example:18889/uc_server/data/avatar/"
					+ userInfo.getAvatar(), userInfo.getAvatarMd5());
		}

		TextView tvCreaterIcon = (TextView) memberView
				.findViewById(R.id.tv_creater_icon);
		// The creator badge marks only position 0, so the list order is taken to put the creator
		// first.
		if (index == 0) {
			tvCreaterIcon.setVisibility(View.VISIBLE);
		} else {
			tvCreaterIcon.setVisibility(View.GONE);
		}

		// A tap opens the full member list at the tapped position, passing memberData and
		// isMemberMore as they are at tap time.
		ivAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleMemberActivity.actionLaunch(
						CircleDetailsTabActivity.this,
						mCircleModel.getCircleId(), memberData, isMemberMore,
						index);
			}
		});
		return memberView;
	}

	/**
	 * Each method posts its work through runOnUiThread, so callers such as the task callback may
	 * run on any thread.
	 */
	class ViewHandler {
		public void showHideView(final boolean isShow) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isShow) {
						rlBg.setVisibility(View.VISIBLE);
					} else {
						rlBg.setVisibility(View.GONE);
					}
				}
			});
		}

		public void refreshCircleMember() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A null or empty list returns early, leaving any avatars already shown.
					if (memberData == null || memberData.size() <= 0) {
						return;
					}

					int count = memberData.size();
					int tempCount;
					Util.showLog("count", "showTotal：" + count);
					if (count < showTotal) {
						tempCount = count;
					} else {
						tempCount = showTotal;
					}

					Util.showLog("showTotal", "showTotal：" + tempCount);

					// Clearing first keeps a repeated result from adding each member twice; every
					// element of memberData gets a cell.
					llMemberContent.removeAllViews();
					for (int i = 0; i < memberData.size(); i++) {
						Util.showLog("addMember", "addMember：" + i);
						llMemberContent.addView(getMemberView(
								memberData.get(i), i));
					}
				}
			});
		}

		public void refreshCircleDetails() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Util.showLog("CirCleDetails", "path:"
							+ "http://images.example:18889/data/attachment/"
							+ mCircleModel.getCirclePicPath());
					// The type icon is set in both branches, so with a picture path it shows until
					// the remote image replaces it.
					if (TextUtils.isEmpty(mCircleModel.getCirclePicPath())) {
						refreshCircleImage(ivCircleImage,
								mCircleModel.getCircleTypeId());
					} else {
						refreshCircleImage(ivCircleImage,
								mCircleModel.getCircleTypeId());
						ivCircleImage.SetImgPath("http://images.example:18889/data/attachment/"
								+ mCircleModel.getCirclePicPath(),
								mCircleModel.getCirclePicMd5());
					}

					tvCircleName.setText(mCircleModel.getCircleName());
					// The creation time must be a numeric string of epoch milliseconds; parseLong
					// throws on anything else.
					tvCreatorTime.setText(Util.formatNomalDate(Long
							.parseLong(mCircleModel.getCircleCreatorTime())));

					String status = mCircleModel.getCircleStatus();
					Util.showLog("加入活动状态", "status:" + status);

					rlBottomBg.setVisibility(View.VISIBLE);
					tvAddCircle.setVisibility(View.VISIBLE);

					// Status "1" shows an edit label to the author and hides the bottom bar for
					// anyone else. Statuses "0" and "2" each show their own label, and any other
					// status hides the bar and button.
					if (status.equals("1")) {
						if (mCircleModel.getCircleStatus().equals("1")
								&& mCircleModel.getAuthorid().equals(mUserId)) {
							tvAddCircle.setText("编辑圈子");
						} else {
							rlBottomBg.setVisibility(View.GONE);
							tvAddCircle.setVisibility(View.GONE);
							tvAddCircle.setText("发布活动");
						}
					} else if (status.equals("0")) {
						tvAddCircle.setText("加入圈子");
					} else if (status.equals("2")) {
						tvAddCircle.setText("未审核");
					} else {
						rlBottomBg.setVisibility(View.GONE);
						tvAddCircle.setVisibility(View.GONE);
					}

					// The arrow appears only above 40 characters; both text views receive the
					// whole description.
					if (mCircleModel.getCircleDescription().length() > 40) {
						tvDownArror.setVisibility(View.VISIBLE);
					} else {
						tvDownArror.setVisibility(View.GONE);
					}
					tvSmallDesc.setText(mCircleModel.getCircleDescription());
					tvBigDesc.setText(mCircleModel.getCircleDescription());

					String memberCountStr = mCircleModel
							.getCircleMemberCount();
					// An empty count leaves the label blank from initLayout.
					if (!TextUtils.isEmpty(memberCountStr)) {
						tvMemberCount.setText("圈子成员(" + memberCountStr + ")");
					}
				}
			});
		}

		public void showToast(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CircleDetailsTabActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Offers the items of R.array.copy_array; only the first item copies, and the message is
	 * captured when the menu opens.
	 */
	private void copyDialog(final String message) {
		new AlertDialog.Builder(CircleDetailsTabActivity.this)
				.setTitle("")
				.setItems(R.array.copy_array,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									copy(message, CircleDetailsTabActivity.this);
								}
							}
						}).create().show();
	}

	/**
	 * 复制内容到剪切板
	 */
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Stores the trimmed text, so surrounding whitespace is never copied.
		cmb.setText(content.trim());
	}

	@SuppressWarnings("deprecation")
	public static String paste(Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Assumes the clipboard currently holds text; the result is trimmed as well.
		return cmb.getText().toString().trim();
	}

	/**
	 * Status "1" circles get the menu with share and exit; every other status gets share only.
	 */
	public void onClickShare() {
		if (mCircleModel.getCircleStatus().equals("1")) {
			shareExitDialog();
		} else {
			shareDialog();
		}
	}

	private void shareExitDialog() {
		new AlertDialog.Builder(CircleDetailsTabActivity.this)
				.setTitle("")
				.setItems(R.array.share_exit_array,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									circleShare();
								} else if (which == 1) {
									exitCircle();
								}
							}
						}).create().show();
	}

	private void shareDialog() {
		new AlertDialog.Builder(CircleDetailsTabActivity.this)
				.setTitle("")
				.setItems(R.array.share_array,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									circleShare();
								}
							}
						}).create().show();
	}

	/**
	 * The author is treated as missing when empty or the literal string "null", which selects the
	 * shorter text. Both texts end with the member count and the circle URL.
	 */
	private void circleShare() {
		if (mCircleModel != null) {
			final String creator = mCircleModel.getAuthor();
			String description = "";

			if (TextUtils.isEmpty(creator) || creator.equals("null")) {
				description = "我在@示例应用 打算加入一个圈子："
						+ mCircleModel.getCircleName() + ",已经有"
						+ mCircleModel.getCircleMemberCount() + "位成员。"
						+ mCircleModel.getCircleUrl();
			} else {
				description = "我在@示例应用 打算加入一个圈子：" + mCircleModel.getAuthor()
						+ "创建的" + mCircleModel.getCircleName() + "的圈子,已经有"
						+ mCircleModel.getCircleMemberCount() + "位成员。"
						+ mCircleModel.getCircleUrl();
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"" + mCircleModel.getCircleName());
			intent.putExtra(Intent.EXTRA_TEXT, description);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			String imagePath = ivCircleImage.getImageClientPath();

			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
					imagePath)));
			intent.setType("image/*");

			startActivity(Intent.createChooser(intent, getTitle()));
		}
	}
	
	/**
	 * Builds the confirmation on the UI thread; only the positive button sends the exit request,
	 * and the negative one just closes.
	 */
	public void exitCircle() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(
						CircleDetailsTabActivity.this)
						.setMessage("退出圈子将无法接收到该圈子的消息,你确定要退出圈子吗?")
						.setTitle("退圈提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										taskExitCircle();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				dialog.show();
			}
		});
	}

	/**
	 * Sends a single type 6 request with an empty description. The progress dialog opens before
	 * sending and is closed by the failure branch of task 6 or by the reload's type 3 result.
	 */
	private void taskExitCircle() {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "6");
			jsondetails.put("circleid", "" + mCircleId);
			jsondetails.put("description", "");

			jsonArray.put(jsondetails);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();

			Util.showProgressDialog(CircleDetailsTabActivity.this, "退出圈子中...");
			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo,
					mUserId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a bundled icon for each known type id string; any other id gets the default circle
	 * image, and a null id would throw on equals.
	 */
	public void refreshCircleImage(AsyncImageView image, String typeId) {
		if (typeId.equals("13")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_huwai_icon));
		} else if (typeId.equals("138")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_qixing_icon));
		} else if (typeId.equals("24")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gongyi_icon));
		} else if (typeId.equals("140")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_sheying_icon));
		} else if (typeId.equals("146")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_qinzi_icon));
		} else if (typeId.equals("29")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_yundong_icon));
		} else if (typeId.equals("21")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_zijia_icon));
		} else if (typeId.equals("148")) {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_qita_icon));
		} else {
			image.setImageDrawable(getResources().getDrawable(
					R.drawable.default_circle_image));
		}
	}
}
