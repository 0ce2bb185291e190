/*
 * Parses a member list into UserInfoModel entries and returns it in a map together with the
 * noattendcount value, as the object of an Analytic_Query. On a non-200 code the map stays empty.
 */
package com.renvaria.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvaria.core.ISystem;
import com.renvaria.model.UserInfoModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** http请求行程未出席人员 */
public class TaskNoEventMember extends AbstractTask {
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
		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		// isMore is never read from this reply, so it is always stored as 0.
		int isMore = 0;
		// noattendcount is read before the code check, so the reply must carry it even on failure,
		// or analytic throws JSONException instead of returning the error code.
		String attendcount = responseObject.getString("noattendcount");
		String msg = responseObject.getString("msg");
		HashMap<String, Object> hm = new HashMap<String, Object>();
		if (code == 200) {
			ArrayList<UserInfoModel> memberList = new ArrayList<UserInfoModel>();
			// An empty Model string means no members; the list is still put in the map, so callers
			// get an empty list rather than a missing key.
			if (!TextUtils.isEmpty(responseObject.getString("Model"))) {
				JSONArray memberArray = responseObject.getJSONArray("Model");
				if (memberArray != null) {
					for (int i = 0; i < memberArray.length(); i++) {
						JSONObject memberJSON = memberArray.getJSONObject(i);
						UserInfoModel user = new UserInfoModel();
						String userid = memberJSON.getString("userid");
						String name = memberJSON.getString("name");
						String avatarpath = memberJSON.getString("avatarpath");
						String avatarmd5 = memberJSON.getString("avatarmd5");
						String message = memberJSON.getString("message");
						user.setUserid(userid);
						user.setAvatar(avatarpath);
						user.setAvatarMd5(avatarmd5);
						user.setEventMessage(message);
						user.setName(name);
						memberList.add(user);
					}
				}
			}
			hm.put("memberList", memberList);
			hm.put("noattendcount", attendcount);
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(hm);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public void timeoutCallback() {
	}
}
