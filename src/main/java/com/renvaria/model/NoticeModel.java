/*
 * Serializable holder for one entry of the notice list. It holds who caused the notice (an avatar
 * path with its MD5, a uid and a realname), what it points at (tid, pid and circleId), two message
 * texts and a comment text, a type code, a millisecond time and an int read flag. All text starts
 * as "" and all numbers as 0.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A notice of the notice list.
 */
public class NoticeModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String noticeUserAvatarPath = "";
	/**
	 * The suffix here is upper-case MD5, so the accessors are getNoticeUserAvatarPathMD5 and
	 * setNoticeUserAvatarPathMD5, unlike the avatarMd5 of the other models.
	 */
	private String noticeUserAvatarPathMD5 = "";
	private String uid = "";
	/**
	 * The ids are kept as text, so comparisons must use equals and not ==.
	 */
	private String tid = "";
	private String pid = "";
	private String realname = "";
	private String message1 = "";
	private String message2 = "";
	private String commentmsg = "";
	private String circleId = "";
	// "1" event, "2" comment, "3" circle
	private String type = "";
	// milliseconds
	private long noticeTime = 0;
	private int isRead = 0;

	public String getNoticeUserAvatarPath() {
		return noticeUserAvatarPath;
	}

	public void setNoticeUserAvatarPath(String noticeUserAvatarPath) {
		this.noticeUserAvatarPath = noticeUserAvatarPath;
	}

	public String getNoticeUserAvatarPathMD5() {
		return noticeUserAvatarPathMD5;
	}

	public void setNoticeUserAvatarPathMD5(String noticeUserAvatarPathMD5) {
		this.noticeUserAvatarPathMD5 = noticeUserAvatarPathMD5;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMessage1() {
		return message1;
	}

	public void setMessage1(String message1) {
		this.message1 = message1;
	}

	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	public String getCommentmsg() {
		return commentmsg;
	}

	public void setCommentmsg(String commentmsg) {
		this.commentmsg = commentmsg;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	/**
	 * Compare the result with equals against "1", "2" or "3". The empty default matches none of
	 * them, so a notice whose type was never set falls through every branch.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(long noticeTime) {
		this.noticeTime = noticeTime;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
