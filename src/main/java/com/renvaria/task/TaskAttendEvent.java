/*
 * Parses a reply that carries only a status code and message into an Analytic_Query with no
 * payload object; the other members do nothing or return null.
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

public class TaskAttendEvent extends AbstractTask{

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {}

	@Override
	public void timeoutCallback() {}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query ();
		JSONObject responseObject = new JSONObject(Result);
		// Both keys are read whatever the code, so a reply lacking either makes analytic throw
		// JSONException.
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		aq.setC(code);
		aq.setMsg(msg);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

}
