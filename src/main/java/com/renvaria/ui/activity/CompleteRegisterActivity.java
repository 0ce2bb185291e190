/*
 * Registration-completion form that collects a nickname, avatar, city, birthday and sex and
 * submits them as a type 23 task through IMCore. initLayout wires the views, picks a default
 * District from the application city, and sets a 1990-01-01 birthday. It then has ViewHandler fill
 * the fields from the stored UserInfoModel. The city arrives from ProvincesActivity's result. The
 * avatar comes from camera or gallery, then from RotationImageActivity, and is cropped and saved
 * by getImagePortrait, which stores the saved path on ivAvatar. taskCompleteRegister reads that
 * path back. onFinish_LBK_Task saves the returned user, sets the "register" mark and closes the
 * screen on code 200.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteRegisterActivity extends BaseActivity implements View.OnClickListener 
{
	
	private TextView tvOption, tvBack, tvTitle;
	private AsyncImageView ivAvatar;
	private EditText etName;
	private RelativeLayout rlCity,rlBirthday;
	private TextView tvCity,tvBirthday;
	private LinearLayout llMale, llFemale;
	private CheckBox cbMale, cbFemale;
	/**
	 * mMonth is zero-based, as Calendar and DatePicker use it. It becomes 1-based only when
	 * displayed or sent.
	 */
	private int mYear, mMonth, mDay;
	private int tempYear,tempMonth,tempDay;
	private District mDistrict = null;
	private static final int RESULT_IMAGE = 1;
	public static final int RESULT_CAPTURE_IMAGE = 2;
	private String StrImgPath = "";
	private String strImgPath = "";
	private static final String IMAGE_PATH = "ImagePath";
	private ViewHandler mHandler = new ViewHandler();
	private UserInfoModel mUserInfo = null;
	private static final int TIME_DIALOG_DATE_ID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_register_activity_view);
		initLayout();
	}
	
	/**
	 * 启动Activity
	 * @param context
	 */
	public static void actionLaunch(Context context)
    {
        Intent i = new Intent(context, CompleteRegisterActivity.class);
        context.startActivity(i);
    }
	
	public void initLayout()
	{
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getResources().getString(R.string.register_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setOnClickListener(this);
		tvOption.setText("  完成  ");
		tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
		ivAvatar = (AsyncImageView) findViewById(R.id.iv_avatar);
		ivAvatar.setOnClickListener(this);
		ivAvatar.setPixels(30);
		ivAvatar.setClientPath(Util.getImageSavePath());
		etName = (EditText) findViewById(R.id.et_name);
		rlCity=(RelativeLayout) findViewById(R.id.rl_city);
		rlCity.setOnClickListener(this);
		tvCity=(TextView) findViewById(R.id.tv_city);
		rlBirthday=(RelativeLayout) findViewById(R.id.rl_birthday);
		rlBirthday.setOnClickListener(this);
		tvBirthday=(TextView) findViewById(R.id.tv_birthday);
		llMale=(LinearLayout) findViewById(R.id.ll_male);
		llMale.setOnClickListener(this);
		llFemale=(LinearLayout) findViewById(R.id.ll_female);
		llFemale.setOnClickListener(this);
		cbMale=(CheckBox) findViewById(R.id.cb_male);
		cbMale.setOnClickListener(this);
		cbFemale=(CheckBox) findViewById(R.id.cb_female);
		cbFemale.setOnClickListener(this);
		// With the back button hidden and onBackPressed empty, the only close shown is a
		// successful type 23 reply.
		tvBack.setVisibility(View.GONE);
		mUserInfo = Util.getUserInfo(this);
		String city = ((LBKApplication) getApplication()).getCity();
		// An empty application city is looked up as 北京. refreshUserInfo below replaces mDistrict
		// whenever user info exists.
		if(TextUtils.isEmpty(city))
		{
			city="北京";
		}
		mDistrict = DistrictManager.getInstance(this).GetDistrictWhereName(city);
		final Calendar c = Calendar.getInstance();
    	// Months are zero-based as in Calendar and DatePicker, so the default is 1990-01-01. The
    	// temp copies keep it as the fallback for the birthday click.
    	mYear = 1990;
    	mMonth = 0;
    	mDay = 1;
    	tempYear = mYear;
    	tempMonth = mMonth;
    	tempDay = mDay;
    	
    	mHandler.refreshUserInfo();
	}
	
	@Override
	public void onBackPressed() {
		// 禁用返回键
	}

	/**
	 * strImgPath holds the camera target path chosen before the camera app opened. Saving it lets
	 * RESULT_CAPTURE_IMAGE still resize the right file if this activity is recreated meanwhile.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putString(IMAGE_PATH, strImgPath);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			strImgPath = savedInstanceState.getString(IMAGE_PATH);
		}
	}

	

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_avatar:
			showChooseImageDialog();
			break;
		case R.id.rl_city:
			ProvincesActivity.actionFilterDataLaunch(this);//选择地点
			break;
		case R.id.rl_birthday:
			// If mYear is 0, the picker falls back to the stored default date kept in the temp
			// fields.
			if(mYear==0)
			{
				mYear=tempYear;
				mMonth=tempMonth;
				mDay=tempDay;
			}
			showDialog(TIME_DIALOG_DATE_ID);//时间
			break;
		case R.id.ll_male://男
			checkMale();
			break;
		case R.id.cb_male://男
			checkMale();
			break;
		case R.id.ll_female://女
			checkFemale();
			break;
		case R.id.cb_female://女
			checkFemale();
			break;
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvButton:
			taskCompleteRegister();
			break;
		}
	}

	/**
	 * The task number decides the handling. Case -1 only dismisses the progress dialog. Case 23
	 * matches the "type" sent by taskCompleteRegister. Code 200 stores the returned user, marks
	 * registration done and finishes. Any other code shows the server message as a toast.
	 */
	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) 
	{
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		switch(type)
		{
		case -1:
			Util.dismissProgressDialog(this);
			break;
		case 23:
			Util.dismissProgressDialog(this);
			if(returnCode==200)
			{
				UserInfoModel userInfo = (UserInfoModel) aq.getObj();
				SharedPreferences spOtherInfo = ((LBKApplication)CompleteRegisterActivity.this.getApplication()).getspOtherInfo();
				IMCore.getInstance(CompleteRegisterActivity.this).saveUserInfo(userInfo, spOtherInfo);
				// save register status
				((LBKApplication) CompleteRegisterActivity.this.getApplication()).setMark("register", true);
				finish();
			}else{
				mHandler.showToast(msg);
			}
			break;
		}
	}
	
	private void checkFemale()
	{
		cbFemale.setChecked(true);
		cbMale.setChecked(false);
	}
	
	private void checkMale()
	{
		cbMale.setChecked(true);
		cbFemale.setChecked(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		// For a gallery pick, the returned content URI is turned into a file path and then
		// resized. A null intent leaves strImgPath unchanged.
		case RESULT_IMAGE:
			if(data!=null)
			{
				strImgPath= Util.getPath(CompleteRegisterActivity.this, data.getData());
				strImgPath=Util.getResizeImage(CompleteRegisterActivity.this, strImgPath);
			}
			break;
		// Camera capture returns no path here, so the path stored when the camera was launched is
		// resized in place, and only when the result is OK.
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK)
			{
				strImgPath=Util.getResizeImage(CompleteRegisterActivity.this, strImgPath);
			}
			break;
		// The picked city arrives under "CHOOSE_CITY", the key that CityActivity uses for its
		// result. It replaces mDistrict, which supplies cityid at submission.
		case ProvincesActivity.REQUEST_EVENT_AREA:
			if(data!=null)
			{
				Bundle extras= data.getExtras();
				mDistrict = (District) extras.get("CHOOSE_CITY");
				String CHOOSE_District=extras.getString("CHOOSE_District");
				mHandler.refreshCity(mDistrict.getName());
			}
			break;
		// RotationImageActivity returns an image path under "imagepath". That image is cropped and
		// shown as the avatar.
		case RotationImageActivity.REQUEST_EVENT_IMAGE:
			if(data!=null)
			{
				strImgPath=data.getExtras().getString("imagepath");
				getImagePortrait(strImgPath);
			}
			break;
		}
	}
	
	private void showChooseImageDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("选择照片");
		dialog.setItems(R.array.upload_portrait_mode, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which){
				// Item 0 opens the camera and keeps the path it returns for the capture result.
				// Item 1 opens the gallery, whose result supplies its own URI.
				if (which == 0) {
					strImgPath = Util.onCameraMethod(CompleteRegisterActivity.this);
				} else if (which == 1) {
					Util.chooseImage(CompleteRegisterActivity.this);
				}
			}
		});
		dialog.create().show();
	}
	
	// 更新日期显示
	private void updateDateDisplay() {
		// The month gets +1 and both fields are zero-padded, so year 1990, month 0, day 1 shows as
		// "1990-01-01".
		tvBirthday.setText(new StringBuilder().append("出生日期:").append(mYear)
				.append("-").append(pad(mMonth + 1)).append("-").append(
						pad(mDay)).append(" "));
	}

	/**
	 * One-digit values get a leading zero, so 5 becomes "05" while 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	// 日期控件的事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	/**
	 * Managed dialogs are created once per id, so mYear, mMonth and mDay seed the picker only on
	 * its first opening. The picker then keeps its own date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG_DATE_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}
	
	//完善注册
	private void  taskCompleteRegister()
	{
		try
		{
			String name=etName.getText().toString().trim();
			if(TextUtils.isEmpty(name))
			{
				etName.setError("昵称不能为空");
				etName.requestFocus();
			}else{
				// This converts to the 1-based month the request sends. For example, a picked
				// January (0) is sent as 1.
				int mTempMonth=mMonth+1;
				// Without a District, cityid "1" is sent.
				String cityId="1";
				if(mDistrict!=null)
				{
					cityId=mDistrict.getDid()+"";
				}
				// Sex defaults to "1". It becomes "2" only when the female box is checked and the
				// male box is not.
				String sexId="1";
				if(cbMale.isChecked())
				{
					sexId="1";
				}else if(cbFemale.isChecked())
				{
					sexId="2";
				}
				
				// The avatar path is taken from ivAvatar, not from the picker callbacks.
				// getImagePortrait sets it there after cropping. An empty path stops the
				// submission with a toast.
				strImgPath = ivAvatar.getImageClientPath();
				if (TextUtils.isEmpty(strImgPath))
				{
					mHandler.showToast("请选择头像");
				} else
				{
					JSONArray jsonArray = new JSONArray();
					JSONObject jsondetails = new JSONObject();
					jsondetails.put("type", "23");
					jsondetails.put("userid", mUserInfo.getUserid());
					jsondetails.put("name", name);//昵称
					jsondetails.put("year", mYear);//年
					jsondetails.put("month", mTempMonth);//月
					jsondetails.put("day", mDay);//日
					jsondetails.put("sex", sexId);//性别
					jsondetails.put("cityid", cityId);//城市id
					if(!TextUtils.isEmpty(strImgPath))
					{
						jsondetails.put("file", strImgPath);//上传头像
					}
					jsonArray.put(jsondetails);
					String jsonStr = jsonArray.toString();
					SharedPreferences spOtherInfo = ((LBKApplication)CompleteRegisterActivity.this.getApplication()).getspOtherInfo();
					Util.showProgressDialog(this, "请稍候...");
					// The body is the one-element array wrapped as json={"data":[{...}]}.
					// onFinish_LBK_Task receives the reply under task number 23.
					IMCore.getInstance(CompleteRegisterActivity.this).LBK_Task(this,"json={\"data\":"+jsonStr+"}",spOtherInfo,"",true);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Each method posts its work with runOnUiThread, so the methods can be called from any thread
	 * and still touch views safely.
	 */
	class ViewHandler {
		public void refreshUserInfo() {
			CompleteRegisterActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(mUserInfo!=null)
					{
						String path = mUserInfo.getAvatar();
						Util.showLog("AvatarPath", "Path:" + path);
						if (!TextUtils.isEmpty(path))
						{
							// The avatar name becomes a local path under the image save directory.
							// The image view is then pointed at the remote copy along with its
							// MD5.
							strImgPath = Util.getImageSavePath() + path;
							ivAvatar.SetImgPath("http://avatars.example:18889/uc_server/data/avatar/" + path,mUserInfo.getAvatarMd5());
						}
						etName.setText(mUserInfo.getName());
						String cityName=mUserInfo.getResidecity();
						// The stored residence-city name replaces the District chosen in
						// initLayout. When no match is found, the label shows 北京 but mDistrict
						// stays null, so cityid "1" is sent.
						mDistrict=DistrictManager.getInstance(CompleteRegisterActivity.this).GetDistrictWhereName(cityName);
						if(mDistrict!=null)
						{
							mHandler.refreshCity(mDistrict.getName());
						}else
						{
							mHandler.refreshCity("北京");
						}
						// This shows the current mYear, mMonth and mDay. In the code here they
						// still hold the defaults set in initLayout.
						updateDateDisplay();
						if(mUserInfo.getSex().equals("1"))
						{
	                		cbMale.setChecked(true);
	                		cbFemale.setChecked(false);
	                	}else if(mUserInfo.getSex().equals("2"))
	                	{
	                		cbMale.setChecked(false);
	                		cbFemale.setChecked(true);
	                	}else{
	                		//默认是男
	                		cbMale.setChecked(true);
	                		cbFemale.setChecked(false);
	                	}
					}
				}
			});
		}

		public void refreshCity(final String city) {
			CompleteRegisterActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					tvCity.setText("居住地:" +city);
				}
			});
		}
		
		public void showToast(final String msg) {
			CompleteRegisterActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CompleteRegisterActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	// 裁剪所选图片，保存并显示为圆角头像
	private void getImagePortrait(String imagePath)
	{
		FileInputStream fis = null;
		try
		{
			File imagefile = new File(imagePath);
			fis = new FileInputStream(imagefile);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			Bitmap photo=Util.ImageCrop(bitmap);
			strImgPath=Util.saveMyBitmap(photo);
			
			ivAvatar.setImageBitmap(Util.toRoundCornerImage(photo, 30));
			// Recording the saved path on ivAvatar is what lets taskCompleteRegister find the
			// avatar.
			ivAvatar.setImageClientPath(strImgPath);
		} catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			if(null!=fis)
			{
				try
				{
					fis.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
