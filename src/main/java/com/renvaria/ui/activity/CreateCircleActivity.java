/*
 * Runs one screen that creates a new circle or edits an existing one, chosen once by mMode from
 * the launch intent. initLayout reads the intent, fills the form from a saved draft, the passed
 * circle or the device location, and wires a picker of eight type buttons whose selection is kept
 * in selectId. Submitting turns selectId into a type id through typeList, packs the form into a
 * one-element JSON array and hands it to IMCore.LBK_Task; the answer comes back through
 * onFinish_LBK_Task or onFinishAnalytic. Image paths flow through strImgPath across the camera,
 * gallery and rotation screens. Pressing back with text entered offers to store the form as a
 * draft in the application object.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deprecation warnings are silenced for the whole class, which calls managedQuery,
 * startManagingCursor, getDrawable and setBackgroundDrawable.
 */
@SuppressWarnings("deprecation")
public class CreateCircleActivity extends BaseActivity implements View.OnClickListener{

	// Action
	public static final String ACTION = "com.renvaria.ui.activity.Circle";
	// Extra

	public static final String EXTRA_CIRCLE = "Circle";
	
	public static final int ACTIVITY_GET_IMAGE = 0;
	/**
	 * Request code for the camera; onActivityResult handles it only when resultCode is RESULT_OK.
	 */
	public static final int RESULT_CAPTURE_IMAGE = 2;
	
	
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request code for the gallery picker. Because these codes and the REQUEST_EVENT_AREA and
	 * REQUEST_EVENT_IMAGE constants are case labels in one switch, all four must be distinct
	 * compile-time constants.
	 */
	private static final int RESULT_IMAGE=1;
	/**
	 * Bundle key under which strImgPath survives the activity being recreated while the camera or
	 * gallery is in front.
	 */
	private static final String IMAGE_PATH = "ImagePath";
	
	/**
	 * Path of the chosen image: set to the camera target before capture, to the gallery file after
	 * picking, then to the file RotationImageActivity returns; sent as "file" on submit.
	 */
	private String strImgPath="";
	private String StrImgPath="";
	/**
	 * Folder on external storage where camera shots are written, one file per capture.
	 */
	private String imageFilePath = Util.getSDCardPath()+ "/CircleApp/Image/";

	private TextView tvBack, tvTitle, tvNum, tvCity, tvOption;
	private ImageView ivDotOne, ivDotTwo;
	private LinearLayout llType;
	private AsyncImageView ivIcon;
	private EditText etCircleName, etCircleDescription;
	private RelativeLayout rlCity, rlChooseImage;
	
	private List<View> mListViews;
	
	private LayoutInflater mInflater = null;
	private View courseFirst = null;
	private	View courseSecond = null;
	private ViewHandler mHandler = new ViewHandler();
	private String mUserId = "";
	private District mDistrict = null;
	public CircleTypeOnePageView onePageView = null;
	public CircleTypeTwoPageView twoPageView = null;
	
	/**
	 * Index into typeList, not a type id; it stays 0 until a type button is picked, and index 0
	 * also maps to 13.
	 */
	public int selectId = 0;
	/**
	 * Position-to-type-id table built by addDataToUi; the select methods write positions 1 to 8
	 * into selectId.
	 */
	private ArrayList<Integer> typeList = null;
	private CircleType circleTypeView = null;
	
	private boolean mCircleEdit = false;
	private int mMode = 1;			// 1-添加圈子；2-编辑圈子
	/**
	 * Also holds a reloaded draft in create mode, and onBackPressed fills it from the form before
	 * the save prompt.
	 */
	private CircleModel mCircle = null;		// 编辑圈子
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_circle_activity_view);
		initLayout();
	}
	
	/**
	 * Starts the screen in create mode, since the intent carries no ACTION.
	 */
	public static void actionLaunch(Context ctx) {
		Intent i = new Intent(ctx, CreateCircleActivity.class);
		ctx.startActivity(i);
	}
	
	/**
	 * Starts the screen in edit mode; the circle rides in the EXTRA_CIRCLE extra, which putExtra
	 * accepts only because CircleModel is Serializable or Parcelable.
	 */
	public static void actionCircleLaunch(Context ctx, CircleModel circleModel) {
		Intent i = new Intent(ctx, CreateCircleActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE, circleModel);
		ctx.startActivity(i);
	}
	
	/**
	 * Order matters here: typeList must exist before any type is chosen, mInflater before
	 * CircleType is built, and circleTypeView before refreshContent calls its select methods.
	 */
	public void initLayout() {
		// Called by hand so the launching intent is read before the mMode check below. An
		// intent carrying ACTION switches the screen to edit mode and loads the circle from its
		// extra.
		onNewIntent(getIntent());
		mInflater = getLayoutInflater();
		mUserId = Util.getUserId(this);
		addDataToUi();
		
		tvTitle = (TextView)findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.creator_circle_title));
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		
		tvOption = (TextView)findViewById(R.id.tvButton);
		tvOption.setVisibility(View.VISIBLE);
		tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
		tvOption.setText("  "+getString(R.string.submit)+"  ");
		tvOption.setOnClickListener(this);
		
		ivDotOne = (ImageView)findViewById(R.id.iv_dot_one);
		ivDotTwo = (ImageView)findViewById(R.id.iv_dot_two);
		
		llType = (LinearLayout)findViewById(R.id.ll_type);
		
		ivIcon = (AsyncImageView)findViewById(R.id.iv_circle_icon);
		tvNum = (TextView)findViewById(R.id.tv_num);
		
		etCircleName = (EditText)findViewById(R.id.et_circle_name);
		etCircleName.addTextChangedListener(subjectWatcher);
		
		etCircleDescription = (EditText)findViewById(R.id.et_circle_description);
		etCircleDescription.addTextChangedListener(descriptionWatcher);
		
		rlCity = (RelativeLayout)findViewById(R.id.rl_city);
		rlCity.setOnClickListener(this);
		
		tvCity = (TextView)findViewById(R.id.tv_city);
		
		rlChooseImage = (RelativeLayout)findViewById(R.id.rl_choose_iamge);
		rlChooseImage.setOnClickListener(this);
		
		// Shows 0/140 at first; setting description text later fires descriptionWatcher, which
		// redraws the counter.
		mHandler.refreshNum(0);
		
		llType.removeAllViews();
		// Rebuilt on every initLayout call after clearing llType, so only one picker view is ever
		// attached.
		circleTypeView = new CircleType(this);
		
		llType.addView(circleTypeView.getTypeView());
		/*** edit circle ***/
		if (mMode == 1) {	// 添加
			// Create mode reloads any draft the save prompt stored in the application object;
			// without one, the city comes from the device location.
			mCircle = ((LBKApplication) getApplication()).getCreateCircle();
			if (mCircle != null) {
				refreshContent();
			}else {
				refreshCity();
			}
		}else if (mMode == 2) {	// 编辑
			// Edit mode with no circle in the intent falls back to the location city and leaves
			// the fields empty.
			if (mCircle == null) {
				refreshCity();
			}else {
				refreshContent();
			}
		}
	}
	/*** 编辑展示界面  ***/
	private void refreshContent(){
		// getCityId() must hold decimal digits; parseInt throws NumberFormatException on anything
		// else. A draft saved with no city has an empty id and no district. When no district
		// matches, the label shows 北京 but mDistrict stays null, so a later submit sends city id "1".
		mDistrict = TextUtils.isEmpty(mCircle.getCityId()) ? null : DistrictManager.getInstance(this).GetDistrictWhereDID(Integer.parseInt(mCircle.getCityId()));
		if (mDistrict != null) {
			mHandler.refreshCity(mDistrict.getName());
		}else {
			mHandler.refreshCity("北京");
		}
		// These setText calls fire subjectWatcher and descriptionWatcher, so a stored value longer
		// than 16 or 140 characters is cut down and the counter refreshed.
		etCircleName.setText(mCircle.getCircleName());
		etCircleDescription.setText(mCircle.getCircleDescription());
		if (!TextUtils.isEmpty(mCircle.getCirclePicPath())) {
			ivIcon.setClientPath(Util.getImageSavePath());
			// The stored picture path is appended to a fixed attachment URL, and the md5 is passed
			// along with it to AsyncImageView.
			ivIcon.SetImgPath("http://t.circle-host.example:18889/data/attachment/" + mCircle.getCirclePicPath(),mCircle.getCirclePicMd5());
		}
		// Reverses the selectId-to-id table: for example "140" calls selectFourType, which sets
		// selectId 4, and typeList.get(4) gives 140 again. An id not listed checks no button and
		// leaves selectId at its current value.
		String typeid = mCircle.getCircleTypeId();
		if (typeid.equals("13")) {
			circleTypeView.selectOneType();
		}else if (typeid.equals("138")) {
			circleTypeView.selectTwoType();
		}else if (typeid.equals("24")) {
			circleTypeView.selectThreeType();
		}else if (typeid.equals("140")) {
			circleTypeView.selectFourType();
		}else if (typeid.equals("146")) {
			circleTypeView.selectFiveType();
		}else if (typeid.equals("29")) {
			circleTypeView.selectSixType();
		}else if (typeid.equals("21")) {
			circleTypeView.selectSevenType();
		}else if (typeid.equals("148")) {
			circleTypeView.selectEightType();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (action!=null && action.equals(ACTION)) {
			mCircle = (CircleModel)bundle.get(EXTRA_CIRCLE);
			mMode = 2;
		}
	}

	/**
	 * The first "市" is removed from the location's city name before it is looked up by name. When
	 * no district matches, mDistrict stays null and the city label keeps its layout text.
	 */
	private void refreshCity() {
		String addStr = ((LBKApplication) getApplication()).getUserLocation().getCity();
		addStr=addStr.replaceFirst("市", "");
		if(!TextUtils.isEmpty(addStr))
		{
			mDistrict = DistrictManager.getInstance(this).GetDistrictWhereName(addStr);
			if (mDistrict!=null) {
				mHandler.refreshCity(mDistrict.getName());
			}
		}
	}
	/***
	 * 设置界面数据
	 */
	public void addDataToUi(){
		// Position 0 repeats 13 so that the default selectId 0 and selectOneType's 1 both yield
		// type 13; positions 1 to 8 line up with the eight select methods.
		typeList = new ArrayList<Integer>();
		typeList.add(13);
		typeList.add(13);
		typeList.add(138);
		typeList.add(24);
		typeList.add(140);
		
		typeList.add(146);
		typeList.add(29);
		typeList.add(21);
		typeList.add(148);
	}
		
	@Override
	public void onBackPressed() {
				
		// Both fields are trimmed, so text made only of spaces counts as empty and back leaves at
		// once.
		String subject = etCircleName.getText().toString().trim();
		String description = etCircleDescription.getText().toString().trim();
		if (TextUtils.isEmpty(subject) && TextUtils.isEmpty(description)) {
			super.onBackPressed();
		}else {
			// No district gives an empty city id in the draft; refreshContent then skips the
			// district lookup for it.
			String cityid = "";
			if (mDistrict != null) {
				cityid = ""+mDistrict.getDid();
			}
			if (mCircle == null) {
				mCircle = new CircleModel();
			}
			// selectId goes through typeList, so for example selectId 3 stores type "24".
			int typeId = typeList.get(selectId);
			mCircle.setCircleName(subject);
			mCircle.setCircleDescription(description);
			mCircle.setCircleTypeId(""+typeId);
			mCircle.setCityId(cityid);
			mCircle.setCircleUrl(strImgPath);
			
			String title = "";
			// In both modes the confirmed draft goes to saveCreateCircle, which is what create
			// mode reads in initLayout.
			if (mMode == 2) {
				title = "圈子已编辑,是否保存?";
			}else {
				title = "圈子尚未创建,是否保存?";
			}
			saveCreateCircleDialog(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title-bar back button finishes directly and skips the draft prompt that
		// onBackPressed shows.
		case R.id.tvBack:
			finish();
			break;
		// The same submit button sends a create or an edit request depending on mMode.
		case R.id.tvButton:
			if (mMode == 1) {
				taskCreateCircle();
			}else if (mMode == 2) {
				taskEditCircle();
			}
			break;
		case R.id.rl_city:
			// The chosen city comes back in the REQUEST_EVENT_AREA case of onActivityResult as the
			// CHOOSE_CITY extra.
			ProvincesActivity.actionFilterDataLaunch(this);
			break;
		case R.id.rl_choose_iamge:
			showChooseDialog();
			break;
		default:
			break;
		}
	}
	
	/*创建圈子*/
	private void taskCreateCircle(){
		
		// No user id means no request and no progress dialog, only a toast.
		if(TextUtils.isEmpty(mUserId)){
			mHandler.showToast("请先在我的里面登录再创建圈子");
		}else {
			try {
				String circleName = etCircleName.getText().toString().trim();
				String circleDesc = etCircleDescription.getText().toString().trim();
				
				if(TextUtils.isEmpty(circleName)){
					mHandler.showToast("圈子名称不能为空");
				}else if(TextUtils.isEmpty(circleDesc)){
					mHandler.showToast("圈子描述不能为空");
				}else {
					// With no district the request falls back to city id "1".
					String cityId = "1";
					if (mDistrict!=null) {
						cityId = ""+mDistrict.getDid();
					}
					
					int typeId = typeList.get(selectId);
					
					// The body is one JSON object inside an array, sent as the string
					// json={"data":[...]}; for example type "1", the entered name and description,
					// circletype "138" when selectId is 2, and cityid.
					JSONArray jsonArray=new JSONArray();
					JSONObject json = new JSONObject();
					json.put("userid", mUserId);
					json.put("type", "1");
					json.put("circlename", circleName);
					json.put("circledescription", circleDesc);
					json.put("circletype", ""+typeId);
					json.put("cityid", cityId);
					// The file field is left out entirely when no image has been picked.
					if (!TextUtils.isEmpty(strImgPath)) {
						json.put("file", strImgPath);
					}
					jsonArray.put(json);
					String js = jsonArray.toString();
					
					// The stats event is tagged with the application's city, or 北京 when that is
					// empty.
					String uploadCity = ((LBKApplication) getApplication()).getCity();
					if(TextUtils.isEmpty(uploadCity))
						uploadCity="北京";
					String uploadStr = "TAG:"+uploadCity;
					StatService.onEvent(this, "create_circle", uploadStr, 1);
					
					SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
					// The dialog shown here is dismissed only in onFinish_LBK_Task for tasks 1, 33
					// and -1, or in onFinishAnalytic for task 1.
					Util.showProgressDialog(this,getString(R.string.dialog_loading_data));
					IMCore.getInstance(this).LBK_Task(this, "json={\"data\":"+js+"}",spOtherInfo, mUserId, true);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Mirrors taskCreateCircle, but sends type "33" and the circle id taken from mCircle.
	 */
	private void taskEditCircle() {
		if (TextUtils.isEmpty(mUserId)) {
			mHandler.showToast("请先在我的里面登录再创建圈子");
		}else {
			try {
				String circleName = etCircleName.getText().toString().trim();
				String circleDesc = etCircleDescription.getText().toString().trim();
				
				if(TextUtils.isEmpty(circleName)){
					mHandler.showToast("圈子名称不能为空");
				}else if(TextUtils.isEmpty(circleDesc)){
					mHandler.showToast("圈子描述不能为空");
				}else {
					String cityId = "1";
					if (mDistrict!=null) {
						cityId = ""+mDistrict.getDid();
					}
					
					int typeId = typeList.get(selectId);
					
					JSONArray jsonArray=new JSONArray();
					JSONObject json = new JSONObject();
					json.put("userid", mUserId);
					json.put("type", "33");
					json.put("circleid", mCircle.getCircleId());
					json.put("circlename", circleName);
					json.put("circledescription", circleDesc);
					json.put("circletype", ""+typeId);
					json.put("cityid", cityId);
					// With no newly picked image, the path reported by ivIcon.getImageClientPath()
					// is sent instead, and it is kept in strImgPath afterwards.
					if (TextUtils.isEmpty(strImgPath)) {
						strImgPath = ivIcon.getImageClientPath();
					}
					if (!TextUtils.isEmpty(strImgPath)) {
						json.put("file", strImgPath);
					}
					jsonArray.put(json);
					String js = jsonArray.toString();
					
					String uploadCity = ((LBKApplication) getApplication()).getCity();
					if(TextUtils.isEmpty(uploadCity))
						uploadCity="北京";
					String uploadStr = "TAG:"+uploadCity;
					// The edit is counted under the same create_circle event name as a creation.
					StatService.onEvent(this, "create_circle", uploadStr, 1);
					
					SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
					Util.showProgressDialog(this,getString(R.string.dialog_loading_data));
					IMCore.getInstance(this).LBK_Task(this, "json={\"data\":"+js+"}",spOtherInfo, mUserId, true);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		// Every result reaching this callback is cast to Analytic_Query, so any other
		// BasicAnalytic subtype would throw ClassCastException here.
		Analytic_Query aq = (Analytic_Query)ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		
		switch (type) {
		// The case numbers 1 and 33 are the same values placed in the "type" field by
		// taskCreateCircle and taskEditCircle.
		case 1:		// 圈子：创建
			Util.dismissProgressDialog(this);
			// On success the draft is dropped and marks are set in the application object. The new
			// circle's id comes from the result object and its name from the still-filled name
			// field, and they are passed to the detail screen with the value 3.
			if (returnCode == 200) {
				mHandler.showToast("圈子创建成功");
				((LBKApplication) getApplication()).clearCreateCircle();
				((LBKApplication) getApplication()).setMark("mineinfo", true);
				((LBKApplication) getApplication()).setMark("minecircle", true);
				updateCircleTag(aq);
				CircleModel circle = (CircleModel) aq.getObj();
				CircleModel cm = new CircleModel();
				cm.setCircleId(circle.getCircleId());
				cm.setCircleName(etCircleName.getText().toString().trim());
				BaseCircleDetailsActivity.actionLaunch(this, cm,3);
				finish();
			}else {
				mHandler.showToast(msg);
			}
			break;
		case 33:	// 圈子：编辑
			Util.dismissProgressDialog(this);
			// A successful edit also sets the addcircle mark, and closes without opening the
			// detail screen.
			if (returnCode == 200) {
				mHandler.showToast("圈子编辑成功");
				((LBKApplication) getApplication()).clearCreateCircle();
				((LBKApplication) getApplication()).setMark("mineinfo", true);
				((LBKApplication) getApplication()).setMark("minecircle", true);
				((LBKApplication) getApplication()).setMark("addcircle", true);
				finish();
			}else {
				mHandler.showToast(msg);
			}
			break;
		// -1 only closes the progress dialog, with no message shown.
		case -1:
			Util.dismissProgressDialog(this);
			break;
		default:
			break;
		}
	}
	/*更新群组相关信息*/
	private void updateCircleTag(Analytic_Query aq){
		// The result's circle carries the groups created along with it.
		CircleModel circle = (CircleModel) aq.getObj();
		ArrayList<UserGroupModel> groupList = circle.getGroupCircleList();
		Set<String> tagSet = new HashSet<String>();
		String city = ((LBKApplication) getApplication()).getCity();
		// This local hides the field of the same name and is looked up from the application's
		// city, not the city picked in the form.
		District mDistrict = DistrictManager.getInstance(this).GetDistrictWhereName(city);
		// A null group list skips the alias and tag call altogether.
		if (groupList != null) {
			for(int i=0;i<groupList.size();i++){
				UserGroupModel group = groupList.get(i);
				// Every group is saved as the user's, so mUserId must be numeric for parseInt. The
				// chat tag below carries the circle id.
				group.setUserId(Integer.parseInt(mUserId));
				// Each group is written to both the user-group and the group-info stores before
				// its tag is added.
				UserGroupManager.getInstance(this).updateUserInfo(group);
				GroupInfoManager.getInstance(this).updateGroupInfo(group);
				tagSet.add("lbk_chat_"+group.getGroupId());
			}
			// Both branches set the alias "lbk_" plus mUserId; the only difference is whether the
			// district id is added as one more tag.
			if (mDistrict != null) {
				tagSet.add(""+mDistrict.getDid());
				JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_"+
						mUserId, tagSet);
			}else {
				JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_"+
						mUserId, tagSet);
			}
		}
	}
	
	@Override
	public void onFinishAnalytic(int code, String message, int type,
			Object extend, int flag) {
		super.onFinishAnalytic(code, message, type, extend, flag);
		switch (type) {
		case 1: // 圈子：创建
			Util.dismissProgressDialog(this);
			if (code == 200) {
				mHandler.showToast("圈子创建成功");
				String circleId = (String) extend;
				CircleModel cm = new CircleModel();
				cm.setCircleId(circleId);
				cm.setCircleName(etCircleName.getText().toString().trim());
				BaseCircleDetailsActivity.actionLaunch(this, cm,2);
				finish();
			} else {
				mHandler.showToast(message);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * show choose dialog
	 */
	private void showChooseDialog() {
		// The items come from R.array.upload_portrait_mode: index 0 opens the camera, index 1 the
		// gallery, and any other index does nothing.
		new AlertDialog.Builder(this)
		.setTitle("选择照片")
		.setItems(R.array.upload_portrait_mode, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==0)
				{
					onCameraMethod();
				}
				else if(which==1)
				{
					chooseImage();
				}
			}
		})
		.create().show();
	}
  
	/***
	 * 相机获取数据
	 */
	private void onCameraMethod(){
		// Does nothing when external storage is not mounted, and any exception is swallowed, so
		// the user sees no response in either case.
		try {
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		/*检测SD卡是否可用*/
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// strImgPath is set to the target file before the camera starts, because the
				// capture result handler reads the path from it and not from the returned intent.
				strImgPath = imageFilePath;
				if(!TextUtils.isEmpty(strImgPath))
				{
					// Files are named by minute, as twelve digits followed by .jpg, inside
					// imageFilePath.
					String fileName = new SimpleDateFormat("yyyyMMddHHmm").format(new Date())+".jpg";
					File out = new File(strImgPath);
					// The folder is created on first use so the camera has somewhere to write
					// EXTRA_OUTPUT.
					if (!out.exists()) {
						out.mkdirs();
					}
					File out1 = new File(strImgPath, fileName);
					strImgPath+=fileName;
					Uri uri = Uri.fromFile(out1);
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(imageCaptureIntent, RESULT_CAPTURE_IMAGE);
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 从相册选择
	 */
	public void chooseImage() {
		// Picks from the shared external images collection; the answer arrives under RESULT_IMAGE.
		Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(getImageFromGalleryIntent, RESULT_IMAGE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// strImgPath is saved because the activity can be destroyed while the camera runs.
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		if (outState != null) {
			 outState.putString(IMAGE_PATH, strImgPath);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onStart and before onActivityResult, so a recreated activity still knows
		// the capture path when the result arrives.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			strImgPath = savedInstanceState.getString(IMAGE_PATH);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_IMAGE:
			// The gallery case ignores resultCode and relies on data being null when the user
			// cancels.
			if (data != null) {
				Uri selectedImageUri = data.getData();
				strImgPath = getPath(selectedImageUri);
				getResizeImage(strImgPath);
			}
			break;
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				getResizeImage(strImgPath);
			}
			break;
		case ProvincesActivity.REQUEST_EVENT_AREA:		// 选择城市返回
			if (data != null) {
				Bundle bundle = data.getExtras();
				// The returned District replaces mDistrict, which every later submit and draft
				// uses as the city id.
				mDistrict = (District) bundle.get("CHOOSE_CITY");
				bundle.getString("CHOOSE_District");
				mHandler.refreshCity(mDistrict.getName());
			}
			break;
			case RotationImageActivity.REQUEST_EVENT_IMAGE:		// 图片处理返回
				if (data != null) {
					Bundle b = data.getExtras();
					// The file returned by the rotation screen becomes the path that is submitted,
					// and a 50 by 50 bitmap of it becomes the icon preview.
					strImgPath=b.getString("imagepath");
					Bitmap bitmap = Util.getBitmapImage(strImgPath, 50, 50);
					mHandler.refreshCircleIcon(bitmap);
				}
				break;
		default:
			break;
		}
	}
	public String getPath(Uri uri) {
		    String[] projection = {MediaStore.Images.Media.DATA};
		    // Asks the content resolver for the file path column; with no cursor, the URI's own
		    // path is returned as-is.
		    Cursor cursor = managedQuery(uri, projection, null, null, null);
		    if(cursor==null){
		    	return uri.getPath();
		    }
		    startManagingCursor(cursor);
		    // This throws if the provider has no DATA column. The code also assumes at least one
		    // row, because the moveToFirst result is not checked.
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    return cursor.getString(column_index);
	}
	
	/**
	 * 打开图片旋转界面
	 * @param imagepath
	 */
	private void getResizeImage(final String imagepath) {
		try {
			// Stores the path, then opens RotationImageActivity on it; the finished file returns
			// under REQUEST_EVENT_IMAGE.
			strImgPath=imagepath;
			RotationImageActivity.actionLaunch(this, imagepath);
			Util.showLog("getResizeImage", "Path:"+strImgPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将SD卡上的图片恢复到指定大小
	 * @param strImgPath
	 */
	private void getImageTuYa(final String strImgPath) {
		FileInputStream fis=null;
		try {
			File imagefile=new File(strImgPath);
			fis=new FileInputStream(imagefile);
			Bitmap bi= BitmapFactory.decodeStream(fis);
			reSizeBitmap(bi);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 对Bitmap进行比例缩放
	 * @param bitmapOrg
	 * @return
	 */
	public Bitmap reSizeBitmap(Bitmap bitmapOrg)
	{
		// 获得图片的宽高.
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		// 设定图片新的宽度.
		float newWidth = 640;
		// Images narrower than 640 pixels are returned unchanged, without a copy.
		if(width<newWidth)
			return bitmapOrg;
		// The height is scaled by the same ratio as the width: for example 1280 by 960 gives ratio
		// 0.5 and a 640 by 480 bitmap, and a width of exactly 640 gives a same-size copy.
		float ratio=newWidth/width;
		float mWidth = newWidth;
		float mHeight = height*ratio;
		// 取得想要缩放的matrix参数.
		Matrix matrix = new Matrix();
		matrix.postScale(mWidth, mHeight);
		// 得到新的图片.
		return Bitmap.createScaledBitmap(bitmapOrg,(int) mWidth, (int) mHeight, true);
	}
	
	/**
	 * Limits the circle name to 16 characters, counted after trimming.
	 */
	TextWatcher subjectWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String desc = etCircleName.getText().toString().trim();
			// For example, 20 characters are cut to the first 16, with the cursor at 16. The
			// setText call fires this watcher again, but that second pass sees 16 characters and
			// stops.
			if (!TextUtils.isEmpty(desc) && desc.length() > 16) {
				mHandler.showToast("圈子标题不能超过16字");
				String substr = desc.substring(0, 16);
				etCircleName.setText(substr);
				etCircleName.setSelection(substr.length());
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	TextWatcher descriptionWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts trimmed characters, so leading and trailing spaces do not count toward the
			// 140.
			String desc = etCircleDescription.getText().toString().trim();
			int length = desc.length();
			// The counter is capped before drawing, so a 150-character paste shows 140/140 while
			// the text is being cut.
			if (length > 140) {
				length = 140;
			}
			mHandler.refreshNum(length);
			if (!TextUtils.isEmpty(desc) && desc.length() > 140) {
				mHandler.showToast("圈子描述不能超过140字");
				String substr = desc.substring(0, 140);
				// Truncation also drops leading spaces, because the trimmed string is written
				// back; the re-entrant call then sees at most 140 characters and ends.
				etCircleDescription.setText(substr);
				etCircleDescription.setSelection(substr.length());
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
	
	/**
	 * Holds the eight radio buttons and their eight labels from one type-item layout, filled in by
	 * CircleType.
	 */
	class ViewHolder {
		 RadioButton rbOne;
		 RadioButton rbTwo;
		 RadioButton rbThree;
		 RadioButton rbFour;
		 RadioButton rbFive;
		 RadioButton rbSix;
		 RadioButton rbSeven;
		 RadioButton rbEight;
		 TextView tvTypeOne;
		 TextView tvTypeTwo;
		 TextView tvTypeThree;
		 TextView tvTypeFour;
		 TextView tvTypeFive;
		 TextView tvTypeSix;
		 TextView tvTypeSeven;
		 TextView tvTypeEight;
	}
	
	/**
	 * Each method posts its change through runOnUiThread, so it can be called from task callbacks
	 * as well as from the UI thread.
	 */
	class ViewHandler {
		public void refreshNum(int num) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Draws the count in black and "/140" in grey, for example 37/140.
					tvNum.setText(Html.fromHtml("<font color=#000000>"+num+"</font><font color=#999999>/140</font>"));
				}
			});
		}
		
		public void refreshCircleIcon(Bitmap bitmap) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ivIcon.setImageBitmap(bitmap);
				}
			});
		}
		
		/**
		 * Only 0 and 1 change the two dots; any other index leaves them as they are.
		 */
		public void refreshDot(int index){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (index == 0) {
						ivDotOne.setImageDrawable(getResources().getDrawable(R.drawable.dot_select));
						ivDotTwo.setImageDrawable(getResources().getDrawable(R.drawable.dot_unselect));
					}else if (index == 1) {
						ivDotOne.setImageDrawable(getResources().getDrawable(R.drawable.dot_unselect));
						ivDotTwo.setImageDrawable(getResources().getDrawable(R.drawable.dot_select));
					}
				}
			});
		}
		
		public void refreshCity(String city) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tvCity.setText(city);
				}
			});
		}
		
		public void showToast(String info) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(CreateCircleActivity.this, info, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Builds the eight-button type picker and keeps exactly one button checked and highlighted.
	 * Each select method writes the chosen position into the activity's selectId.
	 */
	class CircleType implements View.OnClickListener {
		
		private View oneView = null;
		private ViewHolder holder = null;
		private Context mContext = null;
		public CircleType(Context context) {
			mContext = context;
			// Uses the activity's mInflater, so initLayout must set it before constructing this.
			oneView = mInflater.inflate(R.layout.create_circle_type_item_view, null);
			holder = new ViewHolder();
			holder.rbOne = (RadioButton) oneView.findViewById(R.id.cb_one);
			holder.rbTwo = (RadioButton) oneView.findViewById(R.id.cb_two);
			holder.rbThree = (RadioButton) oneView.findViewById(R.id.cb_three);
			holder.rbFour = (RadioButton) oneView.findViewById(R.id.cb_four);
			holder.rbFive = (RadioButton) oneView.findViewById(R.id.cb_five);
			holder.rbSix = (RadioButton) oneView.findViewById(R.id.cb_six);
			holder.rbSeven = (RadioButton) oneView.findViewById(R.id.cb_seven);
			holder.rbEight = (RadioButton) oneView.findViewById(R.id.cb_eight);
			
			holder.tvTypeOne = (TextView) oneView.findViewById(R.id.tv_type_name_one);
			holder.tvTypeTwo = (TextView) oneView.findViewById(R.id.tv_type_name_two);
			holder.tvTypeThree = (TextView) oneView.findViewById(R.id.tv_type_name_three);
			holder.tvTypeFour = (TextView) oneView.findViewById(R.id.tv_type_name_four);
			holder.tvTypeFive = (TextView) oneView.findViewById(R.id.tv_type_name_five);
			holder.tvTypeSix = (TextView) oneView.findViewById(R.id.tv_type_name_six);
			holder.tvTypeSeven = (TextView) oneView.findViewById(R.id.tv_type_name_seven);
			holder.tvTypeEight = (TextView) oneView.findViewById(R.id.tv_type_name_eight);
			// The radio buttons sit in one layout without a shared group, so exclusivity comes
			// only from the select methods unchecking the other seven.
			holder.rbOne.setOnClickListener(this);
			holder.rbTwo.setOnClickListener(this);
			holder.rbThree.setOnClickListener(this);
			holder.rbFour.setOnClickListener(this);
			holder.rbFive.setOnClickListener(this);
			holder.rbSix.setOnClickListener(this);
			holder.rbSeven.setOnClickListener(this);
			holder.rbEight.setOnClickListener(this);
		}
		
		public View getTypeView(){
			return oneView;
		}
		
		/***
		 * 单击事件
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cb_one:
				selectOneType();
				break;
			case R.id.cb_two:
				selectTwoType();
				break;
			case R.id.cb_three:
				selectThreeType();
				break;
			case R.id.cb_four:
				selectFourType();
				break;
			case R.id.cb_five:
				selectFiveType();
				break;
			case R.id.cb_six:
				selectSixType();
				break;
			case R.id.cb_seven:
				selectSevenType();
				break;
			case R.id.cb_eight:
				selectEightType();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Sets selectId 1, which typeList maps to 13. When called on the UI thread, runOnUiThread
		 * runs this at once, so selectId is already set when the method returns.
		 */
		public void selectOneType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 1;
					holder.rbOne.setChecked(true);
					holder.rbTwo.setChecked(false);
					holder.rbThree.setChecked(false);
					holder.rbFour.setChecked(false);
					holder.rbFive.setChecked(false);
					holder.rbSix.setChecked(false);
					holder.rbSeven.setChecked(false);
					holder.rbEight.setChecked(false);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					
					/*统计 */
					String uploadStr = "TAG:户外";
					// This stats event also fires when refreshContent preselects a type, not only
					// on a user tap.
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
		
		/**
		 * Sets selectId 2, which maps to type 138.
		 */
		public void selectTwoType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 2;
					holder.rbOne.setChecked(false);
					holder.rbTwo.setChecked(true);
					holder.rbThree.setChecked(false);
					holder.rbFour.setChecked(false);
					holder.rbFive.setChecked(false);
					holder.rbSix.setChecked(false);
					holder.rbSeven.setChecked(false);
					holder.rbEight.setChecked(false);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					
					/*统计 */
					String uploadStr = "TAG:骑行";
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
		
		/**
		 * Sets selectId 3, which maps to type 24.
		 */
		public void selectThreeType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 3;
					holder.rbOne.setChecked(false);
					holder.rbTwo.setChecked(false);
					holder.rbThree.setChecked(true);
					holder.rbFour.setChecked(false);
					holder.rbFive.setChecked(false);
					holder.rbSix.setChecked(false);
					holder.rbSeven.setChecked(false);
					holder.rbEight.setChecked(false);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					
					/*统计 */
					String uploadStr = "TAG:公益";
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
		
		/**
		 * Sets selectId 4, which maps to type 140.
		 */
		public void selectFourType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 4;
					holder.rbOne.setChecked(false);
					holder.rbTwo.setChecked(false);
					holder.rbThree.setChecked(false);
					holder.rbFour.setChecked(true);
					holder.rbFive.setChecked(false);
					holder.rbSix.setChecked(false);
					holder.rbSeven.setChecked(false);
					holder.rbEight.setChecked(false);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					
					/*统计 */
					String uploadStr = "TAG:摄影";
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
		
		/**
		 * Sets selectId 5, which maps to type 146.
		 */
		public void selectFiveType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 5;
					holder.rbOne.setChecked(false);
					holder.rbTwo.setChecked(false);
					holder.rbThree.setChecked(false);
					holder.rbFour.setChecked(false);
					holder.rbFive.setChecked(true);
					holder.rbSix.setChecked(false);
					holder.rbSeven.setChecked(false);
					holder.rbEight.setChecked(false);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					
					/*统计 */
					String uploadStr = "TAG:亲子";
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
		
		/**
		 * Sets selectId 6, which maps to type 29.
		 */
		public void selectSixType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 6;
					holder.rbOne.setChecked(false);
					holder.rbTwo.setChecked(false);
					holder.rbThree.setChecked(false);
					holder.rbFour.setChecked(false);
					holder.rbFive.setChecked(false);
					holder.rbSix.setChecked(true);
					holder.rbSeven.setChecked(false);
					holder.rbEight.setChecked(false);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					
					/*统计 */
					String uploadStr = "TAG:运动";
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
		
		/**
		 * Sets selectId 7, which maps to type 21.
		 */
		public void selectSevenType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 7;
					holder.rbOne.setChecked(false);
					holder.rbTwo.setChecked(false);
					holder.rbThree.setChecked(false);
					holder.rbFour.setChecked(false);
					holder.rbFive.setChecked(false);
					holder.rbSix.setChecked(false);
					holder.rbSeven.setChecked(true);
					holder.rbEight.setChecked(false);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					
					/*统计 */
					String uploadStr = "TAG:自驾";
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
		
		/**
		 * Sets selectId 8, which maps to type 148.
		 */
		public void selectEightType(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectId = 8;
					holder.rbOne.setChecked(false);
					holder.rbTwo.setChecked(false);
					holder.rbThree.setChecked(false);
					holder.rbFour.setChecked(false);
					holder.rbFive.setChecked(false);
					holder.rbSix.setChecked(false);
					holder.rbSeven.setChecked(false);
					holder.rbEight.setChecked(true);
					
					holder.tvTypeOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeFive.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSix.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeSeven.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					holder.tvTypeEight.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
					
					/*统计 */
					String uploadStr = "TAG:其它";
					StatService.onEvent(CreateCircleActivity.this, "circle_type_click", uploadStr, 1);
				}
			});
		}
	}
	
	/**
	 * 取消编辑弹出框
	 * @param title
	 */
	public void saveCreateCircleDialog(final String title) {
		// Shown only from onBackPressed, after mCircle has been filled from the form.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(
						CreateCircleActivity.this)
						.setMessage(title)
						.setTitle("保存提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// Confirm stores mCircle in the application object, where
									// create mode's initLayout picks it up next time.
									public void onClick(DialogInterface dialog,
											int whichButton) {
										((LBKApplication) getApplication()).saveCreateCircle(mCircle);
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Cancel deletes any stored draft, so the next create screen
									// starts from the location city and empty fields.
									public void onClick(DialogInterface dialog,
											int whichButton) {
										((LBKApplication) getApplication()).clearCreateCircle();
										finish();
									}
								}).create();
				dialog.show();
			}
		});
	}

}
