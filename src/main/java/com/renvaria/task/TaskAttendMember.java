/*
 * Parses a member-list reply. On code 200 it builds UserInfoModel entries from the "Model" array
 * and returns them, with the attendance count, in a map under "addModel" and "attendcount".
 * Replies with other codes yield an empty map.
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

public class TaskAttendMember extends AbstractTask{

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
		// An error reply may carry no "attendcount"; it reads as "".
		String attendcount = responseObject.optString("attendcount");
		String msg = responseObject.getString("msg");
		// isMore is never read from this reply, so the result always reports 0.
		int isMore = 0;
		// Filled only on code 200; otherwise setObj still gets this map, empty rather than null.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		if (code == 200) {
			ArrayList<UserInfoModel> memberList = new ArrayList<UserInfoModel>();
			// An empty "Model" value skips the loop and leaves an empty list. A missing key throws
			// JSONException, because the test itself uses getString.
			if(!TextUtils.isEmpty(responseObject.getString("Model"))){
				JSONArray memberArray = responseObject.getJSONArray("Model");
				if (memberArray != null) {
					for (int i = 0; i < memberArray.length(); i++) {
						JSONObject memberJSON = memberArray.getJSONObject(i);
						UserInfoModel user=new UserInfoModel();
						// Each entry must carry all five keys; one missing key aborts the whole
						// parse with JSONException instead of skipping that member.
						String userid=memberJSON.getString("userid");
						String name=memberJSON.getString("name");
						String avatarpath=memberJSON.getString("avatarpath");
						String avatarmd5=memberJSON.getString("avatarmd5");
						String message=memberJSON.getString("message");
						user.setUserid(userid);
						user.setAvatar(avatarpath);
						user.setAvatarMd5(avatarmd5);
						user.setEventMessage(message);
						user.setName(name);
						memberList.add(user);
					}
				}
			}
			hm.put("addModel", memberList);
			hm.put("attendcount", attendcount);
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(hm);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

}
