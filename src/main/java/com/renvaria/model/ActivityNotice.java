/*
 * Holds the fields of one activity notice as plain strings behind getters and setters, with no
 * logic between them. Implementing Serializable lets an instance be written whole through Java
 * object serialization.
 */
package com.renvaria.model;

import java.io.Serializable;

public class ActivityNotice implements Serializable {

	/**
	 * No field has an initializer, so every getter returns null until its setter has been called.
	 */
	private String activityNotice;
	private String noticeUserAvatar;
	private String noticeContent;
	private String noticeTime;
	private String eventid;

	public String getActivityNotice() {
		return activityNotice;
	}

	public void setActivityNotice(String activityNotice) {
		this.activityNotice = activityNotice;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getNoticeUserAvatar() {
		return noticeUserAvatar;
	}

	public void setNoticeUserAvatar(String noticeUserAvatar) {
		this.noticeUserAvatar = noticeUserAvatar;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

}
