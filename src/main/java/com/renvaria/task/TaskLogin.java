/*
 * Parses a login reply into a UserInfoModel with profile fields, registration time and the user's
 * circle entries, returned as the object of an Analytic_Query. On code 200 the same profile keys
 * as the user-info reply are copied, regdate is scaled by 1000, and the circleids value is
 * expanded into UserGroupModel entries. Other codes return an empty model.
 */
package com.renvaria.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvaria.core.ISystem;
import com.renvaria.model.UserGroupModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 登录task,
public class TaskLogin extends AbstractTask {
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
		UserInfoModel model = new UserInfoModel();
		JSONObject ro = new JSONObject(Result);
		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		if (code == 200) {
			String userId = ro.getString("userid");
			model.setUserid(userId);
			model.setUserName(ro.getString("username"));
			model.setAvatar(ro.getString("avatarpath"));
			model.setAvatarMd5(ro.getString("avatarmd5"));
			model.setSex(ro.getString("sex"));
			model.setName(ro.getString("name"));
			model.setAge(ro.getString("age"));
			model.setBirthyear(ro.getString("year"));
			model.setBirthmonth(ro.getString("month"));
			model.setBirthday(ro.getString("day"));
			model.setSinaid(ro.getString("sinaid"));
			model.setPhoneNumber(ro.getString("phonenumber"));
			model.setResidecity(ro.getString("cityname"));
			model.setRegdate(ro.getLong("regdate") * 1000);

			String circleids = ro.getString("circleids");
			// circleids can be an empty string or an array; getString yields the array's JSON
			// text, so only a non-empty value is parsed as an array, and when it is empty the
			// model's group list is never set.
			if (!TextUtils.isEmpty(circleids)) {
				JSONArray circleJSONArray = ro.getJSONArray("circleids");
				if (circleJSONArray != null) {
					ArrayList<UserGroupModel> groupCircleList = new ArrayList<UserGroupModel>();
					for (int i = 0; i < circleJSONArray.length(); i++) {
						JSONObject circleJSON = circleJSONArray.getJSONObject(i);
						UserGroupModel groupModel = new UserGroupModel();
						String fid = circleJSON.getString("fid");
						String name = circleJSON.getString("name");
						// Both the user id and each fid must be decimal integers; Integer.parseInt
						// throws NumberFormatException otherwise, which escapes analytic because
						// it declares throws Exception.
						groupModel.setUserId(Integer.parseInt(userId));
						groupModel.setGroupId(Integer.parseInt(fid));
						groupModel.setGroupName(name);
						groupCircleList.add(groupModel);
					}
					model.setGroupCircleList(groupCircleList);
				}
			}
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
