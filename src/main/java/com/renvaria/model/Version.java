/*
 * Carries the result of an online update check: whether a newer version exists, whether upgrading
 * is forced, the newest version number, the download link and the notice text, all plain fields
 * with matching accessors.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * 在线更新类
 * 
 * 
 */
public class Version implements Serializable
{

	private static final long serialVersionUID = 1L;
	private boolean isUpgrade = false;       //判断是否有新版本更新true有，false没有
	private boolean isForceUpdate = false;   //判断是否强制升级
	
	/**
	 * A float defaulting to 0, so an unset result reads as version 0 with no upgrade and no forced
	 * update.
	 */
	private float newVersionID = 0;         //最新版本号
	private String url = "";                //更新链接地址
	private String info = "";               //升级提示更新信息

	public boolean isUpgrade() {
		return isUpgrade;
	}

	public void setUpgrade(boolean isUpgrade) {
		this.isUpgrade = isUpgrade;
	}

	public boolean isForceUpdate() {
		return isForceUpdate;
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public float getNewVersionID() {
		return newVersionID;
	}

	public void setNewVersionID(float newVersionID) {
		this.newVersionID = newVersionID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
