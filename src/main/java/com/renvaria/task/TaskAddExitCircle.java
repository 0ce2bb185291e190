/*
 * Parses a circle reply into a CircleModel that holds the reply's status and, when present, the
 * circles listed under "circleids". Only the four-argument analytic does work: run and
 * timeoutCallback are empty, and the SharedPreferences overload returns null.
 */
package com.renvaria.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvaria.core.ISystem;
import com.renvaria.model.CircleModel;
import com.renvaria.model.UserGroupModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAddExitCircle extends AbstractTask {
	
	@Override
	public void run() throws ClientProtocolException, JSONException, IOException  {}

	@Override
	public void timeoutCallback() {}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query ();
		JSONObject responseObject = new JSONObject(Result);
		// "c" and "msg" are read for every reply, so both must be present even on error, or
		// JSONException escapes analytic.
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		CircleModel circle = new CircleModel();
		if (code == 200) {
			String status = responseObject.getString("status");
			circle.setCircleStatus(status);
			// The string test keeps an empty "circleids" value away from getJSONArray, which would
			// throw on it; a missing key still throws here.
			String circleids = responseObject.getString("circleids");
			if(!TextUtils.isEmpty(circleids)){
				JSONArray circleJSONArray = responseObject.getJSONArray("circleids");
				if (circleJSONArray != null) {
					ArrayList<UserGroupModel> groupCircleList = new ArrayList<UserGroupModel>();
					for (int i = 0; i < circleJSONArray.length(); i++) {
						JSONObject circleJSON = circleJSONArray.getJSONObject(i);
						UserGroupModel groupModel = new UserGroupModel();
						String fid = circleJSON.getString("fid");
						String name = circleJSON.getString("name");
						// fid must be a decimal integer string, for example "42" gives group id
						// 42. Anything else makes Integer.parseInt throw NumberFormatException,
						// which analytic lets through.
						groupModel.setGroupId(Integer.parseInt(fid));
						groupModel.setGroupName(name);
						groupCircleList.add(groupModel);
					}
					circle.setGroupCircleList(groupCircleList);
				}
			}
		}
		// On a non-200 code the result still carries the blank CircleModel, with no status or list
		// set.
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(circle);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type,ISystem core) {
		return null;
	}
}
