/*
 * Reads and writes group chat messages in the "GroupChatMessage" table through a shared
 * IMDataBase, turning each cursor row into a ChatMessageModel. Each model is filled in with the
 * sender's and reply user's name and avatar from UserInfoManager. The three loaders select rows by
 * circle, optionally bounded by messageId. While loading, they rewrite long-pending messages from
 * status 2 to status 3, and they flag which messages show a timestamp by keeping flagged messages
 * more than ten minutes apart. addChatMessage inserts a row and pushes the sender and reply user
 * to UserInfoManager; the remaining methods update sendStatus or isread, or count rows whose
 * isread is 1.
 */
package com.renvaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renvaria.model.ChatMessageModel;
import com.renvaria.model.UserInfoModel;

import java.util.ArrayList;

/**
 * A single instance is kept through getInstance, and the constructor also writes the static db
 * field, so every caller shares one database handle and one tempTime value.
 */
public class ChatMessageManager {

	private Context mContext = null;
	private static ChatMessageManager instance;
	/**
	 * Static and reassigned by every constructor call, so the latest construction decides which
	 * IMDataBase instance all queries use.
	 */
	static IMDataBase db;
	IMDBHelper dbHelper;
	private ArrayList<ChatMessageModel> chatList = null;

	/**
	 * Time of the last message flagged to show its timestamp. Each loader resets it to 0 before
	 * its pass, so the first message is flagged whenever its time is past timeSep.
	 */
	private long tempTime = 0;
	/**
	 * Minimum gap between shown timestamps: 10 * 60 * 1000 = 600,000 ms.
	 */
	private long timeSep = 10 * 60 * 1000;
	private boolean isShowTime = true;

	/**
	 * Builds the helper from the DBString name and version, then takes the IMDataBase instance
	 * wrapping it.
	 */
	public ChatMessageManager(Context context) {
		mContext = context;
		this.dbHelper = new IMDBHelper(context, DBString.DB_NAME, null, DBString.DB_VERSION);
		this.db = IMDataBase.getInstance(dbHelper);
	}

	/**
	 * The context only matters on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static ChatMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ChatMessageManager(context);
		}
		return instance;
	}

	/**
	 * Returns whatever setChatMessageList last stored; none of the loaders here fill this field.
	 */
	public ArrayList<ChatMessageModel> getChatMessageList() {
		return chatList;
	}

	public void setChatMessageList(ArrayList<ChatMessageModel> chatList) {
		this.chatList = chatList;
	}

	/**
	 * Returns every row of the circle in ascending messageId order, with display flags computed in
	 * one forward pass. It returns null, not an empty list, when the circle has no rows or when
	 * any step throws.
	 */
	public ArrayList<ChatMessageModel> getChatMessageList(String circle, int count) {
		String whereStr = "circleId=?";
		String[] whereArgs = new String[] { circle + "" };

		Cursor cursor = null;
		try {
			cursor = db.query("GroupChatMessage", null, whereStr, whereArgs, null, null, "messageId asc");
			// An empty result returns null, so callers must check for null before iterating.
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			ArrayList<ChatMessageModel> messageList = new ArrayList<ChatMessageModel>();
			tempTime = 0;
			while (cursor.moveToNext()) {
				ChatMessageModel msg = new ChatMessageModel();
				int localIdIndex = cursor.getColumnIndex("messageId");
				// The id is kept as a string so it can be passed straight to updateSendState if
				// the status is rewritten below.
				String messageid = cursor.getInt(localIdIndex) + "";
				msg.setMessageId(cursor.getInt(localIdIndex) + "");

				int userIdIndex = cursor.getColumnIndex("userId");
				msg.setUserId(cursor.getInt(userIdIndex) + "");

				int circleIdIndex = cursor.getColumnIndex("circleId");
				msg.setCircleId(cursor.getInt(circleIdIndex) + "");

				int replyUserIdIndex = cursor.getColumnIndex("replyUserId");
				msg.setReplyUserId(cursor.getInt(replyUserIdIndex) + "");

				int messaeIndex = cursor.getColumnIndex("message");
				msg.setMessage(cursor.getString(messaeIndex));

				int messageTypeIndex = cursor.getColumnIndex("messageType");
				msg.setMessageType(cursor.getInt(messageTypeIndex));

				int messageTimeIndex = cursor.getColumnIndex("messageTime");
				// messageTime is stored as text. A null or non-numeric value makes parseLong
				// throw, and the outer catch then turns the whole load into null.
				long messageTime = Long.parseLong(cursor.getString(messageTimeIndex));
				msg.setMessageTime(messageTime);

				int sendStatusIndex = cursor.getColumnIndex("sendStatus");
				int sendStstus = cursor.getInt(sendStatusIndex);
				// A message still at status 2 more than one minute after its time is marked 3,
				// both in the table and in the model. Example: time 1,000,000 and now 1,070,000
				// give 1,060,000 < 1,070,000, so it becomes 3.
				if (sendStstus == 2 && (messageTime + 1 * 60 * 1000) < System.currentTimeMillis()) {
					updateSendState(messageid, "3");
					sendStstus = 3;
				}
				msg.setSendStatus(sendStstus);

				int filesizeIndex = cursor.getColumnIndex("filesize");
				msg.setFileSize(cursor.getInt(filesizeIndex));

				int fileprogressIndex = cursor.getColumnIndex("fileprogress");
				msg.setFileProgress(cursor.getInt(fileprogressIndex));

				int latIndex = cursor.getColumnIndex("lat");
				msg.setLat(cursor.getDouble(latIndex));

				int lonIndex = cursor.getColumnIndex("lng");
				msg.setLon(cursor.getDouble(lonIndex));

				int isreadIndex = cursor.getColumnIndex("isread");
				msg.setIsRead(cursor.getInt(isreadIndex));

				// Runs one user lookup per row; the returned model is dereferenced directly, so a
				// null result throws and the load returns null.
				UserInfoManager userManager = UserInfoManager.getInstance(mContext);
				String uidWere = "userId=?";
				String[] uidArgs = new String[] { msg.getUserId() + "" };
				UserInfoModel userModel = userManager.getUserInfo(uidWere, uidArgs);
				msg.setUserName(userModel.getName());
				msg.setUserPath(userModel.getAvatar());
				msg.setUserMd5(userModel.getAvatarMd5());

				String replyuid = msg.getReplyUserId();
				// "0" is what addChatMessage stores when there is no reply user, so those rows
				// skip the second lookup.
				if (!TextUtils.isEmpty(replyuid) && !replyuid.equals("0")) {
					String replyuidWere = "userId=?";
					String[] replyuidArgs = new String[] { replyuid + "" };
					UserInfoModel replyUserModel = userManager.getUserInfo(replyuidWere, replyuidArgs);
					msg.setReplyUserName(replyUserModel.getName());
					// The reply id is replaced with the id held in the matched user record.
					msg.setReplyUserId(replyUserModel.getUserid());
					msg.setUserMd5(replyUserModel.getAvatarMd5());
				}

				// Example with tempTime 0: a message at 1,000,000 is > 600,000, so it is shown and
				// tempTime becomes 1,000,000. One at 1,300,000 is not > 1,600,000, so it is
				// hidden. One at 1,700,000 is shown.
				if (msg.getMessageTime() > (tempTime + timeSep)) {
					tempTime = msg.getMessageTime();
					msg.setDisplayTime(true);
				} else {
					msg.setDisplayTime(false);
				}
				messageList.add(msg);
			}
			return messageList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * With localid > 0 it returns every message of the circle with messageId >= localid, with no
	 * limit. Otherwise it returns the newest count messages. Rows are read newest first and then
	 * reversed, so the result is in ascending order. It returns null when nothing matches or on an
	 * exception.
	 */
	public ArrayList<ChatMessageModel> getChatMessageByIdList(String circle, int localid, int count) {
		String whereStr;
		String[] whereArgs;
		if (localid > 0) {
			whereStr = "circleId=? and messageId>=?";
			whereArgs = new String[] { circle + "", localid + "" };
		} else {
			whereStr = "circleId=?";
			whereArgs = new String[] { circle + "" };
		}
		ArrayList<ChatMessageModel> returnMessageList = new ArrayList<ChatMessageModel>();
		ArrayList<ChatMessageModel> messageList = new ArrayList<ChatMessageModel>();
		Cursor cursor = null;
		try {
			if (localid > 0) {
				cursor = db.query("GroupChatMessage", null, whereStr, whereArgs, null, null, "messageId desc");
			} else {
				// The limit is appended to the order clause, so with count 20 SQLite returns the
				// 20 highest messageIds.
				cursor = db.query("GroupChatMessage", null, whereStr, whereArgs, null, null, "messageId desc limit 0," + count);
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			// Display flags are not set in this loop; they are set only in the reversed pass
			// below, which needs tempTime starting at 0.
			tempTime = 0;
			while (cursor.moveToNext()) {
				ChatMessageModel msg = new ChatMessageModel();
				int localIdIndex = cursor.getColumnIndex("messageId");
				String messageid = cursor.getInt(localIdIndex) + "";
				msg.setMessageId(cursor.getInt(localIdIndex) + "");

				int userIdIndex = cursor.getColumnIndex("userId");
				msg.setUserId(cursor.getInt(userIdIndex) + "");

				int circleIdIndex = cursor.getColumnIndex("circleId");
				msg.setCircleId(cursor.getInt(circleIdIndex) + "");

				int replyUserIdIndex = cursor.getColumnIndex("replyUserId");
				msg.setReplyUserId(cursor.getInt(replyUserIdIndex) + "");

				int messaeIndex = cursor.getColumnIndex("message");
				msg.setMessage(cursor.getString(messaeIndex));

				int messageTypeIndex = cursor.getColumnIndex("messageType");
				msg.setMessageType(cursor.getInt(messageTypeIndex));

				int messageTimeIndex = cursor.getColumnIndex("messageTime");
				long messageTime = Long.parseLong(cursor.getString(messageTimeIndex));
				msg.setMessageTime(messageTime);

				int sendStatusIndex = cursor.getColumnIndex("sendStatus");
				int sendStstus = cursor.getInt(sendStatusIndex);
				if (sendStstus == 2 && (messageTime + 1 * 60 * 1000) < System.currentTimeMillis()) {
					updateSendState(messageid, "3");
					sendStstus = 3;
				}
				msg.setSendStatus(sendStstus);

				int filesizeIndex = cursor.getColumnIndex("filesize");
				msg.setFileSize(cursor.getInt(filesizeIndex));

				int fileprogressIndex = cursor.getColumnIndex("fileprogress");
				msg.setFileProgress(cursor.getInt(fileprogressIndex));

				int latIndex = cursor.getColumnIndex("lat");
				msg.setLat(cursor.getDouble(latIndex));

				int lonIndex = cursor.getColumnIndex("lng");
				msg.setLon(cursor.getDouble(lonIndex));

				int isreadIndex = cursor.getColumnIndex("isread");
				msg.setIsRead(cursor.getInt(isreadIndex));

				UserInfoManager userManager = UserInfoManager.getInstance(mContext);
				String uidWere = "userId=?";
				String[] uidArgs = new String[] { msg.getUserId() + "" };
				UserInfoModel userModel = userManager.getUserInfo(uidWere, uidArgs);
				msg.setUserName(userModel.getName());
				msg.setUserPath(userModel.getAvatar());
				msg.setUserMd5(userModel.getAvatarMd5());

				String replyuid = msg.getReplyUserId();
				if (!TextUtils.isEmpty(replyuid) && !replyuid.equals("0")) {
					String replyuidWere = "userId=?";
					String[] replyuidArgs = new String[] { replyuid + "" };
					UserInfoModel replyUserModel = userManager.getUserInfo(replyuidWere, replyuidArgs);
					msg.setReplyUserName(replyUserModel.getName());
					msg.setReplyUserId(replyUserModel.getUserid());
					msg.setUserMd5(replyUserModel.getAvatarMd5());
				}

				messageList.add(msg);
			}
			if (messageList.size() > 0) {

				// Walking the descending list from its end visits the oldest message first. This
				// measures the ten-minute spacing forward in time and builds the ascending result
				// at the same moment.
				for (int i = messageList.size() - 1; i >= 0; i--) {
					ChatMessageModel model = messageList.get(i);
					if (model.getMessageTime() > (tempTime + timeSep)) {
						tempTime = model.getMessageTime();
						model.setDisplayTime(true);
					} else {
						model.setDisplayTime(false);
					}
					returnMessageList.add(model);
				}
			}
			return returnMessageList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Loads a page of older history. With localid > 0 it takes the newest count messages whose
	 * messageId is below localid; otherwise it takes the newest count in the circle. The result is
	 * ascending and is null when nothing matches or on an exception.
	 */
	public ArrayList<ChatMessageModel> getChatMessageList(String circle, int localid, int count) {
		String whereStr;
		String[] whereArgs;
		if (localid > 0) {
			whereStr = "circleId=? and messageId<?";
			whereArgs = new String[] { circle + "", localid + "" };
		} else {
			whereStr = "circleId=?";
			whereArgs = new String[] { circle + "" };
		}
		ArrayList<ChatMessageModel> returnMessageList = new ArrayList<ChatMessageModel>();
		ArrayList<ChatMessageModel> messageList = new ArrayList<ChatMessageModel>();
		Cursor cursor = null;
		try {
			cursor = db.query("GroupChatMessage", null, whereStr, whereArgs, null, null, "messageId desc limit 0," + count);
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			tempTime = 0;
			while (cursor.moveToNext()) {
				ChatMessageModel msg = new ChatMessageModel();
				int localIdIndex = cursor.getColumnIndex("messageId");
				String messageid = cursor.getInt(localIdIndex) + "";
				msg.setMessageId(cursor.getInt(localIdIndex) + "");

				int userIdIndex = cursor.getColumnIndex("userId");
				msg.setUserId(cursor.getInt(userIdIndex) + "");

				int circleIdIndex = cursor.getColumnIndex("circleId");
				msg.setCircleId(cursor.getInt(circleIdIndex) + "");

				int replyUserIdIndex = cursor.getColumnIndex("replyUserId");
				msg.setReplyUserId(cursor.getInt(replyUserIdIndex) + "");

				int messaeIndex = cursor.getColumnIndex("message");
				msg.setMessage(cursor.getString(messaeIndex));

				int messageTypeIndex = cursor.getColumnIndex("messageType");
				msg.setMessageType(cursor.getInt(messageTypeIndex));

				int messageTimeIndex = cursor.getColumnIndex("messageTime");
				long messageTime = Long.parseLong(cursor.getString(messageTimeIndex));
				msg.setMessageTime(messageTime);

				int sendStatusIndex = cursor.getColumnIndex("sendStatus");
				int sendStstus = cursor.getInt(sendStatusIndex);
				// This loader waits five minutes before moving status 2 to 3. Example: time
				// 1,000,000 needs now > 1,300,000.
				if (sendStstus == 2 && (messageTime + 5 * 60 * 1000) < System.currentTimeMillis()) {
					updateSendState(messageid, "3");
					sendStstus = 3;
				}
				msg.setSendStatus(sendStstus);

				int filesizeIndex = cursor.getColumnIndex("filesize");
				msg.setFileSize(cursor.getInt(filesizeIndex));

				int fileprogressIndex = cursor.getColumnIndex("fileprogress");
				msg.setFileProgress(cursor.getInt(fileprogressIndex));

				int latIndex = cursor.getColumnIndex("lat");
				msg.setLat(cursor.getDouble(latIndex));

				int lonIndex = cursor.getColumnIndex("lng");
				msg.setLon(cursor.getDouble(lonIndex));

				int isreadIndex = cursor.getColumnIndex("isread");
				msg.setIsRead(cursor.getInt(isreadIndex));

				UserInfoManager userManager = UserInfoManager.getInstance(mContext);
				String uidWere = "userId=?";
				String[] uidArgs = new String[] { msg.getUserId() + "" };
				UserInfoModel userModel = userManager.getUserInfo(uidWere, uidArgs);
				msg.setUserName(userModel.getName());
				msg.setUserPath(userModel.getAvatar());
				msg.setUserMd5(userModel.getAvatarMd5());

				String replyuid = msg.getReplyUserId();
				if (!TextUtils.isEmpty(replyuid) && !replyuid.equals("0")) {
					String replyuidWere = "userId=?";
					String[] replyuidArgs = new String[] { replyuid + "" };
					UserInfoModel replyUserModel = userManager.getUserInfo(replyuidWere, replyuidArgs);
					msg.setReplyUserName(replyUserModel.getName());
					msg.setReplyUserId(replyUserModel.getUserid());
					msg.setUserMd5(replyUserModel.getAvatarMd5());
				}

				// These flags come from the descending order and are all overwritten by the
				// ascending pass below.
				if (msg.getMessageTime() > (tempTime + timeSep)) {
					tempTime = msg.getMessageTime();
					msg.setDisplayTime(true);
				} else {
					msg.setDisplayTime(false);
				}
				messageList.add(msg);
			}
			if (messageList.size() > 0) {

				// The reading loop left tempTime at a value from the newest-first walk, so it must
				// be reset. Otherwise the oldest messages would be compared against a later time
				// and lose their flags.
				tempTime = 0;
				for (int i = messageList.size() - 1; i >= 0; i--) {
					ChatMessageModel model = messageList.get(i);
					if (model.getMessageTime() > (tempTime + timeSep)) {
						tempTime = model.getMessageTime();
						model.setDisplayTime(true);
					} else {
						model.setDisplayTime(false);
					}
					returnMessageList.add(model);
				}
			}

			return returnMessageList;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns the row id from insert, or 0 if anything throws, including a null or non-numeric
	 * userId or circleId in parseInt. The user-info step runs after the insert, so an exception
	 * there also yields 0 even though the row is already stored.
	 */
	public long addChatMessage(ChatMessageModel msg) {
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("userId", Integer.parseInt(msg.getUserId()));
			values.put("circleId", Integer.parseInt(msg.getCircleId()));

			String replyUserId = msg.getReplyUserId();
			// An empty reply id is stored as 0, which the loaders treat as "no reply user".
			if (TextUtils.isEmpty(replyUserId)) {
				values.put("replyUserId", 0);
			} else {
				values.put("replyUserId", Integer.parseInt(msg.getReplyUserId()));
			}
			values.put("message", msg.getMessage());
			values.put("messageType", msg.getMessageType());
			// Stored as a decimal string, matching the Long.parseLong read in the loaders.
			values.put("messageTime", msg.getMessageTime() + "");
			values.put("sendStatus", msg.getSendStatus());
			values.put("filesize", msg.getFileSize());
			values.put("fileprogress", msg.getFileProgress());
			values.put("lat", msg.getLat());
			values.put("lng", msg.getLon());
			values.put("isread", msg.getIsRead());
			// The sender's name and avatar are also passed to UserInfoManager, because the loaders
			// rebuild them from that store rather than from this table.
			result = db.insert("GroupChatMessage", null, values);

			UserInfoManager userManager = UserInfoManager.getInstance(mContext);
			UserInfoModel newuser = new UserInfoModel();
			newuser.setUserid(msg.getUserId());
			newuser.setName(msg.getUserName());
			newuser.setAvatarMd5(msg.getUserMd5());
			newuser.setAvatar(msg.getUserPath());
			userManager.updateUserInfo(newuser);
			// Skips an empty reply id or the literal text "null"; only the id and name are passed
			// for the reply user.
			if (!TextUtils.isEmpty(msg.getReplyUserId()) && !msg.getReplyUserId().equals("null")) {
				UserInfoModel replyModel = new UserInfoModel();
				replyModel.setUserid(msg.getReplyUserId());
				replyModel.setName(msg.getReplyUserName());
				userManager.updateUserInfo(replyModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * Sets sendStatus on one message; the loaders call it with "3". It returns true only when at
	 * least one row changed; zero matches or any exception give false without logging.
	 */
	public boolean updateSendState(String messageId, String sendState) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("sendStatus", sendState);
		try {
			int count = db.update("GroupChatMessage", values, "messageId=?", new String[] { messageId });
			if (count != 0) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Same pattern as updateSendState, but it writes isread for a single messageId.
	 */
	public boolean updateMessageReadStatus(String messageId, String readStatus) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("isread", readStatus);
		try {
			int count = db.update("GroupChatMessage", values, "messageId=?", new String[] { messageId });
			if (count != 0) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Writes isread on every message of the circle at once. It returns true if any row changed,
	 * and false for an empty circle or an exception.
	 */
	public boolean updateReadState(String circleid, String readState) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("isread", readState);
		try {
			int count = db.update("GroupChatMessage", values, "circleId=?", new String[] { circleid });
			if (count != 0) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Counts rows in the circle whose isread equals "1". It returns 0 on a null cursor or an
	 * exception, and it closes the cursor only on the normal path.
	 */
	public int getUnReadState(String circleid, String readState) {
		int result = 0;
		try {
			Cursor cursor = db.query("GroupChatMessage", null, "circleId=? and isread=?", new String[] { circleid, "1" }, null, null, null);
			if (cursor == null) {
				return 0;
			} else {
				result = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
		}
		return result;
	}
}
