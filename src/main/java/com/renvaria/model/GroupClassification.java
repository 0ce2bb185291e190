/*
 * Describes one group category: id, name and level as strings, plus an icon resource and a banner
 * resource, each paired with a Bitmap field. The strings start empty and both Bitmaps start null,
 * so code that draws them must check for null first. Every accessor is a plain get or set with no
 * conversion.
 */
package com.renvaria.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GroupClassification implements Serializable {
	private String GroupClassificationId = "";
	private String GroupClassificationName = "";
	private String GroupClassificationLevel = "";
	private String GroupClassificationPngRes = "";
	/**
	 * Starts null and changes only through setBmp; this class never loads it from
	 * GroupClassificationPngRes.
	 */
	private Bitmap bmp = null;
	private String GroupClassificationBannerRes = "";
	/**
	 * Likewise, nothing here derives the banner bitmap from GroupClassificationBannerRes.
	 */
	private Bitmap Bannerbmp = null;
	public String getGroupClassificationId() {
		return GroupClassificationId;
	}
	public void setGroupClassificationId(String groupClassificationId) {
		GroupClassificationId = groupClassificationId;
	}
	public String getGroupClassificationName() {
		return GroupClassificationName;
	}
	public void setGroupClassificationName(String groupClassificationName) {
		GroupClassificationName = groupClassificationName;
	}
	public String getGroupClassificationLevel() {
		return GroupClassificationLevel;
	}
	public void setGroupClassificationLevel(String groupClassificationLevel) {
		GroupClassificationLevel = groupClassificationLevel;
	}
	public String getGroupClassificationPngRes() {
		return GroupClassificationPngRes;
	}
	public void setGroupClassificationPngRes(String groupClassificationPngRes) {
		GroupClassificationPngRes = groupClassificationPngRes;
	}
	public Bitmap getBmp() {
		return bmp;
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public String getGroupClassificationBannerRes() {
		return GroupClassificationBannerRes;
	}
	public void setGroupClassificationBannerRes(String groupClassificationBannerRes) {
		GroupClassificationBannerRes = groupClassificationBannerRes;
	}
	public Bitmap getBannerbmp() {
		return Bannerbmp;
	}
	public void setBannerbmp(Bitmap bannerbmp) {
		Bannerbmp = bannerbmp;
	}
	

}
