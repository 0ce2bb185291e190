/*
 * Holds one reminder tied to an activity as a plain serializable bean. It keeps an int id plus
 * string fields for the remind time, the linked activity's id and name, the reminder type and the
 * repeat interval, each read and written only through its getter and setter.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * 活动提醒
 *
 */
public class Remind implements Serializable
{
	private int Remindid = 0; // id
	private String RemindTime = ""; // 提醒时间
	private String Eventid = ""; // 关联的活动id
	private String Eventname = ""; // 关联的活动name
	/**
	 * Type and interval default to the string "0" rather than empty text, and they stay strings,
	 * so callers that compare or parse them must work with text.
	 */
	private String RemindType="0";//提醒类型
	private String RemindIntervalTime="0";//重复间隔
	public int getRemindid()
	{
		return Remindid;
	}

	public void setRemindid(int remindid)
	{
		this.Remindid = remindid;
	}

	public String getRemindTime()
	{
		return RemindTime;
	}

	public void setRemindTime(String remindTime)
	{
		this.RemindTime = remindTime;
	}

	public String getEventid()
	{
		return Eventid;
	}

	public void setEventid(String eventid)
	{
		this.Eventid = eventid;
	}

	public String getEventname()
	{
		return Eventname;
	}

	public void setEventname(String eventname)
	{
		this.Eventname = eventname;
	}

	public String getRemindType() {
		return RemindType;
	}

	public void setRemindType(String remindType) {
		this.RemindType = remindType;
	}

	public String getRemindIntervalTime() {
		return RemindIntervalTime;
	}

	public void setRemindIntervalTime(String remindIntervalTime) {
		this.RemindIntervalTime = remindIntervalTime;
	}

}
