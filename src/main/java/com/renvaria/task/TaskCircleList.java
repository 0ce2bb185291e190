/*
 * Parses a paged circle-list reply. On code 200 it reads "isMore" and maps each "Model" entry to a
 * CircleModel with ten string fields, including the type name and the per-type circle count. Any
 * other code returns an empty list with isMore 0.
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

public class TaskCircleList extends AbstractTask{

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {}

	@Override
	public void timeoutCallback() {}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query ();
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
					// Every key is read with getString, so each entry must carry all ten. One
					// missing key aborts the whole list with JSONException.
					cm.setCircleId(circleJSON.getString("circleid"));
					cm.setCircleName( circleJSON.getString("circlename"));
					cm.setCirclePicPath(circleJSON.getString("circlepath"));
					cm.setCirclePicMd5(circleJSON.getString("circlemd5"));
					// Both times are stored as the raw strings from the reply, with no
					// seconds-to-milliseconds step like the one in TaskCircleDetails.
					cm.setLatelyEventTime(circleJSON.getString("neareventtime"));
					cm.setCircleCreatorTime(circleJSON.getString("creatortime"));
					cm.setCircleMemberCount(circleJSON.getString("membercount"));
					cm.setCircleTypeId(circleJSON.getString("circletypeid"));
					cm.setCircleTypeNme(circleJSON.getString("circletypename"));
					cm.setCircleTypeCirleCount(circleJSON.getString("typecirclecount"));
					circleModelList.add(cm);
				}
			}
		}
		// Code and message are set even when the list is empty, so an empty list by itself does
		// not mean failure.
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
