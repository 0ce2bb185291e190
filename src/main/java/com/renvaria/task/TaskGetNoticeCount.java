/*
 * Extracts the count value from a notice-count reply and stores it, as a string, as the object of
 * an Analytic_Query alongside status code and message.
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

/** http请求获取通知数量 */
public class TaskGetNoticeCount extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type, ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query();
		// Starts as an empty string so a non-200 reply still stores a non-null object; the count
		// key is only required on success.
		String count = "";
		JSONObject ro = new JSONObject(Result);
		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		if (code == 200) {
			count = ro.getString("count");
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(count);
		return aq;
	}

	@Override
	public void timeoutCallback() {
	}
}
