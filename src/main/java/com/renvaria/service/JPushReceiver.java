/*
 * Receives JPush broadcasts and routes them by action and by the "t" type in the JSON extras. Type
 * "1" chat messages from other users are stored locally, and unless the chat tag matches their
 * circle they are also counted as unread and shown as notifications. Type "3" event messages bump
 * the circle's unread event count and show an event notification unless the user created the
 * event. After these updates onFinishAnalytic is called on every registered LaoBingListener.
 * Tapping a notification opens the chat page, the event details page, or the notice list when
 * there are no extras.
 */
package com.renvaria.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.db.ChatMessageManager;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.model.ChatMessageModel;
import com.renvaria.model.CircleModel;
import com.renvaria.model.UserGroupModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.BaseCircleDetailsActivity;
import com.renvaria.ui.activity.BaseEventDetailsActivity;
import com.renvaria.ui.activity.NoticeListActivity;
import com.renvaria.util.Util;

import java.util.Set;

import org.json.JSONObject;

/**
 * Jpush推送消息接收类
 * 
 */
public class JPushReceiver extends BroadcastReceiver { 
	private static final String TAG = "MyReceiver";
	/**
	 * Fetched again at the start of every onReceive. The public send methods rely on it, so unless
	 * onReceive has run on the same instance first, their notify call throws inside their try
	 * block and nothing is shown.
	 */
	private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registration broadcasts fall into this empty branch, and any action not listed reaches
        // the final else, where it is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        	// 注册广播不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	Log.d(TAG, "接受到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        	receiveMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	Log.d(TAG, "接受到推送下来的通知");
        	receiveNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	Log.d(TAG, "用户点击打开了通知");
        	onClickNotification(context, bundle);
        } else {
        	Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

	/**
	 * 收到推送消息处理方法
	 * @param context
	 * @param bundle
	 */
	private void receiveNotification(Context context, Bundle bundle) {
		String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (TextUtils.isEmpty(extraJson)) {
			return;
		}

		try {
			JSONObject extraObject = new JSONObject(extraJson);
			// getString throws when "t" is missing, which lands in the catch below, so a
			// notification without a type changes no counters.
			String messageType = extraObject.getString("t"); 	//消息类型
			if (!TextUtils.isEmpty(messageType)) { 	
				// Only type "3" changes state here; any other type falls through and the method
				// ends without touching counters or listeners.
				if (messageType.equals("3")) { 		//活动消息
					String circleId = extraObject.getString("c");				 // 圈子id

					((LBKApplication) context.getApplicationContext()).setMineMessageSign(true);
					GroupInfoManager.getInstance(context).increaseUnreadEventCount(circleId);

					Set<LaoBingListener> iterable = IMCore.getAllListeners(null);
					for (LaoBingListener iml : iterable) {
						// Listeners get the fixed values 200, empty text, 1111, 0 and 0, the same
						// call receiveMessage makes after its updates.
						iml.onFinishAnalytic(200, "", 1111, 0, 0);
					}
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 点击通知栏，无附加数据时跳转到通知页面
	 * @param context
	 * @param bundle
	 */
	private void onClickNotification(Context context, Bundle bundle) {
		String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// Without extras the tap opens the notice list; FLAG_ACTIVITY_NEW_TASK is needed because a
		// receiver's context is not an Activity.
		if (TextUtils.isEmpty(extraJson)) {
			Intent intent = new Intent(context, NoticeListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			try {
				JSONObject extraObject = new JSONObject(extraJson);
				String messageType = extraObject.getString("t"); //消息类型
				Intent intent = null;
				// Type "1" reads the circle id from "c" and type "3" reads the event id from "e";
				// any other type leaves intent null, so the tap opens nothing.
				if (messageType.equals("1")) {
					intent = chatIntent(context, extraObject.getString("c"));
				} else if (messageType.equals("3")) {
					intent = eventIntent(context, extraObject.getString("e"));
				}
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 收到推送自定义消息
	 * @param context
	 * @param bundle
	 */
	private void receiveMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);	
		Util.showLog("PushMessage", ",message:"+message +",extraJson:" +extraJson);
		// Custom messages with no extras are ignored: nothing is stored and no listener is called.
		if (TextUtils.isEmpty(extraJson)) {
			return;
		} 

		try {
			ChatMessageModel chatMessageModel = new ChatMessageModel();
			SharedPreferences spOtherInfo = ((LBKApplication)context.getApplicationContext()).getspOtherInfo();
			IMCore iMCore = IMCore.getInstance(context);
			UserInfoModel userModel = iMCore.getUserInfo(spOtherInfo);
			Util.showLog("JPush", "chatMessage.getUserId():"+chatMessageModel.getUserId()+",userId:"+userModel.getUserid());

			JSONObject extraObject = new JSONObject(extraJson);
			String messageType = extraObject.getString("t"); //消息类型
			// All seven keys are read with getString before anything is stored, so a chat push
			// missing any of them throws into the catch and is dropped whole.
			if (messageType.equals("1")) { 	//圈子聊天消息
				String userId = extraObject.getString("u"); //发件人userid
				String circleId = extraObject.getString("c"); //圈子id
				String replyUserId = extraObject.getString("r"); //回复userid
				String chatType = extraObject.getString("m"); //消息类型
				String userName = extraObject.getString("n"); //发件人nickname
				String replyUserName = extraObject.getString("p"); //回复nickname
				String md5 = extraObject.getString("d"); //md5
				
				String userPath = ""; 
				if (!TextUtils.isEmpty(userId)) {
					userPath = Util.getAvatarPath(userId);
				}
				
				// The user's own chat messages coming back are skipped: nothing is stored, counted
				// or notified.
				if (!userId.equals(userModel.getUserid())) {
					chatMessageModel.setUserId(userId);
					chatMessageModel.setCircleId(circleId);
					// An empty reply id is stored as "0" and an empty chat type as 1; a
					// non-numeric "m" makes parseInt throw, and the message is dropped.
					if (TextUtils.isEmpty(replyUserId)) {
						chatMessageModel.setReplyUserId("0");
					} else {
						chatMessageModel.setReplyUserId(replyUserId);
					}
					chatMessageModel.setMessage(message);
					if (TextUtils.isEmpty(chatType)) {
						chatMessageModel.setMessageType(1);
					} else {
						chatMessageModel.setMessageType(Integer.parseInt(chatType));
					}
	
					// The stored time is the local receive time, not a send time from the push,
					// and the row is marked read with status 0 and coordinates 0.0.
					chatMessageModel.setMessageTime(System.currentTimeMillis());
					chatMessageModel.setSendStatus(0);
					chatMessageModel.setLat(0.0);
					chatMessageModel.setLon(0.0);
					chatMessageModel.setUserName(userName);
					chatMessageModel.setUserPath(userPath);
					chatMessageModel.setUserMd5(md5);
					chatMessageModel.setIsRead(1);
					if (!TextUtils.isEmpty(replyUserName)) {
						chatMessageModel.setReplyUserName(replyUserName);
					}

					ChatMessageManager.getInstance(context).addChatMessage(chatMessageModel);
					// The message is always saved, but the unread count, the mine-message flag and
					// the status-bar notification are skipped when the chat tag equals this
					// circle. For example, with chat tag "42", a push for circle "42" reaches only
					// the database and the listeners.
					if (!((LBKApplication) context.getApplicationContext()).getChatTag().equals(circleId)) {
						((LBKApplication) context.getApplicationContext()).setMineMessageSign(true);
						GroupInfoManager.getInstance(context).increaseUnreadMessageCount(circleId);
						sendNotification(context, message, userName, circleId);
					} 
	
					Set<LaoBingListener> iterable = IMCore.getAllListeners(null);
					for (LaoBingListener iml : iterable) {
						iml.onFinishAnalytic(200,"", 1111,0,0);
					}
				}
			}
			else if (messageType.equals("3")) { //活动消息
				String circleId = extraObject.getString("c");				 // 圈子id
				String eventId = extraObject.getString("e");				 // 活动id
				String creatorId = extraObject.getString("a");
			
				((LBKApplication) context.getApplicationContext()).setMineMessageSign(true);
				String mUserId = userModel.getUserid();
				if (creatorId.equals(mUserId)) {
					// 自己发起的活动不提示
				} else {
					GroupInfoManager.getInstance(context).increaseUnreadEventCount(circleId);
					sendEventNotification(context, message, title, circleId, eventId, creatorId);
				}
				
				Set<LaoBingListener> iterable = IMCore.getAllListeners(null);
				for (LaoBingListener iml : iterable) {
					iml.onFinishAnalytic(200,"", 1111,0,0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 打印所有的intent extra数据
	 * @param bundle
	 * @return
	 */
	private static String printBundle(Bundle bundle) {
        // Builds one "key:..., value:..." line per extra for the debug log, reading each value
        // with getString.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
        }
        return sb.toString();
    }

	/**
	 * 圈子聊天消息通知栏推送
	 * @param context
	 * @param msgContent
	 * @param userName
	 * @param circleId
	 */
	public void sendNotification(Context context, String msgContent, String userName, String circleId) {
		try {
			StringBuilder str = new StringBuilder();
			// Ticker and body read "name:text"; for example, userName "A" with text "hi" gives
			// "A:hi".
			str.append(userName).append(":").append(msgContent);

			Notification notification = new Notification(R.drawable.icon,str.toString(), System.currentTimeMillis());

		 	// defaults is assigned first and then OR-ed, so lights, sound and vibration all apply;
		 	// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		 	notification.defaults = Notification.DEFAULT_LIGHTS;//设置默认灯光
		 	notification.defaults |= Notification.DEFAULT_SOUND;//设置默认提示音
		 	notification.defaults |= Notification.DEFAULT_VIBRATE;//设置默认震动
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.tickerText = str.toString();		 
			Intent intent = chatIntent(context, circleId);
			// The notification's id is the request code, so each circle keeps its own extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,Integer.parseInt(circleId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			UserGroupModel groupModel = GroupInfoManager.getInstance(context).getGroupInfo(circleId);
			int unReadCount = groupModel.getUnreadmsgcount();
			StringBuilder temp = new StringBuilder();
			// The title shows the group name followed by the unread count read back from
			// GroupInfoManager; for example, group "Runners" with 3 unread gives "Runners(3)".
			temp.append(groupModel.getGroupName()).append("(").append(unReadCount).append(")");
	
			notification.setLatestEventInfo(context, temp.toString(), str.toString(), pendingIntent);
			// Because the circle id is the notification id, a newer message from the same circle
			// replaces the earlier entry instead of adding another; a non-numeric circle id
			// throws, and no notification is posted.
			notificationManager.notify(Integer.parseInt(circleId),notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 活动通知栏推送
	 * @param context
	 * @param message
	 * @param title
	 * @param circleId
	 * @param eventId
	 * @param creatorId
	 */
	public void sendEventNotification(Context context, String message,String title, String circleId, String eventId,String creatorId) {
		try {	 
			// Unlike chat notifications, the text is the push message alone and the title comes
			// from the push's own title extra.
			Notification notification = new Notification(R.drawable.icon, message.toString(), System.currentTimeMillis());
		 
			 notification.defaults = Notification.DEFAULT_LIGHTS;//设置默认灯光
		 	 notification.defaults |= Notification.DEFAULT_SOUND;//设置默认提示音
		 	 notification.defaults |= Notification.DEFAULT_VIBRATE;//设置默认震动
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.tickerText = message;
			
			Intent intent = eventIntent(context, eventId);
			// For example, circle "42" gives 42000. An id too long for an int after the digits are
			// appended, such as "3000000" becoming 3000000000, makes parseInt throw, and the catch
			// drops the notification.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(circleId+"000"), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, title, message, pendingIntent);
			// 活动通知id为圈子id加"000"，与聊天通知区分
			notificationManager.notify(Integer.parseInt(circleId+"000"), notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 圈子聊天页 */
	private static Intent chatIntent(Context context, String circleId) {
		// Only the circle id is set on the model; BaseCircleDetailsActivity builds the launch
		// intent from it with the fixed argument 1.
		CircleModel circle = new CircleModel();
		circle.setCircleId(circleId);
		return BaseCircleDetailsActivity.actionIntentLaunch(context,circle, 1);
	}

	/** 活动详情页 */
	private static Intent eventIntent(Context context, String eventId) {
		// The event id is the only caller-supplied extra; start time, end time, tab index, Pid,
		// Name and isMore get the fixed values 0, 0, 1, empty, empty and 0.
		Intent intent = new Intent(context, BaseEventDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.renvaria.ui.activity.BaseEventDetailsActivity");
		intent.putExtra("EventId", eventId);
		intent.putExtra("StartTime", 0);
		intent.putExtra("EndTime", 0);
		intent.putExtra("TabIndex", 1);
		intent.putExtra("Pid", "");
		intent.putExtra("Name", "");
		intent.putExtra("isMore", 0);
		return intent;
	}
}
