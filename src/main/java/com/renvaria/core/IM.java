/*
 * Application subclass holding app-wide static settings: a light no-title theme, a null language,
 * gestures turned off, and a settable tag counter reached through static accessors.
 */
package com.renvaria.core;

import android.app.Application;

public class IM extends Application {
	public static final boolean DEBUG = false;
	public static int tagCount = 0;

	public IM() {
		super();
	}

	public static int getIMTheme() {
		return android.R.style.Theme_Light_NoTitleBar;
	}

	public static String getIMLanguage() {
		return null;
	}

	public static boolean gesturesEnabled() {
		return false;
	}

	public static int getTagCount() {
		return tagCount;
	}

	public static void setTagCount(int tagCount) {
		IM.tagCount = tagCount;
	}

}
