/*
 * Bean for one entry in a feed list: the post text, author name and avatar, an attached picture
 * with its MD5, time, comment count and ids. Every string field defaults to an empty string and
 * the flag to false. Each field has a plain getter and setter with no checks or conversion. Counts
 * and times are kept as strings, so callers parse them when they need numbers.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * 动态详细列表Bean
 * 
 */
public class Feed implements Serializable {
	// 动态Feed内容
	private String feedid = "";

	/**
	 * 动态内容
	 **/
	private String come = "";
	
	/**
	 * 冗余字段（目前用来放姓名）
	 **/
	private String note0 = "";
	
	/**
	 * 冗余字段（目前用来放图片缩略图路径）
	 **/

	private String note1 = "";

	/**
	 * 冗余字段（目前用来放图片MD5）
	 **/

	private String note2 = "";
	/**
	 * tid
	 **/

	private String tid = "";

	/**
	 * 用户头像
	 **/

	private String userpic = "";

	/**
	 * 用户头像（MD5）
	 **/
	private String userpicmd5 = "";

	/**
	 * 动态附带图片
	 **/
	private String pic = "";

	/**
	 * 动态附带图片(MD5)
	 **/
	private String picmd5 = "";

	/**
	 * 1为工作动态 0 工作之外
	 **/

	private String isfromwork = "";

	private String pid = "";

	/**
	 * 姓名
	 **/
	private String realname = "";

	/**
	 * 日期时间
	 **/
	private String time = "";

	/**
	 * 评论次数
	 **/
	private String commentcount = "";

	/**
	 * Feed用户ID
	 **/
	private String feedUserid = "";

	/**
	 * Flag with no meaning fixed in this class; it starts false, and only isBool and setBool touch
	 * it.
	 */
	private boolean bool = false;

	public String getFeedid() {
		return feedid;
	}

	public void setFeedid(String feedid) {
		this.feedid = feedid;
	}

	public String getCome() {
		return come;
	}

	public void setCome(String come) {
		this.come = come;
	}

	public String getNote0() {
		return note0;
	}

	public void setNote0(String note0) {
		this.note0 = note0;
	}

	public String getNote1() {
		return note1;
	}

	public void setNote1(String note1) {
		this.note1 = note1;
	}

	public String getNote2() {
		return note2;
	}

	public void setNote2(String note2) {
		this.note2 = note2;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public String getUserpicmd5() {
		return userpicmd5;
	}

	public void setUserpicmd5(String userpicmd5) {
		this.userpicmd5 = userpicmd5;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPicmd5() {
		return picmd5;
	}

	public void setPicmd5(String picmd5) {
		this.picmd5 = picmd5;
	}

	/**
	 * Returns the raw string, so a check for work posts must compare with "1" rather than test a
	 * boolean; empty means not set.
	 */
	public String getIsFromwork() {
		return isfromwork;
	}

	public void setIsFromwork(String isfromwork) {
		this.isfromwork = isfromwork;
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

	/**
	 * The time is kept as text in whatever format the setter was given.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The comment count is text, so an unset feed returns an empty string and Integer.parseInt on
	 * it would throw.
	 */
	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public String getFeedUserid() {
		return feedUserid;
	}

	public void setFeedUserid(String feedUserid) {
		this.feedUserid = feedUserid;
	}

	public boolean isBool() {
		return bool;
	}

	public void setBool(boolean bool) {
		this.bool = bool;
	}

}
