/*
 * Serializable holder for one joined circle: user and group ids, the group name, an isreceive flag
 * and two unread counters. All of them are set and read through plain accessors.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A circle the user has joined, with its unread counters.
 */
public class UserGroupModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private int userId = 0;
	private int groupId = 0;
	private String groupName = "";
	private int isreceive = 0;
	/**
	 * The two unread counters are independent: each is set on its own, and neither is derived from
	 * the other or from isreceive.
	 */
	private int unreadmsgcount = 0;
	private int unreadEventCount = 0;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getIsreceive() {
		return isreceive;
	}

	public void setIsreceive(int isreceive) {
		this.isreceive = isreceive;
	}

	public int getUnreadmsgcount() {
		return unreadmsgcount;
	}

	public void setUnreadmsgcount(int unreadmsgcount) {
		this.unreadmsgcount = unreadmsgcount;
	}

	public int getUnreadEventCount() {
		return unreadEventCount;
	}

	public void setUnreadEventCount(int unreadEventCount) {
		this.unreadEventCount = unreadEventCount;
	}
}
