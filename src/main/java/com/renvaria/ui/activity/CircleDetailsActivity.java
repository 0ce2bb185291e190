/*
 * Shows one circle's detail screen: a header with its image, name, creation date, description,
 * join or publish button and member avatars, above a paged list of the circle's events. The circle
 * id comes from the launch intent, and initLayout then sends one batched request of types 3, 4 and
 * 5 through IMCore. Results return through onFinish_LBK_Task or onFinishAnalytic, keyed by that
 * type number, and ViewHandler applies them to the header and adapter on the UI thread. The
 * startId field is shared between the event request and its result: "0" makes the result replace
 * the list, any larger id appends to it. The title-bar button opens a share or share-and-exit
 * menu, and a successful exit (type 6) reloads the whole screen.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.model.CircleModel;
import com.renvaria.model.EventModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDetailsActivity extends BaseActivity 
		implements OnClickListener,OnScrollListener{
	
	/**
	 * Intent action that onNewIntent requires before it reads the circle id extra; actionLaunch
	 * always sets it.
	 */
	private static final String ACTION = "com.renvaria.ui.activity.CircleDetailsActivity";
	private static final String EXTRA_CIRCLE_ID = "CircleId";
	
	/**
	 * Events shown by EventAdapter; replaced by a first-page result and appended to by later
	 * pages, see refreshCircleEvent.
	 */
	private ArrayList<EventModel> eventData = null;
	private ArrayList<UserInfoModel> memberData = null;
	/**
	 * Null until the first successful type 3 result; onClick checks it before opening the share
	 * menu, and refreshCircleDetails dereferences it freely.
	 */
	private CircleModel mCircleModel = null;

	private LayoutInflater mInflater = null;
	private EventAdapter mEventAdapter = null;
	/**
	 * Created in initLayout and added to the list as a header, so its views exist before any task
	 * result arrives.
	 */
	private CircleDetailsHeaderView headerView = null;
	private TextView tvBack, tvTitle, tvOption;
	
	/**Event的ListView*/
	private PullToRefreshListView lvCircle;
	
	/**手机屏幕的宽*/
	private int mWidth = 480;
	/**手机屏幕的高*/
	private int mHeight = 854;
	/**圈子成员显示的总个数*/
	private int showTotal = 6;
	/**
	 * 获取的圈子ID
	 */
	private String mCircleId = "";
	/**
	 * Every ViewHandler method posts its work with runOnUiThread, so task callbacks may call it
	 * from any thread.
	 */
	private ViewHandler mHandler = new ViewHandler();
	private String mUserId = "";
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Footer that loads the next page when clicked; kept hidden until a type 5 result reports more
	 * events.
	 */
	private EventListLoadingFooterView footView = null;
	/**获取活动列表的开始ID*/
	private String startId = "0";
	/**圈子成员是否还有更多*/
	private int isMemberMore = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_details_activity_view);
		initLayout();
	}
	
	/**
	 * Starts this screen for one circle; only circleId is put into the intent, under the action
	 * that onNewIntent checks.
	 */
	public static void actionLaunch(Context fromContext, String circleId,String iconPath) {
		Intent i = new Intent(fromContext, CircleDetailsActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE_ID, circleId);
		fromContext.startActivity(i);
	}
	
	
	
	/**
	 * 初始化布局
	 */
	public void initLayout(){
		// Reads the circle id from the launch intent before anything builds a request, since every
		// task puts mCircleId into its JSON.
		onNewIntent(getIntent());
		mUserId = Util.getUserId(this);
		
		mInflater = getLayoutInflater();
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.circle_details_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setVisibility(View.VISIBLE);
		tvOption.setOnClickListener(this);
		tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_share_selector));
		mWidth = Util.getScreenWidth(this);
		mHeight = Util.getScreenHeight(this);
		// mWidth / 480 is integer division, so scale is a whole number: a 720-pixel width gives 1
		// and showTotal 6, a 960-pixel width gives 2 and showTotal 12.
		float scale = mWidth / 480;
		showTotal = (int)(6 * scale);
		// Gives eventData an empty list before the adapter is attached, so getCount returns 0
		// rather than reading a null list.
		addDataToUi();
		lvCircle = (PullToRefreshListView) findViewById(R.id.lv_circle);
		headerView = new CircleDetailsHeaderView(CircleDetailsActivity.this);
		lvCircle.addHeaderView(headerView);
		footView = new EventListLoadingFooterView(this);
		footView.setProgressBar(false);
		// Both the footer and its inner view are hidden; refreshListFooterView always toggles them
		// together.
		footView.setVisibility(View.GONE);
		footView.view.setVisibility(View.GONE);
		lvCircle.addFooterView(footView);
		footView.setOnClickListener(this);
		mEventAdapter = new EventAdapter();
		lvCircle.setAdapter(mEventAdapter);
		lvCircle.setOnScrollListener(this);
		// The list stays hidden until a type 3 result with code 200 shows it; the progress dialog
		// opened next is dismissed by that type 3 result or by a type -1 result.
		mHandler.showHideView(false);
		Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
		/**获取圈子详情、成员及活动列表*/
		taskCircleDetails(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The user id is read again because it may have changed while another screen was in front.
		mUserId = Util.getUserId(this);
		boolean isAddCircle = ((LBKApplication)getApplication()).getMark("addcircle");

		// The "addcircle" mark is cleared before the reload, so one setting of the mark gives
		// exactly one reload.
		if(isAddCircle){
			((LBKApplication)getApplication()).setMark("addcircle", false);
			Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
			taskCircleDetails(true);
		}
	}
	/**
	 * 任务  - 圈子成员列表
	 */
	public void taskCircleMember(boolean isNetWork){
		// Requests one page of members (type 4) starting at "0", 20 at a time; the result goes
		// through the type 4 case and replaces memberData.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", "1");
			jsonmember.put("type", "4"); 
			jsonmember.put("circleid", ""+mCircleId);
			jsonmember.put("startid", "0");
			jsonmember.put("count", "20");
			jsonArray.put(jsonmember);
			
			String jsonStr = jsonArray.toString();
			
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(CircleDetailsActivity.this, 
					"json={\"data\":" + jsonStr + "}", spOtherInfo, "1",isNetWork);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 任务  - 圈子Event列表
	 */
	public void taskCircleEvent(boolean isNetWork){
		// Requests the next 15 events (type 5) after startId; onClick sets startId to the last
		// shown event's id before calling this.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("userid", "1");
			json.put("type", "5");
			json.put("circleid", ""+mCircleId);
			json.put("startid", ""+startId);
			json.put("count", "15");
			jsonArray.put(json);
			
			String jsonStr = jsonArray.toString();
			
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(CircleDetailsActivity.this, 
					"json={\"data\":" + jsonStr + "}", spOtherInfo, "1",isNetWork);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 任务  - 圈子详情  3、成员  4、事件列表 5
	 */
	public void taskCircleDetails(boolean isNetWork){
		// Resets paging first, so the type 5 result of this batch replaces eventData in
		// refreshCircleEvent instead of appending to it.
		startId = "0";
		try {
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", ""+mUserId);
			jsondetails.put("type", "3");
			jsondetails.put("circleid", ""+mCircleId);

			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", ""+mUserId);
			jsonmember.put("type", "4"); 
			jsonmember.put("circleid", ""+mCircleId);
			jsonmember.put("startid", "0");
			jsonmember.put("count", "20");
			
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("userid", ""+mUserId);
			json.put("type", "5");
			json.put("circleid", ""+mCircleId);
			json.put("startid", "0");
			json.put("count", "15");
			
			// Details, members and the first event page go in one array in this order; each result
			// is handled separately in the callbacks by its type number.
			jsonArray.put(jsondetails);
			jsonArray.put(jsonmember);
			jsonArray.put(json);
			
			String jsonStr = jsonArray.toString();
			
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(CircleDetailsActivity.this, 
					"json={\"data\":" + jsonStr + "}", spOtherInfo, ""+mUserId,isNetWork);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化活动数据源
	 */
	public void addDataToUi(){
		// Starts with an empty list; event pages fill it through refreshCircleEvent.
		eventData = new ArrayList<EventModel>();
		
	}
	@Override
	public void onClick(View v) {
		// The footer is not matched by either case here; it is handled by the identity check after
		// the switch.
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvButton:
		{
			if (mCircleModel == null) {
				break;
			}
			// Only a member who is not the circle's author gets the exit choice; the author and
			// non-members (status "0" or "2") get the share menu only.
			if (mCircleModel.getCircleStatus().equals("1")
					&& !mCircleModel.getAuthorid().equals(mUserId)) {
				shareExitDialog();
			} else {
				shareDialog();
			}
		}
			break;
		}
		
		// Relies on eventData holding at least one event; the footer only becomes visible after a
		// type 5 result with isMore above 0.
		if(v == footView){
			mHandler.loadingData(true);
			// The last event's id becomes the paging cursor: if the last shown event has id "120",
			// the next request asks for events after 120 and refreshCircleEvent appends them.
			startId = eventData.get(eventData.size()-1).getEventId(); 
			taskCircleEvent(true);
		}
	}
	
	
	/**
	 * Builds a share intent whose text names the circle and its member count; the wording differs
	 * only in whether the current user created the circle.
	 */
	private void circleShare() {
	   	 if(mCircleModel != null){
	    		String descrip = "";
	    		String creator = mCircleModel.getAuthorid();
	    		if(!mUserId.equals(creator)){
	    			descrip = "我在@聚友汇 发现了一个#"+mCircleModel.getCircleName()+"#圈,现在已经有"+mCircleModel.getCircleMemberCount()
	       					+"人,期待您的加入!我喜欢这里的线上聊、线下聚,只求志趣相投;在这里总有您感兴趣的圈子,但是您也可以创建自己喜欢的圈子.(苹果、安卓手机下载:http://m.circle.example).";
	    			
	    		}else{
	    			descrip = "我在@聚友汇 发起了一个#"+mCircleModel.getCircleName()+"#圈,现在已经有"+mCircleModel.getCircleMemberCount()
	    					+"人,期待您的加入!我喜欢这里的线上聊、线下聚,只求志趣相投;在这里总有您感兴趣的圈子,但是您也可以创建自己喜欢的圈子.(苹果、安卓手机下载:http://m.circle.example).";
	    		}
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "" + mCircleModel.getCircleName());
				intent.putExtra(Intent.EXTRA_TEXT,descrip);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				String imagePath = headerView.ivCircleImage.getImageClientPath();
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				intent.setType("image/*");
				startActivity(Intent.createChooser(intent, getTitle()));
	    	}
	}
	
	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		// The cast assumes every task this screen starts is analysed by Analytic_Query.
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		int isMore = aq.getIsmore();
		
		// Type numbers match the "type" field of the requests. Only -1, 3 and a failed 6 dismiss
		// the shared progress dialog. The dialog shown by taskExitCircle is closed by the type 3
		// result of the reload that a successful 6 triggers.
		switch (type) {
		case -1:
			Util.dismissProgressDialog(this);
			break;
		case 3:
			//圈子详情
			Util.dismissProgressDialog(this);
			if(returnCode==200){
				mCircleModel = (CircleModel)aq.getObj();
				mHandler.showHideView(true);
				mHandler.refreshCircleDetails();
			}else{
				mHandler.showToast(msg);
			}
			break;
		case 4:
			//圈子成员列表
			if(returnCode == 200){
				memberData = aq.getList();
				Util.showLog("EventMember", "Member:"+memberData.size());
				mHandler.refreshCircleMember();
				// isMemberMore is stored only on success and later passed to CircleMemberActivity
				// when an avatar is tapped.
				isMemberMore = isMore;
			}
			break;
		case 5:
			//圈子Event列表
			mHandler.loadingData(false);
			// The footer spinner is stopped before the result check, so a failed page still leaves
			// the footer clickable for another attempt.
			if(returnCode == 200){
				ArrayList<EventModel> list = aq.getList();
				mHandler.refreshCircleEvent(list);
				mHandler.refreshListFooterView(isMore);
			}
			break;
		case 6:
			//圈子加入/退出
			if(returnCode == 200){
				((LBKApplication)getApplication()).setMark("mineinfo", true);
				((LBKApplication)getApplication()).setMark("minecircle", true);
				((LBKApplication)getApplication()).setMark("mineevent", true);
				// After a join or exit succeeds, the application marks are set and the whole
				// screen reloads; the type 3 result of that reload dismisses the progress dialog
				// opened by taskExitCircle.
				taskCircleDetails(true);
			}else{
				Util.dismissProgressDialog(this);
				mHandler.showToast(msg);
			}
			break;
		}
	}
	
	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type,Object obj, int isMore) {
		// Same type numbers as onFinish_LBK_Task, but this path only updates views: it never
		// touches the progress dialog, the footer or isMemberMore.
		super.onFinishAnalytic(returnCode, msg, type, obj, isMore);
		switch (type) {
		case 3:
			//圈子详情
			if(returnCode == 200){
				mCircleModel = (CircleModel)obj;
				mHandler.refreshCircleDetails();
			}
			break;
		case 4:
			//圈子成员列表
			if(returnCode == 200){
				memberData = (ArrayList<UserInfoModel>)obj;
				mHandler.refreshCircleMember();
			}
			break;
		case 5:
			//圈子Event列表
			if(returnCode == 200){
				@SuppressWarnings("unchecked")
				ArrayList<EventModel> list = (ArrayList<EventModel>)obj;
				mHandler.refreshCircleEvent(list);
			}
			break;
		case 6:
			//圈子加入/退出
			if(returnCode == 200){
				// refreshUpdateDetails forces the status to "0" and the button text to the join
				// label, without a reload.
				mHandler.refreshUpdateDetails();
			}else{
				mHandler.showToast(msg);
			}
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Any other action leaves mCircleId as it was, so a launch without ACTION keeps the empty
		// default.
		if(null != action && action.equals(ACTION)) {
			mCircleId = extras.getString(EXTRA_CIRCLE_ID);
		}
	}
	/**
	 * 圈子加入
	 */
	private void taskAddCircle(){
		// Sends type 6 with an empty description; the payload is identical to taskExitCircle's and
		// carries no join-or-exit flag.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", ""+mUserId);
			jsondetails.put("type", "6");
			jsondetails.put("circleid", ""+mCircleId);
			jsondetails.put("description", "");
			jsonArray.put(jsondetails);
			
			String jsonStr = jsonArray.toString();
			
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(this, 
					"json={\"data\":" + jsonStr + "}", spOtherInfo, ""+mUserId,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Header of the event list, holding the circle's image, texts, member strip and the join or
	 * publish button; ViewHandler reads and writes its private views directly.
	 */
	class CircleDetailsHeaderView extends LinearLayout{

		private Context mContext = null;
		private RelativeLayout rlImageBg,rlEventList; 
		private AsyncImageView ivCircleImage;
		private TextView tvCircleName,tvCreatorTime,tvAddCircle,tvSmallDesc,tvBigDesc;
		private ImageView tvDownArror;
		private TextView tvMemberCount;
		/**
		 * True while the full description is shown; the arrow, the short text and the long text
		 * switch it and swap visibility together.
		 */
		private boolean isExtend = false;
		private LinearLayout llMemberContent;
		
		public CircleDetailsHeaderView(Context context) {
			super(context);
			mContext = context;
			initLayout();
		}
		
		public void initLayout(){
			View view = LayoutInflater.from(mContext).inflate(R.layout.circle_details_header_view, null);
			rlImageBg = (RelativeLayout) view.findViewById(R.id.rl_image_bg);
			ivCircleImage = (AsyncImageView) view.findViewById(R.id.iv_circle_image);
			tvCircleName = (TextView) view.findViewById(R.id.tv_circle_name_title);
			tvCreatorTime = (TextView) view.findViewById(R.id.tv_creator_time);
			tvAddCircle = (TextView) view.findViewById(R.id.tv_add_circle);
			tvSmallDesc = (TextView) view.findViewById(R.id.tv_desc_small);
			tvBigDesc = (TextView) view.findViewById(R.id.tv_desc_big);
			tvDownArror = (ImageView) view.findViewById(R.id.tv_down_arror);
			tvMemberCount = (TextView) view.findViewById(R.id.tv_circle_type);
			rlEventList = (RelativeLayout) view.findViewById(R.id.rl_event_list);
			rlEventList.setVisibility(View.GONE);
			llMemberContent = (LinearLayout) view.findViewById(R.id.ll_member);
			
			ivCircleImage.setClientPath(Util.getImageSavePath());
			LinearLayout.LayoutParams rlLp = (LinearLayout.LayoutParams)rlImageBg.getLayoutParams();
			rlLp.width = LayoutParams.WRAP_CONTENT;
			// The image area keeps 180 pixels per 854 pixels of screen height: a 1280-pixel screen
			// gives 1280/854*180 ≈ 269.8, truncated to 269.
			float height = ((float)mHeight/854)*180;
			rlLp.height = (int)height;
			rlImageBg.setLayoutParams(rlLp);
			
			// Hidden and blank until refreshCircleDetails fills the views and shows the button.
			tvAddCircle.setVisibility(View.GONE);
			tvCircleName.setText("");
			tvCreatorTime.setText("");
			tvSmallDesc.setText("");
			tvBigDesc.setText("");
			tvMemberCount.setText("");

			// Toggles between the short and full description and switches the arrow image to
			// match.
			tvDownArror.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isExtend){
						isExtend = false;
						tvDownArror.setImageDrawable(getResources().getDrawable(R.drawable.down_arror_selector));
						tvSmallDesc.setVisibility(View.VISIBLE);
						tvBigDesc.setVisibility(View.GONE);
					}else{
						isExtend = true;
						tvDownArror.setImageDrawable(getResources().getDrawable(R.drawable.up_arror_selector));
						tvSmallDesc.setVisibility(View.GONE);
						tvBigDesc.setVisibility(View.VISIBLE);

					}
				}
			});
			
			tvSmallDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expands only when the description is longer than 40 characters, the same
					// limit refreshCircleDetails uses to show the arrow.
					if(mCircleModel.getCircleDescription().length() > 40){
						isExtend = true;
						tvDownArror.setImageDrawable(getResources().getDrawable(R.drawable.up_arror_selector));
						tvSmallDesc.setVisibility(View.GONE);
						tvBigDesc.setVisibility(View.VISIBLE);
					}
				}
			});
			tvBigDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isExtend = false;
					tvDownArror.setImageDrawable(getResources().getDrawable(R.drawable.down_arror_selector));
					tvSmallDesc.setVisibility(View.VISIBLE);
					tvBigDesc.setVisibility(View.GONE);
				}
			});
			
			// A long press on either description view offers to copy the full description text;
			// returning false lets the event continue to other handlers.
			tvSmallDesc.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copyDialog(mCircleModel.getCircleDescription());
					return false;
				}
			});
			tvBigDesc.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copyDialog(mCircleModel.getCircleDescription());
					return false;
				}
			});
			
			
			tvAddCircle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user id is re-read on every tap, and an empty id sends the user to the
					// login screen instead.
					mUserId = Util.getUserId(CircleDetailsActivity.this);
					if(!TextUtils.isEmpty(mUserId)){
						// Non-authors join when status is "0" and publish when it is "1"; any
						// other status does nothing.
						if(!mUserId.equals(mCircleModel.getAuthorid())){
							String status = mCircleModel.getCircleStatus();
							if(status.equals("0")){
									AttendEventActivity.actionLaunch(CircleDetailsActivity.this, "", mCircleModel.getCircleId(),mCircleModel.getCircleStatus(),"0");
								}else if(status.equals("1")){
									PublishEventActivity.actionLaunch(CircleDetailsActivity.this, mCircleModel.getCircleId());
								}
						}else{
							// For the author, status "2" shows a pending-review toast; any other
							// status opens event publishing.
							if(mCircleModel.getCircleStatus().equals("2")){
								mHandler.showToast("需1到3天通过审核");
							}else{
								PublishEventActivity.actionLaunch(CircleDetailsActivity.this, mCircleModel.getCircleId());
							}
						}
					}else{
						LoginActivity.actionLaunch(CircleDetailsActivity.this);
					}
				}
			});
			
			addView(view);
		}
	}

	/**
	 * Adapts eventData to list rows; a null list counts as empty.
	 */
	class EventAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return eventData == null ? 0 : eventData.size();
		}

		@Override
		public Object getItem(int position) {
			return eventData == null ? null : eventData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The event is captured as final so that both row click listeners open the event bound
			// at this position.
			final EventModel event = eventData.get(position);
			ViewHolder holder = null;
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.circle_event_item_view, null);
				holder = new ViewHolder();
				holder.rlEventBg = (RelativeLayout) convertView.findViewById(R.id.rl_event_bg);
				holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
				holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
				holder.tvYearMonth = (TextView) convertView.findViewById(R.id.tv_year_month);
				holder.ivEventImage = (AsyncImageView) convertView.findViewById(R.id.iv_event_image);
				holder.ivEventImage.setClientPath(Util.getImageSavePath());
				holder.ivEventImage.setPixels(30);
				holder.tvCircleName = (TextView) convertView.findViewById(R.id.tv_circle_name);
				holder.tvEventSubject = (TextView) convertView.findViewById(R.id.tv_event_subject);
				holder.tvEventAddress = (TextView) convertView.findViewById(R.id.tv_event_address);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvAttendCount = (TextView) convertView.findViewById(R.id.tv_attend_count);
				holder.rlDateBg = (RelativeLayout) convertView.findViewById(R.id.rl_date_bg);
				holder.rlBottomBg = (RelativeLayout) convertView.findViewById(R.id.rl_bottom_bg);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Only the first row gets the date background; the others clear it because a recycled
			// view may still carry it.
			if(position == 0){
				holder.rlDateBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.event_date_item_bg));
			}else{
				holder.rlDateBg.setBackgroundDrawable(null);
			}
			holder.tvDay.setText(Util.formatDateDay(event.getStartTime()));
			holder.tvWeek.setText(Util.getWeekOfDate(event.getStartTime()));
			holder.tvYearMonth.setText(Util.formatDateYearMonth(event.getStartTime()));
			String circlename = "";
			if(mCircleModel != null){
				circlename = mCircleModel.getCircleName();
			}
			holder.tvCircleName.setText(""+circlename);
			holder.tvEventSubject.setText(""+event.getSubject());
			holder.tvEventAddress.setText(event.getAddress());
			
			holder.tvTime.setText(Util.formatNomalTime(event.getStartTime()));
			holder.tvAttendCount.setText(event.getAttendNumber()+"人参加");
			String imagePath = event.getPicPath();
			// With a picture path, the relative path is appended to a fixed attachment base URL;
			// without one the image is hidden and reset to the default icon, so a recycled row
			// does not show an earlier event's picture.
			if(!TextUtils.isEmpty(imagePath)){
				holder.ivEventImage.setPixels(30);
				holder.ivEventImage.setVisibility(View.VISIBLE);
				holder.ivEventImage.SetImgPath("http://t.circle.example:18889/data/attachment/" + imagePath, event.getPicMd5());
				
			}else{
				holder.ivEventImage.setVisibility(View.GONE);
				holder.ivEventImage.setImageDrawable(getResources().getDrawable(R.drawable.event_details_default_icon));
			}
			// Listeners are set again on every bind because recycled rows must open the event now
			// in that row.
			holder.rlEventBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseEventDetailsActivity.actionLaunch(CircleDetailsActivity.this, event.getEventId(), event.getStartTime(), event.getEndTime(), 1, "", "",0);
				}
			});
			holder.rlBottomBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseEventDetailsActivity.actionLaunch(CircleDetailsActivity.this, event.getEventId(), event.getStartTime(), event.getEndTime(), 1, "", "",0);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Row views looked up once when a row is inflated and stored as the view's tag for reuse.
	 */
	class ViewHolder{
		RelativeLayout rlEventBg, rlDateBg, rlBottomBg;
		TextView tvDay, tvWeek,tvYearMonth, tvCircleName, tvEventSubject, tvEventAddress, tvTime, tvAttendCount;
		AsyncImageView ivEventImage;
	}
	
	/**
	 * Gathers the UI updates that task results trigger; each method runs its body on the UI
	 * thread.
	 */
	class ViewHandler{
		public void showHideView(final boolean isShow){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isShow){
						lvCircle.setVisibility(View.VISIBLE);
					}else{
						lvCircle.setVisibility(View.GONE);
					}
				}});
		}
		/**
		 * true shows the spinner and loading text while a page is requested; false restores the
		 * load-more text.
		 */
		public void loadingData(final boolean isVisible){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					footView.setProgressBar(isVisible);
					if(isVisible){
						footView.setLoadingContent(getString(R.string.list_foot_loading));
					}else{
						footView.setLoadingContent(getString(R.string.list_foot_many_more));
					}
				}
			});
		}
		/**
		 * Any positive remaining count shows the footer; 0 or less hides it.
		 */
		public void refreshListFooterView(final int restCount){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(restCount > 0){
						footView.setVisibility(View.VISIBLE);
						footView.view.setVisibility(View.VISIBLE);
					}else{
						footView.setVisibility(View.GONE);
						footView.view.setVisibility(View.GONE);
					}
					
				}
			});
		}
		
		public void showProgressDialog(final String message){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog = new ProgressDialog(CircleDetailsActivity.this);
					mProgressDialog.setMessage(message);
					mProgressDialog.show();
				}
			});
		}
		/**
		 * Relies on showProgressDialog having been called first, since it dismisses the dialog
		 * stored in mProgressDialog.
		 */
		public void dismissProgressDialog(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					
				}
			});
		}
		
		public void showToast(final String msg){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CircleDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		public void refreshUpdateDetails(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The status is forced to "0" first, so only the "0" branch below can apply
					// and the button shows the join label.
					mCircleModel.setCircleStatus("0");
					String status = mCircleModel.getCircleStatus();
					if(status.equals("1")){
						headerView.tvAddCircle.setText("发布活动");
					}else if(status.equals("0")){
						headerView.tvAddCircle.setText("加入");
					}
				}
			});
		}
		public void refreshCircleDetails(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Without a picture path the default circle image is shown; otherwise the
					// image loads from the attachment base URL plus the model's path.
					Util.showLog("CirCleDetails", "path:http://t.circle.example:18889/data/attachment/"+mCircleModel.getCirclePicPath());
					if(TextUtils.isEmpty(mCircleModel.getCirclePicPath())){
						headerView.ivCircleImage.setImageDrawable(getResources().getDrawable(R.drawable.default_circle_image));
					}else{
						headerView.ivCircleImage.SetImgPath("http://t.circle.example:18889/data/attachment/"+mCircleModel.getCirclePicPath(), mCircleModel.getCirclePicMd5());
					}
					headerView.tvCircleName.setText(mCircleModel.getCircleName());
					// The creation time must be a numeric millisecond string; Long.parseLong
					// throws on anything else.
					headerView.tvCreatorTime.setText(Util.formatNomalDate(Long.parseLong(mCircleModel.getCircleCreatorTime())));
					
					String status = mCircleModel.getCircleStatus();
					Util.showLog("加入活动状态", "status:"+status);
					// Status "1" shows the publish label, "0" the join label and "2" the pending
					// label; any other value keeps the previous text.
					headerView.tvAddCircle.setVisibility(View.VISIBLE);
					if(status.equals("1")){
						headerView.tvAddCircle.setText("发布活动");
					}else if(status.equals("0")){
						headerView.tvAddCircle.setText("加入");
					}else if(status.equals("2")){
						headerView.tvAddCircle.setText("未审核");
					}
					// Descriptions longer than 40 characters show the expand arrow; shorter ones
					// need no toggle.
					if(mCircleModel.getCircleDescription().length() > 40){
						headerView.tvDownArror.setVisibility(View.VISIBLE);
					}else{
						headerView.tvDownArror.setVisibility(View.GONE);
					}
					headerView.tvSmallDesc.setText(mCircleModel.getCircleDescription());
					headerView.tvBigDesc.setText(mCircleModel.getCircleDescription());
					String memberCountStr = mCircleModel.getCircleMemberCount();
					if(!TextUtils.isEmpty(memberCountStr)){
						headerView.tvMemberCount.setText("圈子成员("+memberCountStr+")");
					}
				}
			});
		}
		
		public void refreshCircleMember(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if(memberData != null && memberData.size() > 0){
						int count = memberData.size();
						Util.showLog("count", "showTotal："+count);
						int tempCount;
						if (count < showTotal) {
							tempCount = count;
						} else {
							tempCount = showTotal;
						}
						Util.showLog("showTotal", "showTotal："+tempCount);
						// The strip is cleared before refilling, so each result replaces the
						// avatars; every member in the list is added, and index 0 gets the creator
						// marker.
						headerView.llMemberContent.removeAllViews();
						for (int i = 0; i < memberData.size(); i++) {
							Util.showLog("addMember", "addMember："+i);
							headerView.llMemberContent.addView(getMemberView(memberData.get(i),i));
						}
					}
				}
			});
		}
		
		public void refreshCircleEvent(final ArrayList<EventModel> list){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// startId is read when this runs, not when the request was sent, and must be
					// an integer string; 0 replaces the list with the result, anything above 0
					// appends to it.
					int startIds = Integer.parseInt(startId);
					if(startIds > 0){
						for(EventModel event : list){
							eventData.add(event);
						}						
					}else{
						// The result list becomes eventData itself, so later pages are appended to
						// that same list.
						eventData = list;
					}
					// The header's event-list section is shown only while at least one event
					// exists.
					if(eventData != null && eventData.size() > 0){
						headerView.rlEventList.setVisibility(View.VISIBLE);
					}else{
						headerView.rlEventList.setVisibility(View.GONE);
					}
					mEventAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Builds one avatar view; a tap opens the member list screen with the full memberData, the
	 * more flag and this index.
	 */
	public View getMemberView(final UserInfoModel userInfo,final int index) {
		View memberView = getLayoutInflater().inflate(R.layout.circle_member_item_view, null);
		AsyncImageView ivAvatar = (AsyncImageView) memberView.findViewById(R.id.iv_avatar);
		ivAvatar.setClientPath(Util.getImageSavePath());
		ivAvatar.setPixels(30);
		if(TextUtils.isEmpty(userInfo.getAvatar())){
			ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_roster_icon));
		}else{
			ivAvatar.SetImgPath("http://t.circle.example:18889/uc_server/data/avatar/"+userInfo.getAvatar(), userInfo.getAvatarMd5());
		}
		TextView tvCreaterIcon = (TextView) memberView.findViewById(R.id.tv_creater_icon);
		
		// The creator marker is shown on the first member only.
		if(index == 0){
			tvCreaterIcon.setVisibility(View.VISIBLE);
		}else{
			tvCreaterIcon.setVisibility(View.GONE);
		}
		
		ivAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleMemberActivity.actionLaunch(CircleDetailsActivity.this, mCircleModel.getCircleId(), memberData, isMemberMore,index);
			}
		});
		return memberView;
	}
	
	/**
	 * "分享圈子" 和 "退出圈子" 对话框
	 */
	private void shareExitDialog() {
		// Item 0 shares the circle and item 1 asks to exit; the order of R.array.share_exit_array
		// must match these indexes.
		new AlertDialog.Builder(CircleDetailsActivity.this).setTitle("").setItems(R.array.share_exit_array, new DialogInterface.OnClickListener() {   
		      public void onClick(DialogInterface dialog, int which) {   
		          if(which == 0){//分享圈子             
		        	  circleShare();
		          }else if(which == 1){//退出圈子
		        	  exitCircle();
		          }   
		       }   
		}).create().show();   
	
	}
	/**
	 * 分享对话框
	 */
	private void shareDialog() {
		// Only item 0, share, has an action.
		new AlertDialog.Builder(CircleDetailsActivity.this).setTitle("").setItems(R.array.share_array, new DialogInterface.OnClickListener() {   
		      public void onClick(DialogInterface dialog, int which) {   
		          if(which == 0){
		        	  circleShare();
		          }
		       }   
		}).create().show();   
	}
	/**
	 * 圈子退出
	 */
	private void taskExitCircle(){
		// Same type 6 payload as taskAddCircle; the progress dialog opened here is closed by the
		// type 3 reload after success, or at once on failure.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", ""+mUserId);
			jsondetails.put("type", "6");
			jsondetails.put("circleid", ""+mCircleId);
			jsondetails.put("description", "");
			jsonArray.put(jsondetails);
			
			String jsonStr = jsonArray.toString();
			
			SharedPreferences spOtherInfo = ((LBKApplication)getApplication()).getspOtherInfo();
			Util.showProgressDialog(this, "退出圈子中...");
			IMCore.getInstance(this).LBK_Task(this, 
					"json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId,true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Walks the list's current child views and pauses or resumes each event image found; children
	 * without an iv_event_image view, such as the header, return null and are skipped.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		int childCount = viewGroup.getChildCount();

		AsyncImageView image;
		for (int i = 0; i < childCount; i++) {
			image = (AsyncImageView) viewGroup.getChildAt(i).findViewById(R.id.iv_event_image);
			if (image != null) {
				image.setPaused(pause);
				// When loading resumes, the default event icon is set as the image's default
				// resource.
				if (!pause) {
					image.setDefaultImageResource(R.drawable.event_details_default_icon);
				}
			}
		}
	}
	
	/**
	 * Required by OnScrollListener; scroll positions are not used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images are paused only while the list flings; any other scroll state resumes them.
		searchAsyncImageViews(view, scrollState == OnScrollListener.SCROLL_STATE_FLING);
	}
	
	/**
	 * "复制" 对话框
	 */
	private void copyDialog(final String message) {
		new AlertDialog.Builder(CircleDetailsActivity.this).setTitle("").setItems(R.array.copy_array, new DialogInterface.OnClickListener() {   
		      public void onClick(DialogInterface dialog, int which) {   
		          if(which == 0){
		        	  copy(message,CircleDetailsActivity.this);
		          }
		       }   
		}).create().show();   
	}
	
	/**
	 * Puts the trimmed text on the clipboard through the text-only ClipboardManager API.
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
	
	/**
	 * Returns the clipboard text trimmed; a clipboard holding no text is not handled here.
	 */
	public static String paste(Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		return cmb.getText().toString().trim();
	}
	/**
	 * Asks for confirmation on the UI thread; only the confirm button sends the exit request, and
	 * cancel just closes the dialog.
	 */
	public void exitCircle() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new AlertDialog.Builder(CircleDetailsActivity.this).setMessage("是否退出该圈子?").setTitle("退圈提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								taskExitCircle();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dialog.show();
			}
		});
	}
}
