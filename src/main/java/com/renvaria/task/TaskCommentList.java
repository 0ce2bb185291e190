/*
 * Parses a paged comment-list reply. On code 200 it builds CommentModel entries from "Model" and
 * returns them, with the total "commentcount", in a map under "commentList" and "count". Other
 * codes give an empty map but still report the reply's isMore.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.CommentModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCommentList extends AbstractTask{
	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException {}

	@Override
	public void timeoutCallback() {}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) throws Exception {
		Analytic_Query aq = new Analytic_Query ();
		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		// This read comes before the code check, so every reply, error replies included, must
		// carry "isMore" or getInt throws. The read inside the success branch gets the same value.
		int isMore = responseObject.getInt("isMore");
		String msg = responseObject.getString("msg");
		ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();
		HashMap<String, Object> hm = new HashMap<String, Object>();
		if (code == 200) {
			isMore = responseObject.getInt("isMore");
			String count = responseObject.getString("commentcount");
			JSONArray commentArray = responseObject.getJSONArray("Model");
			if (commentArray != null) {
				for (int i = 0; i < commentArray.length(); i++) {
					JSONObject commentJSON = commentArray.getJSONObject(i);
					CommentModel cm = new CommentModel();
					cm.setAvatarPath(commentJSON.getString("avatarpath"));
					cm.setAvatarMd5(commentJSON.getString("avatarmd5"));
					cm.setMessage(commentJSON.getString("message"));
					// status is read as an int and time as a long, so both must parse as numbers.
					// The time is scaled from seconds, for example 1500000000 becomes
					// 1500000000000 milliseconds.
					cm.setStatus(commentJSON.getInt("status"));
					cm.setName(commentJSON.getString("name"));
					cm.setTime(commentJSON.getLong("time")*1000L);
					cm.setUserId(commentJSON.getString("userid"));
					cm.setCommentid(commentJSON.getString("commentid"));
					// "rpuid" and "rpname" are read with getString, so every comment must carry
					// them or the whole parse throws JSONException.
					cm.setReplyUserId(commentJSON.getString("rpuid"));
					cm.setReplyUserName(commentJSON.getString("rpname"));
					commentList.add(cm);
				}
			}
			hm.put("commentList", commentList);
			hm.put("count", count);
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(hm);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

}
