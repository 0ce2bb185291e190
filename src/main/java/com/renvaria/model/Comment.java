/*
 * Models one comment together with optional quoted content. The comment's own id, author picture
 * and text sit alongside a second set of fields describing the message it quotes. Fields are plain
 * mutable values with getters and setters and no logic; strings default to empty and the two
 * timestamps default to -1.
 */
package com.renvaria.model;

import java.io.Serializable;

public class Comment implements Serializable {

	/**
	 * uid and its accessors, like those of ismy, sit above the other field declarations. Java
	 * resolves fields by name anywhere in the class, so this order has no effect.
	 */
	private String uid="";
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

	private String id="";
	private String pid="";
	private String ismy="";
	private String userpic="";
	private String userpicmd5="";
	private String md5="";
	private String name="";
	/**
	 * -1 marks a time that was never set. Check for it before formatting, since a raw -1 would
	 * read as a moment just before the epoch.
	 */
	private long time=-1;
	private String tid="";
	private String message="";
	private String quotemessage="";
	private String attach="";
	private String quoteattach="";
	/**
	 * attachthumb has its own md5 field, attachthumbmd5, while quoteattachthumb has none.
	 */
	private String attachthumb="";
	private String attachthumbmd5="";
	private String quoteattachthumb="";
	/**
	 * These quote fields use the qoute spelling, while quotemessage and quoteattach use quote.
	 * Accessor names follow each field exactly, so a search for one spelling misses the other.
	 */
	private String qouteuserpic="";
	private String qouteuserpicmd5="";
	private String qouterealname="";
	/**
	 * Has the same -1 default as time, here for the quoted message's date.
	 */
	private long qoutedateline=-1;
	public String getUserpic() {
		return userpic;
	}
	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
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
	public String getQuotemessage() {
		return quotemessage;
	}
	public void setQuotemessage(String quotemessage) {
		this.quotemessage = quotemessage;
	}
	public String getAttach() {
		return attach;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public String getQuoteattach() {
		return quoteattach;
	}
	public void setQuoteattach(String quoteattach) {
		this.quoteattach = quoteattach;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getAttachthumb() {
		return attachthumb;
	}
	public void setAttachthumb(String attachthumb) {
		this.attachthumb = attachthumb;
	}
	public String getQuoteattachthumb() {
		return quoteattachthumb;
	}
	public void setQuoteattachthumb(String quoteattachthumb) {
		this.quoteattachthumb = quoteattachthumb;
	}
	public String getQouteuserpic() {
		return qouteuserpic;
	}
	public void setQouteuserpic(String qouteuserpic) {
		this.qouteuserpic = qouteuserpic;
	}
	public String getQouteuserpicmd5() {
		return qouteuserpicmd5;
	}
	public void setQouteuserpicmd5(String qouteuserpicmd5) {
		this.qouteuserpicmd5 = qouteuserpicmd5;
	}
	public String getQouterealname() {
		return qouterealname;
	}
	public void setQouterealname(String qouterealname) {
		this.qouterealname = qouterealname;
	}
	public long getQoutedateline() {
		return qoutedateline;
	}
	public void setQoutedateline(long qoutedateline) {
		this.qoutedateline = qoutedateline;
	}
	public String getAttachthumbmd5() {
		return attachthumbmd5;
	}
	public void setAttachthumbmd5(String attachthumbmd5) {
		this.attachthumbmd5 = attachthumbmd5;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserpicmd5() {
		return userpicmd5;
	}
	public void setUserpicmd5(String userpicmd5) {
		this.userpicmd5 = userpicmd5;
	}
	
	
}
