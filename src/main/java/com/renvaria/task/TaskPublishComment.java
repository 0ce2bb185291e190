/*
 * Reads the commentcount value from a reply into a PublishCommentModel returned as the object of
 * an Analytic_Query with code and message.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.PublishCommentModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/** http请求发送评论 */
public class TaskPublishComment extends AbstractTask {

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
		// Created before the code check and always returned, so a non-200 reply gives a model
		// without a comment count instead of null.
		PublishCommentModel model = new PublishCommentModel();
		JSONObject ro = new JSONObject(Result);
		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		if (code == 200) {

			// getString returns the text form even when the server sends a number.
			model.setCommentCount(ro.getString("commentcount"));
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setObj(model);
		return aq;
	}

	@Override
	public void timeoutCallback() {
	}
}
