/*
 * Parses the event-details reply into an Analytic_Query whose object is a single EventModel,
 * filled from top-level keys of the reply. run, the timeout hook and the SharedPreferences
 * overload do nothing.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.EventModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 * 
 * @className TaskEventDetails.java
 */
public class TaskEventDetails extends AbstractTask {

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query();
		EventModel model = new EventModel();
		// Never changes from 0, so a details reply always reports that there are no further pages.
		int isMore = 0;
		JSONObject ro = new JSONObject(Result);
		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		// Any other code yields an EventModel with nothing set. Under 200 every key read below is
		// required, and a missing one throws JSONException out of analytic, discarding the partly
		// filled model.
		if (code == 200) {
			String circleid = ro.getString("circleid");
			model.setCircleId(circleid);
			String circlename = ro.getString("circlename");
			model.setCircleName(circlename);
			String eventid = ro.getString("eventid");
			model.setEventId(eventid);
			String subject = ro.getString("subject");
			model.setSubject(subject);
			// The reply gives seconds and the model stores milliseconds, so 1400000000 becomes
			// 1400000000000. The same conversion applies to endtime.
			long starttime = ro.getLong("starttime") * 1000;
			model.setStartTime(starttime);
			long endtime = ro.getLong("endtime") * 1000;
			model.setEndTime(endtime);
			String address = ro.getString("address");
			model.setAddress(address);
			String status = ro.getString("status");
			model.setStatus(status);
			String description = ro.getString("description");
			model.setDescription(description);
			String eventurl = ro.getString("eventurl");
			model.setEventUrl(eventurl);
			String authorid = ro.getString("authorid");
			model.setEventCreatorId(authorid);
			String eventpath = ro.getString("eventpath");
			model.setPicPath(eventpath);
			String eventmd5 = ro.getString("eventmd5");
			model.setPicMd5(eventmd5);
			String latitude = ro.getString("latitude");
			model.setLatitude(latitude);
			String longitude = ro.getString("longitude");
			model.setLongitude(longitude);
			// The message value is stored with setTapePerson, and further down authornick goes to
			// setEventCreatorName, so the reply keys and setter names differ here.
			String message = ro.getString("message");
			model.setTapePerson(message);
			// mobiurl goes to setEventUrl after eventurl already did, so the model holds whatever
			// that setter keeps from this second call.
			String mobiurl = ro.getString("mobiurl");
			model.setEventUrl(mobiurl);
			String creatname = ro.getString("authornick");
			model.setEventCreatorName(creatname);
			// eventcity is read as text and kept as a string city id.
			String cityId = ro.getString("eventcity");
			model.setCityId(cityId);
			
			
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(model);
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
