/*
 * Describes one contact: ids, display names, avatar location and MD5, presence status, messaging
 * account name, grade, unread count, phone number and a selection flag. Strings start empty,
 * userGrade starts at 1, and the unread count and content type start at 0. The four-argument
 * constructor additionally sets userid, name, avatar and status.
 */
package com.renvaria.model;

import java.io.Serializable;

public class Friend implements Serializable {

	private String userid = "";
	private String name = "";
	private String userName = "";
	private String avatar = "";
	private String status = "";
	private String xmppUser = "";
	/**
	 * The grade defaults to 1, not 0, so a friend whose grade was never set still reads as grade
	 * 1.
	 */
	private float userGrade = 1;
	private int unReadCount = 0;
	private int contentType = 0;
	private String phoneNumber = "";
	/**
	 * Selection flag, false until setCheck is called; it is independent of every other field.
	 */
	private boolean isCheck = false;
	private String avatarClient = "";
	private String avatarMd5 = "";
	public String getAvatarClient() {

		return avatarClient;
	}

	public void setAvatarClient(String avatarClient) {
		this.avatarClient = avatarClient;
	}

	public boolean isCheck() {

		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getPhoneNumber() {

		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getContentType() {

		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getUnReadCount() {

		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getUserName() {

		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public float getUserGrade() {

		return userGrade;
	}

	public void setUserGrade(float userGrade) {
		this.userGrade = userGrade;
	}

	public String getUserId() {

		return userid;
	}

	/**
	 * Setters for userid, name, avatar and status start with a capital S, while the rest use
	 * lowercase set, so callers must use these exact names.
	 */
	public void SetUserId(String userid) {
		this.userid = userid;
	}

	public String getName() {

		return name;
	}

	public void SetName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void SetAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {

		return status;
	}

	public void SetStatus(String status) {
		this.status = status;
	}

	public String getXmppUser() {
		return xmppUser;
	}

	public void setXmppUser(String xmppUser) {
		this.xmppUser = xmppUser;
	}

	public Friend() {

	}

	public Friend(String userid, String name, String avatar, String status) {
		this.userid = userid;
		this.name = name;
		this.avatar = avatar;
		this.status = status;
	}

	public String getAvatarMd5() {
		return avatarMd5;
	}

	public void setAvatarMd5(String avatarMd5) {
		this.avatarMd5 = avatarMd5;
	}
}
