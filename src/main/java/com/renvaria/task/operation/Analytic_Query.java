/*
 * Mutable result record for one parsed reply. The parsing task fills it through setters, and
 * listeners read it back.
 */
package com.renvaria.task.operation;

import java.util.ArrayList;

/**
 * One parsed reply: the server code c and msg, a single object or a list, the paging flag, and
 * the request type it answers (taskNO, -1 when the request failed).
 */
@SuppressWarnings("rawtypes")
public class Analytic_Query extends BasicAnalytic {

	private int c;
	private String msg;
	private Object obj;
	/**
	 * This is a raw list, so elements come back as Object and each reader casts them to the model
	 * type it expects.
	 */
	private ArrayList list;
	private int ismore;
	/**
	 * LBK_Task sets this after parsing, overwriting any value the parser put here.
	 */
	private int taskNO;

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public ArrayList getList() {
		return list;
	}

	public void setList(ArrayList list) {
		this.list = list;
	}

	public int getIsmore() {
		return ismore;
	}

	public void setIsmore(int ismore) {
		this.ismore = ismore;
	}

	public int getTaskNO() {
		return taskNO;
	}

	public void setTaskNO(int taskNO) {
		this.taskNO = taskNO;
	}
}
