/*
 * Serializable holder for one sign-up form field.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A user field of a sign-up form: its id, its parameter name, its label and its value.
 */
public class Ufield implements Serializable {

	private static final long serialVersionUID = 1L;
	private int ufieldId = 0;
	private String ufieldParam = "";
	private String text = "";
	// null until filled
	private String value;

	public void setUfieldId(int ufieldId) {
		this.ufieldId = ufieldId;
	}

	public String getUfieldParam() {
		return ufieldParam;
	}

	public void setUfieldParam(String ufieldParam) {
		this.ufieldParam = ufieldParam;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns null until a value is filled, unlike the "" defaults of the other fields, so check
	 * it before calling String methods on it.
	 */
	public String getValue() {
		return value;
	}
}
