/*
 * Shows the signed-in user's profile header (avatar, name, age and sex, and Weibo and phone
 * binding icons) above a content area that hosts one of two child activities, an event list or a
 * circle list, chosen by tab. The activity registers with the IMCore singleton on resume and
 * unregisters on pause, and receives server task results through onFinish_LBK_Task, keyed by task
 * number: 19 returns the notice count and 31 returns the Weibo binding result. Weibo SSO
 * authorization passes its token to the bind task, and a successful reply updates mUserInfo and
 * saves it through IMCore. Phone binding follows the same pattern through
 * onFinishBindingPhoneNumber. All view changes go through ViewHandler, which posts them to the UI
 * thread so that background callbacks can call it.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineTabActivity extends ActivityGroup implements View.OnClickListener,LaoBingListener{

	/**
	 * Intent action that onNewIntent checks before it reads the user id extra; an intent with any
	 * other action leaves mUserId unchanged.
	 */
	private static final String ACTION = "com.renvaria.ui.activity.MineTabActivity";

	private static final String EXTRA_USERID_ID = "UserId";

	/**
	 * Set to this in onCreate, before initLayout runs, so the tab switch methods re-register this
	 * activity with IMCore rather than a null listener.
	 */
	public LaoBingListener mListener = null;

	
	/**
	 * Static, so the last valid token from onComplete is shared by all instances of this class.
	 */
	public static Oauth2AccessToken accessToken;
	private static final String REDIRECT_URL = "http://m.app.example/";
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY"; //微博开放平台申请的appkey
	/**
	 * A new handler is created on each weiboSSOAuth call.
	 */
	SsoHandler mSsoHandler;

	/**
	 * Holds only the decor view of the current child activity; each tab switch replaces its whole
	 * content.
	 */
	private LinearLayout container = null; 
	
	private RelativeLayout rlMineEvent,rlMineCircle;
	
	private CheckBox cbMineEvent,cbMineCircle; 
	
	private TextView tvMineEvent,tvMineCircle;
	
	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvOption;
	private TextView tvNoticeCount;
	
	private ImageView tvEdit,tvSina,tvPhone;
	private AsyncImageView ivAvatar;
	private TextView tvName,tvAgeSex;

	/**
	 * Every method of this handler posts to the UI thread, so task and binding callbacks can call
	 * it from any thread.
	 */
	private ViewHandler mHandler = new ViewHandler();
	/**
	 * Starts empty, can be set from the launch intent, and is then replaced with Util.getUserId in
	 * initLayout and on the resume paths.
	 */
	private String mUserId = "";
	
	/**
	 * Loaded from Util.getUserInfo in initLayout; refreshUserInfo draws nothing while it is null.
	 */
	private UserInfoModel mUserInfo = null;
	private Weibo mWeibo;

	private ScreenObserver mScreenObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initLayout, because initLayout looks up every view by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_tab_activity_view);
		mListener = this;
		
		initLayout();
	}

	/**
	 * 加载页面
	 * @param context
	 * @param userid
	 */
	public static void actionLaunch(Context context,String userid) {
		// The action and extra set here are what onNewIntent checks for when initLayout passes it
		// getIntent().
		Intent intent = new Intent(context, MineTabActivity.class);
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_USERID_ID, userid);
		context.startActivity(intent);
	}
	
	/**
	 * 初始化页面
	 */
	public void initLayout(){
		onNewIntent(getIntent());
		
		container = (LinearLayout)findViewById(R.id.containerBody);//负责展示内容的容器（此处用于切换子活动）
		mUserId = Util.getUserId(this);
		
		cbMineEvent = (CheckBox)findViewById(R.id.rb_mine_event);
		cbMineCircle = (CheckBox)findViewById(R.id.rb_mine_circle);
		
		tvMineEvent = (TextView)findViewById(R.id.tv_mine_event);
		tvMineCircle = (TextView)findViewById(R.id.tv_mine_circle);
		
		cbMineEvent.setOnClickListener(this);
		cbMineCircle.setOnClickListener(this);
		
		rlMineEvent = (RelativeLayout)findViewById(R.id.rl_mine_event);
		rlMineCircle = (RelativeLayout)findViewById(R.id.rl_mine_circle);
		
		rlMineEvent.setOnClickListener(this);
		rlMineCircle.setOnClickListener(this);
		
		// Opens the circle tab by default; this needs the container, checkboxes and tab labels
		// bound above, because setTextContextColor uses them.
		getMineCircle();
		
		tvTitle =(TextView)findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.mine_info_title));
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setVisibility(View.GONE);
		
		tvOption = (TextView)findViewById(R.id.tvButton);
		tvOption.setOnClickListener(this);
		tvNoticeCount = (TextView)findViewById(R.id.tv_nottice_num);
		
		tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
		
		ivAvatar = (AsyncImageView)findViewById(R.id.iv_avatar);
		ivAvatar.setClientPath(Util.getImageSavePath());
		ivAvatar.setPixels(30);
		ivAvatar.setOnClickListener(this);
		
		tvName = (TextView)findViewById(R.id.tv_name);
		tvAgeSex = (TextView)findViewById(R.id.tv_age_sex);
		
		tvSina = (ImageView)findViewById(R.id.tv_sina);
		tvSina.setOnClickListener(this);
		
		tvPhone = (ImageView)findViewById(R.id.tv_phone);
		tvPhone.setOnClickListener(this);
		
		tvEdit = (ImageView)findViewById(R.id.tv_edit);
		tvEdit.setOnClickListener(this);
		
		// The stored profile and user id are read again here so the header matches current local
		// data.
		mUserInfo = Util.getUserInfo(this);
		mUserId = Util.getUserId(this);
		mHandler.refreshUserInfo();
		
		// Requests the notice count (task 19); the reply arrives in onFinish_LBK_Task.
		taskNoticeCount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with addListener in onResume, so task callbacks reach this activity only while it
		// is in the foreground.
		IMCore.getInstance(getApplication()).removeListener(this); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IMCore.getInstance(getApplication()).addListener(this);  
		
		// When the "updateUserInfo" mark is set, the profile is reloaded once and the mark is
		// cleared so later resumes skip the reload.
		boolean isMark = ((LBKApplication)getApplication()).getMark("updateUserInfo"); 
		if(isMark){
		    mUserId = Util.getUserId(this);
			((LBKApplication)getApplication()).setMark("updateUserInfo", false);
			mUserInfo = Util.getUserInfo(this);
			mHandler.refreshUserInfo();
		}
		((LBKApplication)getApplication()).setMark("notice", false);
		taskNoticeCount();
		
		// The "exit" mark is handled like the update mark: the user and header are reloaded once,
		// then the mark is cleared.
		boolean isExit = ((LBKApplication)getApplication()).getMark("exit");
		if(isExit){
			mUserId = Util.getUserId(this);
			((LBKApplication)getApplication()).setMark("exit", false);
			mUserInfo = Util.getUserInfo(this);
			mHandler.refreshUserInfo();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
       
        // When the action matches, extras must be present, because getString is called on them
        // directly.
        if ((action != null) && action.equals(ACTION)) {
        	mUserId = extras.getString(EXTRA_USERID_ID);
		}
	}
	
	/**
	 * Starts or brings back the child activity registered under name and returns its decor view.
	 * With FLAG_ACTIVITY_SINGLE_TOP, LocalActivityManager can pass the intent to a running child
	 * with the same name instead of creating it again. The child receives the user id under the
	 * "userid" extra.
	 */
	public View getSwitchView(String name,Class activityClass,String userId) {  
		Intent intent = new Intent(this, activityClass);
		intent.setAction("mineinfo");
		intent.putExtra("userid", userId);
        return getLocalActivityManager().startActivity(name, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
    }  
    
    public void addActivityView(View addView) {  
        mHandler.addViewToUI(addView);
    } 
    
	@Override
	public void onFinish_LBK_Task(BasicAnalytic basicAnalytic) {
		// Every task this activity submits reports back here as an Analytic_Query; the task number
		// chooses the branch and getC holds the server return code.
		Analytic_Query aq = (Analytic_Query) basicAnalytic;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		
		switch (type) {
		case -1:
			// Task -1 only closes a progress dialog left open by a request.
			Util.dismissProgressDialog(this);
			break;
		case 19://通知数
			if(returnCode == 200){
				// For task 19 the result object is the count as a string; for example "3" shows
				// the badge and "0" hides it.
				String noticeCount = (String)aq.getObj();
				refreshNoticeCount(noticeCount);
			}
			break;
		case 31://绑定微博
			// Closes the "binding Weibo" dialog opened in AuthDialogListener.onComplete, whatever
			// the result.
			Util.dismissProgressDialog(this);
			if(returnCode == 200){
				mHandler.showToast("微博绑定成功");
				mHandler.refreshBingDingSina();
				// The result object is the Weibo id. The model is updated and saved, so the next
				// refreshUserInfo shows the bound icon.
				mUserInfo.setSinaid((String)aq.getObj());//微博Id
				SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
				IMCore.getInstance(this).saveUserInfo(mUserInfo, spOtherInfo);
			}else{
				mHandler.showToast(msg);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type,
			Object obj, int isMore) {
		
	}
	
	
	/**
	 * 控制点击切换
	 */
	@Override
	public void onClick(View v) {
		// The checkbox and the row of each tab trigger the same switch. The edit icon opens
		// UpdateUserInfoActivity and the title button opens the notice list.
		if(v.getId() == R.id.rb_mine_event){
			getMineEvent();
		}else if(v.getId() == R.id.rb_mine_circle){
			getMineCircle();
		}else if(v.getId() == R.id.rl_mine_event){
			getMineEvent();
		}else if(v.getId() == R.id.rl_mine_circle){
			getMineCircle();
		}else if(v.getId() == R.id.iv_avatar){
			
		}else if(v.getId() == R.id.tv_sina){
			
		}else if(v.getId() == R.id.tv_phone){
			
		}else if(v.getId() == R.id.tv_edit){
			UpdateUserInfoActivity.actionLaunch(this);
		}else if(v.getId() == R.id.tvButton){
			NoticeListActivity.actionLaunch(this);
		}
	}
	
	/**
	 * 我发起的活动
	 */
	private void getMineEvent(){
		// Each switch rebuilds the content area with the event child for mUserId, then highlights
		// the event tab.
		View tabView = getSwitchView("MineTaEventActivity",MineTaEventActivity.class,mUserId);  
	    addActivityView(tabView);
	    setTextContextColor(1);
	    // Removing before adding leaves one registration from this call even if this listener was
	    // already registered.
	    IMCore.getInstance(this).removeListener(mListener);
	    IMCore.getInstance(this).addListener(mListener);
	}
	
	/**
	 * 我的圈子
	 */
	private void getMineCircle(){
		View tabView = getSwitchView("MineTaCircleActivity",MineTaCircleActivity.class,mUserId);  
	    addActivityView(tabView);
	    setTextContextColor(2);
	    IMCore.getInstance(this).removeListener(mListener);  
	    IMCore.getInstance(this).addListener(mListener); 
	}
	
	//控制切换颜色 切换没有图标导航文字的颜色
	public void setTextContextColor(int index){
		// Index 1 highlights the event tab and 2 the circle tab; any other value changes nothing.
		switch(index){
		case 1:
			cbMineEvent.setChecked(true);
			cbMineCircle.setChecked(false);
			tvMineEvent.setTextColor(getResources().getColor(R.color.font_ff6600_color));
			tvMineCircle.setTextColor(getResources().getColor(R.color.font_light_black_color));
			break;
			
		case 2:
			cbMineEvent.setChecked(false);
			cbMineCircle.setChecked(true);
			tvMineEvent.setTextColor(getResources().getColor(R.color.font_light_black_color));
			tvMineCircle.setTextColor(getResources().getColor(R.color.font_ff6600_color));
			break;
		}
	}
	
	public void refreshNoticeCount(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty or "0" count hides the badge. INVISIBLE keeps its layout space, so the
				// title bar does not shift.
				if(!TextUtils.isEmpty(msg) && !msg.equals("0")){
					tvNoticeCount.setVisibility(View.VISIBLE);
					tvNoticeCount.setText(msg);
				}else{
					tvNoticeCount.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void taskNoticeCount(){
		try {
			// Builds the body json={"data":[{"userid":"…","type":"19"}]}. The type must match case
			// 19 in onFinish_LBK_Task. Any exception is only printed, and no request is sent.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", ""+mUserId);
			jsonmember.put("type", "19");

			jsonArray.put(jsonmember);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr
							+ "}", spOtherInfo,mUserId,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public void showExit(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The positive button finishes this activity group; the negative one just closes
				// the dialog.
				Dialog dialog = new AlertDialog.Builder(MineTabActivity.this)
				.setIcon(R.drawable.icon)
				.setMessage("确定要退出吗?我们会想念你的!")
				.setTitle("退出提示")
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						finish();
					}
				})
				.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
					}
				})
				.create();
				dialog.show();
			}
		});
	}

	@Override
	public void onFinishDownloadImg(int returnCode, Bitmap bImg) {
		
	}

	@Override
	public void onFinishDownloadImg(int returnCode, Bitmap bImg,
			int downloadType) {
		
	}

	@Override
	public void commandExecutionComplete(boolean fromOnCreate) {
		
	}

	@Override
	public void startLogon() {
		
	}

	@Override
	public void onFinishGPSLocation(double lat, double lon, String city) {
		
	}

	@Override
	public void onFinishUploadAvatar(int returnCode, String url, String imgMd5,
			String msg) {
		
	}

	@Override
	public void onFinishUploadCommentFile(int returnCode, String url,
			String fileName, String md5, String msg) {
		
	}

	@Override
	public void onFinishsendTextMessage(int errorCode) {
		
	}

	
	/****************************************新浪微博认证授权begin*********************************************************/
	/**
	 * 采用sso 方式调用 微博 客户端授权认证
	 */
	public void weiboSSOAuth() {
		// The SSO handler is bound to the parent activity of this group, and the result goes to
		// the listener below.
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		mSsoHandler = new SsoHandler(MineTabActivity.this.getParent(), mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
	}
	
	
	/**
	 * Receives the SSO result. onComplete continues only when the token built from access_token
	 * and expires_in is valid; the other callbacks just show a long toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				// getExpiresTime gives the expiry in milliseconds, shown here as a readable date
				// only for the log.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken.getExpiresTime()));
				Util.showLog("AuthDialogListener", "认证成功: \r\n"
						+ "expires_in: " + expires_in + "\r\nuid: " + uid + "\r\n有效期：" + date);
				
				SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
				
				// The progress dialog stays open until case 31 or case -1 in onFinish_LBK_Task
				// closes it.
				Util.showProgressDialog(MineTabActivity.this,"绑定微博中...");//绑定微博
				// The token is saved locally before the bind request, so it is kept even if
				// binding fails.
				IMCore.getInstance(MineTabActivity.this).saveUserPwd(token,spOtherInfo);
				taskBingDingSina(uid,token);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	
	
	/**
	 * 绑定微博提交接口
	 * @param uid
	 * @param token
	 */
	private void taskBingDingSina(String uid,String token){
		// Sends a type 31 request with the user id from mUserInfo, not mUserId, plus the token and
		// Weibo uid; the reply is handled in case 31 of onFinish_LBK_Task.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserInfo.getUserid());
			jsondetails.put("type", "31");
			jsondetails.put("token", "" + token);
			jsondetails.put("sinaid", uid);
			jsonArray.put(jsondetails);
			
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			
			IMCore.getInstance(MineTabActivity.this).LBK_Task(MineTabActivity.this,
					"json={\"data\":" + jsonStr
							+ "}", spOtherInfo,mUserInfo.getUserid(),true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/****************************************新浪微博认证授权end***********************************************************/
	
	public void showBingDingPhoneDialog(final String msg){
		// Asks for confirmation with the caller's message; only the positive button starts
		// bingDingPhone.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(MineTabActivity.this)
				.setIcon(R.drawable.icon)
				.setMessage(msg)
				.setTitle("")
				.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						bingDingPhone();
					}
				})
				.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						
					}
				})
				.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * 绑定手机号
	 */
	public void bingDingPhone(){
		// The result comes back asynchronously in onFinishBindingPhoneNumber, which closes this
		// dialog.
		Util.showProgressDialog(MineTabActivity.this,"绑定手机中...");
		IMCore.getInstance(this).UpstreamMessageBinding(MineTabActivity.this,"",mUserInfo.getUserid());
	}
	
	@Override
	public void onFinishBindingPhoneNumber(int returnCode, String phoneNumber, String msg) {
		// The dialog is closed first on every path. Code 200 updates and saves the phone number,
		// 208 means the number is already bound, and any other code is reported as a failure.
		Util.dismissProgressDialog(MineTabActivity.this);
		if (returnCode == 200) {
			mHandler.showToast("手机号绑定成功");
			mHandler.refreshBingDingPhone();
			mUserInfo.setPhoneNumber(phoneNumber); 
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			IMCore.getInstance(this).saveUserInfo(mUserInfo, spOtherInfo);
		}else if(returnCode == 208){
			mHandler.showToast("手机号已被绑定");
		}else{
			mHandler.showToast("手机号绑定失败");
		}
	}
	
	/**
	 * Inner class with no state of its own. Each method wraps its view work in runOnUiThread on
	 * the enclosing activity.
	 */
	class ViewHandler{
		
		public void refreshBingDingSina(){
			runOnUiThread(new Runnable() {  
				@Override
				public void run() {
					// After a successful bind this sets the big selected Weibo icon, a different
					// drawable from the one refreshUserInfo uses.
					tvSina.setImageDrawable(getResources().getDrawable(R.drawable.sina_big_icon_select));
				}
			});
		}
		
		public void refreshBingDingPhone(){
			runOnUiThread(new Runnable() {  
				@Override
				public void run() {
					tvPhone.setImageDrawable(getResources().getDrawable(R.drawable.phone_big_icon_select));
				}
			});
		}

		public void showToast(final String msg){
			runOnUiThread(new Runnable() {  
				@Override  
				public void run() {
					Toast.makeText(MineTabActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Redraws the header from mUserInfo. The avatar reloads only when the avatar field is
		 * non-empty, using a fixed server path plus that field and passing the md5 along.
		 */
		public void refreshUserInfo(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mUserInfo != null){
						if(!TextUtils.isEmpty(mUserInfo.getAvatar())){
							ivAvatar.setmUrl("");
							ivAvatar.setPixels(30);
							ivAvatar.setClientPath(Util.getImageSavePath());
							ivAvatar.SetImgPath("http://t.app.example:18889/uc_server/data/avatar/" + mUserInfo.getAvatar(), mUserInfo.getAvatarMd5());
							ivAvatar.invalidate();
							Util.showLog("UserInfo","path:http://t.app.example:18889/uc_server/data/avatar/" + mUserInfo.getAvatar() + ",md5:" + mUserInfo.getAvatarMd5());
						}
						tvName.setText(mUserInfo.getName());
						String sex = "";
						// Sex "1" maps to 男 and "2" to 女; other values leave it blank.
						if(mUserInfo.getSex().equals("1")){
							sex = "男";
						}else if(mUserInfo.getSex().equals("2")){
							sex = "女";
						}
						
						String age = "";
						// An empty or "0" age is left out; for example age "25" with sex "2" shows
						// "25岁  女".
						if(!TextUtils.isEmpty(mUserInfo.getAge()) && !mUserInfo.getAge().equals("0")){
							age = mUserInfo.getAge() + "岁";
						}
						tvAgeSex.setText(age + "  " + sex);
						
						String sina = mUserInfo.getSinaid();
						String phone = mUserInfo.getPhoneNumber();
						
						// An empty Weibo id or phone number shows the unselected icon; any value
						// shows the selected one.
						if(TextUtils.isEmpty(sina)){
							tvSina.setImageDrawable(getResources().getDrawable(R.drawable.mine_sian_unselect));
						}else{
							tvSina.setImageDrawable(getResources().getDrawable(R.drawable.mine_sian_select));
						}
						
						if(TextUtils.isEmpty(phone)){
							tvPhone.setImageDrawable(getResources().getDrawable(R.drawable.mine_phone_unselect));
						}else{
							tvPhone.setImageDrawable(getResources().getDrawable(R.drawable.mine_phone_select));
						}
					}
				}
			});
		}
	
		/**
		 * 动态更新视图信息
		 * 内容展示
		 */
		public void addViewToUI(final View addView){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						// Clearing first keeps one child view in the container. Any exception
						// while attaching the view is only printed, and the container may then be
						// left empty.
						container.removeAllViews();
						addView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
						container.addView(addView);
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
				}
			});
		}
	}
}
