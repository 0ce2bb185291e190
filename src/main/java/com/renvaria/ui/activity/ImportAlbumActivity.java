/*
 * Lets the user pick photos from the device's DCIM/Camera folder that were last modified within an
 * event's time window, then submit up to five of them for upload. actionLaunch puts the event id
 * and start and end times into the intent, and onNewIntent copies them into fields before
 * initLayout scans the folder and fills a grid backed by RemoteAdapter. On submit, readData turns
 * the adapter's selection into resized paths in mPathList, and taskUploadImage sends one type-16
 * request through IMCore for each path. onFinish_LBK_Task counts replies in upLoadIndex against
 * mPathList's size, then closes the dialog and, if every reply succeeded, the screen.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renvaria.adapter.ImageModel;
import com.renvaria.adapter.RemoteAdapter;
import com.renvaria.core.IMCore;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Intent action set by actionLaunch; onNewIntent reads the extras only when it matches,
	 * otherwise startTime and endTime stay 0 and the filter (lastTime > 0 && lastTime < 0) accepts
	 * nothing.
	 */
	private static final String ACTION = "com.renvaria.ui.activity.ImportAlbumActivity";
	
	private static final String EXTRA_EVENT_ID = "EventId";
	private static final String EXTRA_START_TIME = "StartTime";
	private static final String EXTRA_END_TIME = "EndTime";
	
	private GridView mGridView;
	private RemoteAdapter mRemoteAdapter;
	private Context mContext;
	private TextView tvEmpty;
	private List<String> urlList;
	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvOption;
	private RelativeLayout rlDateBg;
	private TextView tvDay;
	private TextView tvWeek;
	private TextView tvYearMonth;
	
	/**
	 * Shared external storage root, cached once getSDCardPath finds mounted storage; while it
	 * stays null, each call checks the storage state again.
	 */
	private static String sdCardPath = null;
	
	/**
	 * Selection map returned by RemoteAdapter.getImageData on submit; readData uses only its
	 * values, in key-set order.
	 */
	private HashMap<Integer, String> htData = null;
	private long startTime = 0;
	private long endTime = 0;
	private String mEventId = "";
	
	private ViewHandler mHandler = new ViewHandler();
	
	/**
	 * Rebuilt by readData on each submit; its size is the number of type-16 replies
	 * onFinish_LBK_Task waits for before closing the dialog.
	 */
	private ArrayList<String> mPathList = null;
	private String mUserId = "";
	private Button btnok;
	/**
	 * Replies received for the current submission, reset to 0 just before the requests go out.
	 */
	private int upLoadIndex = 0;
	/** A reply of this submission failed: the screen then stays open */
	private boolean upLoadFailed = false;
	/**
	 * Target size passed to Util.getResizeImage; initLayout replaces both defaults with values
	 * derived from the screen.
	 */
	private int mWidth = 480;
	private int mHeight = 600;
	
	private TextView tvPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_album_activity_view);
		initLayout();
	}
	
	/**
	 * The two times are compared directly with File.lastModified values, which are epoch
	 * milliseconds.
	 */
	public static void actionLaunch(Context context, String eventid, long starttime, long endtime) {
		Intent intent = new Intent(context, ImportAlbumActivity.class);
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_EVENT_ID, eventid);
		intent.putExtra(EXTRA_START_TIME, starttime);	 
		intent.putExtra(EXTRA_END_TIME, endtime);
        context.startActivity(intent);
	}
	
	private void initLayout() {
		// Must run before the scan and the date header below, since both read startTime and
		// endTime set here.
		onNewIntent(getIntent());
		mContext = this;
		mUserId = Util.getUserId(this);
		
		tvTitle = (TextView)findViewById(R.id.tvFlowTitle);
		tvTitle.setText(""); 
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
        tvOption = (TextView)findViewById(R.id.tvButton);
        tvOption.setOnClickListener(this);
        tvOption.setText("   " + "提交" + "   ");
        tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
        tvDay = (TextView)findViewById(R.id.tv_day);
        tvWeek = (TextView)findViewById(R.id.tv_week);
        tvYearMonth = (TextView)findViewById(R.id.tv_year_month);
        rlDateBg = (RelativeLayout)findViewById(R.id.rl_date_bg);
		// Scale the target image height relative to an 854px-high reference screen
		int screenHeight = Util.getScreenHeight(this);
		float scale = screenHeight / 854f;
		// With an 854px screen mHeight gets 650; with a 1280px screen it gets
		// (int)(650 * 1.4988) = 974.
		mHeight = (int)(650 * scale);
		// A 720px-wide screen gives mWidth 730.
		mWidth = Util.getScreenWidth(this) + 10;	
        urlList = new ArrayList<String>();
        htData = new HashMap<Integer, String>();
        mGridView = (GridView)findViewById(R.id.grid_view);
        
        tvEmpty = (TextView) findViewById(R.id.empty);
	    tvEmpty.setText("相册里没有当天照片");
        mGridView.setEmptyView(tvEmpty);
        mGridView.setOnItemClickListener(this);
        
        // With no mounted storage the path starts with "null", listFiles returns null and the grid
        // shows the empty view.
        File cameraDir = new File(getSDCardPath() + "/DCIM/Camera");
        Util.showLog("startTime", "startTime:" + startTime + ",endTime:" + endTime);
        // The filter keeps the value passed here, but its accept reads the activity's startTime
        // and endTime fields.
        FileFilter mFileFilter = new ImageFileFilter(startTime);
        File[] files = cameraDir.listFiles(mFileFilter);

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File tfile = files[i];
				String path = tfile.getPath();
				// The check is case-sensitive and covers only these four spellings, so ".Jpg" or
				// ".jpeg" files are left out; a path with no dot yields "" and is skipped.
				if (getExtension(path).equals(".jpg") || getExtension(path).equals(".JPG") || getExtension(path).equals(".png") || getExtension(path).equals(".PNG")) {
					new ImageModel();
					urlList.add(tfile.getPath());	
				}		
			}
		}
       
        mHandler.refreshDate();
        mRemoteAdapter = new RemoteAdapter(mContext, urlList);
        mGridView.setAdapter(mRemoteAdapter);
       
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		// When the action matches, the extras bundle must be present, or the getString call
		// throws.
		if (action != null && action.equals(ACTION)) 
		{		
			mEventId = bundle.getString(EXTRA_EVENT_ID);
			startTime = bundle.getLong(EXTRA_START_TIME);
			endTime = bundle.getLong(EXTRA_END_TIME);
		}
	}
	
	/**
	 * Returns the cached root when set; otherwise it looks up the external storage directory only
	 * if the state is MEDIA_MOUNTED.
	 */
	public static String getSDCardPath() {
		if(sdCardPath != null) {
			return sdCardPath;
		}
		File sdDir = null;
		if (isExistSDCard()){
			sdDir = Environment.getExternalStorageDirectory();
		}
		
		if (sdDir == null)
			sdCardPath = null;
		else
			sdCardPath = sdDir.toString();
		return sdCardPath;
	}
	
	public static boolean isExistSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	// Accepts files last modified strictly between the event's start and end time
	class ImageFileFilter implements FileFilter {
		
		/**
		 * Set by the constructor but never read by accept.
		 */
		long mTime = 0;
		
	    public ImageFileFilter(long time) {
	    	mTime = time;
		}
	    
		@Override
		public boolean accept(File pathname) {
			long lastTime = pathname.lastModified();	
			Util.showLog("Accept", "current:" + Util.eventAllFormatDate(lastTime) + ",start:" + Util.eventAllFormatDate(startTime) + ",end:" + Util.eventAllFormatDate(endTime));
			// Both bounds are exclusive, so a photo whose modification time equals startTime or
			// endTime exactly is rejected.
			if(lastTime > startTime && lastTime < endTime) 
				return true;
			return false;
		}
		
	}
	
	/**
	 * Returns the text from the last dot onward, dot included: "/a/IMG_1.jpg" gives ".jpg", while
	 * "/a.b/IMG" gives ".b/IMG".
	 */
	public String getExtension(String uri) {
		if(uri == null)
			return null;

		int dot = uri.lastIndexOf(".");
		if(dot >= 0)
			return uri.substring(dot);
		else {
			return "";
		}
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvButton:
			// Replaces htData with the adapter's current selection before readData resizes it.
			htData = mRemoteAdapter.getImageData();
			readData();
			if(mPathList.size() > 0) {
				Util.showProgressDialog(ImportAlbumActivity.this, getString(R.string.dialog_loading_data));
				// Over five selected paths nothing is sent; the dialog opened just above is closed
				// at once.
				if(mPathList.size() <= 5) {
					upLoadIndex = 0;
					upLoadFailed = false;
					// All requests go out in one pass without waiting; each reply is then counted
					// in onFinish_LBK_Task.
					for(int i=0; i<mPathList.size(); i++) {
						if(!TextUtils.isEmpty(mPathList.get(i)))
							taskUploadImage(mPathList.get(i));
					}
				}else {
					Util.dismissProgressDialog(ImportAlbumActivity.this);
					mHandler.showToast("一次上传照片数不能大于5张");
				}
				
				
			}else {
				mHandler.showToast("请选择照片再上传");
			}
			break;
		}
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		// The cast expects every finished task reported here to be an Analytic_Query.
		Analytic_Query aq = (Analytic_Query)ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		switch(type) {
		// Task number -1 only closes the progress dialog.
		case -1:
			Util.dismissProgressDialog(ImportAlbumActivity.this);
			break;
		// Type 16 matches the "type" sent by taskUploadImage. Every reply advances upLoadIndex,
		// whether it succeeded or failed. The dialog closes once the count equals
		// mPathList.size(); each submission starts the count at 0.
		case 16:
			upLoadIndex ++;
			if(returnCode == 200) {
				// The screen finishes only when the last expected reply is a success and no
				// earlier reply of this submission failed.
				if(upLoadIndex == mPathList.size()) {
					Util.dismissProgressDialog(ImportAlbumActivity.this);
					if(!upLoadFailed) {
						mHandler.showToast("上传成功");
						LBKApplication app = (LBKApplication)getApplication();
						app.setMark("mineinfo", true);
						finish();
					}
				}
			}else {
				upLoadFailed = true;
				if(upLoadIndex == mPathList.size())
					Util.dismissProgressDialog(ImportAlbumActivity.this);
				// Every failed reply shows its own message, so two failures show two toasts.
				mHandler.showToast(msg);
			}
			
	    	// The uploadImage mark is set on every type-16 reply, whether it succeeded or failed.
	    	LBKApplication app = (LBKApplication)getApplication();
	    	app.setMark("uploadImage", true);
			break;
		}
	}
    
	class ViewHandler {
    	
    	public void showToast(final String msg) {
    		runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}		
    		});
    	}
    	
    	/**
    	 * Shows one day when both times give the same formatNomalDate text, otherwise a
    	 * "start-end" range; the week and year-month always come from startTime.
    	 */
    	public void refreshDate() {
    		runOnUiThread(new Runnable() {
				public void run() {
					rlDateBg.setVisibility(View.VISIBLE);
					if(Util.formatNomalDate(startTime).equals(Util.formatNomalDate(endTime)))
						tvDay.setText(Util.formatDateDay(startTime));
					else
						tvDay.setText(Util.formatDateDay(startTime) + "-" + Util.formatDateDay(endTime));
					tvWeek.setText(Util.getWeekOfDate(startTime));
					tvYearMonth.setText(Util.formatDateYearMonth(startTime));
				}		
    		});
    	}
    	
    }
    
    /**
     * Each selected path goes through Util.getResizeImage with the screen-derived size, and the
     * result is added to mPathList; the original paths are joined into tempPath, one per line.
     */
    public void readData() {
    	
    	mPathList = new ArrayList<String>();
    	
    	tempPath = "";
    	
		Iterator<Integer> iter = htData.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			String val = htData.get(key);
	
			tempPath = tempPath + val + "\n";
			String pathImage = Util.getResizeImage(val, mWidth, mHeight);
			mPathList.add(pathImage);
		}
	}
    
    /**
     * Wraps one path in a one-element JSON array under "data", records a StatService event tagged
     * with the event id, then hands the body to IMCore with the user id and stored preferences.
     * Any exception is printed and no request goes out for that path.
     */
    public void taskUploadImage(String path) {

		try{
			Util.showLog("taskUploadImage", "Path:" + path);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj;
			jsonObj = new JSONObject();
			jsonObj.put("userid", mUserId);
			jsonObj.put("type", "16");
			jsonObj.put("eventid", mEventId);
			jsonObj.put("file", path);
			jsonArray.put(jsonObj);
			
			String jsonStr = jsonArray.toString();
			
		    String uploadString = "TAG:" + mEventId;
		    StatService.onEvent(this, "event_upload_image", uploadString, 1);
			
			LBKApplication app = (LBKApplication)getApplication();
			SharedPreferences spOtherInfo = app.getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, true);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Newline-joined original paths of the last submission, rebuilt by readData.
     */
    String tempPath = "";
    /**
     * Decodes only the bounds first; when both sides are under 640 the original path is returned.
     * Otherwise it decodes at half size, passes the bitmap to reSizeImage and returns a new
     * timestamped .jpg path under /RenvaRia/Image on external storage. Any exception returns null.
     */
    private String getResizeImage(String path){
    	try{
    		BitmapFactory.Options opts=new BitmapFactory.Options();
        	opts.inJustDecodeBounds = true;
        	FileInputStream input =new FileInputStream(path);
        	BitmapFactory.decodeStream(input, null, opts);
        	int width=opts.outWidth;
        	int height=opts.outHeight;
        	if(width<640&&height<640){
        		try{
        			BitmapFactory.Options option = new BitmapFactory.Options();
        			FileInputStream inputImage =new FileInputStream(path);
                	BitmapFactory.decodeStream(inputImage, null, option);
        		}catch (Exception e) {}	
        	}else{
        		BitmapFactory.Options options=new BitmapFactory.Options();
            	options.inJustDecodeBounds=false;
            	// A sample size of 2 halves each side: 3264x2448 decodes to 1632x1224.
            	options.inSampleSize=2; 
            	FileInputStream inputImage =new FileInputStream(path);
            	Bitmap mBitmap=BitmapFactory.decodeStream(inputImage, null, options);
            	this.reSizeImage(mBitmap);
            	mBitmap=null;
            	String sendFilePath=Util.getSDCardPath()+"/RenvaRia/Image/"+System.currentTimeMillis()+".jpg";
            	path=sendFilePath;
        	}
    	}catch(Exception e){
    		path= null;
    		e.printStackTrace();
    	}
    	return path;
    }
    
    public Bitmap reSizeImage(Bitmap bitmapOrg){
		int width=bitmapOrg.getWidth();
		int height=bitmapOrg.getHeight();
		// Images under 640 on both sides come back unchanged; a side of exactly 640 goes through
		// scaling with ratio 1.
		if(width<640&&height<640){
			
		}else{
			int newwidth=640;
			int newheight=640;
			float scaledWidht=1;
			float scaledHeight=1;
			float ratio;
			// Fit the longer side to 640 and keep the aspect ratio
			if(height>width){
				ratio=newheight/(float)height;
				scaledWidht=width*ratio;
				scaledHeight=newheight;
			}else{
				// Width is the longer side here: 1632x1224 gives ratio 640/1632 ≈ 0.392 and a
				// 640x480 result.
				ratio=newwidth/(float)width;
				scaledWidht=newwidth;
				scaledHeight=height*ratio;
			}
			Util.showLog("ImagePath", "imageWidth:" + scaledWidht + ",imageHeight:" + scaledHeight + ",yuanWidth:" + width + ",yuanHeight:" + height);
			Matrix matrix =new Matrix();
			matrix.postScale(scaledWidht, scaledHeight);
			// The returned bitmap comes from createScaledBitmap with the rounded-down sizes; the
			// matrix built above plays no part in it.
			bitmapOrg=Bitmap.createScaledBitmap(bitmapOrg, (int)scaledWidht, (int)scaledHeight, true);			
		}
		return bitmapOrg;
	}
    
    /**
     * Reads the file as text line by line and splits each line on single spaces; when any token
     * equals "modify.log", getTime becomes the first and third tokens joined by a space. Only the
     * last match is logged, once the end of the file is reached.
     */
    public void fileCreaterTime(File file) {
    	String getTime = null;
    	try {
    		InputStream is = new FileInputStream(file);
    		BufferedReader br = new BufferedReader(new InputStreamReader(is));
    		while(true) {
    			String result = br.readLine();
				if(result == null) {
					Util.showLog("fileCreaterTime", "fileCreaterTime:" + getTime);
					return;
				}
				// A matching line needs at least three tokens, because str[2] is read.
				String[] str = result.split(" ");
				for (int i = str.length - 1; i >= 0; i--) {
					if (str[i].equals("modify.log")) 
						getTime = str[0] + " " + str[2];
				}
    		}
    		
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
	}
	
}
