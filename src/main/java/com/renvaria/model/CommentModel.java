/*
 * Serializable value object for one event comment, carrying the author's name and avatar and an
 * optional reply target. Every field defaults to an empty string or zero, so a getter returns null
 * only after its setter was given null.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A comment on an event.
 */
public class CommentModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String commentid = "";
	private String userId = "";
	private String name = "";
	private String message = "";
	/**
	 * avatarPath and avatarMd5 travel together, like userPath and userMd5 in ChatMessageModel.
	 */
	private String avatarPath = "";
	private String avatarMd5 = "";
	private String replyUserId = "";
	private String replyUserName = "";
	private int status = 0;
	// milliseconds
	private long time = 0;

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public String getAvatarMd5() {
		return avatarMd5;
	}

	public void setAvatarMd5(String avatarMd5) {
		this.avatarMd5 = avatarMd5;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Takes milliseconds, so a value in seconds would show as a date close to 1970.
	 */
	public void setTime(long time) {
		this.time = time;
	}
}
