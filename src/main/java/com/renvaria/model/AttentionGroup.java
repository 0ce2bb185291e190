/*
 * Bundles the data for one group as mutable fields with plain getters and setters and no logic:
 * identifiers, names, avatar paths with matching md5 strings, counts, flags, and event and user
 * details. Count-like and flag-like values are kept as strings. Besides text, it can hold two
 * Bitmap objects and an arbitrary viewItem reference, so one instance can carry both data and
 * in-memory display state.
 */
package com.renvaria.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AttentionGroup implements Serializable {

	/**
	 * This is the only int field and it starts at 0. Every String field starts as an empty string,
	 * except isExit.
	 */
	private int localId = 0;
	private String GroupId = "";
	private String GroupName = "";
	/**
	 * Each avatar path has a companion md5 string further down (GroupDAvatarPathMd5,
	 * GroupXAvatarPathMd5). The class never compares or links them, so keeping a pair in step is
	 * up to the caller.
	 */
	private String GroupDAvatarPath = "";
	private String GroupXAvatarPath = "";
	private String Introduction = "";
	private String AttentionDate = "";
	private String AttentionLabel = "";
	/**
	 * Counts and the isAttention flag are stored as text. Any parsing into numbers must handle the
	 * empty-string default.
	 */
	private String AttentionEventCount = "";
	private String AttentionCollectionUserCoun = "";
	private String isAttention = "";
	private String threads = "";
	private String favtimes = "";
	private String GroupXAvatarPathMd5 = "";
	private String GroupDAvatarPathMd5 = "";
	private String tag = "";
	/**
	 * Both Bitmaps start null and change only through setBmp and setBannerbmp, so readers must
	 * null-check them before drawing.
	 */
	private Bitmap bmp = null;
	private Bitmap Bannerbmp = null;
    private String city="";
    private String  GroupClass="";
   
    private String   eventName="";
    private String  eventPic="";
    private String eventPicMd5="";
    private String uid="";
    private String realname="";
    private String userPic="";
    private String userPicMd5="";
    private String description="";
    private String  isCollection="";
    /**
     * This is the one field with a non-empty default: on a fresh instance, getIsExit() returns "1"
     * rather than "".
     */
    private String  isExit="1";
    private String  forumrealname="";
    
    
    
	/**
	 * Typed as Object so that any view or holder can be attached. Callers must cast what
	 * getViewItem returns back to the type they stored.
	 */
	private Object viewItem = null;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getGroupDAvatarPathMd5() {
		return GroupDAvatarPathMd5;
	}

	public void setGroupDAvatarPathMd5(String groupDAvatarPathMd5) {
		GroupDAvatarPathMd5 = groupDAvatarPathMd5;
	}

	public String getGroupXAvatarPathMd5() {
		return GroupXAvatarPathMd5;
	}

	public void setGroupXAvatarPathMd5(String groupXAvatarPathMd5) {
		GroupXAvatarPathMd5 = groupXAvatarPathMd5;
	}

	public String getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(String favtimes) {
		this.favtimes = favtimes;
	}

	public String getThreads() {
		return threads;
	}

	public void setThreads(String threads) {
		this.threads = threads;
	}

	public String getAttentionDate() {
		return AttentionDate;
	}

	public void setAttentionDate(String attentionDate) {
		AttentionDate = attentionDate;
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		// The field GroupId and the parameter groupId differ only in case, so the plain assignment
		// targets the field.
		GroupId = groupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getGroupDAvatarPath() {
		return GroupDAvatarPath;
	}

	/**
	 * The parameter shares the field's name, so this. is required here. Dropping it would assign
	 * the parameter to itself and leave the field unchanged.
	 */
	public void setGroupDAvatarPath(String GroupDAvatarPath) {
		this.GroupDAvatarPath = GroupDAvatarPath;
	}

	public String getGroupXAvatarPath() {
		return GroupXAvatarPath;
	}

	public void setGroupXAvatarPath(String GroupXAvatarPath) {
		this.GroupXAvatarPath = GroupXAvatarPath;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public String getAttentionLabel() {
		return AttentionLabel;
	}

	public void setAttentionLabel(String attentionLabel) {
		AttentionLabel = attentionLabel;
	}

	public String getAttentionEventCount() {
		return AttentionEventCount;
	}

	public void setAttentionEventCount(String attentionEventCount) {
		AttentionEventCount = attentionEventCount;
	}

	public String getAttentionCollectionUserCoun() {
		return AttentionCollectionUserCoun;
	}

	public void setAttentionCollectionUserCoun(
			String attentionCollectionUserCoun) {
		AttentionCollectionUserCoun = attentionCollectionUserCoun;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	/**
	 * Returns the stored Bitmap reference itself, not a copy, so changes made through it are seen
	 * by every holder of this instance.
	 */
	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public Bitmap getBannerbmp() {
		return Bannerbmp;
	}

	public void setBannerbmp(Bitmap bannerbmp) {
		Bannerbmp = bannerbmp;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGroupClass() {
		return GroupClass;
	}

	public void setGroupClass(String groupClass) {
		GroupClass = groupClass;
	}

	public String getEventPic() {
		return eventPic;
	}

	public void setEventPic(String eventPic) {
		this.eventPic = eventPic;
	}

	public String getEventPicMd5() {
		return eventPicMd5;
	}

	public void setEventPicMd5(String eventPicMd5) {
		this.eventPicMd5 = eventPicMd5;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getUserPicMd5() {
		return userPicMd5;
	}

	public void setUserPicMd5(String userPicMd5) {
		this.userPicMd5 = userPicMd5;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	public String getIsExit() {
		return isExit;
	}

	public void setIsExit(String isExit) {
		this.isExit = isExit;
	}

	/**
	 * Returns whatever was last stored, or null if setViewItem was never called.
	 */
	public Object getViewItem() {
		return viewItem;
	}

	public void setViewItem(Object viewItem) {
		this.viewItem = viewItem;
	}

	public String getForumrealname() {
		return forumrealname;
	}

	public void setForumrealname(String forumrealname) {
		this.forumrealname = forumrealname;
	}

}
