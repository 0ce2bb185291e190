/*
 * Task with no behavior of its own: run and timeoutCallback do nothing and both analytic overloads
 * return null, so any caller that reads the result of either overload receives null and must
 * handle it.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class TaskGetXWeiboUserInfo extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) {

		return null;
	}

	@Override
	public void timeoutCallback() {

	}

}
