/*
 * Serializable value object for one chat message as stored in GroupChatMessage, extended with
 * display-only fields for the sender and the time label. Every field starts non-null, strings
 * empty and numbers zero, so a getter returns null only after its setter was given null.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A row of GroupChatMessage plus the sender's cached name and avatar.
 */
public class ChatMessageModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Held as text, while the matching column is an integer primary key.
	 */
	private String messageId = "";
	private String userId = "";
	private String circleId = "";
	// "0" or "" means no reply
	private String replyUserId = "";
	/**
	 * Has no column in GroupChatMessage, unlike replyUserId.
	 */
	private String replyUserName = "";
	private String message = "";
	private int messageType = 0;
	// milliseconds
	private long messageTime = 0;
	// 0 sent, 2 sending, 3 failed
	private int sendStatus = 0;
	private int fileSize = 0;
	private int fileProgress = 0;
	/**
	 * Named lon here but lng in the table, so mappings must pair the two names explicitly.
	 */
	private double lat = 0;
	private double lon = 0;
	/**
	 * An int rather than a boolean, matching the INTEGER isread column.
	 */
	private int isRead = 0;
	/**
	 * userName, userPath and userMd5 have no columns in GroupChatMessage; they describe the sender
	 * for display.
	 */
	private String userName = "";
	private String userPath = "";
	private String userMd5 = "";
	// true when the time label is shown above the message
	private boolean displayTime = false;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public long getMessageTime() {
		return messageTime;
	}

	/**
	 * The table keeps this value as text, so it has to be converted between long and string when a
	 * row is stored or read.
	 */
	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileProgress() {
		return fileProgress;
	}

	public void setFileProgress(int fileProgress) {
		this.fileProgress = fileProgress;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPath() {
		return userPath;
	}

	public void setUserPath(String userPath) {
		this.userPath = userPath;
	}

	public String getUserMd5() {
		return userMd5;
	}

	public void setUserMd5(String userMd5) {
		this.userMd5 = userMd5;
	}

	public boolean isDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(boolean displayTime) {
		this.displayTime = displayTime;
	}
}
