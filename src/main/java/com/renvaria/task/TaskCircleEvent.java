/*
 * Parses a paged event-list reply. On code 200 it reads the "isMore" flag and turns each "Model"
 * entry into an EventModel, returning them as the result list. Other codes give an empty list and
 * isMore 0.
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

public class TaskCircleEvent extends AbstractTask{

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
		ArrayList<EventModel> eventList = new ArrayList<EventModel>();
		if (code == 200) {
			// Read only on success, so error replies need not carry "isMore".
			isMore = responseObject.getInt("isMore");
			JSONArray eventArray = responseObject.getJSONArray("Model");
			if (eventArray != null) {
				for (int i = 0; i < eventArray.length(); i++) {
					JSONObject eventJSON = eventArray.getJSONObject(i);
					EventModel event = new EventModel();
					String eventid = eventJSON.getString("eventid");
					String subject = eventJSON.getString("subject");
					// Unlike the other event fields, start and end are read with getLong, so they
					// must parse as numbers or JSONException is thrown.
					long starttime = eventJSON.getLong("starttime");
					long endtime = eventJSON.getLong("endtime");
					String address = eventJSON.getString("address");
					// Longitude and latitude are kept as the raw strings from the reply, not
					// parsed into numbers.
					String lon = eventJSON.getString("longitude");
					String lat = eventJSON.getString("latitude");
					String eventpath = eventJSON.getString("eventpath");
					String eventmd5 = eventJSON.getString("eventmd5");
					String attendstatus = eventJSON.getString("attendstatus");
					String attendcount = eventJSON.getString("attendcount");
					event.setEventId(eventid);
					event.setSubject(subject);
					// The product is a long, so a value such as 1500000000 becomes 1500000000000
					// without int overflow.
					event.setStartTime(starttime*1000);
					event.setEndTime(endtime*1000);
					event.setAddress(address);
					event.setLongitude(lon);
					event.setLatitude(lat);
					event.setPicPath(eventpath);
					event.setPicMd5(eventmd5);
					// attendstatus and attendcount are copied as strings into the event's status
					// and attend number.
					event.setStatus(attendstatus);
					event.setAttendNumber(attendcount);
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

}
