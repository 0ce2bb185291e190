/*
 * Parses a paged photo-list reply into an Analytic_Query whose object is a map carrying the photos
 * and a photo count. Only the four-argument analytic does work: it reads the status and message,
 * and when the code is 200 it also reads the paging flag, the count and each entry of the Model
 * array. On any other code the map is left empty and isMore stays 0, so callers must check the
 * code before looking up map keys.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.EventCommentPhotoModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetEventPhoto extends AbstractTask {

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
		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		int isMore = 0;
		String msg = responseObject.getString("msg");
		ArrayList<EventCommentPhotoModel> photoList = new ArrayList<EventCommentPhotoModel>();
		HashMap<String, Object> hm = new HashMap<String, Object>();
		String count;
		// Only 200 is treated as success; every other value skips all payload keys, so they may be
		// absent from error replies.
		if (code == 200) {
			isMore = responseObject.getInt("isMore");
			// getString also accepts a JSON number here and keeps its text form, so the count
			// stays a string.
			count = responseObject.getString("photocount");
			JSONArray photoArray = responseObject.getJSONArray("Model");
			if (photoArray != null) {
				for (int i = 0; i < photoArray.length(); i++) {
					JSONObject photoJSON = photoArray.getJSONObject(i);
					EventCommentPhotoModel ecpm = new EventCommentPhotoModel();
					String smallpath = photoJSON.getString("smallpath");
					String smallmd5 = photoJSON.getString("smallmd5");
					String bigpath = photoJSON.getString("bigpath");
					String bigmd5 = photoJSON.getString("bigmd5");
					String pid = photoJSON.getString("pid");
					String userid = photoJSON.getString("userid");
					String avatarpath = photoJSON.getString("avatarpath");
					String avatarmd5 = photoJSON.getString("avatarmd5");
					String name = photoJSON.getString("name");
					long time = photoJSON.getLong("time");

					ecpm.setSmallPath(smallpath);
					ecpm.setSmallMd5(smallmd5);
					ecpm.setBigPath(bigpath);
					ecpm.setBigMd5(bigmd5);
					ecpm.setPid(pid);
					ecpm.setUserId(userid);
					ecpm.setAvatarPath(avatarpath);
					ecpm.setAvatarMd5(avatarmd5);
					ecpm.setName(name);
					// The server time is scaled by 1000 before storing, e.g. 1400000000 becomes
					// 1400000000000.
					ecpm.setTime(time * 1000);
					photoList.add(ecpm);
				}
			}
			// Callers must read these entries by the literal keys photoList and count.
			hm.put("photoList", photoList);
			hm.put("count", count);
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(hm);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public void timeoutCallback() {
	}
}
