/*
 * Shows the photos of one event in a four-column grid and lets a logged-in user add photos by
 * camera or by album import. The launching intent supplies the event id, the event's time window,
 * an initial photo list and a tab index. Tab 2 or 3 fetches the list and the event details at
 * once; any other tab shows the list from the intent. Requests go out as JSON through
 * IMCore.LBK_Task, and their results arrive in onFinish_LBK_Task or onFinishAnalytic, which
 * replace photoData and redraw through ViewHandler. A camera shot is resized and uploaded as task
 * 16, and a successful upload reloads the list.
 */
package com.renvaria.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.model.EventModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventPhotoTabActivity extends BaseActivity implements
		View.OnClickListener {
	// Camera activity request codes
	public static final int RESULT_CAPTURE_IMAGE = 2;

	private static final String ACTION = "Event";
	private static final String EXTRA_EVENT_ID = "eventid";
	private static final String IMAGE_PATH = "ImagePath";
	private static final int TIME_DIALOG_DATE_ID = 0;

	/**
	 * Holds the path the camera writes to between onClick and onActivityResult; it is saved in
	 * onSaveInstanceState because the activity may be recreated while the camera app is in front.
	 */
	private String StrImgPath = "";
	private String strImgPath = "";
	private TextView tvBack;
	private TextView tvTitle;
	private GridView lvPhoto;
	private RelativeLayout rlCamera;
	private RelativeLayout rlImage;

	private LayoutInflater mInflater = null;
	private ArrayList<EventCommentPhotoModel> photoData = null;
	private int mWidth = 120;
	private TextView tvEmpty;
	private ArrayList<Integer> imageData = null;

	private ImageAdapter imageAdapter = null;
	private EventListLoadingFooterView footView = null;
	private ViewHandler mHandler = new ViewHandler();
	
	/**
	 * Paging cursor sent as "startid"; it starts at "0" and is moved to the pid of the last loaded
	 * photo when more are requested.
	 */
	private String startId = "0";
	private String mEventId = "";
	private String mUserId = "";
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Set from the intent's "Index" extra; values 2 and 3 trigger the initial fetch and add the
	 * event-detail request to each list query.
	 */
	private int mTabIndex = 1;
	
    private int mScreenWidth = 480;
    private int mScreenHeight = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_photo_tab_activity_view);

		initLayout();
	}

	public void initLayout() {
		// Must run before onNewIntent so that a "photolist" extra replaces this empty list instead
		// of being overwritten by it.
		addDataToUi();
		onNewIntent(getIntent());

		mUserId = Util.getUserId(this);

		mInflater = getLayoutInflater();

		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.event_photo_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);

		// Side of each square grid cell: a quarter of the screen minus a 7 px margin, e.g. 480 / 4
		// - 7 = 113.
		mWidth = Util.getScreenWidth(this) / 4 - 7;

		int screenHeight = Util.getScreenHeight(this);
		// Scales the upload height bound from an 854 px reference height, e.g. a 1280 px screen
		// gives 650 * 1.4988 = 974.
		float scale = screenHeight / 854f;
        mScreenHeight = (int)(650 * scale);
        
        mScreenWidth = Util.getScreenWidth(this)+10;

		rlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
		rlCamera.setOnClickListener(this);

		rlImage = (RelativeLayout) findViewById(R.id.rl_image);
		rlImage.setOnClickListener(this);

		
		lvPhoto = (GridView) findViewById(R.id.lv_photo);
		footView = new EventListLoadingFooterView(this);
		
		tvEmpty = (TextView)findViewById(R.id.empty);
		tvEmpty.setText("还没有人上传照片");
		lvPhoto.setEmptyView(tvEmpty);
		imageAdapter = new ImageAdapter();
		lvPhoto.setAdapter(imageAdapter);
		
		// mTabIndex is already set here because onNewIntent ran at the top of this method.
		if(mTabIndex==2||mTabIndex==3){
			Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
			taskPhotoList(false);
		}
	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Extras are read only when the intent carries the "Event" action; otherwise the fields
		// keep their current values.
		if (action != null && action.equals(ACTION)) {
			mEventId = extras.getString(EXTRA_EVENT_ID);
			startTime = extras.getLong("starttime");
			endTime = extras.getLong("endtime");
			photoData = (ArrayList<EventCommentPhotoModel>) extras.get("photolist");
			mTabIndex = extras.getInt("Index");
		}
	}

	public void addDataToUi() {
		photoData = new ArrayList<EventCommentPhotoModel>();
                        EventCommentPhotoModel model = new EventCommentPhotoModel();
	}
	


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		boolean isMark = ((LBKApplication) this.getApplication())
				.getMark("homepage");
		// When the "homepage" mark is not set, the home screen is started through the parent
		// activity with tab 1.
		if (!isMark) {
			((LBKApplication) this.getApplication()).setMark(
					"homepage", false);
			// 启动主界面
			HomePageBaseActivity.actionLaunch(EventPhotoTabActivity.this
					.getParent(), 1);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		mUserId = Util.getUserId(this);
		
		boolean isMark = ((LBKApplication) this.getApplication())
				.getMark("uploadImage");
		// The mark is set elsewhere after a photo import; it is cleared before reloading so the
		// list is fetched only once per upload.
		if (isMark) {
			((LBKApplication) this.getApplication()).setMark(
					"uploadImage", false);
			Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
			taskPhotoList(true);
		}
		
		
	}


	/**
	 * Computes how many rows of four the photos fill, rounding up: 9 photos give 9 / 4 + 1 = 3
	 * rows, stored as the indexes 0, 1 and 2.
	 */
	public void updateData() {
		imageData = new ArrayList<Integer>();
		if (photoData != null) {
			int count = photoData.size();
			int total;
			if (count % 4 == 0) {
				total = count / 4;
			} else {
				total = count / 4 + 1;
			}

			for (int i = 0; i < total; i++) {
				imageData.add(i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_camera:
			if (TextUtils.isEmpty(mUserId)) {
				LoginActivity.actionLaunch(this);
			} else {
				// Keeps the path the camera will write to so onActivityResult can resize and
				// upload that file.
				strImgPath = Util.onCameraImageMethod(this);
			}

			break;
		case R.id.rl_image:
			if (TextUtils.isEmpty(mUserId)) {
				LoginActivity.actionLaunch(this);
			} else {
				// Importing is refused until the event's start time, which comes from the intent
				// or from a task 10 reply.
				if(System.currentTimeMillis()<startTime){
					mHandler.showToast("活动还没有开始");
				}else{
					ImportAlbumActivity.actionLaunch(this, mEventId, startTime, endTime); 
				}
			}
			break;
		case R.id.tvBack:

			boolean isMark = ((LBKApplication) this.getApplication())
					.getMark("homepage");
			if (!isMark) {
				((LBKApplication) this.getApplication()).setMark(
						"homepage", false);
				// 启动主界面
				HomePageBaseActivity.actionLaunch(EventPhotoTabActivity.this
						.getParent(), 1);
			}

			finish();
			break;
		}
		
		if(v==footView){
			mHandler.loadingData(true);
			// The next page starts after the last photo shown, so photoData must hold at least one
			// item here.
			startId = photoData.get(photoData.size()-1).getPid();
			taskPhotoList(true);
		}

	}
	
	
	@Override
	public void onFinish_LBK_Task(BasicAnalytic analytic) {
		super.onFinish_LBK_Task(analytic);
		Analytic_Query q = (Analytic_Query) analytic;
		int type = q.getTaskNO();
		int returnCode = q.getC();
		String msg = q.getMsg();
		int isMore = q.getIsmore();
		// 对数据进行处理
		switch (type) {
		case -1:

			Util.dismissProgressDialog(this);

			break;
		// Task 15 is the photo-list reply: the whole list is replaced, the grid redrawn and every
		// IMCore listener told with type 1003 and the reply map.
		case 15:
			Util.dismissProgressDialog(this);
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) q.getObj();
				ArrayList<EventCommentPhotoModel> ecpm = (ArrayList<EventCommentPhotoModel>) hm
						.get("photoList");
				String count = (String) hm.get("count");

				photoData = ecpm;

				Util.showLog("onFinish_LBK_Task", "photoData:"+photoData.size());
				
				mHandler.refreshList(ecpm);

				
				Set<LaoBingListener> listeners = IMCore
						.getAllListeners(null);
				for (LaoBingListener listener : listeners) {
					listener.onFinishAnalytic(200, "",
							1003, hm, 0);
				}

			} else {
				mHandler.showToast(msg);
			}

			break;
			
		// Task 16 is the upload reply; on success the "mineinfo" mark is set and the list is
		// fetched again.
		case 16:
			Util.showLog("Success", "111111111111111111111111");
			if (returnCode == 200) {
				Util.dismissProgressDialog(this);
				mHandler.showToast("上传成功");
				((LBKApplication) this.getApplication()).setMark(
						"mineinfo", true);
				
				taskPhotoList(true);
			} else {
				Util.dismissProgressDialog(this);
				mHandler.showToast(msg);
			}
			break;
			
		// Task 10 is the event-detail reply, which only refreshes the time window used by the
		// import check.
		case 10:
			
			if (returnCode == 200) {
				EventModel em = (EventModel) q.getObj();

				startTime = em.getStartTime();
				endTime = em.getEndTime();
				
			} 
			
			
			break;
		}
	}
	
	
	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type,
			Object obj, int isMore) {
		super.onFinishAnalytic(returnCode, msg, type, obj, isMore);

		switch (type) {
		case 0:
			mHandler.showToast(msg);
			break;
		case 15:

			// Resets the footer text from "loading" back to "more" before the reply is handled, on
			// success or failure alike.
			mHandler.loadingData(false);
			
			if (returnCode == 200) {

				HashMap<String, Object> hm = (HashMap<String, Object>) obj;
				ArrayList<EventCommentPhotoModel> ecpm = (ArrayList<EventCommentPhotoModel>) hm
						.get("photoList");
				String count = (String) hm.get("count");

				photoData = ecpm;
				mHandler.refreshList(ecpm);
				
				// The footer is shown only while the server reports more photos (isMore above
				// zero).
				mHandler.refreshListFooterView(isMore);

				Set<LaoBingListener> listeners = IMCore
						.getAllListeners(null);
				for (LaoBingListener listener : listeners) {
					// Unlike onFinish_LBK_Task, this passes the "count" string, not the whole map,
					// to the listeners.
					listener.onFinishAnalytic(200, "",
							1003, count, 0);
				}

			} else {
				mHandler.showToast(msg);
			}

			break;
		}
	}

	
	/**
	 * Each method posts its work with runOnUiThread, so it may be called from a thread other than
	 * the UI thread.
	 */
	class ViewHandler {
		/**
		 * The argument is not used: the adapter reads photoData, so that field must be assigned
		 * before this is called.
		 */
		public void refreshList(final ArrayList<EventCommentPhotoModel> eventModels) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageAdapter.notifyDataSetChanged();
				}
			});
		}

		public void showToast(final String msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(EventPhotoTabActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void loadingData(final boolean visible) {
			runOnUiThread(new Runnable() {
				public void run() {
					footView.setProgressBar(visible);
					if (visible)
						footView.setLoadingContent(EventPhotoTabActivity.this
								.getString(R.string.list_foot_loading));
					else
						footView.setLoadingContent(EventPhotoTabActivity.this
								.getString(R.string.list_foot_many_more));
				}
			});
		}
		
		public void refreshListFooterView(final int restCount) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (restCount > 0) {
						footView.setVisibility(View.VISIBLE);
						footView.view.setVisibility(View.VISIBLE);
					} else {
						footView.setVisibility(View.GONE);
						footView.view.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Builds a request array with a type 15 page query of 20 photos from startId, plus a type 10
	 * event query for tabs 2 and 3, and sends it wrapped as json={"data":[...]}; any exception is
	 * printed and no request is sent.
	 */
	public void taskPhotoList(boolean isNetWork) {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "15");
			jsondetails.put("eventid", "" + mEventId);
			jsondetails.put("startid", "" + startId);
			jsondetails.put("count", "" + "20");// 每页数量
			jsonArray.put(jsondetails);
			
			// 同时加载活动内容
			if(mTabIndex==2||mTabIndex==3){
				JSONObject json = new JSONObject();
				json.put("userid", "" + mUserId);
				json.put("type", "10");
				json.put("eventid", "" + mEventId);
				jsonArray.put(json);
			}

			
			
			String jsonString = jsonArray.toString();
			SharedPreferences sp = ((LBKApplication) this.getApplication())
					.getspOtherInfo();

			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":"
							+ jsonString + "}", sp, mUserId, isNetWork);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null)
			outState.putString(IMAGE_PATH, strImgPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
			strImgPath = savedInstanceState.getString(IMAGE_PATH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				Util.showLog("Success", ""+strImgPath);
				// Shrinks the captured image to fit within the computed screen bounds; an empty
				// result means there is nothing to upload.
				String pathImage = Util.getResizeImage(strImgPath, mScreenWidth, mScreenHeight);
				if (!TextUtils.isEmpty(pathImage)) {
					taskUploadImage(pathImage);
				} else {
					mHandler.showToast("请选择图片再上传");
				}
			}
			break;
		case RotationImageActivity.REQUEST_EVENT_IMAGE:
			if (data != null) {
				// Another screen returns an edited image path, which replaces the stored camera
				// path.
				strImgPath = data.getExtras().getString("imagepath");
			}
			break;
		default:
			break;
		}
	}

	public void taskUploadImage(String path) {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("userid", mUserId);
			json.put("type", "16");
			json.put("eventid", mEventId);
			// The "file" key is added only for a non-empty path.
			if (!TextUtils.isEmpty(path)) {
				json.put("file", path);
			}
			jsonArray.put(json);
			String jsonString = jsonArray.toString();
			
			
			String uploadString = "TAG:"+mEventId;
			// Records one upload event in Baidu statistics, labelled with the event id.
			StatService.onEvent(this, "event_upload_image", uploadString, 1);
			SharedPreferences sp = ((LBKApplication) this.getApplication())
					.getspOtherInfo();
			Util.showProgressDialog(this, this
					.getString(R.string.dialog_loading_data));
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":"
							+ jsonString + "}", sp, mUserId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			// One grid cell per photo; a null list shows the empty view.
			return photoData == null ? 0 : photoData.size();
		}

		public Object getItem(int position) {
			return photoData == null ? null : photoData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final EventCommentPhotoModel ecpm = photoData.get(position);
			ImageHolder holder = null;
			// Newly inflated cells get an ImageHolder in their tag so recycled cells skip the view
			// lookups.
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = mInflater.inflate(R.layout.photo_image_item_view,
						null);
				holder.rlImage = (RelativeLayout) convertView
						.findViewById(R.id.rl_image_one);

				holder.ivImage = (AsyncImageView) convertView
						.findViewById(R.id.iv_image_one);
				holder.ivImage.setClientPath(Util.getImageSavePath());
				holder.ivImage.setPixels(30);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}

			// Makes each cell a square of mWidth so that four fit across the screen.
			LinearLayout.LayoutParams lpOne = (LinearLayout.LayoutParams) holder.rlImage
					.getLayoutParams();
			lpOne.width = mWidth;
			lpOne.height = mWidth;
			holder.rlImage.setLayoutParams(lpOne);
			
			// A photo without a small image path shows the default icon; otherwise the thumbnail
			// is loaded by path and checked against its MD5.
			String imagePath = ecpm.getSmallPath();
			if (TextUtils.isEmpty(imagePath)) {
				// use default value
				holder.ivImage.setImageDrawable(getResources().getDrawable(
						R.drawable.image_circle_list_default_icon));
			} else {
				holder.ivImage.setPixels(30);
				holder.ivImage
						.SetImgPath(
								"http://images.example:18889/data/attachment/"
										+ imagePath, ecpm.getSmallMd5());
			}
			
			// The position is copied to a final local so the click listener can open the viewer at
			// this photo within the full list.
			final int index = position;
			// 点击查看大图
			holder.ivImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ViewImageActivity.actionPhotoLaunch(
							EventPhotoTabActivity.this, photoData, index);
				}
			});

			return convertView;
		}
	
	}

	class ImageHolder {
		AsyncImageView ivImage;
		RelativeLayout rlImage;
	}
}
