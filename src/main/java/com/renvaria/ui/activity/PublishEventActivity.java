/*
 * Lets a user create a new event in a circle or edit an existing one. The launch intent's action,
 * read in onNewIntent, sets eventModel to 1 (add) or 2 (edit) and the circle id. The start time,
 * end time, map location and picture are chosen in other activities, and their results come back
 * through onActivityResult. Those results update shared fields (startTime/endTime in milliseconds,
 * their year-to-minute parts, mDistrict, mLat/mLon, strImgPath), which taskAddEvent or
 * taskEditEvent check before sending one JSON request through IMCore; the reply is handled in
 * onFinish_LBK_Task. Backing out with text entered can store a per-circle draft in the application
 * object, and initLayout reloads that draft in add mode.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.model.EventModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishEventActivity extends BaseActivity  implements View.OnClickListener{

	/**
	 * onNewIntent matches these actions: ACTION gives add mode, and ACTION_EVENT gives edit mode
	 * with the EventModel carried in EXTRA_EVENT.
	 */
	private static final String ACTION = "com.renvaria.ui.activity.PublishEventActivity";
	private static final String ACTION_EVENT = "com.renvaria.ui.activity.PublishEventActivity.Event";
	
	private static final String EXTRA_EVENT = "EVENT";
	private static final String EXTRA_CIRCLE_ID = "CircleId";
	private static final String EXTRA_INDEX = "INDEX";
	/**
	 * Bundle keys under which onSaveInstanceState keeps both image paths.
	 */
	private static final String IMAGE_PATH = "ImagePath";
	private static final String CAMERA_PATH = "CameraPath";
	/**
	 * Request code for the gallery pick in chooseImage; the camera uses RESULT_CAPTURE_IMAGE.
	 */
	private static final int RESULT_IMAGE = 1;
	
	public static final int ACTIVITY_GET_IMAGE = 0;
	public static final int RESULT_CAPTURE_IMAGE = 2;
	
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	
	private TextView tvTitle,tvBack,tvOption,tvNum,tvStartTime,tvEndTime,tvEndTimeTitle,tvAddress;
	private RelativeLayout rlChooseImage,rlStartTimeBg,rlEndTimeBg,rlAddress;
	private EditText etSubject,etDescription;
	private AsyncImageView ivIcon;
	
	/**
	 * Local file path of the picture to upload. It is set by a gallery pick, the camera, the
	 * rotation result or a loaded event; empty means no "file" key is sent.
	 */
	private String strImgPath= "";
	/** The file the camera is asked to write; it becomes strImgPath only when a photo is taken */
	private String cameraImgPath = "";
	/**
	 * Ends with a slash so onCameraMethod can append a file name directly.
	 */
	private String imageFilePath = Util.getSDCardPath() + "/RenvaRia/Image/";
	
	/**
	 * Epoch milliseconds from translateDate, which gives -1 when parsing fails. The request sends
	 * them divided by 1000, as seconds.
	 */
	private long startTime = 0;
	private long endTime = 0;
	
	private ViewHandler mHandler = new ViewHandler();

	private int mYear,mMonth,mDay,mHour,mMinute;
	/**
	 * Date parts as the pickers use them, with the month 0-based as in Calendar, so every
	 * formatted string adds 1 to it.
	 */
	private int mStartYear,mStartMonth,mStartDay,mStartHour,mStartMinute;
	private int mEndYear,mEndMonth,mEndDay,mEndHour,mEndMinute;
	private String mCity = "";
	private String mAddress = "";
	private double mLon = 0.0;
	private double mLat = 0.0;
	/**
	 * District resolved from a city id or a city name; while it is null, both submit methods
	 * refuse with a toast.
	 */
	private District mDistrict = null;
	private String mUserId = "";
	private String mCircleId = "";
	
	/**
	 * True when the form was filled from a saved draft, so a successful publish also clears that
	 * draft.
	 */
	private boolean isEditEvent = false;
	private EventModel mEvent = null;
	
	/**
	 * 1 = add, 2 = edit; onNewIntent sets it and onClick uses it to pick the submit method.
	 */
	private int eventModel = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.publish_event_activity_view);
		
		initLayout();
	}
	
	/**
	 * Starts the form in add mode for the given circle.
	 */
	public static void actionLaunch(Context c,String circleId){
		Intent i = new Intent(c,PublishEventActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE_ID, circleId);
		i.putExtra(EXTRA_INDEX, 1);
		c.startActivity(i);
	}
	
	/**
	 * Starts the form in edit mode; the event must be serializable into the intent extras.
	 */
	public static void actionEventLaunch(Context c,String circleId, EventModel event){
		Intent i = new Intent(c,PublishEventActivity.class);
		i.setAction(ACTION_EVENT);
		i.putExtra(EXTRA_CIRCLE_ID, circleId);
		i.putExtra(EXTRA_EVENT, event);
		i.putExtra(EXTRA_INDEX, 2);
		c.startActivity(i);
	}
	
	public void initLayout(){
		// Called directly so that mCircleId, mEvent and eventModel are set before the form is
		// filled below; the system does not route the launching intent through onNewIntent.
		onNewIntent(getIntent());
		
		mUserId = Util.getUserId(this);
		
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.publish_event_title));
		
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setOnClickListener(this);
		tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
		tvOption.setText("  "+getString(R.string.submit)+"  ");
		
		tvNum = (TextView) findViewById(R.id.tv_num);
		
		etSubject = (EditText) findViewById(R.id.et_subject);
		etSubject.addTextChangedListener(subjectWatcher);
		
		rlStartTimeBg = (RelativeLayout) findViewById(R.id.rl_start_time);
		rlStartTimeBg.setOnClickListener(this);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		
		rlEndTimeBg = (RelativeLayout) findViewById(R.id.rl_end_time);
		rlEndTimeBg.setOnClickListener(this);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvEndTimeTitle = (TextView) findViewById(R.id.tv_end_time_title);
		
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		rlAddress.setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		
		etDescription = (EditText) findViewById(R.id.et_description);
		etDescription.addTextChangedListener(descriptionWatcher);
		
		rlChooseImage = (RelativeLayout) findViewById(R.id.rl_choose_iamge);
		rlChooseImage.setOnClickListener(this);
		
		ivIcon = (AsyncImageView) findViewById(R.id.iv_circle_icon);
		ivIcon.setClientPath(Util.getImageSavePath());
		
		// Shows the description counter as 0/140 before any typing.
		mHandler.refreshNum(0);
		
		//初始化默认时间
		if(eventModel == 1){//添加活动
			// The default start is two days from today at 08:00, and the default end is that same
			// day at 23:59. For example, on the 10th of a month the start is the 12th at 08:00 and
			// the end is the 12th at 23:59.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, 2);
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DATE);
			mHour = 8;
			mMinute = 0;
			
			mStartYear = mYear;
			mStartMonth = mMonth;
			mStartDay = mDay;
			mStartHour = mHour;
			mStartMinute = mMinute;
			
			mEndYear = mYear;
			mEndMonth = mMonth;
			mEndDay = mDay;
			mEndHour = 23;
			mEndMinute = 59;
			
			// Looks up a draft saved for this circle. If one exists, it fills the form in place of
			// the defaults and marks it for clearing after a successful publish.
			mEvent = ((LBKApplication) getApplication()).getPublishEvent(mCircleId);
			if(mEvent == null){
				mHandler.refreshCity("选择活动地点");
				
				// Builds "yyyy-MM-dd HH:mm" from the parts. For example, month index 2, day 5,
				// hour 8 and minute 0 give "YYYY-03-05 08:00", which translateDate turns into
				// milliseconds.
				startTime = translateDate(mStartYear+"-"+pad(mStartMonth+1)+"-"+pad(mStartDay)+" "+pad(mStartHour)+":"+pad(mStartMinute));
				mHandler.refreshStartTime();
				endTime = translateDate(mEndYear+"-"+pad(mEndMonth+1)+"-"+pad(mEndDay)+" "+pad(mEndHour)+":"+pad(mEndMinute));
			}else{
				isEditEvent = true;
				refreshEvent();
			}
		}else if(eventModel == 2){//编辑活动
			refreshEvent();
		}
	}
	
	/**
	 * Fills the form from mEvent, which must be non-null. It splits the stored millisecond times
	 * back into picker parts by parsing Util's formatted strings as integers.
	 */
	private void refreshEvent(){
		etSubject.setText(mEvent.getSubject());
		etDescription.setText(mEvent.getDescription());
		
		startTime = mEvent.getStartTime();
		endTime = mEvent.getEndTime();
		
		// The month is reduced by 1 so that it matches the 0-based fields that the pickers and
		// pad(month + 1) expect.
		mStartYear = Integer.parseInt(Util.formatDateYear(startTime));
		mStartMonth = Integer.parseInt(Util.formatDateMonth(startTime)) -1;
		mStartDay = Integer.parseInt(Util.formatDateDay(startTime));
		mStartHour = Integer.parseInt(Util.formatDateHour(startTime));
		mStartMinute = Integer.parseInt(Util.formatDateMinute(startTime));
		
		mEndYear = Integer.parseInt(Util.formatDateYear(endTime));
		mEndMonth = Integer.parseInt(Util.formatDateMonth(endTime)) - 1;
		mEndDay = Integer.parseInt(Util.formatDateDay(endTime));
		mEndHour = Integer.parseInt(Util.formatDateHour(endTime));
		mEndMinute = Integer.parseInt(Util.formatDateMinute(endTime));
		
		mHandler.refreshStartTime();
		mHandler.refreshEndTime();
		
		// A non-empty city id must be numeric, because Integer.parseInt throws on anything else;
		// an empty id leaves mDistrict as it was.
		mAddress = mEvent.getAddress();
		String cityid = mEvent.getCityId();
		if(TextUtils.isEmpty(cityid)){
			mHandler.refreshCity("选择活动地点");
		}else{
			mDistrict = DistrictManager.getInstance(PublishEventActivity.this).GetDistrictWhereDID(Integer.parseInt(cityid));
		}
		// An empty longitude or latitude leaves the field at its previous value, 0.0 on a fresh
		// screen.
		if(!TextUtils.isEmpty(mEvent.getLongitude())){
			mLon = Double.parseDouble(mEvent.getLongitude());
		}
		if(!TextUtils.isEmpty(mEvent.getLatitude())){
			mLat = Double.parseDouble(mEvent.getLatitude());
		}
		// Runs after the placeholder text above, so the event's address replaces it on screen.
		mHandler.refreshCity(mEvent.getAddress());
		
		strImgPath = mEvent.getPicPath();
		ivIcon.setClientPath(Util.getImageSavePath());
		// The image view loads the picture by path together with its md5.
		ivIcon.SetImgPath(strImgPath,mEvent.getPicMd5());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if(action != null){
			if(action .equals(ACTION)){
				mCircleId = extras.getString(EXTRA_CIRCLE_ID);
				eventModel = 1;
			}else if(action .equals(ACTION_EVENT)){
				mCircleId = extras.getString(EXTRA_CIRCLE_ID);
				mEvent = (EventModel) extras.get(EXTRA_EVENT);
				eventModel = 2;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvButton:
			if(eventModel == 1){
				taskAddEvent();
			}else if(eventModel == 2){
				taskEditEvent();
			}
			break;
		case R.id.rl_start_time:
			ChooseDateTimeActivity.actionStartLaunch(this, mStartYear, mStartMonth, mStartDay, mStartHour, mStartMinute);
			break;
		case R.id.rl_end_time:
			ChooseDateTimeActivity.actionEndLaunch(this, mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute);
			break;
		case R.id.rl_address:
			PublishEventMapActivity.actionLaunch(this);
			break;
		case R.id.rl_choose_iamge:
			showChooseDialog();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		String subject = etSubject.getText().toString().trim();
		String description = etDescription.getText().toString().trim();
		if(TextUtils.isEmpty(subject) && TextUtils.isEmpty(description)){
			super.onBackPressed();
		}else{
			// Stays empty when no district was resolved, so the draft then carries an empty city
			// id.
			String cityid = "";
			
			if(mDistrict != null){
				cityid = mDistrict.getDid()+"";
			}
			
			if(mEvent == null){
				mEvent = new EventModel();
			}
			mEvent.setSubject(subject);
			mEvent.setCircleId(mCircleId);
			mEvent.setLongitude(mLon+"");
			mEvent.setLatitude(mLat+"");
			mEvent.setCityId(cityid);
			mEvent.setStartTime(startTime);
			mEvent.setEndTime(endTime);
			mEvent.setDescription(description);
			mEvent.setAddress(mAddress);
			mEvent.setPicPath(strImgPath);
			savePublishEventDialog();
		}
	}
	
	private void showChooseDialog(){
		// Item 0 of the array opens the camera and item 1 opens the gallery; other indexes do
		// nothing.
		final AlertDialog dlg = new AlertDialog.Builder(PublishEventActivity.this).setTitle("选择照片").setItems(R.array.upload_portrait_mode, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					onCameraMethod();
				} else if (which == 1) {
					chooseImage();
				}
			}
		}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The picked content Uri is turned into a file path, and getResizeImage passes it to the
		// rotation screen, whose result returns under REQUEST_EVENT_IMAGE.
		case RESULT_IMAGE:
			if (data != null) {
				strImgPath = getPath(data.getData());
				getResizeImage(strImgPath);
			}
			break;
		case RESULT_CAPTURE_IMAGE:
			// cameraImgPath holds the target file path set in onCameraMethod; a cancelled camera
			// leaves strImgPath as it was. onSaveInstanceState keeps both, so they survive the
			// activity being recreated while the camera is in front.
			if (resultCode == RESULT_OK) {
				getResizeImage(cameraImgPath);
			}
			break;

		// Picking a start also moves the end to that day at 23:59. For example, a start on the
		// 12th at 14:30 sets the end to the 12th at 23:59, so a later start never leaves an
		// earlier end behind.
		case ChooseDateTimeActivity.REQUEST_EVENT_START_DATE://开始时间
			if (data != null) {
				Bundle extras = data.getExtras();
				mStartYear = extras.getInt("Year");
				mStartMonth = extras.getInt("Month");
				mStartDay = extras.getInt("Day");
				mStartHour = extras.getInt("Hour");
				mStartMinute = extras.getInt("Minute");

				startTime = translateDate(mStartYear+"-"+pad(mStartMonth+1)+"-"+pad(mStartDay)+" "+pad(mStartHour)+":"+pad(mStartMinute));
				mHandler.refreshStartTime();
				
				mEndYear = mStartYear;
				mEndMonth = mStartMonth;
				mEndDay = mStartDay;
				mEndHour = 23;
				mEndMinute = 59;
				
				endTime = translateDate(mEndYear+"-"+pad(mEndMonth+1)+"-"+pad(mEndDay)+" "+pad(mEndHour)+":"+pad(mEndMinute));
				mHandler.refreshEndTime();
				
				Util.formatDate(startTime);
			}
			break;
		case RotationImageActivity.REQUEST_EVENT_IMAGE://旋转后的图片
			// The rotated path goes to strImgPath and to the image view; taskEditEvent reads the
			// image view. A 50x50 thumbnail is decoded for display.
			if (data != null) {
				strImgPath = data.getExtras().getString("imagepath");
				ivIcon.setImageClientPath(strImgPath);
				Bitmap bitmap = Util.getBitmapImage(strImgPath, 50, 50);
				mHandler.refreshCircleIcon(bitmap);
			}
			break;
		case PublishEventMapActivity.REQUEST_EVENT_MAP://活动位置
			// Stores the map's city, address and coordinates; the displayed text is the address.
			if(data != null){
				Bundle extras = data.getExtras();
				mCity = extras.getString("City");
				mAddress = extras.getString("Address");
				mLat = extras.getDouble("Lat");
				mLon = extras.getDouble("Lon");
				
				// A city name ending in 市 loses that character before the lookup by name. If no
				// district matches, mDistrict becomes null and submitting asks for a location
				// again.
				String city = mCity.replaceAll("市", "");
				
				mDistrict = DistrictManager.getInstance(this).GetDistrictWhereName(city);
				
				Util.showLog("Choose City", "mcity:"+mCity+",address:"+mAddress+",lat:"+mLat+",lon:"+mLon+",city:"+city);
	            mHandler.refreshCity(mAddress);
			}
			break;
		case ChooseDateTimeActivity.REQUEST_EVENT_END_DATE://结束时间
			// Only the end is replaced; the start keeps its value and the order is checked at
			// submit.
			if (data != null) {
				Bundle extras = data.getExtras();
				mEndYear = extras.getInt("Year");
				mEndMonth = extras.getInt("Month");
				mEndDay = extras.getInt("Day");
				mEndHour = extras.getInt("Hour");
				mEndMinute = extras.getInt("Minute");

				endTime = translateDate(mEndYear+"-"+pad(mEndMonth+1)+"-"+pad(mEndDay)+" "+pad(mEndHour)+":"+pad(mEndMinute));
				mHandler.refreshEndTime();
			}
			break;
		}
	}
	
	/**
	 * Zero-pads to two digits: pad(5) gives "05" and pad(12) gives "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * Parses in the device's default time zone. A malformed string leaves -1, which then fails the
	 * "start in the future" check at submit.
	 */
	public long translateDate(String str){
		long time = -1;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = df.parse(str);
			time = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Checks run in a fixed order: subject, start after now, start before end, district, then
	 * description. The first failure shows a toast and stops. On success it sends a one-element
	 * JSON array with type "8", and the reply arrives in onFinish_LBK_Task as task 8.
	 */
	private void taskAddEvent(){
		try {
			//活动标题
			String subject = etSubject.getText().toString().trim();
			// The subject must be non-empty after trimming. Focus moves back to the field so the
			// user can fill it in.
			if(TextUtils.isEmpty(subject)){
				mHandler.showToast("活动标题不能为空");
				etSubject.requestFocus();
			}else if(startTime < System.currentTimeMillis()){
				mHandler.showToast("开始时间必须大于当前时间");
			}else if(startTime >= endTime){
				mHandler.showToast("结束时间不能早于开始时间");
			}else if(mDistrict == null){
				mHandler.showToast("请选择活动地点");
			}else{
				//城市编码
				String cityid = mDistrict.getDid()+"";
				
				//活动描述
				String description = etDescription.getText().toString().trim();
				if(TextUtils.isEmpty(description)){
					mHandler.showToast("活动描述不能为空");
					etDescription.requestFocus();
				}else{
					// Every value is sent as a string. For example, a startTime of 90061000 ms is
					// sent as "90061".
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonmember = new JSONObject();
					jsonmember.put("userid", "" + mUserId);
					jsonmember.put("type", "8");
					jsonmember.put("subject", subject+"");
					jsonmember.put("circleid", mCircleId+"");
					jsonmember.put("longitude", mLon+"");
					jsonmember.put("latitude", mLat+"");
					jsonmember.put("cityid", cityid+"");
					jsonmember.put("starttime", (startTime/1000)+"");
					jsonmember.put("endtime", (endTime/1000)+"");
					jsonmember.put("description", description+"");
					jsonmember.put("address", mAddress+"");
					Util.showLog("PublishEvent", "imagePath:"+strImgPath);
					// The "file" key is added only when a picture path exists; its value is a
					// local file path.
					if(!TextUtils.isEmpty(strImgPath)){
						jsonmember.put("file", strImgPath);
					}
					Util.showLog("publish event", "lat:"+mLat+",lon:"+mLon+",address:"+mAddress+",strImgPath:"+strImgPath);
					jsonArray.put(jsonmember);

					String jsonStr = jsonArray.toString();
					// The analytics tag uses the application's city and falls back to a fixed city
					// name when that is empty.
					String uploadCity = ((LBKApplication) this.getApplication()).getCity();
					if(TextUtils.isEmpty(uploadCity)){
						uploadCity = "北京";
					}
					
					// Records the create_event analytics event, tagged "TAG:" plus the city.
					String uploadStr = "TAG:" + uploadCity;
					StatService.onEvent(PublishEventActivity.this, "create_event", uploadStr, 1);
					SharedPreferences spOtherInfo = ((LBKApplication) this.getApplication()).getspOtherInfo();
					// onFinish_LBK_Task dismisses this progress dialog once the task returns.
					Util.showProgressDialog(this,"发布活动...");
					IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same checks and request as taskAddEvent, with type "32" and the event id added;
	 * the reply arrives as task 32. mEvent comes from the intent in edit mode.
	 */
	private void taskEditEvent(){
		try {
			//活动标题
			String subject = etSubject.getText().toString().trim();
			if(TextUtils.isEmpty(subject)){
				mHandler.showToast("活动标题不能为空");
				etSubject.requestFocus();
			}else if(startTime < System.currentTimeMillis()){
				mHandler.showToast("开始时间必须大于当前时间");
			}else if(startTime >= endTime){
				mHandler.showToast("结束时间不能早于开始时间");
			}else if(mDistrict == null){
				mHandler.showToast("请选择活动地点");
			}else{
				//城市编码
				String cityid = mDistrict.getDid()+"";
				
				//活动描述
				String description = etDescription.getText().toString().trim();
				if(TextUtils.isEmpty(description)){
					mHandler.showToast("活动描述不能为空");
					etDescription.requestFocus();
				}else{
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonmember = new JSONObject();
					jsonmember.put("userid", "" + mUserId);
					jsonmember.put("type", "32");
					// Identifies which stored event the server updates.
					jsonmember.put("eventid",mEvent.getEventId()+"");
					jsonmember.put("subject", subject+"");
					jsonmember.put("circleid", mCircleId+"");
					jsonmember.put("longitude", mLon+"");
					jsonmember.put("latitude", mLat+"");
					jsonmember.put("cityid", cityid+"");
					jsonmember.put("starttime", (startTime/1000)+"");
					jsonmember.put("endtime", (endTime/1000)+"");
					jsonmember.put("description", description+"");
					jsonmember.put("address", mAddress+"");
					Util.showLog("PublishEvent", "imagePath:"+strImgPath);
					
					// The upload path comes from the image view, which the picture handler (case 4) sets.
					strImgPath = ivIcon.getImageClientPath();
					if(!TextUtils.isEmpty(strImgPath)){
						jsonmember.put("file", strImgPath);
					}
					Util.showLog("publish event", "lat:"+mLat+",lon:"+mLon+",address:"+mAddress+",strImgPath:"+strImgPath);
					jsonArray.put(jsonmember);

					String jsonStr = jsonArray.toString();
					String uploadCity = ((LBKApplication) this.getApplication()).getCity();
					if(TextUtils.isEmpty(uploadCity)){
						uploadCity = "北京";
					}
					
					String uploadStr = "TAG:" + uploadCity;
					StatService.onEvent(PublishEventActivity.this, "create_event", uploadStr, 1);
					SharedPreferences spOtherInfo = ((LBKApplication) this.getApplication()).getspOtherInfo();
					Util.showProgressDialog(this,"编辑活动...");
					IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, true);
				}
			}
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
    	// The progress dialog is closed before the switch, so every task type, including unknown
    	// ones, hides it.
    	Util.dismissProgressDialog(this);
    	switch (type) {
    	case -1:
    		Util.dismissProgressDialog(this);
    		break;
    	case 8://发布活动
    		// On success, several named flags are set on the application object, and a draft
    		// loaded for this circle is cleared.
    		if(returnCode == 200){
    			mHandler.showToast("活动发布成功");
    			
    			((LBKApplication) this.getApplication()).setMark("mineinfo", true);
    			((LBKApplication) this.getApplication()).setMark("mineevent", true);
    			((LBKApplication) this.getApplication()).setMark("addcircle", true);
    			if(isEditEvent){
    				((LBKApplication) this.getApplication()).clearPublishEvent(mCircleId);
    			}
    			// Opens the event details screen with the string object returned by the task, then
    			// closes this form.
    			BaseEventDetailsActivity.actionLaunch(this, (String)aq.getObj(),0, 0, 1,"","",0);
    			finish();
    		}else{
    			mHandler.showToast(msg);
    		}
    		break;
    	case 32://编辑活动
    		if(returnCode == 200){
    			mHandler.showToast("活动编辑成功");
    			
    			((LBKApplication) this.getApplication()).setMark("mineinfo", true);
    			((LBKApplication) this.getApplication()).setMark("mineevent", true);
    			((LBKApplication) this.getApplication()).setMark("addcircle", true);
    			((LBKApplication) this.getApplication()).setMark("addevent", true);
    			// Edit mode sets one more flag than publish does, and returns to the previous
    			// screen instead of opening details.
    			if(isEditEvent){
    				((LBKApplication) this.getApplication()).clearPublishEvent(mCircleId);
    			}
    			finish();
    		}else{
    			mHandler.showToast(msg);
    		}
    		break;
    	}
    }
	
	/**
	 * Does nothing unless external storage is mounted. It creates the photo directory if needed
	 * and stores the target file in cameraImgPath before the camera starts, so the result handler
	 * can find the photo. Any exception is swallowed and no camera opens.
	 */
	private void onCameraMethod() {
        try{
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
               cameraImgPath = imageFilePath;
                if (!TextUtils.isEmpty(cameraImgPath)) {
                    // The file name comes from the current minute. A photo taken at 14:05 is named
                    // "<yyyyMMdd>1405.jpg", so two photos taken in the same minute share a name.
                    String fileName = new SimpleDateFormat("yyyyMMddHHmm").format(new Date())+ ".jpg";
                    File out = new File(cameraImgPath);
                    if (!out.exists()) {
                        out.mkdirs();
                    }

                    // The camera writes the full-size image to this file through EXTRA_OUTPUT, so
                    // the result intent carries no bitmap.
                    out = new File(cameraImgPath, fileName);
                    cameraImgPath = cameraImgPath + fileName;
                    Uri uri = Uri.fromFile(out);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(imageCaptureIntent,RESULT_CAPTURE_IMAGE);
                }
            }
        }catch(Exception e){}
	}
	
	/**
	 * Opens the system picker over external images; the result returns under RESULT_IMAGE.
	 */
	public void chooseImage() {
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePictureIntent, RESULT_IMAGE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null){
			outState.putString(IMAGE_PATH, strImgPath);
			outState.putString(CAMERA_PATH, cameraImgPath);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			strImgPath = savedInstanceState.getString(IMAGE_PATH);
			cameraImgPath = savedInstanceState.getString(CAMERA_PATH);
		}
	}
	
	/**
	 * Resolves a content Uri to a file path through the media DATA column. managedQuery ties the
	 * cursor to the activity's lifecycle.
	 */
	public String getPath(Uri uri) {
    	String[] projection = { MediaStore.Images.Media.DATA };
    	String path;
    	Cursor cursor = managedQuery(uri, projection, null, null, null);
        
    	if (cursor == null) {
    		path = uri.getPath();
    	} else {
    		startManagingCursor(cursor);
    		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        
    	return path;
	}
	
	/**
	 * Stores the path and opens RotationImageActivity with it. The final image path comes back
	 * under REQUEST_EVENT_IMAGE.
	 */
	private void getResizeImage(String imagePath) {
		try {
			strImgPath = imagePath;
	        
			RotationImageActivity.actionLaunch(this, strImgPath);
			
			Util.showLog("getResizeImage", "Path:"+strImgPath);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Decodes the file at imagePath into a bitmap and passes it to reSizeBitmap. The stream is
	 * closed in finally, and failures are printed.
	 */
	private void getImageTuYa(String imagePath) {
    	FileInputStream input = null;   
    	try { 
    		try { 
    			File imagefile = new File(imagePath); 
    			input = new FileInputStream(imagefile); 

    			Bitmap bi = BitmapFactory.decodeStream(input);
    			
    			reSizeBitmap(bi);
    		} catch (Exception e) { 
    			e.printStackTrace(); 
    		} 
    	} finally {
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Bitmaps at least 640 wide are scaled to a width of 640 with the aspect ratio kept; for
	 * example, 1280x960 becomes 640x480. Narrower bitmaps are returned unchanged.
	 */
	public Bitmap reSizeBitmap(Bitmap bitmapOrg) {
    	Bitmap resizedBitmap = null;   
    	
    	int width = bitmapOrg.getWidth();    
    	int height = bitmapOrg.getHeight();    
    	
    	float mWidth = 640.0f;
    	// 宽度不足640时保持原图
    	if(width >= mWidth){
    		float scaleWidth = mWidth / width;    
    		float mHeight = scaleWidth*height;
        	
        	Matrix matrix = new Matrix();    
        	matrix.postScale(mWidth, mHeight);    
        	
        	// 得到新的图片    
        	resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, (int)mWidth, (int)mHeight, true);    
        	bitmapOrg = resizedBitmap;
    	}
    	
    	return bitmapOrg;    
	}
	
	/**
	 * Caps the trimmed subject at 16 characters by writing back the first 16 and moving the cursor
	 * to the end. That setText fires the watcher again, but the shorter text passes.
	 */
	TextWatcher subjectWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = etSubject.getText().toString().trim();
			if (!TextUtils.isEmpty(text)) {
				if(text.length() > 16){
					mHandler.showToast("活动标题不能超过16字");
					String subText = text.substring(0,16);
					etSubject.setText(subText);
					etSubject.setSelection(subText.length());
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Updates the counter with the trimmed length, capped at 140, and cuts the text to 140
	 * characters when it is longer. Leading and trailing spaces do not count.
	 */
	TextWatcher descriptionWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = etDescription.getText().toString().trim();
			int textLength = text.length();
			if(textLength > 140){
				textLength = 140;
			}
			mHandler.refreshNum(textLength);
			
			if (!TextUtils.isEmpty(text)) {
				if(text.length() > 140){
					mHandler.showToast("活动描述不能超过140字");
					String subText = text.substring(0,140);
					etDescription.setText(subText);
					etDescription.setSelection(subText.length());
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Every method posts its work with runOnUiThread. From the UI thread the work runs at once;
	 * from other threads it is queued.
	 */
	class ViewHandler{
		public void refreshNum(final int num){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Shows the count in black and "/140" in grey, for example 37/140.
					tvNum.setText(Html.fromHtml("<font color=#000000>"+num+"</font><font color=#999999>/140</font>"));
				}
			});
		}
		
		public void refreshCircleIcon(final Bitmap bitmap){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ivIcon.setImageBitmap(bitmap);
				}
			});
		}
		
		public void refreshCity(final String city){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tvAddress.setText(city);
				}
			});
		}
		
		public void showToast(final String msg){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PublishEventActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		public void refreshStartTime(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A time of zero or less clears the text. The hour is shown unpadded while the
					// minute is padded: month index 2, day 5, 8:00 shows as "YYYY-03-05 8:00".
					if(startTime > 0){
						tvStartTime.setText(mStartYear + "-" + pad(mStartMonth + 1) + "-" + pad(mStartDay) + " "+mStartHour+":"+pad(mStartMinute));
					}else{
						tvStartTime.setText("");
					}
				}
			});
		}
		
		public void refreshEndTime(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Without a positive end time, the row title switches to the label marked as
					// optional.
					if(endTime > 0){
						tvEndTimeTitle.setText("结束时间");
						tvEndTime.setText(mEndYear + "-" + pad(mEndMonth + 1) + "-" + pad(mEndDay) + " "+mEndHour+":"+pad(mEndMinute));
					}else{
						tvEndTimeTitle.setText("结束时间(选填)");
						tvEndTime.setText("");
					}
				}
			});
		}
	}
	
	/**
	 * Both buttons close the screen. Confirming stores mEvent as this circle's draft, and
	 * cancelling deletes any draft for the circle.
	 */
	public void savePublishEventDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(PublishEventActivity.this)
				.setMessage("是否保存已编辑内容?")
				.setTitle("保存提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							// Saves the mEvent that onBackPressed filled, keyed by circle id, for
							// initLayout to load next time.
							public void onClick(DialogInterface dialog, int whichButton) {
								((LBKApplication) PublishEventActivity.this.getApplication()).savePublishEvent(mEvent, mCircleId);
								finish();
							}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// Clears the draft so the next add for this circle starts from the
								// defaults.
								public void onClick(DialogInterface dialog, int whichButton) {
									((LBKApplication) PublishEventActivity.this.getApplication()).clearPublishEvent(mCircleId);
									finish();
								}
							}).create();
				dialog.show();
			}
		});
	}
	
}
