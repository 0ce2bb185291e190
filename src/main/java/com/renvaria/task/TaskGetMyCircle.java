/*
 * Turns a circle-list reply into an Analytic_Query carrying a list of CircleModel entries plus the
 * paging flag. The four-argument analytic reads code and message first; only when the code is 200
 * does it read isMore and copy six string fields from each Model element. The list is always set,
 * so a non-200 reply yields an empty list and isMore of 0 rather than null.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.CircleModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** http请求获取我的圈子 */
public class TaskGetMyCircle extends AbstractTask {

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
		int isMore = 0;
		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");

		ArrayList<CircleModel> circleModelList = new ArrayList<CircleModel>();
		if (code == 200) {
			isMore = responseObject.getInt("isMore");
			JSONArray circleArray = responseObject.getJSONArray("Model");
			if (circleArray != null) {
				for (int i = 0; i < circleArray.length(); i++) {
					JSONObject circleJSON = circleArray.getJSONObject(i);
					CircleModel cm = new CircleModel();
					// Every field is read with getString, so each key must exist in every element
					// or the whole parse throws JSONException; createtime and membercount stay
					// strings even if sent as numbers.
					cm.setCircleId(circleJSON.getString("circleid"));
					cm.setCircleName(circleJSON.getString("circlename"));
					cm.setCirclePicPath(circleJSON.getString("circlepath"));
					cm.setCirclePicMd5(circleJSON.getString("circlemd5"));
					cm.setCircleCreatorTime(circleJSON.getString("createtime"));
					cm.setCircleMemberCount(circleJSON.getString("membercount"));
					circleModelList.add(cm);
				}
			}
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setList(circleModelList);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public void timeoutCallback() {
	}
}
