/*
 * Serializable holder for the server's version report: an upgrade flag, a numeric version id, a
 * download url and release text.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * The newest version of the app, as the server reports it.
 */
public class VersionModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean upgrade = false;
	/**
	 * versionId is a double, so it is compared numerically: an id sent as 1.10 equals 1.1, and 1.2
	 * is greater than 1.10.
	 */
	private double versionId = 0;
	private String url = "";
	private String versionInfo = "";

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}

	public double getVersionId() {
		return versionId;
	}

	public void setVersionId(double versionId) {
		this.versionId = versionId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}
}
