/*
 * Serializable holder for one event photo: small and big image paths, each paired with an MD5, a
 * pid, the uploader's id, avatar path and MD5 and name, a millisecond time, and comment and photo
 * counts. All text starts as "" so that its getters never return null unless a setter was given
 * null.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A photo of an event, with its uploader.
 */
public class EventCommentPhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Each path field has its own MD5 partner field, and a setter changes only one of the two.
	 */
	private String smallPath = "";
	private String smallMd5 = "";
	private String bigPath = "";
	private String bigMd5 = "";
	private String pid = "";
	private String userId = "";
	private String avatarPath = "";
	private String avatarMd5 = "";
	private String name = "";
	// milliseconds
	private long time = 0;
	/**
	 * Both counts are held as text, so they must be parsed before any arithmetic, and the empty
	 * default makes Integer.parseInt throw.
	 */
	private String commentCount = "";
	private String photoCount = "";

	public String getSmallPath() {
		return smallPath;
	}

	public void setSmallPath(String smallPath) {
		this.smallPath = smallPath;
	}

	public String getSmallMd5() {
		return smallMd5;
	}

	public void setSmallMd5(String smallMd5) {
		this.smallMd5 = smallMd5;
	}

	public String getBigPath() {
		return bigPath;
	}

	public void setBigPath(String bigPath) {
		this.bigPath = bigPath;
	}

	public String getBigMd5() {
		return bigMd5;
	}

	public void setBigMd5(String bigMd5) {
		this.bigMd5 = bigMd5;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getPhotoCount() {
		return photoCount;
	}
}
