/*
 * Reduces an image-upload reply to its status code and message; nothing else in the reply is read,
 * and the SharedPreferences overload of analytic returns null.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskUploadImage extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {
	}

	@Override
	public void timeoutCallback() {

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query();

		JSONObject ro = new JSONObject(Result);

		// No object is set on the result, so callers get only the code and message; a reply
		// missing either key throws JSONException.
		int code = ro.getInt("c");
		String msg = ro.getString("msg");

		aq.setC(code);
		aq.setMsg(msg);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core)
			throws Exception {
		return null;
	}

}
