/*
 * Describes one circle and its type as mutable string fields with plain accessors: ids, name,
 * counts, picture path and md5, creation time, status, author and city. It also holds an optional
 * list of UserGroupModel entries. Counts and ids are text, not numbers, and nothing here validates
 * or converts them; the class only stores what the setters are given.
 */
package com.renvaria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleModel implements Serializable {

	/**
	 * Every String field starts as an empty string, so getters on a fresh instance never return
	 * null unless a setter was handed null.
	 */
	private String circleId = "";
	private String circleName = "";
	/**
	 * circleMemberCount and membercount are separate fields with separate accessors, so setting
	 * one leaves the other untouched.
	 */
	private String circleMemberCount = "";
	private String latelyEventTime = "";
	private String circlePicPath = "";
	private String circlePicMd5 = "";
	private String circleTypeNme = "";
	private String circleTypeId = "";
	private String circleTypeCirleCount = "";
	/**
	 * Times such as circleCreatorTime and latelyEventTime are kept as text, so ordering them
	 * requires parsing by the caller.
	 */
	private String circleCreatorTime = "";
	private String circleDescription = "";
	private String circleStatus = "";
	private String membercount = "";
	private String circleUrl = "";
	private String authorid = "";
	private String author = "";
	private String cityId = "";
	/**
	 * Unlike the strings, this list starts null. Code that iterates getGroupCircleList() on an
	 * instance never given a list will throw NullPointerException.
	 */
	private ArrayList<UserGroupModel> groupCircleList = null;

	public ArrayList<UserGroupModel> getGroupCircleList() {
		return groupCircleList;
	}

	/**
	 * Stores the caller's list by reference, so later edits to that list show through the getter.
	 */
	public void setGroupCircleList(ArrayList<UserGroupModel> groupCircleList) {
		this.groupCircleList = groupCircleList;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getCircleDescription() {
		return circleDescription;
	}

	public void setCircleDescription(String circleDescription) {
		this.circleDescription = circleDescription;
	}

	public String getCircleStatus() {
		return circleStatus;
	}

	public void setCircleStatus(String circleStatus) {
		this.circleStatus = circleStatus;
	}

	public String getMembercount() {
		return membercount;
	}

	public void setMembercount(String membercount) {
		this.membercount = membercount;
	}

	public String getCircleUrl() {
		return circleUrl;
	}

	public void setCircleUrl(String circleUrl) {
		this.circleUrl = circleUrl;
	}

	public String getCircleCreatorTime() {
		return circleCreatorTime;
	}

	public void setCircleCreatorTime(String circleCreatorTime) {
		this.circleCreatorTime = circleCreatorTime;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getCircleMemberCount() {
		return circleMemberCount;
	}

	public void setCircleMemberCount(String circleMemberCount) {
		this.circleMemberCount = circleMemberCount;
	}

	public String getLatelyEventTime() {
		return latelyEventTime;
	}

	public void setLatelyEventTime(String latelyEventTime) {
		this.latelyEventTime = latelyEventTime;
	}

	public String getCirclePicPath() {
		return circlePicPath;
	}

	public void setCirclePicPath(String circlePicPath) {
		this.circlePicPath = circlePicPath;
	}

	public String getCirclePicMd5() {
		return circlePicMd5;
	}

	public void setCirclePicMd5(String circlePicMd5) {
		this.circlePicMd5 = circlePicMd5;
	}

	/**
	 * Accessor names mirror the field spellings exactly (circleTypeNme, circleTypeCirleCount), so
	 * any rename must change the field, getter and setter together.
	 */
	public String getCircleTypeNme() {
		return circleTypeNme;
	}

	public void setCircleTypeNme(String circleTypeNme) {
		this.circleTypeNme = circleTypeNme;
	}

	public String getCircleTypeId() {
		return circleTypeId;
	}

	public void setCircleTypeId(String circleTypeId) {
		this.circleTypeId = circleTypeId;
	}

	public String getCircleTypeCirleCount() {
		return circleTypeCirleCount;
	}

	public void setCircleTypeCirleCount(String circleTypeCirleCount) {
		this.circleTypeCirleCount = circleTypeCirleCount;
	}
}
