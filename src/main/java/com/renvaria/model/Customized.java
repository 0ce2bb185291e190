/*
 * Serializable holder for one tile: a numeric id and type, a title and message, a picture path
 * with its MD5, two int flags and a position. Every field starts at 0 or the empty string, so the
 * getters of a fresh object never return null. All values are set and read through plain accessors
 * with no checks.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A tile of the customizable home page, stored as JSON under "Customizeds".
 */
public class Customized implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized tiles readable as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id = 0;
	private int type = 0;
	private String title = "";
	private String msg = "";
	private String pic = "";
	private String picMd5 = "";
	private int isbeDel = 0;
	private int isNetWork = 0;
	private int index = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPicMd5() {
		return picMd5;
	}

	public void setPicMd5(String picMd5) {
		this.picMd5 = picMd5;
	}

	public int getIsbeDel() {
		return isbeDel;
	}

	public void setIsbeDel(int isbeDel) {
		this.isbeDel = isbeDel;
	}

	public int getIsNetWork() {
		return isNetWork;
	}

	public void setIsNetWork(int isNetWork) {
		this.isNetWork = isNetWork;
	}

	public int getIndex() {
		return index;
	}
}
