/*
 * Shows a list of users handed over by the launching screen, one row per user, and tapping a row
 * opens TaTabActivity for that user's id. actionLaunch packs a circle id and the user list into an
 * Intent carrying ACTION. initLayout passes the launch intent to onNewIntent before it builds the
 * adapter, so memberData is already set when the list first asks for rows. While the list flings,
 * avatar loading in the rows on screen is paused through searchAsyncImageViews, and it resumes for
 * any other scroll state.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.control.AsyncImageView;
import com.renvaria.model.UserInfoModel;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;

/**
 * 
 * 未参加成员
 * 
 */
public class EventDetailsUnAttendActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private static final String EXTRA_CIRCLE_ID = "CircleId";
	/**
	 * onNewIntent reads the extras only when the intent's action equals this string, which
	 * actionLaunch always sets.
	 */
	private static final String ACTION = "com.renvaria.ui.activity.EventDetailsUnAttendActivity";
	private static final String EXTRA_MEMBER = "Member";
	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvOption;
	private String mCircleId = "";
	private LayoutInflater mInflater = null;
	private PullToRefreshListView lvCircleMember = null;
	/**
	 * Read by MemberAdapter; null is treated as an empty list by getCount and getItem.
	 */
	private ArrayList<UserInfoModel> memberData = null;
	private MemberAdapter memberAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.circle_member_activity_view);
		initLayout();
	}

	public static void actionLaunch(Context context, String circleId,
			ArrayList<UserInfoModel> member) {
		Intent intent = new Intent(context, EventDetailsUnAttendActivity.class);
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_CIRCLE_ID, circleId);
		// The ArrayList goes in through the Serializable overload of putExtra, so its elements
		// travel serialized and arrive as copies.
		intent.putExtra(EXTRA_MEMBER, member);
		context.startActivity(intent);
	}

	public void initLayout() {
		// Must run first: it fills mCircleId and memberData from the launch intent before the
		// adapter is created below.
		this.onNewIntent(getIntent());
		mInflater = getLayoutInflater();
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText("未参加成员");
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setVisibility(View.GONE);
		lvCircleMember = (PullToRefreshListView) findViewById(R.id.lv_circle_member);
		memberAdapter = new MemberAdapter();
		lvCircleMember.setAdapter(memberAdapter);
		// Makes this activity receive scroll-state changes, which pause and resume avatar loading.
		lvCircleMember.setOnScrollListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// A null or different action leaves both fields at their defaults, so the list shows no
		// rows.
		if (null != action && action.equals(ACTION)) {
			mCircleId = extras.getString(EXTRA_CIRCLE_ID);
			// Unchecked cast of the serialized extra; if the key is absent, get returns null and
			// the list stays empty.
			memberData = (ArrayList<UserInfoModel>)extras.get(EXTRA_MEMBER);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the direct children of the list are visited, that is the rows currently laid out, and
	 * each is searched for its avatar view by id. When resuming, the default placeholder is set
	 * again.
	 */
	private void searchAsyncImageViews(ViewGroup vg, boolean pause) {
		int count = vg.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = vg.getChildAt(i);
			AsyncImageView image = (AsyncImageView) child.findViewById(R.id.iv_avatar);
			if (null != image) {
				image.setPaused(pause);
				if (!pause) {
					image.setDefaultImageResource(R.drawable.default_roster_icon);
				}
			}
		}
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return null == memberData ? 0 : memberData.size();
		}

		@Override
		public Object getItem(int position) {
			return null == memberData ? null : memberData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across changes to memberData.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only reached when getCount is above zero, so memberData is non-null here.
			final UserInfoModel user = memberData.get(position);
			// Standard row recycling: a new row is inflated once and its child views are cached in
			// a ViewHolder tag. The image save path and pixel size are set only at inflation time.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.circle_member_list_item_view, null);
				holder.rlMemberBg = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.ivAvatar = (AsyncImageView) convertView.findViewById(R.id.iv_avatar);
				holder.ivAvatar.setClientPath(Util.getImageSavePath());
				holder.ivAvatar.setPixels(30);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tvCreator = (TextView) convertView.findViewById(R.id.tv_circle_creator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows with no avatar name get the local default icon. Otherwise the image is loaded
			// from the avatar server path, together with its MD5 value.
			if(!TextUtils.isEmpty(user.getAvatar())){
				holder.ivAvatar.setPixels(30);
				holder.ivAvatar.SetImgPath("http://avatars.example:18889/uc_server/data/avatar/" + user.getAvatar(), user.getAvatarMd5());
			} else {
				holder.ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_roster_icon));
			}
			holder.tvName.setText(user.getName());
			holder.tvDesc.setText("");
			// Both branches hide the creator label, so it is hidden on every row.
			if (position == 0) {
				holder.tvCreator.setVisibility(View.GONE);
			} else {
				holder.tvCreator.setVisibility(View.GONE);
			}

			// The listener is set again on each bind, so a recycled row opens the user now shown
			// in it rather than the one it was first built for.
			holder.rlMemberBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TaTabActivity.actionLaunch(EventDetailsUnAttendActivity.this, user.getUserid());
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		AsyncImageView ivAvatar;
		TextView tvName;
		TextView tvDesc;
		TextView tvCreator;
		RelativeLayout rlMemberBg;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, SCROLL_STATE_FLING passes true and pauses the avatars, while IDLE or
		// TOUCH_SCROLL passes false and resumes them.
		searchAsyncImageViews(view,
				scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
	}
}
