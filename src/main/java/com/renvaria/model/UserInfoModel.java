/*
 * Serializable profile record used wherever a user is shown. It holds ids and names, an avatar
 * path with its MD5, sex, age and birth date parts, a sinaid, a phone number, a city, a status, a
 * bio, a publish count, a registration time and status, an event message and the list of joined
 * circles. Every field goes through plain getters and setters with no checks, so a setter given
 * null stores null and loses the non-null default.
 */
package com.renvaria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user: the logged-in profile, a circle member or an event attendee. String fields start as "".
 */
public class UserInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * userid, userName, name and realname are four separate strings, and nothing here keeps them
	 * in step, so each must be set on its own.
	 */
	private String userid = "";
	private String userName = "";
	private String name = "";
	private String realname = "";
	private String passWord = "";
	private String avatar = "";
	private String avatarMd5 = "";
	/**
	 * Sex, age and the birth date parts are all text, so numeric checks need parsing first, and an
	 * empty default makes Integer.parseInt throw.
	 */
	private String sex = "";
	private String age = "";
	private String birthyear = "";
	private String birthmonth = "";
	private String birthday = "";
	private String sinaid = "";
	private String phoneNumber = "";
	private String residecity = "";
	private String status = "";
	private String bio = "";
	/**
	 * publishCount is a count held as text.
	 */
	private String publishCount = "";
	// milliseconds
	private long regdate = 0;
	// "0" means the profile is not complete yet. LoginActivity calls equals on it, so it is never null.
	private String regstatus = "";
	private String eventMessage = "";
	// null when the user has joined no circle
	private ArrayList<UserGroupModel> groupCircleList = null;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarMd5() {
		return avatarMd5;
	}

	public void setAvatarMd5(String avatarMd5) {
		this.avatarMd5 = avatarMd5;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthyear() {
		return birthyear;
	}

	public void setBirthyear(String birthyear) {
		this.birthyear = birthyear;
	}

	public String getBirthmonth() {
		return birthmonth;
	}

	public void setBirthmonth(String birthmonth) {
		this.birthmonth = birthmonth;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSinaid() {
		return sinaid;
	}

	public void setSinaid(String sinaid) {
		this.sinaid = sinaid;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getPublishCount() {
		return publishCount;
	}

	public void setPublishCount(String publishCount) {
		this.publishCount = publishCount;
	}

	public long getRegdate() {
		return regdate;
	}

	public void setRegdate(long regdate) {
		this.regdate = regdate;
	}

	public String getRegstatus() {
		return regstatus;
	}

	/**
	 * Keep regstatus non-null: passing null here would make LoginActivity's equals call throw.
	 */
	public void setRegstatus(String regstatus) {
		this.regstatus = regstatus;
	}

	public String getEventMessage() {
		return eventMessage;
	}

	public void setEventMessage(String eventMessage) {
		this.eventMessage = eventMessage;
	}

	/**
	 * Check for null before iterating. The list is returned as held, so changing it changes this
	 * profile.
	 */
	public ArrayList<UserGroupModel> getGroupCircleList() {
		return groupCircleList;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes the caller makes to it show up
	 * here.
	 */
	public void setGroupCircleList(ArrayList<UserGroupModel> groupCircleList) {
		this.groupCircleList = groupCircleList;
	}
}
