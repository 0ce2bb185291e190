/*
 * Carries one forum post: tid and fid, subject, description and content, and a thumbnail picture
 * with its MD5 and size. It also holds the creator's name, id, picture and MD5, plus integral,
 * content type, support and comment counts, the last user's picture with its MD5, vote state,
 * picture count and post time. All values, numbers included, are strings with plain getters and
 * setters. Most default to an empty string; votestate, piccount and postTime default to "0".
 */
package com.renvaria.model;

import java.io.Serializable;

public class Post implements Serializable {
	private String tid = "";
	private String fid = "";
	private String subject = "";
	private String description = "";
	private String picthumb = "";
	private String picmd5 = "";
	/**
	 * Picture width and height are strings that default to empty, so code that parses them must
	 * handle the empty default before using them as numbers.
	 */
	private String picwidth = "";
	private String picheight = "";
	private String creator = "";
	private String creatorid = "";
	private String creatorpic = "";
	private String integral = "";
	private String creatorpicmd5 = "";
	private String contenttype = "";
	/**
	 * Support and comment counts are stored as given; the setters do not check that they are
	 * numeric.
	 */
	private String supportnum = "";
	private String commentnum = "";
	private String lastuserpic = "";
	/**
	 * MD5 for lastuserpic; its getter and setter use the mixed-case name LupicMD5.
	 */
	private String lupicMD5 = "";
	private String content = "";
	/**
	 * These three default to "0", so parsing them as numbers succeeds on a post that was never
	 * filled, unlike the empty-string fields above.
	 */
	private String votestate = "0";
	private String piccount = "0";
	/**
	 * The post time is also a string; nothing here fixes its unit or format.
	 */
	private String postTime = "0";

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicthumb() {
		return picthumb;
	}

	public void setPicthumb(String picthumb) {
		this.picthumb = picthumb;
	}

	public String getPicmd5() {
		return picmd5;
	}

	public void setPicmd5(String picmd5) {
		this.picmd5 = picmd5;
	}

	public String getPicwidth() {
		return picwidth;
	}

	public void setPicwidth(String picwidth) {
		this.picwidth = picwidth;
	}

	public String getPicheight() {
		return picheight;
	}

	public void setPicheight(String picheight) {
		this.picheight = picheight;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(String creatorid) {
		this.creatorid = creatorid;
	}

	public String getCreatorpic() {
		return creatorpic;
	}

	public void setCreatorpic(String creatorpic) {
		this.creatorpic = creatorpic;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getCreatorpicmd5() {
		return creatorpicmd5;
	}

	public void setCreatorpicmd5(String creatorpicmd5) {
		this.creatorpicmd5 = creatorpicmd5;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getSupportnum() {
		return supportnum;
	}

	public void setSupportnum(String supportnum) {
		this.supportnum = supportnum;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public String getLastuserpic() {
		return lastuserpic;
	}

	public void setLastuserpic(String lastuserpic) {
		this.lastuserpic = lastuserpic;
	}

	public String getLupicMD5() {
		return lupicMD5;
	}

	public void setLupicMD5(String lupicMD5) {
		this.lupicMD5 = lupicMD5;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVotestate() {
		return votestate;
	}

	public void setVotestate(String votestate) {
		this.votestate = votestate;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPiccount() {
		return piccount;
	}

	public void setPiccount(String piccount) {
		this.piccount = piccount;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

}
