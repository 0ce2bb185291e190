/*
 * Parses the server reply for creating a circle into an Analytic_Query whose object is a
 * CircleModel. run and the SharedPreferences overload are empty, so all the work is in the
 * four-argument analytic.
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

/**
 * 创建圈子
 */
public class TaskCreateCircle extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query();
		JSONObject ro = new JSONObject(Result);
		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		CircleModel circle = new CircleModel();
		// Any code other than 200 still returns an Analytic_Query with that code and message and
		// an empty CircleModel.
		if (code == 200) {
			String circleid = ro.getString("circleid");
			circle.setCircleId(circleid);
			// circleids is read as text only to test for emptiness. An empty array reads as "[]",
			// passes the test and simply yields an empty list. A missing key throws JSONException
			// out of analytic.
			String circleids = ro.getString("circleids");
			if (!TextUtils.isEmpty(circleids)) {
				JSONArray circleJSONArray = ro.getJSONArray("circleids");
				if (circleJSONArray != null) {
					ArrayList<UserGroupModel> groupCircleList = new ArrayList<UserGroupModel>();
					for (int i = 0; i < circleJSONArray.length(); i++) {
						JSONObject circleJSON = circleJSONArray.getJSONObject(i);
						UserGroupModel groupModel = new UserGroupModel();
						String fid = circleJSON.getString("fid");
						String name = circleJSON.getString("name");
						// fid must be numeric text. For example {"fid":"12","name":"A"} gives
						// groupId 12 and name A, while a non-numeric fid throws
						// NumberFormatException out of analytic.
						groupModel.setGroupId(Integer.parseInt(fid));
						groupModel.setGroupName(name);
						groupCircleList.add(groupModel);
					}
					circle.setGroupCircleList(groupCircleList);
				}
			}
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(circle);
		return aq;

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

	@Override
	public void timeoutCallback() {

	}

}
