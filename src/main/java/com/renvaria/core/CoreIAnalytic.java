/*
 * Contract for parsers that turn a raw reply string into a BasicAnalytic, with or without access
 * to stored preferences.
 */
package com.renvaria.core;

import android.content.SharedPreferences;

import com.renvaria.task.operation.BasicAnalytic;

/**
 * Turns a server reply into a result object. LBK_Task calls the four-argument form.
 */
public interface CoreIAnalytic {

	public BasicAnalytic analytic(String result, String uid, int type, ISystem core) throws Exception;

	public BasicAnalytic analytic(String result, String uid, SharedPreferences sharedPrefs, int type, ISystem core) throws Exception;

}
