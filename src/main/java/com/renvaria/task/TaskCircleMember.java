/*
 * Parses a paged circle-member reply. On code 200 it reads "isMore" and turns each "Model" entry
 * into a UserInfoModel, returning them as the result list. Other codes give an empty list and
 * isMore 0.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.UserInfoModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCircleMember extends AbstractTask{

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
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		int isMore = 0;
		ArrayList<UserInfoModel> memberList = new ArrayList<UserInfoModel>();
		if (code == 200) {
			isMore = responseObject.getInt("isMore");
			JSONArray memberArray = responseObject.getJSONArray("Model");
			if (memberArray != null) {
				for (int i = 0; i < memberArray.length(); i++) {
					JSONObject memberJSON = memberArray.getJSONObject(i);
					UserInfoModel user=new UserInfoModel();
					// All five keys are required for each entry; a missing one throws
					// JSONException, and no partial list is returned.
					String userid=memberJSON.getString("userid");
					String avatarpath=memberJSON.getString("avatarpath");
					String avatarmd5=memberJSON.getString("avatarmd5");
					String message=memberJSON.getString("message");
					// The display name comes from "usernick" here, while TaskAttendMember reads
					// "name" for the same field.
					String name=memberJSON.getString("usernick");
					user.setUserid(userid);
					user.setAvatar(avatarpath);
					user.setAvatarMd5(avatarmd5);
					user.setEventMessage(message);
					user.setName(name);
					memberList.add(user);
				}
			}
		}
		// Unlike TaskAttendMember, the members go out through setList rather than inside a map.
		aq.setC(code);
		aq.setMsg(msg);
		aq.setList(memberList);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}
}
