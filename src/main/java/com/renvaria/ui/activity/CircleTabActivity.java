/*
 * Shows a tab of circles for the current city, with a header of recommended circles above a
 * pull-to-refresh list and a hidden pick list of six fixed cities. At startup the activity
 * registers a location broadcast receiver and asks the application for a location. The first
 * broadcast after each refresh resolves the city name to a District and sends one batched query
 * holding two requests. onFinish_LBK_Task routes each result by task number to ViewHandler, and
 * each ViewHandler method posts its view change to the UI thread. The shared fields tie this
 * together: mDistrict picks the city id, isShowCity tracks the city list's visibility, and
 * isReceive lets only one broadcast per refresh through.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.CircleModel;
import com.renvaria.model.District;
import com.renvaria.model.UserLocationModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTabActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	
	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvOption;
	private PullToRefreshListView lvCircle;

	private LinearLayout llCity;
	private ListView lvCity;
	
	/**
	 * Rows of the circle list, read by CircleAdapter. refreshCircleList replaces the whole list
	 * rather than editing it in place.
	 */
	private ArrayList<CircleModel> circleData = null;
	private LayoutInflater mInflater = null;
	private CircleAdapter mCircleAdapter = null;
	private CircleTabHeaderView circleHeaderView = null;
	private TextView tvCity;
	
	/**
	 * Not an Android Handler. Each method wraps its work in runOnUiThread, so it can be called
	 * from any thread.
	 */
	public ViewHandler mHandler = new ViewHandler();
	/**
	 * An empty value means no user is logged in, and onClick then opens login instead of circle
	 * creation.
	 */
	private String mUserId = "";
	
	private IntentFilter filter=null;
    private GPSReceive gpsReceiver = null;
    /**
     * Stays null until the saved city, a location broadcast or a city pick sets it.
     * taskCircleHomePage falls back to city id "1" while it is null.
     */
    private District mDistrict = null;
    /**
     * Passed through to LBK_Task. It is false for the first location-driven load and becomes true
     * after the first pull-to-refresh.
     */
    private boolean isNetWork = false;
    /**
     * Gate for GPSReceive. It starts true so the first broadcast is handled, the receiver clears
     * it, and only a pull-to-refresh sets it again.
     */
    private boolean isReceive = true;
    
    private ArrayList<District> mCityData = null;
    private CityAdapter cityAdapter = null;
    /**
     * Mirrors whether lvCity is shown. Every path that hides or shows the list updates this flag
     * and calls refreshShowCity together.
     */
    public boolean isShowCity = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_tab_activity_view);
		initLayout();
	}
    
    public static void actionLaunch(Context context){
		Intent i = new Intent(context, CircleTabActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * The order of steps matters. addDataToUi must create the lists before addDataCity appends to
	 * mCityData and before onResume reads circleData. startGps runs last, once every view the
	 * receiver touches exists.
	 */
	public void initLayout()
	{
		mUserId = Util.getUserId(this);
		
		mInflater = getLayoutInflater();
		
		//初始化标题相关信息
		tvTitle = (TextView)findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getResources().getString(R.string.lao_bing_title));
		tvTitle.setVisibility(View.GONE);
		
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setVisibility(View.GONE);
		
		tvOption = (TextView)findViewById(R.id.tvButton);
		tvOption.setVisibility(View.VISIBLE);
		tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
		tvOption.setText("  " + getResources().getString(R.string.creater_circle) + "  ");
		tvOption.setOnClickListener(this);
		
		//初始化定位信息
		llCity = (LinearLayout)findViewById(R.id.ll_city);
		llCity.setOnClickListener(this);
		
		tvCity = (TextView)findViewById(R.id.tv_change_city);
		
		// Creates the backing lists, so the adapters and onResume never see null here.
		addDataToUi();
		
		lvCircle = (PullToRefreshListView)findViewById(R.id.lv_circle);		
		
		circleHeaderView = new CircleTabHeaderView(this);
		lvCircle.addHeaderView(circleHeaderView);
		
		mCircleAdapter = new CircleAdapter();
		lvCircle.setAdapter(mCircleAdapter);
		lvCircle.setOnItemClickListener(this);
		lvCircle.setOnScrollListener(this);
		lvCircle.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull reopens the receiver gate and requests a new location. The next broadcast
				// then reloads with isNetWork set to true.
				isNetWork = true;
				isReceive = true;
				startGps(false);
			}
		});
		
		// Seeds mDistrict from the saved city, so onResume's comparison has a value before any
		// location arrives.
		mDistrict = Util.getCityDistrict(this);
		
		// <---- 為了能夠顯示出 檢索的樣子 所以調用 setRefreshStatus 方法--->
		lvCircle.setRefreshStatus(true);
		
		addDataCity();
		
		lvCity = (ListView)findViewById(R.id.lv_city);
		cityAdapter = new CityAdapter();
		lvCity.setAdapter(cityAdapter);
		
		// The initial request passes true to openGPSLocation, while pull-to-refresh passes false.
		startGps(true);
	}
	
	/**
	 * Sends one batched request holding two objects that share the user, city and typeid.
	 * onFinish_LBK_Task handles task numbers 2 and 7, the same values as the request types here.
	 * The payload is the string json={"data":[...]}. For example, a district whose did is 9 sends
	 * cityid "9".
	 */
	public void taskCircleHomePage(boolean isNetWork){
		try {
			String cityId = "1";
			if(mDistrict != null){
				cityId = mDistrict.getDid()+"";
			}
			
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("type", "2");
			json.put("userid", mUserId+"");
			json.put("cityid", cityId+"");
			json.put("typeid", "13|24|148|138|146|140|29|21");
			
			JSONObject jsonlist = new JSONObject();
			jsonlist.put("type", "7");
			jsonlist.put("userid", mUserId+"");
			jsonlist.put("typeid", "13|24|148|138|146|140|29|21");
			jsonlist.put("cityid", cityId+"");
			jsonlist.put("listtype", "4");
			
			jsonArray.put(json);
			jsonArray.put(jsonlist);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, isNetWork);
			
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	public void addDataToUi()
	{
		mCityData = new ArrayList<District>();
		circleData = new ArrayList<CircleModel>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// circleData is never null here, because onCreate built it through addDataToUi.
		Util.showLog("CircleData","Data size:" + circleData.size());
		
		mUserId = Util.getUserId(this);
		//城市改变后返回时，重新加载圈子数据
		boolean isMark = ((LBKApplication)getApplication()).getMark("CircleList");
		// The "CircleList" mark is cleared before reloading, so one change of city causes only one
		// reload. The reload also happens only when the located city name differs from mDistrict's
		// name.
		if(isMark){
			((LBKApplication)getApplication()).setMark("CircleList", false);
			UserLocationModel ulm = ((LBKApplication) getApplication()).getUserLocation();
			if(mDistrict == null || !ulm.getCity().equals(mDistrict.getName())){
				// Drops the first "市" before the name lookup. For example, "上海市" becomes "上海", the
				// form used by the city list.
				String addStr = ulm.getCity().replaceFirst("市", "");
				mDistrict = DistrictManager.getInstance(this).GetDistrictWhereName(addStr);
				taskCircleHomePage(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tvButton:
				if(isShowCity){
					isShowCity = false;
					mHandler.refreshShowCity(false);
				}
				mUserId = Util.getUserId(CircleTabActivity.this);
				String uploadCity = ((LBKApplication)getApplication()).getCity();
				if (TextUtils.isEmpty(uploadCity)) {
					uploadCity = "北京";
				}
				String uploadStr = "TAG:" + uploadCity;
				StatService.onEvent(CircleTabActivity.this, "create_circle_btn", uploadStr, 1);
				if(!TextUtils.isEmpty(mUserId)){
					CreateCircleActivity.actionLaunch(CircleTabActivity.this);
				}else{
					LoginActivity.actionLaunch(CircleTabActivity.this);
				}
				break;	
			case R.id.ll_city:
				isShowCity = !isShowCity;
				if(isShowCity){
					mHandler.refreshShowCity(true);
				}else{
					mHandler.refreshShowCity(false);
				}
			break;
			default:
			break;
		}
	}
	
	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);

		// Assumes every finished task result is an Analytic_Query.
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		switch(type){
			case -1:
				// Task -1 only closes the progress dialog.
				Util.dismissProgressDialog(this);
				break;
			case 2:
				if(returnCode == 200){
					// The header keeps its own copy of the recommended circles, which
					// refreshCommendCircle then draws.
					circleHeaderView.circleData = aq.getList();
					mHandler.refreshCommendCircle();
				}else{
					mHandler.showToast(msg);
				}
				break;
			case 7:
				Util.dismissProgressDialog(this);
				// The pull indicator ends before the return code is checked, so it also ends when
				// the load fails.
				mHandler.refreshLoading();
				if(returnCode == 200 ){
					mHandler.refreshCircleList(aq.getList());
				}else{
					mHandler.showToast(msg);
				}
				break;
		    default:
				break;
		}
	}
	
	@Override
	public void onFinishAnalytic(int returnCode, String msg, int typeId,
			Object obj, int isMore) {
		super.onFinishAnalytic(returnCode, msg, typeId, obj, isMore);
		switch(typeId){
			// Result type 1021 only closes the city list.
			case 1021:
			    isShowCity = false;
				mHandler.refreshShowCity(false);
				break;
			default:
		       break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onBackPressed() {
		if(isShowCity){
			isShowCity = false;
            mHandler.refreshShowCity(false);
		}else{
			showExit();
		}
	}
	
	/**
	 * Confirming clears the "homepage" mark before finishing, while cancelling only closes the
	 * dialog.
	 */
	public void showExit(){
		CircleTabActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = new AlertDialog.Builder(CircleTabActivity.this)
				   .setIcon(R.drawable.icon)    
				   .setMessage("确定要退出吗?我们会想念你的!")
				   .setTitle("退出提示")
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() {       
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	((LBKApplication)getApplication()).setMark("homepage", false);
				             finish();
				        }
				   })
				   .setNegativeButton("取消", new DialogInterface.OnClickListener() {       
				        public void onClick(DialogInterface dialog, int whichButton) {
				        }
				   })
				   .create();
				dialog.show();
			}
		});
	}
	
	public void startGps(boolean isChange){
		filter = new IntentFilter();
		filter.addAction("com.renvaria.ui.gpslocation");
		
		// One receiver serves every refresh; it is unregistered in onDestroy.
		if (gpsReceiver == null) {
			gpsReceiver=new GPSReceive(this,true);
			this.registerReceiver(gpsReceiver, filter);
		}
	
		((LBKApplication)getApplication()).openGPSLocation(isChange);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gpsReceiver != null) {
			unregisterReceiver(gpsReceiver);
		}
	}
	
	/**
	 * Reacts only to the location action, and only while isReceive is true. It clears the gate at
	 * once, so later broadcasts are ignored until the next pull-to-refresh.
	 */
	public class GPSReceive extends BroadcastReceiver{
		
		public GPSReceive(Context context,boolean isCity) {
			super();
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!TextUtils.isEmpty(action) && action.equals("com.renvaria.ui.gpslocation") && isReceive){
				isReceive = false;
				UserLocationModel ulm = ((LBKApplication) getApplication()).getUserLocation();
				// For example, "深圳市" becomes "深圳", which is then looked up by name to obtain the
				// district and its id.
				String addStr = ulm.getCity().replaceFirst("市", "");
				mDistrict = DistrictManager.getInstance(CircleTabActivity.this).GetDistrictWhereName(addStr);
				((LBKApplication)getApplication()).setMark("EventList", true);
				mHandler.refreshCity(addStr);
				taskCircleHomePage(isNetWork);
			}
		}
	}
	
	@Override
	public void onFinishGPSLocation(double lat, double lon, String city) {
		super.onFinishGPSLocation(lat, lon, city);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Avatar loading pauses during a fling and resumes on every other scroll state.
		searchAsyncImageViews(view, scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);	
	}
	
	/**
	 * Visits only the rows currently attached to the list. Rows without an iv_avatar view are
	 * skipped. On resume, the default image is set on each avatar again.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
		    View child = viewGroup.getChildAt(i);
				AsyncImageView image = (AsyncImageView) child.findViewById(R.id.iv_avatar);
			if (image != null) {
				image.setPaused(pause);
			if (!pause) {
				image.setDefaultImageResource(R.drawable.image_circle_list_default_icon);
			}
		   }
		}
	}
	
	class ViewHandler{
		public void refreshCity(final String city){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvCity.setText(city);
				}
			});
		}
		
		public void refreshShowCity(final boolean isShow){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isShow){
						lvCity.setVisibility(View.VISIBLE);
					}else{
						lvCity.setVisibility(View.GONE);
					}
				}
			});
		}
		
		public void refreshLoading(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lvCircle.onRefreshComplete();
				}
			});
		}
		
		/**
		 * Rebuilds the header from the circleData that onFinish_LBK_Task stored on it.
		 */
		public void refreshCommendCircle(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					circleHeaderView.addCircleView();
				}
			});
		}
		
		// The list is swapped on the UI thread, as the list view reads it there.
		public void refreshCircleList(final ArrayList<CircleModel> list){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					circleData = list;
					mCircleAdapter.notifyDataSetChanged();
				}
			});
		}
		
		public void showToast(final String msg){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CircleTabActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Draws two kinds of rows. A model with an empty circle id becomes a category row, and any
	 * other model becomes a circle row. Because recycled views can come from either kind, each
	 * bind sets both layouts' visibility and replaces the click listener, so the captured model
	 * always matches the current position.
	 */
	class CircleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return circleData == null? 0 : circleData.size();
		}

		@Override
		public Object getItem(int position) {
			return circleData == null? null : circleData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final CircleModel cm = circleData.get(position);
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.circle_item_view, null);
				holder = new ViewHolder();
				holder.rlCircleBg = (RelativeLayout)convertView.findViewById(R.id.rl_circle_bg);
				holder.ivAvatar = (AsyncImageView)convertView.findViewById(R.id.iv_avatar);
				holder.ivAvatar.setClientPath(Util.getImageSavePath());
				
				holder.tvCircleName = (TextView)convertView.findViewById(R.id.tv_circle_name);
				holder.tvMemberCount = (TextView)convertView.findViewById(R.id.tv_member_count);
				holder.tvEventTime = (TextView)convertView.findViewById(R.id.tv_event_time);
				
				holder.rlCircleType = (RelativeLayout)convertView.findViewById(R.id.rl_circle_type);
				holder.tvCircleTypeName = (TextView)convertView.findViewById(R.id.tv_circle_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if(TextUtils.isEmpty(cm.getCircleId())){
				holder.rlCircleBg.setVisibility(View.GONE);		
				holder.rlCircleType.setVisibility(View.VISIBLE);			
				// A category named "Sports" with a count of 12 reads "Sports (12)".
				holder.tvCircleTypeName.setText(cm.getCircleTypeNme() + " (" + cm.getCircleTypeCirleCount() + ")");
				holder.rlCircleType.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isShowCity){
							isShowCity = false;
				            mHandler.refreshShowCity(false);
						}
						TypeCircleActivity.actionLaunch(CircleTabActivity.this, cm);
					}
				});
			}else{
				// With a picture path, the avatar loads from the server path together with its
				// md5. Without one, it shows the default icon at once.
				if(!TextUtils.isEmpty(cm.getCirclePicPath())){
					holder.ivAvatar.setPixels(30);
					holder.ivAvatar.SetImgPath("http://img.example:18889/data/attachment/" + cm.getCirclePicPath(), cm.getCirclePicMd5());
				}else{
					holder.ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.image_circle_list_default_icon));
				}
					
				holder.rlCircleBg.setVisibility(View.VISIBLE);
				holder.rlCircleType.setVisibility(View.GONE);
				
				holder.tvCircleName.setText(cm.getCircleName());
				holder.tvMemberCount.setText(cm.getCircleMemberCount());
				// The time is a string of epoch seconds, multiplied by 1000 to get milliseconds.
				// The text "null" is treated like a missing time. A time later than now gets the
				// "next event" label, and any other time gets the "last event" label.
				if(!TextUtils.isEmpty(cm.getLatelyEventTime()) && !cm.getLatelyEventTime().equals("null")){
					long eventTime = Long.parseLong(cm.getLatelyEventTime()) * 1000;
					if(System.currentTimeMillis() < eventTime){
						holder.tvEventTime.setText("下次活动:" + Util.eventFormatDate(eventTime));
					}else{
						holder.tvEventTime.setText("最后活动:" + Util.eventFormatDate(eventTime));
					}
				}else{
					holder.tvEventTime.setText("");
				}
				
				holder.rlCircleBg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(isShowCity){
							isShowCity = false;
				            mHandler.refreshShowCity(false);
						}
						BaseCircleDetailsActivity.actionLaunch(CircleTabActivity.this, cm,2);
					}
				});
			}
			return convertView;
			}
		}
		
	/**
	 * Holds the row's views, found once at inflation and kept in the view's tag for reuse.
	 */
	class ViewHolder{
		RelativeLayout rlCircleBg;
        AsyncImageView ivAvatar;
		TextView tvCircleName, tvMemberCount, tvEventTime, tvCircleTypeName;
		RelativeLayout rlCircleType;
	}
	
	/**
	 * Lists the fixed cities from addDataCity and inflates a new row on each call.
	 */
	class CityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCityData == null ? 0 : mCityData.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityData == null ? null : mCityData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mCityData == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.city_item_view, null);
			final District district = mCityData.get(position);
			CityViewHolder holder = new CityViewHolder();
			holder.rlCityItem = (RelativeLayout)view.findViewById(R.id.rl_city_item);
			holder.tvCity = (TextView)view.findViewById(R.id.tv_city_item);
			holder.tvCity.setText(district.getName());
			
			holder.rlCityItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String locationCity = district.getName();
				    String addStr = "";
					if(!TextUtils.isEmpty(locationCity)){
						addStr = locationCity.replaceFirst("市","");
					}
					((LBKApplication)getApplication()).saveCity(addStr);
					((LBKApplication)getApplication()).setUserLocationCity(addStr);
					mDistrict = district;
					mHandler.refreshCity(addStr);
					isShowCity = false;
					mHandler.refreshShowCity(false);
					lvCircle.setRefreshStatus(true);
					((LBKApplication)getApplication()).setMark("EventList", true);
					taskCircleHomePage(true);
				}
			});
			return view;
		}
	}
	
	class CityViewHolder{
		RelativeLayout rlCityItem;
		TextView tvCity;
	}
	
	/**
	 * The display order follows insertion order. Each did is sent as cityid, so picking Shanghai
	 * sends "9".
	 */
	public void addDataCity(){
		District beijing = new District();
		beijing.setDid(1);
		beijing.setName("北京");
		mCityData.add(beijing);
		
		District shanghai = new District();
		shanghai.setDid(9);
		shanghai.setName("上海");
		mCityData.add(shanghai);
		
		District guangzhou = new District();
		guangzhou.setDid(289);
		guangzhou.setName("广州");
		mCityData.add(guangzhou);
		
		
		District shenzhen = new District();
		shenzhen.setDid(291);
		shenzhen.setName("深圳");
		mCityData.add(shenzhen);
		
		
		District chengdu = new District();
		chengdu.setDid(385);
		chengdu.setName("成都");
		mCityData.add(chengdu);
		
		District tianjin = new District();
		tianjin.setDid(2);
		tianjin.setName("天津");
		mCityData.add(tianjin);
	}
}
