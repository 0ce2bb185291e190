/*
 * Builds the "more" tab: clickable rows that share the app, open the feedback, about and
 * app-recommendation screens, check for a new version, and log the current user out. onResume
 * rereads the stored user id and refreshes the logout row, so that row shows only while someone is
 * logged in. The version check sends a request through IMCore, and the reply arrives in
 * onFinish_LBK_Task, which compares version numbers and either offers the download or shows a
 * toast. ViewHandler posts every dialog, toast and view change to the UI thread, so callbacks can
 * use it from any thread.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.core.IMCore;
import com.renvaria.model.VersionModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多
 * 
 */
public class MoreTabActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle, tvBack;
	private RelativeLayout rlExit, rlShare, rlFeedBack, rlUpdate, rlAbout,
			rlApp;

	/**
	 * Empty means no logged-in user. It is reread in onResume and after logout, and it gates both
	 * the logout row and the logout dialog.
	 */
	private String mUserId = "";
	private ViewHandler mHandler = new ViewHandler();

	private VersionModel mVersion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_tab_activity_view);

		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.more_title));

		tvBack = (TextView) findViewById(R.id.tvBack);
		// The more tab has no back button. Leaving goes through onBackPressed and its confirm
		// dialog instead.
		tvBack.setVisibility(View.GONE);

		rlShare = (RelativeLayout) findViewById(R.id.rl_share);
		rlShare.setOnClickListener(this);

		rlFeedBack = (RelativeLayout) findViewById(R.id.rl_feedback);
		rlFeedBack.setOnClickListener(this);

		rlUpdate = (RelativeLayout) findViewById(R.id.rl_update);
		rlUpdate.setOnClickListener(this);

		rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
		rlAbout.setOnClickListener(this);

		rlExit = (RelativeLayout) findViewById(R.id.rl_exit);
		rlExit.setOnClickListener(this);

		rlApp = (RelativeLayout) findViewById(R.id.rl_app);
		rlApp.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rereading here, not in onCreate, picks up a login or logout made on another screen while
		// this tab was in the background.
		mUserId = Util.getUserId(this);
		mHandler.refreshUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_share:
			friendShare();

			break;

		case R.id.rl_feedback:
			FeedBackActivity.actionLaunch(this);

			break;

		case R.id.rl_update:
			taskUpdateVersion();

			break;

		case R.id.rl_about:
			AboutActivity.actionLaunch(this);

			break;

		case R.id.rl_app:
			AppCommendActivity.actionLaunch(this);

			break;

		case R.id.rl_exit:
			// refreshUI normally hides the logout row when mUserId is empty. This check still
			// covers a tap that comes before refreshUI has run.
			if (!TextUtils.isEmpty(mUserId)) {
				showExitLoginInfoDialog("\u662f\u5426\u8981\u6ce8\u9500\u8d26\u53f7?");
			} else {
				mHandler.showToast("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55");
			}
			break;

		default:
			break;
		}

	}

	private void friendShare() {
		// Shares plain text through the system chooser, so any app that accepts ACTION_SEND text
		// can receive it. The text includes the installed version from Util.getVersionCode.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "\u70d9\u997c\u5ba2\u5ba2\u6237\u7aef");
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"\u521a\u5b89\u88c5\u4e86\u5168\u65b0\u7684\u70d9\u997c\u5ba2" + Util.getVersionCode(this)
						+ "\u7248\u672c\uff0c\u975e\u5e38\u591a\u7684\u6d3b\u52a8\u5185\u5bb9\uff0c\u5feb\u88c5\u4e00\u4e2a\u8bd5\u8bd5:http://203.0.113.23:18889/lbk.apk");
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	public void showExitLoginInfoDialog(final String msg) {
		// Runs on the UI thread, so it can be called from a task callback as well as from a click.
		MoreTabActivity.this.runOnUiThread(new Runnable() {

			public void run() {
				Dialog dialog = new AlertDialog.Builder(MoreTabActivity.this)
						.setMessage(msg)
						.setTitle("\u63d0\u793a")
						.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
												.getspOtherInfo();
										IMCore.getInstance(
												MoreTabActivity.this)
												.clearUserInfo(spOtherInfo);
										// The cleared file also held the type-to-Task map that every request needs.
										((LBKApplication) getApplication()).initTaskMap();
										// After clearUserInfo the stored id is expected to be
										// empty, so rereading it and calling refreshUI hides the
										// logout row at once.
										mUserId = Util
												.getUserId(MoreTabActivity.this);
										// The flags set below are named marks held in
										// LBKApplication and read by other screens through
										// getMark.
										mHandler.refreshUI();

										((LBKApplication) getApplication())
												.setMark("mineinfo", true);

										((LBKApplication) getApplication())
												.setMark("exit", true);

										((LBKApplication) getApplication())
												.setMark("notice", true);

										((LBKApplication) getApplication())
												.setMark("mineevent", true);

										((LBKApplication) getApplication())
												.setMark("minecircle", true);
									}
								})
						.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dialog.show();
			}
		});
	}

	/**
	 * Wraps UI work in runOnUiThread, so callers such as onFinish_LBK_Task need not know which
	 * thread they run on.
	 */
	class ViewHandler {

		/**
		 * The positive button passes url to downloadUpdateVersion. The negative button only closes
		 * the dialog, so the user can run the check again later.
		 */
		public void updateVersionDialog(final String msg, final String url) {
			MoreTabActivity.this.runOnUiThread(new Runnable() {

				public void run() {
					Dialog dialog = new AlertDialog.Builder(
							MoreTabActivity.this)
							.setIcon(R.drawable.icon)
							.setMessage(msg)
							.setTitle("\u6709\u65b0\u7248\u672c\u54af")
							.setPositiveButton("\u73b0\u5728\u5347\u7ea7",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											downloadUpdateVersion(url);
										}
									})
							.setNegativeButton("\u4e0b\u6b21\u518d\u8bf4",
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

		public void refreshUI() {
			MoreTabActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(mUserId)) {
						rlExit.setVisibility(View.GONE);
					} else {
						rlExit.setVisibility(View.VISIBLE);
					}

				}
			});
		}

		public void showToast(final String msg) {
			MoreTabActivity.this.runOnUiThread(new Runnable() {

				public void run() {
					Toast.makeText(MoreTabActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public void onBackPressed() {
		showExit();
	}

	/**
	 * On confirm, the "homepage" mark is set to false before finish(). NoticeListActivity reads
	 * that mark in its own onBackPressed to decide whether to relaunch the home page.
	 */
	public void showExit() {

		MoreTabActivity.this.runOnUiThread(new Runnable() {

			public void run() {
				Dialog dialog = new AlertDialog.Builder(MoreTabActivity.this)
						.setIcon(R.drawable.icon).setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u5417?\u6211\u4eec\u4f1a\u60f3\u5ff5\u4f60\u7684!")
						.setTitle("\u9000\u51fa\u63d0\u793a")
						.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										((LBKApplication) getApplication())
												.setMark("homepage", false);
										finish();
									}
								})
						.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();

				dialog.show();
			}
		});
	}

	private void taskUpdateVersion() {

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			// The request sends the user id even when it is empty, so the version check runs
			// whether or not someone is logged in.
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "29");
			jsondetails.put("channelid", Util.Channelid);
			jsonArray.put(jsondetails);
			// jsonStr is a one-element array holding userid, type "29" and channelid. It is sent
			// as the form field json={"data":[...]}.
			String jsonStr = jsonArray.toString();

			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();

			// The progress dialog is dismissed at the top of onFinish_LBK_Task, whatever the reply
			// type.
			Util.showProgressDialog(MoreTabActivity.this, "\u68c0\u67e5\u65b0\u7248\u672c\u4e2d...");
			// The reply does not come back here. It is handled in onFinish_LBK_Task, where case 29
			// matches the type sent above.
			IMCore.getInstance(this).LBK_Task(MoreTabActivity.this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId,
					true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		// Dismissing first covers every branch, including -1 and unknown types. The calls inside
		// each case repeat it.
		Util.dismissProgressDialog(MoreTabActivity.this);
		switch (type) {
		case -1:
			Util.dismissProgressDialog(MoreTabActivity.this);

			break;

		case 29:
			Util.dismissProgressDialog(MoreTabActivity.this);
			if (returnCode == 200) {
				mVersion = (VersionModel) aq.getObj();
				// Both versions are compared as doubles. A server value of 12 against an installed
				// "11" gives 12 > 11 and opens the update dialog; an equal or lower value shows
				// the up-to-date toast.
				double versionCode = mVersion.getVersionId();
				double currentCode = Double.parseDouble(Util
						.getVersionCode(this));

				if (versionCode > currentCode) {
					mHandler.updateVersionDialog(mVersion.getVersionInfo(),
							mVersion.getUrl());
				} else {
					mHandler.showToast("\u4f60\u5f53\u524d\u7684\u662f\u6700\u65b0\u7684\u7248\u672c");
				}

			} else {
				// Any return code other than 200 shows the server's message text as is.
				mHandler.showToast(msg);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it. Nothing is downloaded inside this
	 * screen.
	 */
	public void downloadUpdateVersion(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

}
