/*
 * Shows the comment list for one event and lets the signed-in user post a comment or reply to
 * someone else's. Launch extras are parsed in onNewIntent. For tab index 2 or 3 the first page is
 * fetched from the server; otherwise the list passed in is shown as is. Requests go out as JSON
 * through IMCore.LBK_Task and come back in onFinish_LBK_Task, keyed by task type: 13 loads a page,
 * and 14 posts a comment and then reloads page one. The shared field startId decides whether a
 * loaded page replaces the list or is appended, and ViewHandler moves every UI change onto the
 * main thread.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.model.Comment;
import com.renvaria.model.CommentModel;
import com.renvaria.model.PublishCommentModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:评论
 */
public class EventCommentTabActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Intent action that onNewIntent requires before it reads any extras; with any other action
	 * the field defaults below stay in place.
	 */
	private static final String ACTION = "Event";
	private static final String EXTRA_EVENT_ID = "eventid";
	private TextView tvTitle, tvSend, tvBack,tvEmpty;
	private EditText etMessage;
	private PullToRefreshListView lvComment;
	private LayoutInflater mInflater = null;
	private ArrayList<CommentModel> mCommentData = null;
	private CommentAdapter commentAdapter = null;
	/**
	 * An empty mUserId means nobody is signed in; the send button then opens the login screen
	 * instead of posting.
	 */
	private String mUserId = "", mEventId = "";
	private ViewHandler mHandler = new ViewHandler();
	private EventListLoadingFooterView footView = null;
	/**
	 * "0" asks for the first page and makes refreshList replace the list; any other value is the
	 * id of the last loaded comment, and the page that comes back is appended.
	 */
	private String startId = "0";

	/**
	 * mReply only holds the hint text; mReplyId is the user id sent as commentuid, and
	 * clearMessage empties it again.
	 */
	private String mReply = "";
	private String mReplyId = "";

	/**
	 * Tab index from the extras; 2 or 3 makes initLayout fetch comments, and any other value uses
	 * the list that came with the intent.
	 */
	private int mTabIndex = 1;
	private String mPid = "";
	private String mNickName = "";
	/**
	 * Greater than zero when another page exists, which makes the paging footer visible.
	 */
	private int mIsMore = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_comment_tab_activity_view);
		initLayout();
	}

	/**
	 * 启动器
	 * 
	 * @param context
	 */
	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, EventCommentTabActivity.class);
		context.startActivity(i);
	}

	public void initLayout() {
		// addDataToUi runs first so the list is an empty ArrayList; onNewIntent then replaces it
		// with the "photolist" extra when the action matches.
		addDataToUi();
		// Reuses onNewIntent to parse the launch intent; it must run before the mTabIndex and
		// mIsMore checks below.
		onNewIntent(getIntent());
		mUserId = Util.getUserId(this);
		mInflater = getLayoutInflater();

		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText(getResources().getString(R.string.event_comment_title));
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);

		etMessage = (EditText) findViewById(R.id.et_message);
		etMessage.addTextChangedListener(messageWatcher);

		tvSend = (TextView) findViewById(R.id.tv_comment_send);
		tvSend.setOnClickListener(this);

		lvComment = (PullToRefreshListView) findViewById(R.id.lv_comment);
		lvComment.setOnScrollListener(this);
		tvEmpty = (TextView) findViewById(R.id.empty);
		tvEmpty.setText("还没有评论");
		// 翻页
		footView = new EventListLoadingFooterView(this);
		footView.setProgressBar(false);
		footView.setVisibility(View.GONE);
		footView.view.setVisibility(View.GONE);
		lvComment.addFooterView(footView);
		footView.setOnClickListener(this);

		commentAdapter = new CommentAdapter();
		lvComment.setAdapter(commentAdapter);

		// Stays hidden until messageWatcher sees non-blank text.
		tvSend.setVisibility(View.GONE);

		// For example, Index 2 shows a progress dialog and calls taskEventComment(false), while
		// Index 1 only sets the footer from mIsMore and the empty label from the passed list.
		if (mTabIndex == 2 || mTabIndex == 3) {// Index为2或3时直接下载数据
			Util.showProgressDialog(this, getString(R.string.dialog_loading_data));
			taskEventComment(false);
		} else {
			mHandler.refreshListFooterView(mIsMore);
			if(mCommentData ==null || mCommentData.size()==0){
				mHandler.refreshEmpty(true);
			}else{
				mHandler.refreshEmpty(false);
			}
		}
		// A nickname passed by the caller becomes the input hint until clearMessage resets it.
		if (!TextUtils.isEmpty(mNickName)) {
			etMessage.setHint(mNickName);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (action != null && action.equals(ACTION)) {
			mEventId = extras.getString(EXTRA_EVENT_ID);
			mCommentData = (ArrayList<CommentModel>) extras.get("photolist");
			// pid is the parent comment id sent with a new comment, and isMore seeds mIsMore for
			// the footer.
			mTabIndex = extras.getInt("Index");
			mPid = extras.getString("pid");
			mNickName = extras.getString("nickname");
			// 判断是否有下一翻页
			mIsMore = extras.getInt("isMore");
		}
	}

	// 处理返回按钮
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the application's "homepage" mark is false, the home page is launched at index 1
		// through the parent activity.
		boolean isMark = ((LBKApplication) getApplication())
				.getMark("homepage");
		if (!isMark) {
			((LBKApplication) getApplication()).setMark("homepage", false);
			HomePageBaseActivity.actionLaunch(getParent(), 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserId = Util.getUserId(this);
	}

	public void addDataToUi() {
		// Leaves an empty, non-null list so the adapter and the empty label work before any data
		// arrives.
		mCommentData = new ArrayList<CommentModel>();
		Comment c = new Comment();
		c.setMessage("城城地地夺夺有点一碱天一天在天天一");
		c.setName("示例用户");
		c.setTime(System.currentTimeMillis());
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		// type is the task number that matches the "type" field sent in the request; returnCode
		// 200 means success.
		int type = aq.getTaskNO(), returnCode = aq.getC();
		String msg = aq.getMsg();
		int isMore = aq.getIsmore();
		switch (type) {
		// Type -1 only closes the progress dialog.
		case -1:
			Util.dismissProgressDialog(this);
			break;
		// 默认类型
		case 2:
			mHandler.showToast(msg);
			break;
		// 返回活动评论
		case 13:
			Util.dismissProgressDialog(this);
			// Switches the footer text back from "loading" whether or not the request succeeded.
			mHandler.loadingData(false);
			if (returnCode == 200) {
				HashMap<String, Object> hm = (HashMap<String, Object>) aq
						.getObj();
				ArrayList<CommentModel> commentList = (ArrayList<CommentModel>) hm
						.get("commentList");// 更新数据
				String count = (String) hm.get("count");
				// Stored so the footer and later page requests know whether another page exists.
				mIsMore = isMore;
				mHandler.refreshList(commentList);
				// The map's "commentList" entry is set to the activity's own list. The map and
				// isMore are then passed to every listener from IMCore.getAllListeners as task
				// 1001 with code 200.
				hm.put("commentList", mCommentData);// 重新设置回去
				if (mCommentData != null) {
					Set<LaoBingListener> listeners = IMCore
							.getAllListeners(null);
					for (LaoBingListener listener : listeners) {
						// 更新评论数
						PublishCommentModel pcm = new PublishCommentModel();
						pcm.setCommentCount("" + count);
						listener.onFinishAnalytic(200, "",
								1001, hm,
								isMore);
					}
				}
				mHandler.refreshListFooterView(isMore);
			} else {
				mHandler.showToast(msg);
			}
			break;
		// 返回增加回复评论
		case 14:
			// After a successful post, startId goes back to "0" and page one is reloaded over the
			// network, so the new comment shows up in place of the old list.
			if (returnCode == 200) {
				mHandler.clearMessage();
				this.startId = "0";// 置为0这样刷新的是第一页
				taskEventComment(true);
			} else {
				mHandler.showToast(msg);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comment_send:// 发送
			// Read again because the user may have signed in since the screen opened.
			mUserId = Util.getUserId(this);// 重新获取一下
			// 判断是否登录,跳到登录界面
			if (TextUtils.isEmpty(mUserId)) {
				LoginActivity.actionLaunch(this);
			} else {
				taskPublishComment();// 发布评论
			}
			break;
		case R.id.tvBack:// 返回
			boolean isMark = ((LBKApplication) getApplication())
					.getMark("homepage");
			if (!isMark) {
				((LBKApplication) getApplication()).setMark("homepage", false);
				HomePageBaseActivity.actionLaunch(getParent(), 1);
			}
			finish();
			break;
		default:
			break;
		}
		// The footer has no case in the switch, so its tap falls through to default and is handled
		// here.
		if (v == footView) {// 翻页重新装载数据
			mHandler.loadingData(true);
			// 获得新的startId
			this.startId = mCommentData.get(mCommentData.size() - 1)
					.getCommentid();
			Util.showLog("startId", "startId:" + this.startId);
			taskEventComment(true);// 下载数据
		}
	}

	/**
	 * 说明：组包请求活动评论
	 */
	public void taskEventComment(boolean isNetWork) {
		try {
			// 组包
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("userid", "" + mUserId);
			jsondetails.put("type", "13");// 13:获取评论,14:增加评论
			jsondetails.put("eventid", "" + mEventId);
			jsondetails.put("startid", "" + startId);
			jsondetails.put("count", "20");
			jsonArray.put(jsondetails);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
					.getspOtherInfo();
			// isNetWork is passed through unchanged: the first load uses false, and paging and
			// reloads after a post use true.
			IMCore.getInstance(this).LBK_Task(this,
					"json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId,
					isNetWork);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 说明：组包请求发布评论
	 */
	public void taskPublishComment() {
		try {
			String message = etMessage.getText().toString().trim();
			// A blank message only shows a toast; no request is sent.
			if (TextUtils.isEmpty(message)) {
				mHandler.showToast("评论内容不能为空");
			} else {
				// 组包
				JSONArray jsonArray = new JSONArray();
				JSONObject jsondetails = new JSONObject();
				jsondetails.put("userid", "" + mUserId);
				jsondetails.put("type", "14");// 13:获取评论,14:增加评论
				// commentuid is empty for a plain comment and holds the target user's id after
				// "reply" is chosen in the dialog; pid is then that comment's id.
				jsondetails.put("commentuid", mReplyId);// 传receiverUid
				jsondetails.put("message", message);
				jsondetails.put("eventid", mEventId);
				jsondetails.put("pid", mPid);
				jsonArray.put(jsondetails);
				// 统计发布评论
				String uploadString = "TAG:" + mEventId;
				// Records one "event_send_comment" analytics event tagged with the event id.
				StatService.onEvent(this, "event_send_comment", uploadString, 1);
				String jsonStr = jsonArray.toString();
				SharedPreferences spOtherInfo = ((LBKApplication) getApplication())
						.getspOtherInfo();
				// The input and the reply target are cleared before the request is sent, so they
				// are gone whether or not the post succeeds.
				Util.closeInput(this);
				mHandler.clearMessage();
				IMCore.getInstance(this).LBK_Task(this,
						"json={\"data\":" + jsonStr + "}", spOtherInfo,
						mUserId, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void commentCreatorFunctionDialog(final String name,
			final String uid, final String pid) {
		AlertDialog alertDialog = null;
		alertDialog = new AlertDialog.Builder(this).setTitle("功能")
				.setItems(R.array.reply_comment, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only item 0 of R.array.reply_comment acts. It stores the reply target,
						// sets the hint, focuses the input and opens the keyboard.
						if (which == 0) {// 回复
							mPid = pid;
							mReplyId = uid;
							mReply = "回复@" + name + ":";
							etMessage.setHint(mReply);
							etMessage.requestFocus();
							Util.openInput(EventCommentTabActivity.this);
						}

					}
				}).create();
		alertDialog.show();
		return;
	}

	/**
	 * Reads mCommentData directly, so refreshList changes what is shown by replacing or extending
	 * that field and then calling notifyDataSetChanged.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCommentData == null ? 0 : mCommentData.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentData == null ? null : mCommentData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CommentModel comment = mCommentData.get(position);
			ViewHolder viewholder;
			// Recycled rows keep their ViewHolder in the tag, so the findViewById calls run only
			// once per inflated row.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.event_only_text_comment_item_view, null);
				viewholder.ivAvatar = (AsyncImageView) convertView
						.findViewById(R.id.iv_comment_avatar);
				viewholder.ivAvatar.setPixels(30);

				viewholder.name = (TextView) convertView
						.findViewById(R.id.tv_comment_name);
				viewholder.time = (TextView) convertView
						.findViewById(R.id.tv_comment_time);
				viewholder.body = (TextView) convertView
						.findViewById(R.id.tv_comment_body);
				viewholder.tvAttendStatus = (TextView) convertView
						.findViewById(R.id.tv_attend_status);
				viewholder.rlComment = (RelativeLayout) convertView
						.findViewById(R.id.ll_comment);

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
				convertView.setTag(viewholder);
			}
			// 下载用户头像
			viewholder.ivAvatar
					.setClientPath(Util.getImageSavePath());
			// With an avatar path, the image is loaded from the avatar server path plus that path,
			// keyed by its md5; without one, the default roster icon is set.
			if (!TextUtils.isEmpty(comment.getAvatarPath())) {
				viewholder.ivAvatar.setPixels(30);
				viewholder.ivAvatar.SetImgPath(
						"http://avatar.example:18889/uc_server/data/avatar/"
								+ comment.getAvatarPath(),
						comment.getAvatarMd5());
			} else {
				viewholder.ivAvatar
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.default_roster_icon));
			}
			// 处理回复
			String replyStr = "";
			// The reply prefix is added only when there is a reply user id and the name is neither
			// empty nor the text "null"; for example, name "Sam" with message "ok" shows
			// "回复@Sam:ok".
			if (!TextUtils.isEmpty(comment.getReplyUserId())) {
				String replyName = comment.getReplyUserName();
				if (!TextUtils.isEmpty(replyName)
						&& !replyName.equals("null")) {
					replyStr = "回复@" + replyName + ":";
				}
			}
			viewholder.body.setText(replyStr + comment.getMessage());
			viewholder.name.setText(comment.getName());
			viewholder.time.setText(Util.eventFormatDate(comment.getTime()));

			// 参加状态
			if (comment.getStatus() == 1) {// 不参加
				viewholder.tvAttendStatus.setTextColor(getResources().getColor(
						R.color.font_878377_color));
				viewholder.tvAttendStatus.setText("不参加");
			} else if (comment.getStatus() == 2) {// 已参加
				viewholder.tvAttendStatus.setTextColor(getResources().getColor(
						R.color.font_ff6600_color));
				viewholder.tvAttendStatus.setText("已参加");
			} else {
				viewholder.tvAttendStatus.setText("");
			}

			// Tapping an avatar opens the poster's profile only for other users' comments; the
			// listener is cleared on the user's own comments because rows are reused.
			if (!comment.getUserId().equals(mUserId)) {
				viewholder.ivAvatar
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TaTabActivity.actionLaunch(
										EventCommentTabActivity.this,
										comment.getUserId());
							}
						});
			} else {
				viewholder.ivAvatar.setOnClickListener(null);
			}

			// Tapping a row offers the reply dialog only for other users' comments, passing the
			// comment id as the parent id.
			viewholder.rlComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mUserId.equals(comment.getUserId())) {
						commentCreatorFunctionDialog(comment.getName(),
								comment.getUserId(), comment.getCommentid());
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Each method wraps its work in runOnUiThread, so onFinish_LBK_Task can call them from any
	 * thread.
	 */
	class ViewHandler {

		public void refreshEmpty(final boolean isShow) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isShow) {
						tvEmpty.setVisibility(View.VISIBLE);
					} else {
						tvEmpty.setVisibility(View.GONE);
					}
				}
			});
		}
		
		/**
		 * true shows the spinner with the "loading" text; false hides it and shows the "more"
		 * text.
		 */
		public void loadingData(final boolean isVisible) {
			runOnUiThread(new Runnable() {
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

		/**
		 * Any positive count shows both the footer and its inner view; zero or less hides them.
		 */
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

		/**
		 * Also resets the reply target, parent id and nickname, so the next send is a plain
		 * comment.
		 */
		public void clearMessage() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					etMessage.setHint("输入评论");
					etMessage.setText("");
					mReplyId = "";
					mPid = "";
					mNickName = "";
				}
			});
		}

		public void showToast(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(EventCommentTabActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		public void refreshList(final ArrayList<CommentModel> list) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For example, startId "0" replaces the list with the new page, while "57"
					// appends the page to what is already loaded.
					int startIds = Integer.parseInt(startId);
					if (startIds > 0) {// 大于0追加数据
						for (CommentModel comment : list) {
							mCommentData.add(comment);
						}
					} else {
						mCommentData = list;
					}
					// The empty label is shown when the resulting list is null or empty.
					if(mCommentData !=null && mCommentData.size() !=0){
						mHandler.refreshEmpty(false);
					}else{
						mHandler.refreshEmpty(true);
					}
					commentAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	class ViewHolder {
		public AsyncImageView ivAvatar;
		public TextView name;
		public TextView time;
		public TextView body;
		public TextView tvAttendStatus;
		public RelativeLayout rlComment;
	}

	// 编辑框watcher
	TextWatcher messageWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String message = etMessage.getText().toString().trim();
			// The send button is visible only while the trimmed text is non-blank.
			if (TextUtils.isEmpty(message)) {
				tvSend.setVisibility(View.GONE);
			} else {
				tvSend.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 加载图符操作
	 * 
	 * @param pause
	 */
	private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
		// Checks each visible row for an avatar view and pauses or resumes its loading; on resume
		// the default icon is set as a placeholder.
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			AsyncImageView image = (AsyncImageView) viewGroup.getChildAt(i)
					.findViewById(R.id.iv_comment_avatar);
			if (image != null) {
				image.setPaused(pause);
				if (!pause)
					image.setDefaultImageResource(R.drawable.default_roster_icon);
			}
		}
	}

	/**
	 * Not used; only scroll state changes matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading is paused only during a fling, so idle and finger-driven scrolling both resume
		// it.
		searchAsyncImageViews(view, (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING));
	}
}
