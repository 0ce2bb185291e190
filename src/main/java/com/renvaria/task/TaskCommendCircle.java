/*
 * Parses a circle-list reply into CircleModel entries that carry only id, name, picture path and
 * picture MD5, on code 200. Other codes give an empty list.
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

public class TaskCommendCircle extends AbstractTask{

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {}

	@Override
	public void timeoutCallback() {}

	@Override
	public BasicAnalytic analytic(String responseStr, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query ();
		ArrayList<CircleModel> circleModelList = new ArrayList<CircleModel>();
		// isMore is never read from this reply, so the result always reports 0.
		int isMore = 0;
		JSONObject responseObject = new JSONObject(responseStr);
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		if (code == 200) {
			// "Model" is required on success; a missing key or a non-array value throws
			// JSONException.
			JSONArray circleArray = responseObject.getJSONArray("Model");
			if (circleArray != null) {
				for (int i = 0; i < circleArray.length(); i++) {
					JSONObject circleJSON = circleArray.getJSONObject(i);
					CircleModel cm= new CircleModel();
					// Each entry needs only these four keys, so this parser accepts leaner entries
					// than TaskCircleList does.
					cm.setCircleId(circleJSON.getString("circleid"));
					cm.setCircleName( circleJSON.getString("circlename"));
					cm.setCirclePicPath(circleJSON.getString("circlepath"));
					cm.setCirclePicMd5(circleJSON.getString("circlemd5"));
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
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}
}
