/*
 * Parses a single-circle detail reply into one CircleModel. On code 200 it reads thirteen
 * top-level fields with getString and copies each across; otherwise the model stays empty. isMore
 * is fixed at 0.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.CircleModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCircleDetails extends AbstractTask{

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {}

	@Override
	public void timeoutCallback() {}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query ();
		CircleModel cm = new CircleModel();
		int isMore = 0;
		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		if (code == 200) {
			// Any of these keys missing aborts the parse with JSONException. The JSON keys
			// "circlecity" and "circletype" land in cityid and typeid.
			String circleid= responseObject.getString("circleid");
			String circlename= responseObject.getString("circlename");
			String circlepath= responseObject.getString("circlepath");
			String circlemd5= responseObject.getString("circlemd5");
			// creatortime stays a string. Appending three zeros turns "1500000000" into
			// "1500000000000", and an empty value becomes "000".
			String creatortime= responseObject.getString("creatortime");
			String circledescription= responseObject.getString("circledescription");
			String circlestatus= responseObject.getString("circlestatus");
			String membercount= responseObject.getString("membercount");
			String circleurl= responseObject.getString("circleurl");
			String authorid= responseObject.getString("authorid");
			String author= responseObject.getString("author");
			String cityid= responseObject.getString("circlecity");
			String typeid= responseObject.getString("circletype");
			cm.setCircleId(circleid);
			cm.setCircleName(circlename);
			cm.setCirclePicPath(circlepath);
			cm.setCirclePicMd5(circlemd5);
			// seconds to milliseconds
			cm.setCircleCreatorTime(creatortime+"000");
			cm.setCircleDescription(circledescription);
			cm.setCircleStatus(circlestatus);
			cm.setCircleMemberCount(membercount);
			cm.setCircleUrl(circleurl);
			cm.setAuthorid(authorid);
			cm.setAuthor(author);
			cm.setCityId(cityid);
			cm.setCircleTypeId(typeid);
		}
		// The result object is never null: on a non-200 code it is the blank CircleModel made
		// above.
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(cm);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

}
