/*
 * Parses a user-info update reply into a query result with the code, the message, and a
 * UserInfoModel filled only for code 200. Unlike the registration parser, it reads no "regstatus"
 * field.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.UserInfoModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskUpdateUserInfo extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {
	}

	@Override
	public void timeoutCallback() {

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query();
		// 个人信息接口解析
		UserInfoModel model = new UserInfoModel();

		JSONObject ro = new JSONObject(Result);

		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		// Every read uses getString or getLong, which throw JSONException when a key is missing,
		// so a 200 reply must carry all of them; other codes return the empty model.
		if (code == 200) {
			model.setUserid(ro.getString("userid"));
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
			// Scaled by 1000 on the way in, e.g. 1500000000 is stored as 1500000000000.
			model.setRegdate(ro.getLong("regdate") * 1000L);
		}

		aq.setC(code);
		aq.setMsg(msg);

		aq.setObj(model);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

}
