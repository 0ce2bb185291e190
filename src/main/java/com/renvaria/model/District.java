/*
 * Serializable value holder for one district record. It is filled field by field through its
 * setters, and its getters return what was set.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A district (province or city). The defaults mark a field as not yet filled:
 * TaskSyncDistrict sets a field only while it still holds its default.
 */
public class District implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * -1 is the unfilled marker for every int field here, so a real value of -1 cannot be told
	 * apart from an unset one.
	 */
	private int did = -1;
	private int id = -1;
	/**
	 * The name's unfilled marker is the empty string, not null.
	 */
	private String name = "";
	private int level = -1;
	private int usetype = -1;
	private int upid = -1;
	private int displayorder = -1;

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getUsetype() {
		return usetype;
	}

	public void setUsetype(int usetype) {
		this.usetype = usetype;
	}

	public int getUpid() {
		return upid;
	}

	public void setUpid(int upid) {
		this.upid = upid;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}
}
