/*
 * Holds the data for several home-page blocks: an event, a forum, a work item and the user's own
 * event. Each block has a picture path, picture MD5, name and id, and the event block also has a
 * message. A separate field records circle attendance. Every field is a string with a plain getter
 * and setter, defaulting to an empty string except isAttendCircle.
 */
package com.renvaria.model;

import java.io.Serializable;

public class HomePage implements Serializable {
	/**
	 * Fields come in groups per block, and each picture path is paired with the MD5 field after
	 * it; the setters do not check that the two match.
	 */
	private String eventpic = "";
	private String eventpicmd5 = "";
	private String eventname = "";
	private String eventmessage = "";
	private String eventid = "";
	private String forumpic = "";
	private String forumpicmd5 = "";
	private String forumname = "";
	private String forumid = "";
	/**
	 * The work block has the same four fields as the forum block: picture, picture MD5, name and
	 * id.
	 */
	private String workpic = "";
	private String workpicmd5 = "";
	private String workname = "";
	private String workid = "";
	/**
	 * Starts as "0" rather than an empty string, so an unfilled model already holds a value that
	 * parses as a number; any other value is stored as given.
	 */
	private String isAttendCircle = "0";
	private String myeventpic = "";
	private String myeventpicmd5 = "";
	private String myeventname = "";
	/**
	 * The my-event block mirrors the event block but has no message field.
	 */
	private String myeventid = "";
	
	
	

	public String getIsAttendCircle() {
		return isAttendCircle;
	}

	public void setIsAttendCircle(String isAttendCircle) {
		this.isAttendCircle = isAttendCircle;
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

	public String getEventname() {
		return eventname;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}

	public String getEventmessage() {
		return eventmessage;
	}

	public void setEventmessage(String eventmessage) {
		this.eventmessage = eventmessage;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getForumpic() {
		return forumpic;
	}

	public void setForumpic(String forumpic) {
		this.forumpic = forumpic;
	}

	public String getForumpicmd5() {
		return forumpicmd5;
	}

	public void setForumpicmd5(String forumpicmd5) {
		this.forumpicmd5 = forumpicmd5;
	}

	public String getForumname() {
		return forumname;
	}

	public void setForumname(String forumname) {
		this.forumname = forumname;
	}

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getWorkpic() {
		return workpic;
	}

	public void setWorkpic(String workpic) {
		this.workpic = workpic;
	}

	public String getWorkpicmd5() {
		return workpicmd5;
	}

	public void setWorkpicmd5(String workpicmd5) {
		this.workpicmd5 = workpicmd5;
	}

	public String getWorkname() {
		return workname;
	}

	public void setWorkname(String workname) {
		this.workname = workname;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getMyeventpic() {
		return myeventpic;
	}

	public void setMyeventpic(String myeventpic) {
		this.myeventpic = myeventpic;
	}

	public String getMyeventpicmd5() {
		return myeventpicmd5;
	}

	public void setMyeventpicmd5(String myeventpicmd5) {
		this.myeventpicmd5 = myeventpicmd5;
	}

	public String getMyeventname() {
		return myeventname;
	}

	public void setMyeventname(String myeventname) {
		this.myeventname = myeventname;
	}

	public String getMyeventid() {
		return myeventid;
	}

	public void setMyeventid(String myeventid) {
		this.myeventid = myeventid;
	}

}
