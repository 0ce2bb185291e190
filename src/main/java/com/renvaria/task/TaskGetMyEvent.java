/*
 * Parses a list of events into EventModel objects and returns them in an Analytic_Query together
 * with the paging flag. For a 200 reply each Model element supplies text fields, two timestamps
 * and an optional nested image array; other codes return an empty list with isMore 0. The image
 * array is only parsed when the eventpath value is non-empty, so events without images never have
 * setPhotoList called.
 */
package com.renvaria.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvaria.core.ISystem;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.model.EventModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//http请求获取我的行程（全部）
public class TaskGetMyEvent extends AbstractTask {	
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
		ArrayList<EventModel> eventList = new ArrayList<EventModel>();		
		if (code == 200) {
			isMore = responseObject.getInt("isMore");
			JSONArray eventArray = responseObject.getJSONArray("Model");
			if (eventArray != null) {
				for (int i = 0; i < eventArray.length(); i++) {
					JSONObject eventJSON = eventArray.getJSONObject(i);
					EventModel event = new EventModel();
					String eventid = eventJSON.getString("eventid");
					String subject = eventJSON.getString("subject");
					// Read as long because they are multiplied by 1000 below; the product would
					// not fit an int, since 1400000000 * 1000 is far above 2147483647.
					long starttime = eventJSON.getLong("starttime");
					long endtime = eventJSON.getLong("endtime");
					String address = eventJSON.getString("address");
					String attendcount = eventJSON.getString("attendcount");
					String circlename = eventJSON.getString("circlename");
					String circleid = eventJSON.getString("circleid");
					String status = eventJSON.getString("status");	
					
					// eventpath may be either an empty string or an array; getString returns the
					// array's JSON text when it is an array, so the emptiness test decides which
					// form arrived before getJSONArray is called.
					String imageStr = eventJSON.getString("eventpath");
					ArrayList<EventCommentPhotoModel> imageList = new ArrayList<EventCommentPhotoModel>();
					if (!TextUtils.isEmpty(imageStr)) {
						JSONArray imageArray = eventJSON.getJSONArray("eventpath");
						for (int j = 0; j < imageArray.length(); j++) {
							JSONObject imageJSON = imageArray.getJSONObject(j);
							EventCommentPhotoModel ecpm = new EventCommentPhotoModel();
							String path = imageJSON.getString("imgpath");
							String md5 = imageJSON.getString("imgmd5");
							// Only the small path and md5 slots of the photo model are filled; the
							// image entries carry no big-image data.
							ecpm.setSmallPath(path);
							ecpm.setSmallMd5(md5);
							imageList.add(ecpm);
						}
						event.setPhotoList(imageList);
					}
					
					event.setEventId(eventid);
					event.setSubject(subject);
					event.setStartTime(starttime * 1000);
					event.setEndTime(endtime * 1000);
					event.setAddress(address);
					event.setAttendNumber(attendcount);
					event.setCircleName(circlename);
					event.setCircleId(circleid);
					event.setStatus(status);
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
	public void timeoutCallback() {
	}
}
