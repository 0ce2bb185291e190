/*
 * Carries one applicant's details as mutable string fields plus an untyped list, read and written
 * only through paired getters and setters. Every field starts non-null, so a fresh instance
 * returns empty strings and an empty list.
 */
package com.renvaria.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Applicant implements Serializable {

	private String userid = "";
	private String userName = "";
	private String name = "";
	private String avatar = "";
	private String avatarMd5 = "";
	private String ApplyTime = "";
	private String ApplyMessage = "";
	private String ApplyTel = "";
	/**
	 * Raw ArrayList, so the element type is never checked. The getter hands back this same list,
	 * so a caller that adds to it changes this object.
	 */
	private ArrayList ufielddata = new ArrayList();
	private String verified = "";

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatarMd5() {
		return avatarMd5;
	}
	public void setAvatarMd5(String avatarMd5) {
		this.avatarMd5 = avatarMd5;
	}
	public String getApplyTime() {
		return ApplyTime;
	}
	/**
	 * The field ApplyTime differs from the parameter only in case, which is why no this. is
	 * needed. The same holds for the two setters below.
	 */
	public void setApplyTime(String applyTime) {
		ApplyTime = applyTime;
	}
	public String getApplyMessage() {
		return ApplyMessage;
	}
	public void setApplyMessage(String applyMessage) {
		ApplyMessage = applyMessage;
	}
	public String getApplyTel() {
		return ApplyTel;
	}
	public void setApplyTel(String applyTel) {
		ApplyTel = applyTel;
	}
	public ArrayList getUfielddata() {
		return ufielddata;
	}
	public void setUfielddata(ArrayList ufielddata) {
		this.ufielddata = ufielddata;
	}
	public String getVerified() {
		return verified;
	}
	public void setVerified(String verified) {
		this.verified = verified;
	}

}
