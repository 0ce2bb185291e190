/*
 * Runs an Android screen where the signed-in user edits their profile (avatar, nickname, birthday,
 * sex, city) and binds a Weibo account or a phone number. initLayout loads the stored
 * UserInfoModel and sets the birthday fields, then ViewHandler.refreshUserInfo fills the views and
 * the editing state (mName, mSex, mDistrict). Each row opens a dialog or another activity, and the
 * result comes back through onActivityResult, the date listener or a dialog button, which updates
 * those fields. Saving sends a type 23 JSON request through IMCore.LBK_Task. onFinish_LBK_Task
 * handles replies by task number, and phone binding reports back through
 * onFinishBindingPhoneNumber.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {
    
    /** 获取图片 */
    private static final int RESULT_IMAGE = 0x01;
    
    /** 拍照 */
    public static final int RESULT_CAPTURE_IMAGE = 0x02;
    
    /** 回退 */
    private TextView tvBack = null;
    
    /** 标题 */
    private TextView tvTitle = null;
    
    /** 选项 */
    private TextView tvOption = null;
    
    /** 头像 */
    private RelativeLayout rlAvatar = null;
    /**
     * Holds the avatar picture and its local file path; taskUpdateUserInfo reads that path back
     * with getImageClientPath when saving.
     */
    private AsyncImageView ivAvatar = null;
    
    /** 昵称 */
    private RelativeLayout rlName = null;
    private TextView tvName = null;
    
    /** 生日 */
    private RelativeLayout rlBirthday = null;
    private TextView tvBirthday = null;
    
    /** 性别 */
    private RelativeLayout rlSex = null;
    private TextView tvSex = null;
    
    /** 城市 */
    private RelativeLayout rlCity = null;
    private TextView tvCity = null;

    /**
     * Shows whether Weibo is bound (select or unselect icon); a tap starts SSO only while no Weibo
     * id is stored.
     */
    private ImageView ivSina = null;
    /**
     * Shows whether a phone number is bound; a tap starts binding only while no number is stored.
     */
    private ImageView ivPhone = null;
    
    /** 获取图片的路径 */
    private String StrImgPath = "";
    
    /** 获取图片路径 */
    private String strImgPath = "";
    
    /** 个人信息 */
    private UserInfoModel mUserInfo = null;
    /** 所选的城市信息 */
    private District mDistrict = null;
    
    /** 界面数据处理 */
    private ViewHandler mHandler = new ViewHandler();
    
    /**
     * Nickname sent on save, taken from the profile and replaced by the name dialog; an empty
     * value stops the save with a toast.
     */
    private String mName = "";
    
    /**
     * Sex code sent on save: 1 for "男", 2 for "女", as set by refreshUserInfo and refreshSex.
     */
    private int mSex = 1; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_userinfo_activity_view);
        // Must follow setContentView, because initLayout looks up every view by id.
        initLayout();
    }
    
    /**
     * 启动此界面
     * 
     * @param context
     */
    public static void actionLaunch(Context context) {
    	Intent	i	=	new Intent(context,UpdateUserInfoActivity.class);
        context.startActivity(i);
    }

    /**
     * 初始化界面
     */
    public void initLayout() {
        
        // Every later step in this method, including the birthday parsing and refreshUserInfo,
        // reads this model.
        mUserInfo = Util.getUserInfo(this);

        tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
        tvTitle.setText(getString(R.string.update_userinfo_title));
        
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        
        tvOption = (TextView) findViewById(R.id.tvButton);
        tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
        tvOption.setOnClickListener(this);
        // The spaces around the label widen the save button's text.
        tvOption.setText("  "+getString(R.string.button_save) + "  ");

        rlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        rlAvatar.setOnClickListener(this);
        ivAvatar = (AsyncImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setClientPath(Util.getImageSavePath());
        ivAvatar.setPixels(30);
        
        rlName = (RelativeLayout) findViewById(R.id.rl_name);
        rlName.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        
        rlBirthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rlBirthday.setOnClickListener(this);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        
        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        rlSex.setOnClickListener(this);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        
        rlCity = (RelativeLayout) findViewById(R.id.rl_city);
        rlCity.setOnClickListener(this);
        tvCity = (TextView) findViewById(R.id.tv_city);
        
        ivSina = (ImageView) findViewById(R.id.iv_sina);
        ivSina.setOnClickListener(this);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);
        ivPhone.setOnClickListener(this);
        
		Calendar c = Calendar.getInstance();
		String year  = mUserInfo.getBirthyear();
		String month = mUserInfo.getBirthmonth();
		String day	 = mUserInfo.getBirthday();
		// The stored birthday is used only when the year is non-empty and not the text "null" or
		// "0". The month is stored 1-based and turned into Calendar's 0-based month, so "1990",
		// "5", "12" gives mYear 1990, mMonth 4, mDay 12.
		if(!TextUtils.isEmpty(year) &&(!year.equals("null") && !year.equals("0"))){
			mYear 	= Integer.parseInt(year);
			mMonth 	= Integer.parseInt(month) - 1;
			mDay 	= Integer.parseInt(day);
		}else{
			// With no usable stored birthday, the picker and display start at today's date.
			mYear 	= c.get(Calendar.YEAR); // 获取当前年份
			mMonth 	= c.get(Calendar.MONTH);// 获取当前月份
			mDay 	= c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		}
		
		// Snapshot of the starting date; onClick copies it back into mYear/mMonth/mDay when mYear
		// is 0 before opening the picker.
		tempYear = mYear;
		tempMonth = mMonth;
		tempDay = mDay;
    	
        // Must run after the date fields are set, because it renders them through
        // updateDateDisplay.
        mHandler.refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvBack:
            finish();
            break;
        case R.id.tvButton:
            taskUpdateUserInfo();
            break;
        case R.id.rl_avatar:
            showChooseImageDialog();
            break;
        case R.id.rl_name:
        	// The dialog is titled with the stored name and prefilled from tvName's current text,
        	// so an unsaved edit shows up again.
        	String name = "";
        	if(mUserInfo != null){
        		name = mUserInfo.getName();
        	}
            InputDialog(name,tvName);
            break;
        case R.id.rl_birthday:
        	// Restores the date captured in initLayout when mYear is 0, so the picker never opens
        	// at year 0.
        	if(mYear == 0){
        		mYear = tempYear;
                mMonth = tempMonth;
                mDay = tempDay;
        	}
            showDialog(TIME_DIALOG_DATE_ID);// 显示选择日期对话框
            break;
        case R.id.rl_sex:
        		chooseSexDialog();
            break;
        case R.id.rl_city:
        	// The chosen city comes back in onActivityResult under
        	// ProvincesActivity.REQUEST_EVENT_AREA.
        	ProvincesActivity.actionFilterDataLaunch(this);
            break;
        case R.id.iv_sina:
        {
			String sinaid = mUserInfo.getSinaid();
			// Only an empty sinaid starts Weibo SSO; otherwise the user is told the account is
			// already bound.
			if(TextUtils.isEmpty(sinaid)){
				weiboSSOAuth();
			}else{
				mHandler.showToast("你已经绑定微博账号");
			}
           break;
        }
        case R.id.iv_phone:
        {
			String phone = mUserInfo.getPhoneNumber();
			if(TextUtils.isEmpty(phone)){
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        	// Binding needs a ready SIM card: an absent SIM shows a toast, a ready one shows
	        	// the confirmation dialog, and any other SIM state does nothing.
	        	if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
	        		mHandler.showToast("你的手机没有sim卡,请安装上sim再进行绑定!");
	        	} else if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
	        		showBingDingPhoneDialog(getString(R.string.register_send_message_info));
	        	}
	        }else{
	        	mHandler.showToast("你已经绑定手机号");
	        }
            break;
        }
            
        }
    }

    @Override
    public void onFinish_LBK_Task(BasicAnalytic ba) {
        super.onFinish_LBK_Task(ba);
        
        // Every finished task is cast to Analytic_Query, and its task number picks the branch: -1
        // only closes the progress dialog, 23 is the profile update, 31 is the Weibo binding.
        Analytic_Query aq 	= 	(Analytic_Query) ba;
        int type 			= 	aq.getTaskNO();
        int returnCode 		= 	aq.getC();
        String msg			=	aq.getMsg();
        
        switch (type) {
        case -1:
            Util.dismissProgressDialog(this);
            break;
        case 23:// 更新用户信息
            Util.dismissProgressDialog(this);
            // On code 200 the model returned by the server is saved through IMCore, the
            // application mark "updateUserInfo" is set, and the screen closes; any other code
            // shows the server's message and keeps the screen open.
            if (returnCode == 200) {
                UserInfoModel userInfo 	= 	(UserInfoModel)aq.getObj();
                SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
                IMCore.getInstance(this).saveUserInfo(userInfo, spOtherInfo);
                ((LBKApplication)getApplication()).setMark("updateUserInfo", true);
                finish();
            } else {
            	mHandler.showToast(msg);
            }
            
            break;
            
        case 31://微博绑定
            Util.dismissProgressDialog(this);
            
            // On success the Weibo id returned by the server goes into mUserInfo, which is saved
            // again, and the icon switches to bound.
            if(returnCode == 200){
            	mHandler.showToast("微博绑定成功");
            	mHandler.refreshBingDingSina();
            	mUserInfo.setSinaid((String)aq.getObj());
            	SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
            	IMCore.getInstance(this).saveUserInfo(mUserInfo, spOtherInfo);
            }else{
            	mHandler.showToast(msg);
            }
			break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only the image path is kept, because the camera path is chosen before another
            // activity is opened, and this one may be recreated before the capture result arrives.
            outState.putString("ImagePath", strImgPath);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            strImgPath = savedInstanceState.getString("ImagePath");
        }
    }
    
    /**
     * 选择图片对话框
     */
    private void showChooseImageDialog() {
        new AlertDialog.Builder(this).setTitle("选择照片")
                .setItems(R.array.upload_portrait_mode, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Items come from upload_portrait_mode: index 0 opens the camera, index 1
                        // opens the gallery, and any other index does nothing.
                        if (which == 0) { // 相机
                            // The path is stored now because the camera result brings no path
                            // back.
                            strImgPath = Util.onCameraMethod(UpdateUserInfoActivity.this);
                        } else if (which == 1) { // 从图库里面选择修改图片
                            Util.chooseImage(UpdateUserInfoActivity.this);
                        }
                    }
                }).create().show();
    }
    
    /**
     * Dialog id shared by showDialog in onClick and onCreateDialog.
     */
    private static final int TIME_DIALOG_DATE_ID = 0;
    /**
     * Birthday being edited; mMonth is 0-based like Calendar and DatePicker, and
     * taskUpdateUserInfo adds 1 before sending.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

	/**
	 * Starting date copied in initLayout, used to refill the fields when mYear is 0.
	 */
	private int tempYear;

	private int tempMonth;

	private int tempDay;
    
    /**
     * Stores the picked date (month still 0-based) and rewrites the birthday text at once.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    
    private void updateDateDisplay() {
        // Shows the date as year-month-day with a 1-based month and a trailing space; mYear 1990,
        // mMonth 4, mDay 7 gives "1990-05-07 ".
        tvBirthday.setText(new StringBuilder().append(mYear).append("-").append(pad(mMonth + 1)).append("-")
                .append(pad(mDay)).append(" "));
    }
    
    private static String pad(int c) {
        // Pads 0 to 9 with a leading zero: 5 gives "05", 12 gives "12".
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case TIME_DIALOG_DATE_ID:
            // Built from the current fields, with the month still 0-based as DatePickerDialog
            // expects.
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
        }
        return dialog;
    }
    
    /**
     * 更新个人信息
     */
    private void taskUpdateUserInfo() {
    	// cityId stays "1" unless a district is set; the empty tag id is passed as LBK_Task's
    	// fourth argument.
    	String cityId = "1";
    	String strTagUrlID = "";
    	try {
		
    	// An empty nickname shows a toast and sends nothing.
    	if(TextUtils.isEmpty(mName)){
    		mHandler.showToast("昵称不能为空");
    	}else{
    		// Converts the 0-based month to the 1-based value the request carries; May is sent as
    		// 5.
    		int mTempMonth = mMonth + 1;
    		if(mDistrict != null){
    			cityId = "" + mDistrict.getDid();
    		}
    	    // The path held by ivAvatar takes priority, and the "file" key is added only when that
    	    // path is non-empty.
    	    strImgPath = ivAvatar.getImageClientPath();
    		
    		// The payload is a one-element array wrapped as a form string, for example
    		// json={"data":[{"type":"23","userid":...,"name":...,"year":1990,"month":5,"day":12,"sex":1,"cityid":"1"}]}.
    		JSONArray jsonArray = new JSONArray();

			JSONObject jsondetails;

			jsondetails = new JSONObject();

			jsondetails.put("type", "23");
			jsondetails.put("userid", mUserInfo.getUserid());
			jsondetails.put("name", mName);
			jsondetails.put("year", mYear);
			jsondetails.put("month", mTempMonth);
			jsondetails.put("day", mDay);
			jsondetails.put("sex", mSex);
			jsondetails.put("cityid", cityId);
			if (!TextUtils.isEmpty(strImgPath)) {
				jsondetails.put("file", strImgPath);
			}
			jsonArray.put(jsondetails);

			String jsonStr = jsonArray.toString();
			
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			
			// The progress dialog is closed by onFinish_LBK_Task when the type 23 or -1 reply
			// arrives.
			Util.showProgressDialog(this, "请稍候...");
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}",
					spOtherInfo, strTagUrlID, true);
    		
    	}
    	} catch (Exception e) {
    		// Any JSON or task error is only printed; no toast is shown.
    		e.printStackTrace();
    	}
    }
    
    /**
     * 读取图片，裁剪保存后设置为头像
     */
    private void getImagePortrait(String imagePath) {
        // Decodes the file, crops it with Util.ImageCrop, saves the result, shows it as the avatar
        // and records the saved path on ivAvatar, where taskUpdateUserInfo reads it.
        FileInputStream fis = null;
        try {
            File imagefile = new File(imagePath);
            fis = new FileInputStream(imagefile);
            Bitmap btResize = Util.ImageCrop(BitmapFactory.decodeStream(fis));
            // 保存 图片
            strImgPath = Util.saveMyBitmap(btResize);
            // 设置头像
            ivAvatar.setImageBitmap(btResize);
            // This path, not strImgPath, is what the next save sends.
            ivAvatar.setImageClientPath(strImgPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening the file failed, fis is null, and the exception from close is caught
                // and printed here.
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case RESULT_IMAGE:
            if (data != null) {
                // The returned Uri is turned into a file path, then replaced by the path of a
                // resized copy.
                strImgPath = Util.getPath(this, data.getData());
                strImgPath = Util.getResizeImage(this, strImgPath);
            }
            break;
        case RESULT_CAPTURE_IMAGE:
            // If the capture is cancelled, the stored path is left as it is.
            if (resultCode == RESULT_OK) { 
                strImgPath = Util.getResizeImage(this, strImgPath);
            }
            break;
        // The result of the city picker started from rl_city. The "CHOOSE_CITY" extra holds the
        // chosen District.
        case ProvincesActivity.REQUEST_EVENT_AREA:
			if(data != null){
				Bundle extras = data.getExtras();
            	mDistrict = (District) extras.get("CHOOSE_CITY");
            	extras.getString("CHOOSE_District");
            	// The district name is shown right away, and mDistrict's id becomes the cityid
            	// sent on save.
            	mHandler.refreshCity(mDistrict.getName());
     		}
			break;
        // The rotate screen returns an image path in the "imagepath" extra. That image is
        // cropped, saved and set as the avatar.
        case RotationImageActivity.REQUEST_EVENT_IMAGE:
           if(data != null){
            	strImgPath = data.getExtras().getString("imagepath");
            	getImagePortrait(strImgPath);
            }
           break;
        }
        // Once SSO has started, every result is also passed to the Weibo SSO handler, which
        // reports the outcome to AuthDialogListener.
        if (mSsoHandler != null) {
            //授权结果监听器
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
        }
        
    }
    
    /**
     * The OK button writes the trimmed text to the given TextView and to mName; cancel changes
     * neither.
     */
    public void InputDialog( String title, final TextView button){
    	
    	final EditText etText = new EditText(this);

    	TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Text is trimmed and capped at 10 characters. For a 12-character entry the first
				// 10 are kept with a toast and the cursor moves to the end; the setText call fires
				// the watcher again, but 10 characters pass the check, so it does not loop.
				String text = etText.getText().toString().trim();
	        	
				if(!TextUtils.isEmpty(text)){
					if(text.length() > 10){
						mHandler.showToast("昵称不能超过10字");
						String subText = text.substring(0, 10);
	                    etText.setText(subText);
	                    etText.setSelection(subText.length());
					}
				}
				

			}
			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
    	
    	// Starts the editor from the row's current text, not from the stored profile name.
    	etText.setText(button.getText().toString().trim());
    	etText.setMaxLines(1);
    	etText.addTextChangedListener(watcher);

    	new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(etText).setPositiveButton("确定", new DialogInterface.OnClickListener(){

    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    	
    	// An empty result is accepted here, but taskUpdateUserInfo then refuses to save.
    	String content = etText.getText().toString().trim();
    	
    	button.setText(content);
    	mName = content;
    	}

    	}).setNegativeButton("取消", new DialogInterface.OnClickListener(){

    	@Override
    	public void onClick(DialogInterface dialog, int which) {

    	}

    	}).show();
    	}
    
	public void chooseSexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择性别");
		final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		// The list from choose_sex opens with the current selection (getSexIndex); taps only move
		// ChoiceOnClickListener's index, and OK applies it through refreshSex.
		builder.setSingleChoiceItems(getResources().getTextArray(R.array.choose_sex), getSexIndex(), choiceListener);
        
		final android.content.DialogInterface.OnClickListener btnListener = new android.content.DialogInterface.OnClickListener(){
             
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            // Stores the dialog index (0 or 1) here, while refreshUserInfo stores the sex code (1
            // or 2) in the same field.
            singleSelectedId = choiceListener.getWhich();
            Util.showLog("Sex", "Sex:" + singleSelectedId+ "," + choiceListener.getWhich());
                    
            mHandler.refreshSex(singleSelectedId);
            }
                  
          };
          builder.setPositiveButton("确定", btnListener);
		builder.create();
		builder.show();
	}
	
    public int singleSelectedId = 0;//single select id
    /**
     * 内部类:选择性别点击事件
     */
    private class ChoiceOnClickListener implements DialogInterface.OnClickListener{
             
        /**
         * Starts at the current sex, so pressing OK without tapping keeps it.
         */
        private int which = getSexIndex();
         
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            this.which = which;
        }
         
        public int getWhich(){
            return which;
        }
    }
    
    public int getSexIndex(){
    	// "女" maps to index 1; any other text, including empty, maps to 0.
    	if(tvSex.getText().toString().equals("女"))
    		return 1;
    	else
    		return 0;
    }
    
    /**
     * App key and redirect URL passed to Weibo.getInstance for SSO authorization.
     */
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
    private static final String REDIRECT_URL = "http://www.app.example/";
    /**
     * Null until weiboSSOAuth runs; onActivityResult forwards results only after that.
     */
    SsoHandler mSsoHandler;
    /**
     * Static, so the last token obtained is shared by every instance of this activity.
     */
    public static Oauth2AccessToken accessToken;
    private Weibo mWeibo;
    
    /**
     * @see {@link UpdateUserInfoActivity#onActivityResult} 
     */
    public void weiboSSOAuth(){
        //授权
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
        // Authorization result arrives through onActivityResult and then AuthDialogListener.
        mSsoHandler = new SsoHandler(this, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());
    }
    
    /**
     * 授权监听类
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
        	// The SDK returns the token, its lifetime and the Weibo uid as strings in the bundle.
        	String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");
            
            UpdateUserInfoActivity.accessToken = new Oauth2AccessToken(token, expires_in);
            // Only a valid session continues; an invalid one ends here with no message.
            if (UpdateUserInfoActivity.accessToken.isSessionValid()) {
                String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                .format(new java.util.Date(accessToken.getExpiresTime()));
                Util.showLog("AuthDialogListener", "认证成功: \r\n"
                        + "expires_in: " + expires_in  + "\r\n" + 
                             "uid: " + uid + "\r\n" + "有效期：" + date);
                
            	SharedPreferences 	spOtherInfo	=	((LBKApplication)getApplication()).getspOtherInfo();
            	Util.showProgressDialog(UpdateUserInfoActivity.this, "绑定微博中...");
                // The token is stored through IMCore.saveUserPwd before the bind request goes out;
                // the progress dialog is closed by the type 31 reply.
                IMCore.getInstance(UpdateUserInfoActivity.this).saveUserPwd(token, spOtherInfo);
                
            	taskBingDingSina(uid,token);
            }
           

        }

        @Override
        public void onError(WeiboDialogError e) {
            // Errors, cancel and exceptions only show a toast; no progress dialog is open yet at
            // these points.
            Toast.makeText(getApplicationContext(),
                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(),
                    "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(),
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    
    /**
     * Sends a type 31 request carrying the user id, token and Weibo uid, with the user id as
     * LBK_Task's tag argument; the reply is handled in onFinish_LBK_Task case 31.
     */
    private void taskBingDingSina(String uid,String token){
    	try {
			JSONArray jsonArray = new JSONArray();

			JSONObject jsondetails = new JSONObject();

			jsondetails.put("userid", "" + mUserInfo.getUserid());
			jsondetails.put("type", "31");
			jsondetails.put("token", "" + token);
			jsondetails.put("sinaid", uid);
			
			jsonArray.put(jsondetails);

			String jsonStr = jsonArray.toString();

			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}",
					spOtherInfo, mUserInfo.getUserid(), true);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 提示绑定手机号对话框
     * 
     * @param msg
     */
    public void showBingDingPhoneDialog(final String msg) {
        // Posted to the UI thread so it can be called from any thread; only OK starts
        // bingDingPhone.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new AlertDialog.Builder(UpdateUserInfoActivity.this).setIcon(R.drawable.icon).setMessage(msg)
                        .setTitle("").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	/** 绑定手机号 **/
                            	bingDingPhone();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                dialog.show();
            }
        });
    }
    
    /**
     * 绑定手机号
     */
    public void bingDingPhone(){
    	 Util.showProgressDialog(this, "绑定手机中...");
         // The outcome arrives in onFinishBindingPhoneNumber, which closes this progress dialog.
         IMCore.getInstance(this).UpstreamMessageBinding(this,"",mUserInfo.getUserid());
    }
    
    @Override
    public void onFinishBindingPhoneNumber(int returnCode,String phoneNumber,String msg) {
    	
    	super.onFinishBindingPhoneNumber(returnCode, phoneNumber, msg);
    	Util.dismissProgressDialog(this);
    	
    	// 200 means the phone was bound, and the returned number is saved as the phone number. 208
    	// means the number is already bound elsewhere. Anything else is treated as a failure.
    	if(returnCode == 200){
    		mHandler.showToast("手机号绑定成功");
    		mHandler.refreshBingDingPhone();
    		mUserInfo.setPhoneNumber(phoneNumber);
    		SharedPreferences 	spOtherInfo	=	((LBKApplication)getApplication()).getspOtherInfo();
    		((LBKApplication)getApplication()).setMark("updateUserInfo", true);
            // The model with the new number is saved and the "updateUserInfo" mark is set, as
            // after a profile save.
            IMCore.getInstance(this).saveUserInfo(mUserInfo, spOtherInfo);
    	}else if(returnCode == 208){
    		mHandler.showToast("手机号已被绑定");
    	}else{
    		mHandler.showToast("手机号绑定失败");
    	}
    }
    
    /**
     * Not an Android Handler: a holder for UI updates, each posted through runOnUiThread.
     */
    class ViewHandler {
    	
    	public void refreshBingDingSina(){
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ivSina.setImageDrawable(getResources().getDrawable(R.drawable.sina_big_icon_select));
				}
			});
    	}
    	
    	public void refreshBingDingPhone(){
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ivPhone.setImageDrawable(getResources().getDrawable(R.drawable.phone_big_icon_select));
				}
			});
    	}
    	
    	public void refreshCity(final String city){
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tvCity.setText(city);
				}
			});
    	}
    	
    	public void refreshSex(final int sex){
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Maps the dialog index to text and code: 0 becomes "男" and 1, 1 becomes "女"
					// and 2; any other index changes nothing.
					if(sex == 0){
    					tvSex.setText("男");
    					mSex	=	1;
    				}
    				else if(sex == 1){
    					tvSex.setText("女");
    					mSex	=	2;
    				}
				}
			});
    	}
    	
    	public void showToast(final String msg){
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(UpdateUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
    	}
    
    
        /**
         * 刷新个人信息
         */
        public void refreshUserInfo() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	 if(mUserInfo != null){
                		 // 设置头像
	                     String imagePath = mUserInfo.getAvatar();
	                     if (!TextUtils.isEmpty(imagePath)) {
	                         // The avatar URL is a fixed server prefix plus the stored avatar
	                         // name, and the MD5 value goes along with it.
	                         ivAvatar.SetImgPath("http://avatar.app.example:18889/uc_server/data/avatar/" + imagePath, mUserInfo.getAvatarMd5());
	                     }
	                     
	                     // 用户昵称
	                     tvName.setText(mUserInfo.getName());
	                     mName =  mUserInfo.getName();
	                     
	                     // 所在地
	                     String cityName = mUserInfo.getResidecity();
	                     // The first "市" is removed only for the district lookup, while the full
	                     // name is displayed; a null result leaves mDistrict null, so saving sends
	                     // city id "1".
	                     String addStr=cityName.replaceFirst("市", "");
	                     mDistrict = DistrictManager.getInstance(UpdateUserInfoActivity.this).GetDistrictWhereName(addStr);
	                     tvCity.setText(cityName);
	                     
	                     // 生日
	                     updateDateDisplay();
	                     
	                     // 性别 1:代表男，2：代表女
	                     if (mUserInfo.getSex().equals("2")) {
	                         tvSex.setText("女");
	                         singleSelectedId = 2;
	                         mSex	=	2;
	                     } else {
	                         tvSex.setText("男");
	                         singleSelectedId = 1;
	                         mSex	=	1;
	                     }
	                     
	                     /*** 绑定手机号*/
	                     String phone = mUserInfo.getPhoneNumber();
	                     // Each binding icon shows bound only when the stored value is non-empty.
	                     if(TextUtils.isEmpty(phone)){
	                    	 ivPhone.setImageDrawable(getResources().getDrawable(R.drawable.phone_big_icon_unselect));
	                     }else{
	                    	 ivPhone.setImageDrawable(getResources().getDrawable(R.drawable.phone_big_icon_select));
	                     }
	                     
	                     /*** 绑定微博*/
	                     String sina = mUserInfo.getSinaid();
	                     if(TextUtils.isEmpty(sina)){
	                    	 ivSina.setImageDrawable(getResources().getDrawable(R.drawable.sina_big_icon_unselect));
	                     }else{
	                    	 ivSina.setImageDrawable(getResources().getDrawable(R.drawable.sina_big_icon_select));
	                     }
                		 
                	 }
                }
            });
        }
    }

}
