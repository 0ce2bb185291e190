package com.renvaria.util;

import com.renvaria.core.CoreUtil;

/**
 * Paths of the app on the SD card.
 */
public interface IConfig {

	/** 安装包目录, under the app root <sd>/RenvaRia/ */
	public static final String RENVARIA_APK_PATH = CoreUtil.getSDCardPath() + "/RenvaRia/Apk/";

}
