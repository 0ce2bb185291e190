/*
 * Runs the chat screen for one circle by keeping a page of messages (chatData) loaded from the
 * local message store and drawing it through ChatMessageAdapter. Sending first stores a row with
 * status 2 and reloads the page. It then submits task 34 with that row's id, and onFinish_LBK_Task
 * later sets the row to 0 on return code 200 or to 3 otherwise; a -1 result marks every pending
 * row 3. Each reload reads rows from mMessageId up, marks the circle read and redraws through
 * ViewHandler, which posts all view work to the UI thread. Pull-to-refresh prepends rows, and long
 * presses open copy or resend dialogs.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.db.ChatMessageManager;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.model.ChatMessageModel;
import com.renvaria.model.CircleModel;
import com.renvaria.model.UserGroupModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly every path reads mCircle's id, so onNewIntent must have set mCircle before any other
 * method runs.
 */
public class CircleChatTabActivity extends BaseActivity implements View.OnClickListener {

	
	private LayoutInflater mInflater = null;
	private CircleModel mCircle;
	/**
	 * An empty value means no logged-in user: onClick then opens LoginActivity, and the adapter
	 * compares each sender id with it to choose the right or left bubble.
	 */
	private String mUserId = "";
	private EditText etMessage;
	private TextView tvSend;
	private PullToRefreshListView lvChat;
	private ArrayList<ChatMessageModel> chatData = null;
	private ChatMessageAdapter messageAdapter = null;
	private ViewHandler mHandler = new ViewHandler();
	private UserInfoModel userInfo = null;
	/**
	 * Set true by reSendMessage and false by sendMessage, and it stays that way until the other
	 * runs; while true, refreshMessage keeps the current scroll position.
	 */
	private boolean isReSend = false;
	/**
	 * Lower-bound id passed to getChatMessageByIdList; starts at 0. Before most reloads it is
	 * reset to the id of the current first row, so rows already pulled in by older-page loads stay
	 * in the page.
	 */
	private int mMessageId = 0;
	/**
	 * Page size for the first load and for each pull-to-refresh batch.
	 */
	private int perScreenCount = 20;
	/**
	 * Row count just before the last older-page load; refreshMoreMessage subtracts it from the new
	 * size to find where the former first row now sits.
	 */
	private int selectIndex = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_chat_tab_activity_view);
		initLayout();
	}

	public void initLayout() {
		// Called by hand because a launch intent is not delivered to onNewIntent; mCircle must be
		// set here, since the next lines and addDataToUi read its id.
		onNewIntent(getIntent());
		mInflater = getLayoutInflater();
		mUserId = Util.getUserId(this);
		userInfo = Util.getUserInfo(this);
		((LBKApplication)getApplication()).setChatTag(mCircle.getCircleId());
		
		etMessage = (EditText) findViewById(R.id.et_message);
		etMessage.setOnClickListener(this);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(this);

		// Rows are loaded before the adapter is attached, so its first getCount already sees them.
		addDataToUi();

		lvChat = (PullToRefreshListView) findViewById(R.id.lv_chat);
		messageAdapter = new ChatMessageAdapter();
		lvChat.setAdapter(messageAdapter);
		
		// Runs on the UI thread here, so the runnable executes at once and the list opens on the
		// newest row.
		mHandler.refreshScrollBottom();


		// A pull-down loads one more page of stored rows through TrickLoadingTask.
		lvChat.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				TrickLoadingTask tt = new TrickLoadingTask();
				tt.execute(new String[] { "more" });
			}
		});
	}
	
	/**
	 * Replaces chatData with the circle's rows from mMessageId up, marks the circle's messages
	 * read with state "0", then notifies listeners.
	 */
	public void addDataToUi(){
		chatData = new ArrayList<ChatMessageModel>();
		if (chatData != null && chatData.size() > 0) {
			mMessageId = Integer.parseInt(chatData.get(0).getMessageId());
		}
		chatData = ChatMessageManager.getInstance(this).getChatMessageByIdList("" + mCircle.getCircleId(), mMessageId, perScreenCount);
		ChatMessageManager.getInstance(this).updateReadState(mCircle.getCircleId(),"0");
		refreshChatNum();
	}
	
	/**
	 * Sends code 200 and type 1112 to every listener returned by IMCore.getAllListeners, right
	 * after the read state changed.
	 */
	private void refreshChatNum(){
		Set<LaoBingListener> listeners = IMCore.getAllListeners(null);
		for (LaoBingListener listener : listeners) {
			listener.onFinishAnalytic(200, "", 1112, 0, 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume, so a login done after the send button opened LoginActivity is
		// used on return without recreating the screen.
		mUserId = Util.getUserId(this);
		userInfo = Util.getUserInfo(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Only the "Circle" action sets mCircle; other intents keep the previous circle, so the
		// screen must be launched with this action.
		if (action != null && action.equals("Circle")) {
			mCircle = (CircleModel) extras.get("circle");
		}
	}
	
	@Override
	public void onBackPressed() {
		((LBKApplication)getApplication()).setChatTag("");
		// The open-chat tag is cleared first. When the "homepage" mark is false,
		// HomePageBaseActivity is launched through the parent activity with argument 1 before the
		// normal back handling.
		boolean isMark = ((LBKApplication) getApplication()).getMark("homepage");
		if(!isMark){
			((LBKApplication) getApplication()).setMark("homepage", false);
			HomePageBaseActivity.actionLaunch(getParent(), 1);
		}
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_message:
			mHandler.refreshScrollBottom();
			break;
		case R.id.tv_send:
			// Without a user id the send button opens login instead of sending anything.
			if (TextUtils.isEmpty(mUserId)) {
				LoginActivity.actionLaunch(this);
			} else {
				UserGroupModel group = GroupInfoManager.getInstance(this).getGroupInfo(mCircle.getCircleId());
				// Chatting is allowed when the circle status is "1" or a local group record exists
				// for the circle; otherwise the keyboard closes, a toast shows and the typed text
				// is dropped.
				if(!mCircle.getCircleStatus().equals("1") && group == null) {
					Util.closeInput(this);
					mHandler.showToast("先加入圈子才可以聊天哦");
					etMessage.setText("");
				}else{
					sendMessage();
				}
			}
			break;
		}
	}

	private void sendMessage() {
		String messageText = etMessage.getText().toString().trim();
		
		// The text is trimmed first, so whitespace-only input counts as empty and nothing is
		// stored.
		if (TextUtils.isEmpty(messageText)) {
			mHandler.showToast("信息不能为空");
		} else {
			Util.closeInput(getParent());
			Util.showLog("SendMessage", "SendMessage:" + messageText.length());
			// Cleared so refreshMessage scrolls to the bottom and shows the new row.
			isReSend = false;
			ChatMessageModel chatMessage = new ChatMessageModel();
			chatMessage.setUserId("" + mUserId);
			chatMessage.setCircleId("" + mCircle.getCircleId());
			chatMessage.setReplyUserId("");
			chatMessage.setMessage("" + messageText);
			chatMessage.setMessageType(1);
			chatMessage.setMessageTime(System.currentTimeMillis());
			//未发送
			chatMessage.setSendStatus(2);
			chatMessage.setLat(0D);
			chatMessage.setLon(0D);
			chatMessage.setIsRead(0);
			chatMessage.setUserName("" + userInfo.getName());
			chatMessage.setReplyUserName("");
			// The avatar path is set only when the user has an avatar; otherwise the adapter's
			// isEmpty check falls back to the default icon.
			if(!TextUtils.isEmpty(userInfo.getAvatar())){
				chatMessage.setUserPath("http://avatar.example:18889/uc_server/data/avatar/" + userInfo.getAvatar());
				chatMessage.setUserMd5(userInfo.getAvatarMd5());
			}
			
			// The row is stored before sending because its returned id is the key sent in the task
			// and used by the result handler to update this same row.
			long messageid = ChatMessageManager.getInstance(this).addChatMessage(chatMessage);
			// Every refresh re-reads all rows from the id of the current first row up (count
			// applies only to the first screen). The adapter reads the chatData field on each call, so replacing
			// the list plus notifyDataSetChanged is enough.
			if (chatData != null && chatData.size() > 0) {
				mMessageId = Integer.parseInt(chatData.get(0).getMessageId());
			}
			chatData = ChatMessageManager.getInstance(this).getChatMessageByIdList("" + mCircle.getCircleId(), mMessageId, perScreenCount);
			ChatMessageManager.getInstance(this).updateReadState(mCircle.getCircleId(),"0");
			mHandler.refreshMessage();
			etMessage.setText("");
			// The network submit comes last, so the list already shows the pending row.
			taskSendMessage(messageid, messageText);
		}
	}
	
	/**
	 * Wraps one JSON object in an array and passes it to IMCore.LBK_Task as json={"data":[...]}.
	 * For example, row id 57 with text "hi" yields an object holding "type":"34", "messageid":"57"
	 * and "message":"hi" among its fields. The case 34 branch of onFinish_LBK_Task reads that id
	 * back.
	 */
	private void taskSendMessage(long messageid,String message){
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonmember = new JSONObject();

			jsonmember.put("type", "34");
			jsonmember.put("userId", "" + mUserId);
			jsonmember.put("circleId", "" + mCircle.getCircleId());
			jsonmember.put("messageType", "1");
			jsonmember.put("replyUserId", "");
			jsonmember.put("sendStatus", "0");
			jsonmember.put("messageid", "" + messageid);
			jsonmember.put("message", "" + message);

			jsonArray.put(jsonmember);
			String jsonStr = jsonArray.toString();
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mUserId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFinish_LBK_Task(BasicAnalytic analytic) {
		super.onFinish_LBK_Task(analytic);
		Analytic_Query query = (Analytic_Query) analytic;
		int type = query.getTaskNO();
		int returnCode = query.getC();
	    query.getMsg();
		// The progress dialog is dismissed for every task result, including types not handled
		// below.
		Util.dismissProgressDialog(this);
		switch (type) {
        case 34:
        {
        	// The result object is read as the local row id string; an empty value skips all
        	// updates, and parseLong expects digits.
        	String messageidStr = (String) query.getObj();
        	if(!TextUtils.isEmpty(messageidStr)){
        		long messageid = Long.parseLong(messageidStr);
				
        		// Code 200 sets status "0", which hides both indicators. Any other code sets "3",
        		// which shows the fail icon and makes a long press offer resend.
        		if(returnCode == 200){
        			ChatMessageManager.getInstance(this).updateSendState("" + messageid, "0");
        			if (chatData != null && chatData.size() > 0) {
        				mMessageId = Integer.parseInt(chatData.get(0).getMessageId());
        			}
        			chatData = ChatMessageManager.getInstance(this).getChatMessageByIdList("" + mCircle.getCircleId(), mMessageId, perScreenCount);
        			ChatMessageManager.getInstance(this).updateReadState(mCircle.getCircleId(),"0");
        			mHandler.refreshMessage();
                    Util.showLog("onFinish_LBK_Task", "发消息成功");
        		}else{
        			Util.showLog("onFinish_LBK_Task", "发消息失败");
        			ChatMessageManager.getInstance(this).updateSendState("" + messageid, "3");
        			if (chatData != null && chatData.size() > 0) {
        				mMessageId = Integer.parseInt(chatData.get(0).getMessageId());
        			}
        			chatData = ChatMessageManager.getInstance(this).getChatMessageByIdList("" + mCircle.getCircleId(), mMessageId, perScreenCount);
        			ChatMessageManager.getInstance(this).updateReadState(mCircle.getCircleId(),"0");
        			mHandler.refreshMessage();
        		}
        	}
        	
        	break;
        }
        case -1:
        	// 断网: no echo will come, so the rows still pending are marked failed (3) at once
        	if (chatData != null) {
        		for (ChatMessageModel message : chatData) {
        			if (message.getSendStatus() == 2) {
        				ChatMessageManager.getInstance(this).updateSendState(message.getMessageId(), "3");
        			}
        		}
        		chatData = ChatMessageManager.getInstance(this).getChatMessageByIdList("" + mCircle.getCircleId(), mMessageId, perScreenCount);
        		mHandler.refreshMessage();
        	}
        	break;
        default:
        	break;		
		}
		
}
	
	@Override
	public void onFinishAnalytic(int returnCode, String msg, int type, Object obj, int isMore) {
		 super.onFinishAnalytic(returnCode, msg, type, obj, isMore);
		 // Types 1108 and 1109 replace mCircle with the supplied object, so later sends and dialog
		 // titles use it; nothing is redrawn here.
		 switch (type) {
			case 1108:
			{
				mCircle = (CircleModel)obj;
				break;
			}
			case 1109:
			{
				mCircle = (CircleModel)obj;
				break;
			}
			// Type 1111 reloads the page and marks it read, the same steps as after a send.
			case 1111:
			{
				if (chatData != null && chatData.size() > 0) {
					mMessageId = Integer.parseInt(chatData.get(0).getMessageId());
				}
				chatData = ChatMessageManager.getInstance(this).getChatMessageByIdList("" + mCircle.getCircleId(), mMessageId, perScreenCount);
				ChatMessageManager.getInstance(this).updateReadState(mCircle.getCircleId(),"0");
				mHandler.refreshMessage();
				break;
			}
			default:
				break;
		}
	 }
	
	/**
	 * Item 0 copies the text and item 1 resends; the meaning follows the order of
	 * R.array.chat_dialog_resend_array.
	 */
	private void chatReSendDialog(final ChatMessageModel message) {
		new AlertDialog.Builder(this).setTitle(mCircle.getCircleName()).setItems(R.array.chat_dialog_resend_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					copy(message.getMessage(), CircleChatTabActivity.this);
				}else if(which == 1){
					reSendMessage(message);
				}
			}
		}).create().show();
	}
	
	/**
	 * Only item 0 acts (copy); picking any other item just closes the dialog.
	 */
	private void chatCopyDialog(final ChatMessageModel message) {
		new AlertDialog.Builder(this).setTitle(mCircle.getCircleName()).setItems(R.array.chat_dialog_copy_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					copy(message.getMessage(), CircleChatTabActivity.this);
				} 
			}
		}).create().show();
	}
	
	/**
	 * Item 0 resends the failed row.
	 */
	private void chatSendDialog(final ChatMessageModel message) {
		new AlertDialog.Builder(this).setTitle(mCircle.getCircleName()).setItems(R.array.chat_dialog_only_resend_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					reSendMessage(message);
				}
			}
		}).create().show();
	}
	
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	@SuppressWarnings("deprecation")
	public static String paste(Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		return cmb.getText().toString().trim();
	}
	
	/**
	 * Reuses the existing row and id instead of adding a new one. It resets status to 2, keeps the
	 * scroll position via isReSend and resubmits with the same id, so the result updates this row.
	 * Clearing etMessage also drops any draft being typed.
	 */
	public void reSendMessage(ChatMessageModel message){
		isReSend = true;
		boolean isstatus = ChatMessageManager.getInstance(this).updateSendState(message.getMessageId(), "2");
		Util.showLog("reSendMessage", "updatestatus:" + isstatus);
		if (chatData != null && chatData.size() > 0) {
			mMessageId = Integer.parseInt(chatData.get(0).getMessageId());
		}
		chatData = ChatMessageManager.getInstance(this).getChatMessageByIdList("" + mCircle.getCircleId(), mMessageId, perScreenCount);
		ChatMessageManager.getInstance(this).updateReadState(mCircle.getCircleId(),"0");
		mHandler.refreshMessage();
		etMessage.setText("");
		taskSendMessage(Long.parseLong(message.getMessageId()), message.getMessage());
	}

	/**
	 * Caches one row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tvChatTime;
		RelativeLayout rlTimeBg;
		RelativeLayout rlLeftBg;
		AsyncImageView ivLeftAvatar;
		RelativeLayout rlLeftMessageBg;
		TextView tvLeftName;
		TextView tvLeftBody;
		RelativeLayout rlRightBg;
		AsyncImageView ivRightAvatar;
		RelativeLayout rlRightMessageBg;
		TextView tvRightName;
		TextView tvRightBody;
		ImageView ivFail;
		ProgressBar pbStatus;
	}

	class ChatMessageAdapter extends BaseAdapter {

		public int getCount() {
			return chatData == null ? 0 : chatData.size();
		}

		public Object getItem(int position) {
			return chatData == null ? null : chatData.get(position);
		}

		/**
		 * Returns the position, so item ids are not stable across reloads.
		 */
		public long getItemId(int position) {
			return chatData == null ? 0 : position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMessageModel message = chatData.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_message_item_view, null);
				holder = new ViewHolder();
				
				holder.rlTimeBg = (RelativeLayout) convertView.findViewById(R.id.rl_time);
				holder.tvChatTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holder.rlLeftBg = (RelativeLayout) convertView.findViewById(R.id.rl_left_body);
				holder.ivLeftAvatar = (AsyncImageView) convertView.findViewById(R.id.iv_left_avatar);
				holder.ivLeftAvatar.setClientPath(Util.getImageSavePath());
				holder.rlLeftMessageBg = (RelativeLayout) convertView.findViewById(R.id.rl_left_message);
				holder.tvLeftName = (TextView) convertView.findViewById(R.id.tv_left_name);
				holder.tvLeftBody = (TextView) convertView.findViewById(R.id.tv_left_body);
				holder.rlRightBg = (RelativeLayout) convertView.findViewById(R.id.rl_right_body);
				holder.ivRightAvatar = (AsyncImageView) convertView.findViewById(R.id.iv_right_avatar);
				holder.ivRightAvatar.setClientPath(Util.getImageSavePath());
				holder.rlRightMessageBg = (RelativeLayout) convertView.findViewById(R.id.rl_right_message);
				holder.tvRightName = (TextView) convertView.findViewById(R.id.tv_right_name);
				holder.tvRightBody = (TextView) convertView.findViewById(R.id.tv_right_body);
				holder.ivFail = (ImageView) convertView.findViewById(R.id.iv_right_fail);
				holder.pbStatus = (ProgressBar) convertView.findViewById(R.id.pb_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Util.showLog("*********************isDisplayTime", "isDisplayTime:" + message.isDisplayTime());
			if(!message.isDisplayTime()){
				holder.rlTimeBg.setVisibility(View.GONE);
			}else{
				holder.tvChatTime.setText(Util.eventFormatDate(message.getMessageTime()));
				holder.rlTimeBg.setVisibility(View.VISIBLE);
			}
			// Other senders get the left bubble and the current user the right bubble with status
			// indicators. Each branch sets both sides' visibility because a recycled row may come
			// from the other side.
			if (!message.getUserId().equals(mUserId)) {
				if(TextUtils.isEmpty(message.getUserPath())){
					holder.ivLeftAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_roster_icon));
				}else{
					holder.ivLeftAvatar.setPixels(30);
					holder.ivLeftAvatar.setClientPath(Util.getImageSavePath());
					holder.ivLeftAvatar.SetImgPath(message.getUserPath(), message.getUserMd5());
				}
				holder.rlLeftBg.setVisibility(View.VISIBLE);
				holder.rlRightBg.setVisibility(View.GONE);
				holder.tvLeftName.setText(message.getUserName() + ":");
				holder.tvLeftBody.setLineSpacing(1.4f, 1.15f);
				// A reply id that is non-empty and not "0" adds an "@name:" prefix; own messages
				// never get it.
				if (!TextUtils.isEmpty(message.getReplyUserId()) && !message.getReplyUserId().equals("0")) {
					holder.tvLeftBody.setText("@" + message.getReplyUserName() + ":" + message.getMessage());
				} else {
					holder.tvLeftBody.setText("" + message.getMessage());
				}

				holder.rlLeftMessageBg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
				// Long press on another user's message offers only copy; returning false leaves
				// the event unconsumed.
				holder.rlLeftMessageBg.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						chatCopyDialog(message);
						return false;
					}
				});
				holder.ivLeftAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TaTabActivity.actionLaunch(CircleChatTabActivity.this,message.getUserId());
					}
				});
			} else {
				if(TextUtils.isEmpty(message.getUserPath())){
					holder.ivRightAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_roster_icon));
				}else{
					holder.ivRightAvatar.setPixels(30);
					holder.ivRightAvatar.setClientPath(Util.getImageSavePath());
					holder.ivRightAvatar.SetImgPath(message.getUserPath(), message.getUserMd5());
				}
				holder.rlLeftBg.setVisibility(View.GONE);
				holder.rlRightBg.setVisibility(View.VISIBLE);
				holder.tvRightName.setText(message.getUserName() + ":");
				holder.tvRightBody.setLineSpacing(1.4f, 1.15f);
				holder.tvRightBody.setText("" + message.getMessage());
				// Status 2 shows the spinner only within 60000 ms of the message time. For
				// example, sent at T and drawn at T+30000, T+60000 > T+30000 gives the spinner;
				// drawn at T+90000 gives the fail icon. The change shows only when the row is
				// redrawn.
				if(message.getSendStatus() == 0){
					holder.ivFail.setVisibility(View.GONE);
					holder.pbStatus.setVisibility(View.GONE);
				}else if(message.getSendStatus() == 2){
					if(message.getMessageTime() + 1000 * 60 > System.currentTimeMillis()){
						holder.pbStatus.setVisibility(View.VISIBLE);
						holder.ivFail.setVisibility(View.GONE);
					}else{
						holder.pbStatus.setVisibility(View.GONE);
						holder.ivFail.setVisibility(View.VISIBLE);
					}
				}else if(message.getSendStatus() == 3){
					holder.pbStatus.setVisibility(View.GONE);
					holder.ivFail.setVisibility(View.VISIBLE);
				}else{
					holder.ivFail.setVisibility(View.GONE);
					holder.pbStatus.setVisibility(View.GONE);
				}
				holder.rlRightMessageBg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
				holder.rlRightMessageBg.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						// Only status 3 offers resend; pending rows shown as failed after a minute
						// still get the copy dialog.
						if(message.getSendStatus() == 3){
							chatSendDialog(message);
						}else{
							chatCopyDialog(message);
						}
						return false;
					}
				});
			}
			return convertView;
		}
	}

	class ViewHandler {

		/**
		 * Scrolls to the last row without notifying the adapter.
		 */
		public void refreshScrollBottom() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (chatData != null) {
						lvChat.setSelection(chatData.size() - 1);
					}
				}
			});
		}

		/**
		 * Notifies first so the list knows the new size, then scrolls to the last row unless a
		 * resend is in progress.
		 */
		public void refreshMessage() {
			runOnUiThread(new Runnable() {
				public void run() {
					messageAdapter.notifyDataSetChanged();
					if (!isReSend) {
						if (chatData != null) {
							lvChat.setSelection(chatData.size() - 1);
						}
					}
				}
			});
		}

		public void refreshLoading() {
			runOnUiThread(new Runnable() {
				public void run() {
					lvChat.onRefreshComplete();
				}
			});
		}
		
		/**
		 * Keeps the former first row in view. For example, with 20 rows shown and 15 prepended,
		 * size 35 minus selectIndex 20 selects row 15.
		 */
		public void refreshMoreMessage() {
			runOnUiThread(new Runnable() {
				public void run() {
					messageAdapter.notifyDataSetChanged();
					if (chatData != null) {
						lvChat.setSelection(chatData.size() - selectIndex);
					}
				}
			});
		}

		/**
		 * Posting to the UI thread lets result callbacks show toasts from any thread.
		 */
		public void showToast(final String msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CircleChatTabActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Pauses 500 ms on a background thread, then does all store and list work in onPostExecute on
	 * the UI thread.
	 */
	class TrickLoadingTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if(chatData != null && chatData.size() > 0){
				selectIndex = chatData.size();
				int morePreCount = chatData.size();
				// The current first row's id is the anchor for getChatMessageList, and its rows
				// are prepended.
				int tempId = Integer.parseInt(chatData.get(0).getMessageId());
				ArrayList<ChatMessageModel> moreData = ChatMessageManager.getInstance(CircleChatTabActivity.this).getChatMessageList("" + mCircle.getCircleId(), tempId, perScreenCount);
				if(moreData != null){
					mMessageId = tempId;
					// Inserting from the end at index 0 keeps the fetched order. For example,
					// [a,b,c] is inserted as c, then b, then a, giving [a,b,c, old rows].
					for(int i = moreData.size() - 1 ; i >= 0 ; i--){
						chatData.add(0, moreData.get(i));
					}
					ChatMessageManager.getInstance(CircleChatTabActivity.this).updateReadState(mCircle.getCircleId(),"0");
					mHandler.refreshMoreMessage();
				}
				int moreCount = chatData.size();
				// An unchanged size means the fetch returned null or no rows, so the "no more
				// records" toast shows.
				if(moreCount == morePreCount){
					mHandler.showToast("没有更多聊天记录了");
				}
			}else{
				mHandler.showToast("没有聊天记录");
			}
			// Always ends the pull indicator, including when the list is empty.
			mHandler.refreshLoading();
		}

	}

}
