/*
 * Parses the reply to a binding request and returns the "sinaid" value as the result object when
 * the code is 200.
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

public class TaskBindingSina extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
	}

	@Override
	public void timeoutCallback() {
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query ();
		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		// Starts empty, so a non-200 reply yields "" rather than null as the result object. On
		// 200, a missing "sinaid" throws JSONException.
		String sinaid = "";
		if (code == 200) {
			sinaid = responseObject.getString("sinaid");
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(sinaid);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core)
			throws Exception {
		return null;
	}

}
