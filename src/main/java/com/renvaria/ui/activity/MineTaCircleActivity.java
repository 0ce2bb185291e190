/*
 * Narrows the circle list screen to the signed-in user. Every resume sets both the viewed and own
 * user ids to the stored login id. When the application's "minecircle" mark is set, paging goes
 * back to the first page and a server load is forced. onResume only reads the mark and the
 * taskCircle override clears it, so the check in onResume must come before the call.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.renvaria.service.LBKApplication;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

/**
 * The "my circles" tab of MineTabActivity: TaCircleActivity's list for the signed-in user. A set
 * "minecircle" mark (the user's circles changed elsewhere) makes the next load come from the
 * server, from the first page; back asks before leaving the app, as MineTaEventActivity does.
 */
public class MineTaCircleActivity extends TaCircleActivity {

	@Override
	public void onBackPressed() {
		// Only the user's own list asks before leaving; another user's list simply closes.
		if (mUserId.equals(mMyId)) {
			showExit();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so a logout or a different login is picked up; it is "" when
		// logged out.
		mMyId = Util.getUserId(this);
		mUserId = mMyId;
		if (((LBKApplication) getApplication()).getMark("minecircle")) {
			// Resets the paging cursor so the forced server load fetches the first page.
			startId = "0";
			taskCircle(true);
		}
	}

	/**
	 * The first load from initLayout and the reload from onResume both pass here; the mark is
	 * cleared as it is read, so each change causes one server load.
	 */
	@Override
	public void taskCircle(boolean isNetWork) {
		if (((LBKApplication) getApplication()).getMark("minecircle")) {
			((LBKApplication) getApplication()).setMark("minecircle", false);
			isNetWork = true;
		}
		super.taskCircle(isNetWork);
	}

	@Override
	public void showExit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the parent, as the progress dialog is, since this screen is a tab child.
				Dialog dialog = new AlertDialog.Builder(getParent()).setIcon(R.drawable.icon).setMessage("确定要退出吗?我们会想念你的!").setTitle("退出提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
}
