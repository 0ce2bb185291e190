/*
 * Shows the user's notices in a pull-to-refresh list. initLayout shows a progress dialog and sends
 * a type 22 request through IMCore. The reply comes back in onFinish_LBK_Task, which ends the
 * refresh indicator and has ViewHandler swap the new list in on the UI thread. Tapping a row opens
 * event details or circle details, depending on the notice's type. While the list is flung, avatar
 * loading in the visible rows is paused, and it resumes when scrolling slows or stops.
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
import com.renvaria.model.CircleModel;
import com.renvaria.model.NoticeModel;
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

/**
 * 消息通知
 * 
 */
public class NoticeListActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	private TextView tvTitle, tvBack;

	private PullToRefreshListView lvNotice;

	/**
	 * Read once in initLayout. Every request, pull-to-refresh included, sends this same id.
	 */
	private String mUserId = "";
	private LayoutInflater mInflater = null;

	/**
	 * Starts as an empty list and is then replaced whole by each reply, never appended to.
	 */
	private ArrayList<NoticeModel> mNoticeData = null;
	private NoticeAdapter mNoticeAdapter = null;

	private ViewHandler mHandler = new ViewHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_list_activity_view);
		initLayout();
	}

	/**
	 * Static launcher. actionIntentLaunch below builds the same Intent without starting it.
	 */
	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, NoticeListActivity.class);
		context.startActivity(i);
	}

	public Intent actionIntentLaunch(Context context) {
		return new Intent(context, NoticeListActivity.class);
	}

	public void initLayout() {
		mInflater = getLayoutInflater();
		mUserId = Util.getUserId(this);

		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getString(R.string.notice_list_title));

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);

		// Runs before the adapter is set, so getCount first sees an empty list. getCount also
		// tolerates null.
		addDataToUi();

		lvNotice = (PullToRefreshListView) findViewById(R.id.lv_notice);
		lvNotice.setOnScrollListener(this);
		mNoticeAdapter = new NoticeAdapter();
		lvNotice.setAdapter(mNoticeAdapter);

		lvNotice.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh passes true where the first load passes false. The flag goes to
				// LBK_Task as its last argument.
				taskNotice(true);
			}
		});

		Util.showProgressDialog(this, 
				getString(R.string.dialog_loading_data));

		((LBKApplication) this.getApplication()).setMark("notice", true);

		// The progress dialog shown above stays up until onFinish_LBK_Task receives a reply of
		// type 22 or -1.
		taskNotice(false);
	}

	public void addDataToUi() {
		mNoticeData = new ArrayList<NoticeModel>();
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

	@Override
	public void onBackPressed() {
		// When the "homepage" mark is false, as MoreTabActivity leaves it after its exit dialog,
		// going back first launches HomePageBaseActivity with 1 and then finishes this screen.
		// Otherwise back only finishes it.
		boolean isMark = ((LBKApplication) this.getApplication())
				.getMark("homepage");
		if (!isMark) {
			((LBKApplication) this.getApplication()).setMark("homepage",
					false);
			HomePageBaseActivity.actionLaunch(this, 1);
		}

		super.onBackPressed();
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		switch (type) {
		case -1:
			Util.dismissProgressDialog(NoticeListActivity.this);

			break;

		case 22:
			Util.dismissProgressDialog(NoticeListActivity.this);
			// The pull-to-refresh indicator is ended whether or not the request succeeded, so a
			// failed refresh does not leave it spinning.
			mHandler.refreshLoading();
			if (returnCode == 200) {
				// The reply list replaces the current data outright. Since every request asks for
				// the same first page, a refresh shows that page again.
				mHandler.refreshList(aq.getList());
			} else {
				mHandler.showToast(msg);
			}

			break;

		default:
			break;
		}
	}

	private void taskNotice(boolean isNetWork) {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonmember = new JSONObject();
			jsonmember.put("userid", "" + mUserId);
			jsonmember.put("type", "22");
			// startid "0" and count "20" are fixed, so both the first load and every refresh ask
			// for the same first 20 items. There is no paging.
			jsonmember.put("startid", "0");
			jsonmember.put("count", "20");
			jsonArray.put(jsonmember);
			String jsonStr = jsonArray.toString();

			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();

			IMCore.getInstance(this).LBK_Task(NoticeListActivity.this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId,
					isNetWork);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks only at the rows currently attached to the list, since getChildCount counts visible
	 * children. Rows without an R.id.iv_avatar view are skipped.
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		int childCount = viewGroup.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			AsyncImageView image = (AsyncImageView) view
					.findViewById(R.id.iv_avatar);

			if (image != null) {
				image.setPaused(pause);
				// On resume, the default image resource is also reset to default_roster_icon for
				// each visible avatar.
				if (!pause) {
					image.setDefaultImageResource(R.drawable.default_roster_icon);
				}
			}

		}
	}

	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, so a reply that delivers null simply empties the
			// list.
			return mNoticeData == null ? 0 : mNoticeData.size();
		}

		@Override
		public Object getItem(int position) {
			return mNoticeData == null ? null : mNoticeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NoticeModel notice = mNoticeData.get(position);

			// Every call inflates and binds a new row and ignores convertView, so nothing from an
			// earlier notice carries over. The ViewHolder lives only for this call.
			View view = mInflater.inflate(R.layout.notice_list_item_view, null);

			ViewHolder viewholder = new ViewHolder();

			viewholder.ivAvatar = (AsyncImageView) view
					.findViewById(R.id.iv_avatar);
			viewholder.ivAvatar.setPixels(30);

			viewholder.name = (TextView) view
					.findViewById(R.id.tv_comment_name);

			viewholder.time = (TextView) view.findViewById(R.id.tv_time);
			viewholder.body = (TextView) view.findViewById(R.id.tv_body);
			viewholder.tvReply = (TextView) view.findViewById(R.id.tv_reply);
			viewholder.rlNoticeBg = (RelativeLayout) view
					.findViewById(R.id.ll_comment);

			viewholder.ivAvatar.setClientPath(Util.getImageSavePath());

			// A non-empty avatar path is loaded from the server together with its MD5. An empty
			// one gets the default roster icon as the background.
			if (!TextUtils.isEmpty(notice.getNoticeUserAvatarPath())) {
				viewholder.ivAvatar.setPixels(30);
				viewholder.ivAvatar.SetImgPath("http://t.avatar-host.example:18889/uc_server/data/avatar/"
						+ notice.getNoticeUserAvatarPath(),
						notice.getNoticeUserAvatarPathMD5());
			} else {
				viewholder.ivAvatar.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.default_roster_icon));
			}
			viewholder.body.setText(notice.getMessage1() + " "
					+ notice.getMessage2());
			viewholder.name.setText(notice.getRealname());

			viewholder.time.setText(Util.eventFormatDate(notice.getNoticeTime()));

			// type 1:活动，2:评论，3:圈子
			final String type = notice.getType();

			// Only type "2" rows show the reply text; every other type hides it.
			if (type.equals("2")) {
				viewholder.tvReply.setVisibility(View.VISIBLE);
				viewholder.tvReply.setText(notice.getCommentmsg());
			} else {
				viewholder.tvReply.setVisibility(View.GONE);
			}

			viewholder.rlNoticeBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type "1" opens event details with mode 1 and no reply data. Type "2" opens
					// the same screen with mode 2, the notice's pid and a prefix string joined
					// with the notice's realname. Type "3" builds a CircleModel with only its
					// circle id set. Any other type does nothing on tap.
					if (type.equals("1")) {
						final String eventid = notice.getTid();
						BaseEventDetailsActivity.actionLaunch(
								NoticeListActivity.this, eventid, 0, 0, 1,
								"", "", 0);
					} else if (type.equals("2")) {
						final String tid = notice.getTid();
						BaseEventDetailsActivity.actionLaunch(
								NoticeListActivity.this, tid, 0, 0, 2,
								notice.getPid(),
								"\u56de\u590d@" + notice.getRealname() + ":", 0);
					} else if (type.equals("3")) {
						final String circleId = notice.getCircleId();
						CircleModel cm = new CircleModel();
						cm.setCircleId(circleId);
						BaseCircleDetailsActivity.actionLaunch(
								NoticeListActivity.this, cm, 2);
					}

				}
			});

			return view;
		}
	}

	/**
	 * Holds one row's views during a single getView call.
	 */
	class ViewHolder {
		public TextView name, time, body, tvReply;
		public AsyncImageView ivAvatar;
		public RelativeLayout rlNoticeBg;
	}

	/**
	 * Posts list, toast and refresh updates to the UI thread, so callers need not run on it.
	 */
	class ViewHandler {

		public void refreshLoading() {
			NoticeListActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					lvNotice.onRefreshComplete();

				}
			});
		}

		public void showToast(final String msg) {
			NoticeListActivity.this.runOnUiThread(new Runnable() {

				public void run() {
					Toast.makeText(NoticeListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		// The list is swapped on the UI thread, as the list view reads it there.
		public void refreshList(final ArrayList<NoticeModel> list) {
			NoticeListActivity.this.runOnUiThread(new Runnable() {

				public void run() {
					mNoticeData = list;
					mNoticeAdapter.notifyDataSetChanged();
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
		// Idle and touch scrolling both resume avatar loading. Only a fling pauses it, so images
		// are not loaded for rows flying past.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			searchAsyncImageViews(view, false);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			searchAsyncImageViews(view, false);
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			searchAsyncImageViews(view, true);
			break;
		}
	}

}
