/*
 * Hosts four tab screens as child activities inside one ActivityGroup and swaps their windows into
 * a single container. A tab is opened by its radio button or by the layout around it. The chosen
 * tab's child activity is started through the local activity manager, its decor view replaces the
 * container content, and the tab styling is updated. The starting tab comes from the launching
 * intent, read in initLayout during onCreate. The activity is an IMCore listener while resumed:
 * analytic callbacks can switch to the mine tab or refresh the message dot. The dot's visibility
 * follows the group message count. Back asks for confirmation before finishing.
 */
package com.renvaria.ui.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.R;
import com.renvaria.ui.ScreenObserver;
import com.renvaria.ui.WindowManager;
import com.renvaria.util.Util;

import java.util.Set;

public class HomePageBaseActivity extends ActivityGroup implements View.OnClickListener, LaoBingListener, View.OnTouchListener{
	private static final String ACTION = "com.renvaria.ui.activity.HomePageBaseActivity";
	private static final String EXTRA_INDEX = "Index";
	private RadioButton rbCircle,rbEvent,rbMine,rbMore;
	private TextView tvOne, tvTwo, tvThree, tvFour;
	private ImageView ivFontOne, ivFontTwo, ivFontThree, ivFontFour;
	public LaoBingListener mListener = null;
	private LinearLayout container = null;
	private ViewHandler mHandler = new ViewHandler();
	private RelativeLayout relativeLayout33,relativeLayout34,relativeLayout35,relativeLayout36;
	private ImageView ivMessageDot;
	private String mUserId = "";
	private ScreenObserver mScreenObserver;
	/**
	 * Defaults to the first tab when the launching intent does not carry this screen's action.
	 */
	private int mTabIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_function_view);
		mListener = this;
		initLayout();
	}
	
	
	/**
	 * Starts this screen with an explicit action and the tab index, which onNewIntent reads back.
	 */
	public static void actionLaunch(Context context, int index){
		Intent i=new Intent(context, HomePageBaseActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_INDEX, index);
		context.startActivity(i);
	}
	
	public void initLayout() {
		// Must run before the tab choice below so mTabIndex holds the launch index.
		onNewIntent(getIntent());
		((LBKApplication) getApplication()).setMark("homepage", true);
		container = (LinearLayout) findViewById(R.id.containerBody);
		mUserId = Util.getUserId(this);
		rbCircle = (RadioButton) findViewById(R.id.rb_circle);
		rbEvent = (RadioButton) findViewById(R.id.rb_event);
		rbMine = (RadioButton) findViewById(R.id.rb_mine);
		rbMore = (RadioButton) findViewById(R.id.rb_more);
		tvOne = (TextView) findViewById(R.id.tvOne);
		tvTwo = (TextView) findViewById(R.id.tvTwo);
		tvThree = (TextView) findViewById(R.id.tvThree);
		tvFour = (TextView) findViewById(R.id.tvFour);
		ivFontOne = (ImageView) findViewById(R.id.iv_font_one);
		ivFontTwo = (ImageView) findViewById(R.id.iv_font_two);
		ivFontThree = (ImageView) findViewById(R.id.iv_font_three);
		ivFontFour = (ImageView) findViewById(R.id.iv_font_four);
		rbCircle.setOnClickListener(this);
		rbEvent.setOnClickListener(this);
		rbMine.setOnClickListener(this);
		rbMore.setOnClickListener(this);
		relativeLayout33 = (RelativeLayout)findViewById(R.id.relativeLayout33);
		relativeLayout34 = (RelativeLayout)findViewById(R.id.relativeLayout34);
		relativeLayout35 = (RelativeLayout)findViewById(R.id.relativeLayout35);
		relativeLayout36 = (RelativeLayout)findViewById(R.id.relativeLayout36);
		relativeLayout33.setOnClickListener(this);
		relativeLayout34.setOnClickListener(this);
		relativeLayout35.setOnClickListener(this);
		relativeLayout36.setOnClickListener(this);
		ivMessageDot = (ImageView) findViewById(R.id.iv_message_dot);
		ivMessageDot.setVisibility(View.VISIBLE);
		// Index 1 replaces entry 1 in the window manager with the circle tab's view; index 3 goes
		// through the login check in getMineTab. Other indexes open no tab here.
		if(mTabIndex == 1){
			WindowManager.getInstance(this).popWindow(1);
			View tabView = getSwitchView("CircleTabActivity", CircleTabActivity.class);
			WindowManager.getInstance(this).pushWindow(1, tabView);
			addActivityView(tabView);
		}else if(mTabIndex == 3){
			getMineTab();
		}
		((LBKApplication) getApplication()).setMark("homepage", true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (null != action && action.equals(ACTION)) {
			// Only the index is stored; the shown tab is chosen from it in initLayout.
			mTabIndex = extras.getInt(EXTRA_INDEX);
		} 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops IMCore callbacks while the screen is not in front; onResume registers again.
		IMCore.getInstance(getApplication()).removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserId = Util.getUserId(this);
		IMCore.getInstance(getApplication()).addListener(this);
		boolean isMark = ((LBKApplication) getApplication()).getMark("register");
		// A set "register" mark is cleared first so the mine tab refresh happens once per mark.
		if (isMark) {
			((LBKApplication) getApplication()).setMark("register", false);
			refreshTab();
		}
		setTabMessageSign();
	}

	class ViewHandler {
		/**
		 * Posted to the UI thread because analytic callbacks may arrive off it.
		 */
		public void refreshMessageDot(boolean isShow){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isShow){
						ivMessageDot.setVisibility(View.VISIBLE);
					}else{
						ivMessageDot.setVisibility(View.GONE);
					}
				}
			});
		}
		
		public void addViewToUI(final View addView) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Removing the old tab first keeps one tab window in the container at a
						// time.
						container.removeAllViews();
						addView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
						container.addView(addView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private void setTabMessageSign(){
		// Any positive count shows the dot; zero hides it.
		int messageCount = GroupInfoManager.getInstance(this).getGroupMessageCount();
		if(messageCount > 0){
			mHandler.refreshMessageDot(true);
		}else{
			mHandler.refreshMessageDot(false);
		}
	}
	
	public void refreshTab() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getMineTab();
			}
		});
	}

	/**
	 * The name identifies the child activity, so each tab keeps one instance. The single-top flag
	 * lets an existing instance receive the intent instead of being stacked again. Returns that
	 * activity's window decor view for the container.
	 */
	public View getSwitchView(String name, @SuppressWarnings("rawtypes") Class activityClass) {
		return getLocalActivityManager().startActivity(name,
				new Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
	}

	public void addActivityView(View addView) {
		mHandler.addViewToUI(addView);
	}
	
	@Override
	public void startLogon() {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void commandExecutionComplete(boolean isSuccess) {
		
	}

	@Override
	public void onFinishAnalytic(int code, String message, int type, Object data, int isMore) {
		// Type 1008 rereads the user id and shows the mine tab, 1111 refreshes the message dot,
		// and every other type is ignored.
		switch (type) {
		case 1008:
			mUserId = Util.getUserId(this);
			getMineTab();
			break;
		case 1111:
			setTabMessageSign();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each radio button and its surrounding layout lead to the same tab method.
		if (v.getId() == R.id.rb_circle) {
			getCircleTab();
		} else if (v.getId() == R.id.rb_event) {
			getEventTab();
		} else if (v.getId() == R.id.rb_mine) {
			getMineTab();
		} else if (v.getId() == R.id.rb_more) {
			getMoreTab();
		}else if(v.getId() == R.id.relativeLayout33){
			getCircleTab();
		}else if(v.getId() == R.id.relativeLayout34){
			getEventTab();
		}else if(v.getId() == R.id.relativeLayout35){
			getMineTab();
		}else if(v.getId() == R.id.relativeLayout36){
			getMoreTab();
		}
	}
	
	@Override
	public void onFinishUploadAvatar(int code, String url, String md5, String message) {

	}

	@Override
	public void onFinishUploadCommentFile(int code, String url, String fileName, String md5, String message) {

	}
	
	@Override
	public void onFinishDownloadImg(int code, Bitmap bitmap) {

	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {

	}

	@Override
	public void onFinishDownloadImg(int code, Bitmap bitmap, int threadCount) {

	}

	@Override
	public void onFinishGPSLocation(double lat, double lon, String city) {

	}

	@Override
	public void onFinishsendTextMessage(int code) {

	}

	@Override
	public void onFinishBindingPhoneNumber(int code, String phoneNumber, String message) {

	}
	
	private void getCircleTab() {
		View tabView = getSwitchView("CircleTabActivity", CircleTabActivity.class);
		addActivityView(tabView);
		setTextContextColor(1);
		// Removing before adding keeps repeated tab switches from stacking registrations of this
		// activity.
		IMCore.getInstance(this).removeListener(mListener);
		IMCore.getInstance(this).addListener(mListener);
		setTabMessageSign();
	}

	private void getEventTab() {
		// Sent before switching to any tab except the circle tab.
		hideChangeCity();
		View tabView = getSwitchView("EventTabActivity", EventTabActivity.class);
		addActivityView(tabView);
		setTextContextColor(2);
		IMCore.getInstance(this).removeListener(mListener);
		IMCore.getInstance(this).addListener(mListener);
		setTabMessageSign();
	}
	
	
	private void getMineTab() {
		hideChangeCity();
		mUserId = Util.getUserId(this);
		// With no user id the login screen opens and the mine button is unchecked, so the current
		// tab stays shown and styled. The mine message sign is still cleared.
		if(TextUtils.isEmpty(mUserId)){
			LoginActivity.actionLaunch(this, 1);
			rbMine.setChecked(false);
		}else{
			View tabView = getSwitchView("MineTabActivity", MineTabActivity.class);
			addActivityView(tabView);
			setTextContextColor(3);
			IMCore.getInstance(this).removeListener(mListener);
			IMCore.getInstance(this).addListener(mListener);
		}
		((LBKApplication)getApplication()).setMineMessageSign(false);
		setTabMessageSign();
	}

	private void getMoreTab() {
		hideChangeCity();
		View tabView = getSwitchView("MoreTabActivity", MoreTabActivity.class);
		addActivityView(tabView);
		setTextContextColor(4);
		IMCore.getInstance(this).removeListener(mListener);
		IMCore.getInstance(this).addListener(mListener);
		setTabMessageSign();
	}

	/**
	 * Indexes 1 to 4 check, mark and color one tab white and the rest gray-black; any other index
	 * changes nothing.
	 */
	public void setTextContextColor(int index) {
		switch (index) {
		case 1:
			rbCircle.setChecked(true);
			rbEvent.setChecked(false);
			rbMine.setChecked(false);
			rbMore.setChecked(false);
			ivFontOne.setVisibility(View.VISIBLE);
			ivFontTwo.setVisibility(View.INVISIBLE);
			ivFontThree.setVisibility(View.INVISIBLE);
			ivFontFour.setVisibility(View.INVISIBLE);
			rbCircle.setTextColor(getResources().getColor(R.color.white_color));
			rbEvent.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbMine.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbMore.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvOne.setTextColor(getResources().getColor(R.color.white_color));
			tvTwo.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvThree.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvFour.setTextColor(getResources().getColor(R.color.gray_black_color));
			break;

		case 2:
			rbCircle.setChecked(false);
			rbEvent.setChecked(true);
			rbMine.setChecked(false);
			rbMore.setChecked(false);
			ivFontOne.setVisibility(View.INVISIBLE);
			ivFontTwo.setVisibility(View.VISIBLE);
			ivFontThree.setVisibility(View.INVISIBLE);
			ivFontFour.setVisibility(View.INVISIBLE);
			rbCircle.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbEvent.setTextColor(getResources().getColor(R.color.white_color));
			rbMine.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbMore.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvOne.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvTwo.setTextColor(getResources().getColor(R.color.white_color));
			tvThree.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvFour.setTextColor(getResources().getColor(R.color.gray_black_color));
			break;
		case 3:
			rbCircle.setChecked(false);
			rbEvent.setChecked(false);
			rbMine.setChecked(true);
			rbMore.setChecked(false);
			ivFontOne.setVisibility(View.INVISIBLE);
			ivFontTwo.setVisibility(View.INVISIBLE);
			ivFontThree.setVisibility(View.VISIBLE);
			ivFontFour.setVisibility(View.INVISIBLE);
			rbCircle.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbEvent.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbMine.setTextColor(getResources().getColor(R.color.white_color));
			rbMore.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvOne.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvTwo.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvThree.setTextColor(getResources().getColor(R.color.white_color));
			tvFour.setTextColor(getResources().getColor(R.color.gray_black_color));
			break;
		case 4:
			rbCircle.setChecked(false);
			rbEvent.setChecked(false);
			rbMine.setChecked(false);
			rbMore.setChecked(true);
			ivFontOne.setVisibility(View.INVISIBLE);
			ivFontTwo.setVisibility(View.INVISIBLE);
			ivFontThree.setVisibility(View.INVISIBLE);
			ivFontFour.setVisibility(View.VISIBLE);
			rbCircle.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbEvent.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbMine.setTextColor(getResources().getColor(R.color.gray_black_color));
			rbMore.setTextColor(getResources().getColor(R.color.white_color));
			tvOne.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvTwo.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvThree.setTextColor(getResources().getColor(R.color.gray_black_color));
			tvFour.setTextColor(getResources().getColor(R.color.white_color));
			break;

		default:
			break;
		}
	}

	public void hideChangeCity() {
		// Notifies every listener IMCore returns, this activity included when registered, with
		// code 200 and type 1021. Here that type falls to the default case.
		Set<LaoBingListener> listeners = IMCore.getAllListeners(null);
		for (LaoBingListener listener : listeners) {
			listener.onFinishAnalytic(200, "", 1021, "", 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes directly; it goes through the confirmation dialog.
		showExit();
	}

	public void showExit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(HomePageBaseActivity.this)
						.setIcon(R.drawable.icon)
						.setMessage("确定要退出吗?我们会想念你的!").setTitle("退出提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							// Finishing this group also ends the child tab activities it hosts.
							public void onClick(DialogInterface dialog, int whichButton) {
								// 点击“确定”后的操作
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							// The dialog closes by itself; nothing else happens.
							public void onClick(DialogInterface dialog, int whichButton) {
								// 点击“取消”后的操作,这里不设置没有任何操作
							}
						}).create();// 创建
				dialog.show();
			}
		});
	}
	
}
