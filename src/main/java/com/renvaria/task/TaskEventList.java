/*
 * Parses one page of the event list into an Analytic_Query carrying a list of EventModel summaries
 * plus the isMore paging flag. run and the other hooks are empty.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.EventModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动首页
 * 
 * @className TaskEventList.java
 */
public class TaskEventList extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query();
		int isMore = 0;
		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		ArrayList<EventModel> eventList = new ArrayList<EventModel>();
		// On any code other than 200 the list stays empty and isMore stays 0, but the code and
		// message are still returned.
		if (code == 200) {
			// isMore and Model are both required under 200, and a missing key throws
			// JSONException. An empty Model array gives an empty list.
			isMore = responseObject.getInt("isMore");
			JSONArray eventArray = responseObject.getJSONArray("Model");
			if (eventArray != null) {
				for (int i = 0; i < eventArray.length(); i++) {
					JSONObject eventJSON = eventArray.getJSONObject(i);
					EventModel event = new EventModel();
					String circlename = eventJSON.getString("circlename");
					String eventid = eventJSON.getString("eventid");
					String subject = eventJSON.getString("subject");
					long starttime = eventJSON.getLong("starttime");
					long endtime = eventJSON.getLong("endtime");
					String distance = eventJSON.getString("distance");
					String address = eventJSON.getString("address");
					String eventpath = eventJSON.getString("eventpath");
					String eventmd5 = eventJSON.getString("eventmd5");
					// The attendance count is read from the key addendcount and kept as text.
					String attendcount = eventJSON.getString("addendcount");

					event.setCircleName(circlename);
					event.setEventId(eventid);
					event.setSubject(subject);
					// Times arrive in seconds and are stored in milliseconds, so 1400000000
					// becomes 1400000000000. distance stays as the server's text.
					event.setStartTime(starttime * 1000);
					event.setEndTime(endtime * 1000);
					event.setAddress(address);
					event.setPicPath(eventpath);
					event.setPicMd5(eventmd5);
					event.setAttendNumber(attendcount);
					event.setDistance(distance);
					eventList.add(event);
				}
			}
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setList(eventList);
		aq.setIsmore(isMore);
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
