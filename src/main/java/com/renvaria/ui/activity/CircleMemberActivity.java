/*
 * Shows a circle's member list that arrives with the launching intent and pages in more members
 * from the server. Pulling the list down reloads from offset zero. Tapping the footer asks for the
 * next 20 members, starting after the ones already loaded. Each request is a type 4 task sent
 * through IMCore, and its result comes back in onFinish_LBK_Task. ViewHandler then applies every
 * UI change on the main thread. The shared startId field decides whether a response replaces
 * memberData or is appended to it.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.model.UserInfoModel;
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

public class CircleMemberActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {
	
	/**
	 * onNewIntent reads the extras only when the intent carries this action, which actionLaunch
	 * always sets.
	 */
	private static final String ACTION = "com.renvaria.ui.activity.CircleMemberActivity";
	private static final String EXTRA_CIRCLE_ID = "CircleId";
	private static final String EXTRA_MEMBER = "Member";
	private static final String EXTRA_MORE = "IsMore";
	private static final String EXTRA_INDEX = "Index";
	
	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvOption;
	private String mCircleId = "";
	private LayoutInflater mInflater = null;
	private PullToRefreshListView lvCircleMember = null;
	private ArrayList<UserInfoModel> memberData = null;
	private MemberAdapter memberAdapter = null;
	private EventListLoadingFooterView footView = null;
	/**
	 * This offset is sent as "startid". It is "0" for a refresh or the first page, and the current
	 * list size for a footer load. refreshCircleMember parses it to choose between replacing and
	 * appending.
	 */
	private String startId = "0";
	private ViewHandler mHandler = new ViewHandler();
	/**
	 * This comes from the launching intent. A value above zero makes the footer visible when the
	 * screen opens.
	 */
	private int memberIsMore = 0;
	private String mUserId = "";
	/**
	 * This position comes from the launching intent, and initLayout selects row mIndex + 1 once
	 * the adapter is set.
	 */
	private int mIndex=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_member_activity_view);
		initLayout();
	}
	
	/**
	 * The member list travels as a Serializable extra. isMore controls whether the footer starts
	 * visible, and index is the row to select.
	 */
	public static void actionLaunch(Context context, String circleId, ArrayList<UserInfoModel> member,int isMore,int index) {
		Intent i = new Intent(context, CircleMemberActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_CIRCLE_ID, circleId);
		i.putExtra(EXTRA_MEMBER, member);
		i.putExtra(EXTRA_MORE, isMore);
		i.putExtra(EXTRA_INDEX, index);
		context.startActivity(i);
	}
	
	public void initLayout(){
		// onNewIntent is called directly here so the extras are loaded before the adapter and
		// footer are built. Without it, memberData would stay null and the list would be empty.
		onNewIntent(this.getIntent());
		mUserId = Util.getUserId(this);
		mInflater = getLayoutInflater();
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle); 
		tvTitle.setText(getString(R.string.circle_member_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setVisibility(View.GONE);
		lvCircleMember = (PullToRefreshListView) findViewById(R.id.lv_circle_member);
		
		
		// The footer starts hidden, and the memberIsMore check at the end of this method decides
		// its first visibility.
		footView = new EventListLoadingFooterView(this);
		footView.setProgressBar(false);
		footView.setVisibility(View.GONE);
		footView.view.setVisibility(View.GONE);
		lvCircleMember.addFooterView(footView);
		footView.setOnClickListener(this);
		memberAdapter = new MemberAdapter();
		lvCircleMember.setAdapter(memberAdapter);
		
		lvCircleMember.setOnScrollListener(this);
		lvCircleMember.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the offset makes the response replace the list instead of being added
				// to its end.
				startId = "0";
				CircleMemberActivity.this.taskCircleMember(true);
			}
		});
		
		mHandler.refreshListFooterView(memberIsMore);
		lvCircleMember.setSelection(mIndex+1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Any other intent leaves the current circle, list and flags unchanged.
		if(action!=null&&action.equals(ACTION)){
			mCircleId = extras.getString(EXTRA_CIRCLE_ID);
			memberData = (ArrayList<UserInfoModel>) extras.get(EXTRA_MEMBER);
			memberIsMore = extras.getInt(EXTRA_MORE);
			mIndex = extras.getInt(EXTRA_INDEX);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		}
		
		// Example: with 20 members shown, startId becomes "20", so the request asks for 20 members
		// starting at offset 20 and the result is appended.
		if(v==footView){
			mHandler.loadingData(true);
			startId = "" + memberData.size();
			taskCircleMember(true);
		}
	}
	
	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		// The cast assumes every finished task here is an Analytic_Query.
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		int isMore = aq.getIsmore();
		
		switch (type) {
		// Task -1 only closes the progress dialog.
		case -1:
			Util.dismissProgressDialog(this);
			break;
			
			//请求圈子成员数据
		case 4:
			mHandler.refreshLoading();
			mHandler.loadingData(false);
			mHandler.refreshLoading();
			
			// On code 200 the new page is applied and the footer follows the response's isMore.
			// Otherwise the server message is toasted and the current list stays.
			if(returnCode==200){
				ArrayList<UserInfoModel> list = (ArrayList<UserInfoModel>) aq.getList();
				mHandler.refreshCircleMember(list);
				mHandler.refreshListFooterView(isMore);
			}else{
				mHandler.showToast(msg);
			}
			break;
		}
	}
	
	//获取圈子成员
		public void taskCircleMember(boolean isNetWork) {
			try {
				// The request body is a one-element JSON array wrapped as json={"data":[...]}. Its
				// type "4" is what routes the reply to case 4 in onFinish_LBK_Task, and the page
				// size is fixed at 20.
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonmember = new JSONObject();
				jsonmember.put("userid", ""+mUserId);
				jsonmember.put("type", "4");
				jsonmember.put("circleid", ""+mCircleId);
				jsonmember.put("startid", ""+startId);
				jsonmember.put("count", "20");
				jsonArray.put(jsonmember);
				String jsonStr = jsonArray.toString();
				SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
				// Both callers pass true for isNetWork.
				IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr+ "}", spOtherInfo, mUserId,isNetWork);
			} catch (Exception e) {
				// A JSON failure is only logged, so no request is sent and the footer keeps its
				// loading state.
				e.printStackTrace();
			}
		}
	
	/**
	 * Only direct children are scanned, and each one is searched for the avatar view so its image
	 * loading can be paused or resumed together.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
	    int childCount = viewGroup.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View view = viewGroup.getChildAt(i);
	        AsyncImageView image = (AsyncImageView) view.findViewById(R.id.iv_avatar);
	        if (image != null) {
	           image.setPaused(pause);
	        }
	    }
	}
	
	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before any data exists.
			return memberData==null?0:memberData.size();
		}

		@Override
		public Object getItem(int position) {
			return memberData==null?null:memberData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserInfoModel user = memberData.get(position);
			ViewHolder holder = null;
			// Rows are inflated once, with their views cached in a ViewHolder stored as the tag.
			// Recycled rows fetch the holder back instead of calling findViewById again.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.circle_member_list_item_view, null);
				holder.rlMemberBg = (RelativeLayout)convertView.findViewById(R.id.rl_item);
				holder.ivAvatar = (AsyncImageView)convertView.findViewById(R.id.iv_avatar);
				holder.ivAvatar.setClientPath(Util.getImageSavePath());
				holder.ivAvatar.setPixels(30);
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tvDesc = (TextView)convertView.findViewById(R.id.tv_desc);
				holder.tvCreator = (TextView)convertView.findViewById(R.id.tv_circle_creator);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Util.showLog("CirclePath", "path:"+user.getAvatar() + ","+position);
			//显示成员头像
			if(!TextUtils.isEmpty(user.getAvatar())){
				holder.ivAvatar.setPixels(30);
				holder.ivAvatar.SetImgPath("http://t.example:18889/uc_server/data/avatar/"+user.getAvatar(),user.getAvatarMd5());
			}else{
				holder.ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_roster_icon));
			}
			
			holder.tvName.setText(user.getName());
			holder.tvDesc.setText(user.getEventMessage());
			
			// Only the first row shows the creator label. Both visibility states are set because
			// rows are reused.
			if(position==0){
				holder.tvCreator.setVisibility(View.VISIBLE);
			}else{
				holder.tvCreator.setVisibility(View.GONE);
			}
			
			//跳转ta人界面
			holder.rlMemberBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaTabActivity.actionLaunch(CircleMemberActivity.this, user.getUserid());
				}
			});
			//跳转ta人界面
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaTabActivity.actionLaunch(CircleMemberActivity.this, user.getUserid());
				}
			});
			
			return convertView;
		}
		
	}

	class ViewHolder {
		RelativeLayout rlMemberBg;
		AsyncImageView ivAvatar;
		TextView tvName;
		TextView tvDesc;
		TextView tvCreator;
	}
	
	/**
	 * Every method posts its work with runOnUiThread, so the task callback can call them whatever
	 * thread it runs on.
	 */
	class ViewHandler {
		
		//停止刷新动画
		public void refreshLoading() {
			CircleMemberActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					lvCircleMember.onRefreshComplete();
				}
			});
		}

		/**
		 * Passing true shows the spinner and loading text. Passing false restores the prompt to
		 * load more.
		 */
		public void loadingData(final boolean isVisible) {
			CircleMemberActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					footView.setProgressBar(isVisible);
					if (isVisible) {
						footView.setLoadingContent(getString(R.string.list_foot_loading));
					} else {
						footView.setLoadingContent(getString(R.string.list_foot_many_more));
					}
				}
			});
		}
		
		// 根据是否有更多数据设置footview可见性
		public void refreshListFooterView(final int restCount) {
			CircleMemberActivity.this.runOnUiThread(new Runnable() {
				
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
		public void showToast(final String msg){
			CircleMemberActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(CircleMemberActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void refreshCircleMember(final ArrayList<UserInfoModel> list) {

			CircleMemberActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// An offset of "0" makes the server's list become memberData. Any positive
					// offset, for example "20", appends the new members after the existing ones.
					int startIds = Integer.parseInt(startId);
					if(startIds>0){
						for (UserInfoModel member : list) {
							memberData.add(member);
						}
					}else{
						memberData = list;
					}
					memberAdapter.notifyDataSetChanged();
				}
			});
			
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
