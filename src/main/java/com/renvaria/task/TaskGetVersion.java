/*
 * Reads a version-check reply into a VersionModel returned as the object of an Analytic_Query; on
 * a non-200 code the model is returned untouched.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.VersionModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/** http请求获取Version */
public class TaskGetVersion extends AbstractTask {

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
		VersionModel model = new VersionModel();
		JSONObject ro = new JSONObject(Result);
		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		if (code == 200) {
			// The flag is mapped as written: isUpgrade equal to 1 stores false, any other value
			// such as 0 or 2 stores true.
			int update = ro.getInt("isUpgrade");
			if (update == 1) {
				model.setUpgrade(false);
			} else {
				model.setUpgrade(true);
			}
			// version is read as a double, so a reply like 1.2 is kept numerically, while a
			// non-numeric value throws JSONException.
			model.setVersionId(ro.getDouble("version"));
			model.setUrl(ro.getString("url"));
			model.setVersionInfo(ro.getString("message"));
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(model);
		return aq;
	}

	@Override
	public void timeoutCallback() {
	}
}
