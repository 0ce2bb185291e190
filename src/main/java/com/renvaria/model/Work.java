/*
 * Bundles the data of one work or event entry: its poster, images with their MD5 values, times,
 * comment count and comments, location, description, head and applicant counts, applicant list,
 * place, share link, circle id, contact details and an opaque view object. Every field is read and
 * written only through its getter and setter, with no validation or derived values. Numeric counts
 * arrive and leave as strings.
 */
package com.renvaria.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing a Work also writes commentArr, applylist and viewItem, so whatever they hold must
 * itself be serializable or writing the object throws NotSerializableException.
 */
public class Work implements Serializable
{
	private String pid = "";
	private String uid = "";
	private String ismy = "";
	private String pic = "";
	private String picmd5 = "";
	private String name = "";
	/**
	 * Both timestamps are longs defaulting to 0; nothing in this class ties time to time1, so each
	 * caller decides which one it fills.
	 */
	private long time = 0;
	private long time1 = 0;
	private String attach = "";
	private String attachthumb = "";
	private String attachthumbmd5 = "";
	private String tid = "";
	private String message = "";
	/**
	 * This count, like number, applycount and workcount, is a string defaulting to empty, so
	 * callers must parse it and treat empty text as absent before doing arithmetic.
	 */
	private String commentcount = "";
	private int first = 0;
	/**
	 * Starts as null, unlike applylist, so code reading the comments must check for null before
	 * iterating.
	 */
	private ArrayList<Comment> commentArr = null;//回复信息
	private String latitude = "";
	private String longitude = "";
	private String content = "";                            //活动描述
	private String number = "";                             //活动人数
	private String applycount = "";                         //报名人数
	private String ufield = "";                               //报名是否必须填写个人信息字段
	/**
	 * Starts as an empty list, so getApplylist never returns null unless setApplylist is given
	 * null.
	 */
	private ArrayList<Applicant> applylist = new ArrayList<Applicant>();//报名人列表
	private String place = "";			//活动地点
	private String wapurl = "";		//分享链接
	private String eventverified = "";		//是否为认证活动，0 为非认证，1 为认证
	private String fid = "";		//圈子id
	private String isforum = "";
	private String contactway = "";		//联系方式
	private String kml = "";
	
	private String subject = "";
	private String ContacterJson = "";		//联系人信息
	
	private String eventpic = ""; //活动图片
	private String eventpicmd5 = "";//活动图片md5
	
	/**
	 * Untyped slot defaulting to null; callers must cast what they stored here back to its own
	 * type.
	 */
	private Object viewItem = null;
	private String workcount = "";
	
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getIsmy() {
		return ismy;
	}
	public void setIsmy(String ismy) {
		this.ismy = ismy;
	}
	/**
	 * These accessors are spelled getpic and setpic with a lower-case p, so callers must use
	 * exactly these names.
	 */
	public String getpic() {
		return pic;
	}
	public void setpic(String pic) {
		this.pic = pic;
	}
	public String getPicmd5() {
		return picmd5;
	}
	public void setPicmd5(String picmd5) {
		this.picmd5 = picmd5;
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
	public String getAttach() {
		return attach;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public String getAttachthumb() {
		return attachthumb;
	}
	public void setAttachthumb(String attachthumb) {
		this.attachthumb = attachthumb;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}	
	public ArrayList<Comment> getCommentArr() {
		// Returns the stored list reference itself, so callers that add to it change this Work
		// directly.
		return commentArr;
	}
	public void setCommentArr(ArrayList<Comment> commentArr) {
		this.commentArr = commentArr;
	}
	public long getTime1() {
		return time1;
	}
	public void setTime1(long time1) {
		this.time1 = time1;
	}
	public String getAttachthumbmd5() {
		return attachthumbmd5;
	}
	public void setAttachthumbmd5(String attachthumbmd5) {
		this.attachthumbmd5 = attachthumbmd5;
	}
	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getApplycount() {
		return applycount;
	}
	public void setApplycount(String applycount) {
		this.applycount = applycount;
	}
	public String getUfield() {
		return ufield;
	}
	public void setUfield(String ufield) {
		this.ufield = ufield;
	}
	public ArrayList<Applicant> getApplylist() {
		// Returns the live list; appending applicants through it updates this Work without calling
		// setApplylist.
		return applylist;
	}
	public void setApplylist(ArrayList<Applicant> applylist) {
		// Stores the caller's list reference, not a copy, so later changes the caller makes to
		// that list show up here.
		this.applylist = applylist;
	}
	public String getPlace()
	{
		return place;
	}
	public void setPlace(String place)
	{
		this.place = place;
	}
	public String getWapurl() {
		return wapurl;
	}
	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}
	public String getEventverified() {
		return eventverified;
	}
	public void setEventverified(String eventverified) {
		this.eventverified = eventverified;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getIsforum() {
		return isforum;
	}
	public void setIsforum(String isforum) {
		this.isforum = isforum;
	}
	public String getContactway() {
		return contactway;
	}
	public void setContactway(String contactway) {
		this.contactway = contactway;
	}
	public String getKml() {
		return kml;
	}
	public void setKml(String kml) {
		this.kml = kml;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContacterJson() {
		return ContacterJson;
	}
	public void setContacterJson(String contacterJson) {
		// Assigns the capitalised field without this., which works because the parameter name
		// differs in case.
		ContacterJson = contacterJson;
	}
	public String getEventpic() {
		return eventpic;
	}
	public void setEventpic(String eventpic) {
		this.eventpic = eventpic;
	}
	public String getEventpicmd5() {
		return eventpicmd5;
	}
	public void setEventpicmd5(String eventpicmd5) {
		this.eventpicmd5 = eventpicmd5;
	}
	public Object getViewItem() {
		return viewItem;
	}
	public void setViewItem(Object viewItem) {
		this.viewItem = viewItem;
	}
	public String getWorkcount() {
		return workcount;
	}
	public void setWorkcount(String workcount) {
		this.workcount = workcount;
	}
	
}
