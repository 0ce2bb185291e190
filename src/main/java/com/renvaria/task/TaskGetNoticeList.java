/*
 * Parses a page of notices into NoticeModel objects and returns them with status, message and
 * paging flag in an Analytic_Query. Success is code 200; any other code returns an empty list and
 * isMore 0. Each notice copies thirteen keys, all required, so one missing key in any element
 * aborts the whole parse with JSONException.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.model.NoticeModel;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** http请求获取通知列表 */
public class TaskGetNoticeList extends AbstractTask {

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
		JSONObject ro = new JSONObject(Result);
		int code = ro.getInt("c");
		String msg = ro.getString("msg");
		int isMore = 0;
		ArrayList<NoticeModel> noticeList = new ArrayList<NoticeModel>();
		if (code == 200) {
			isMore = ro.getInt("isMore");
			// The server may send Model as an empty string instead of an array; comparing its text
			// form with "" skips parsing so getJSONArray is never called on a non-array. A missing
			// Model key still throws.
			if (!ro.getString("Model").equals("")) {
				JSONArray noticeArray = ro.getJSONArray("Model");
				for (int i = 0; i < noticeArray.length(); i++) {
					JSONObject json = noticeArray.getJSONObject(i);
					NoticeModel notice = new NoticeModel();
					notice.setNoticeUserAvatarPath(json.getString("avatarpath"));
					notice.setNoticeUserAvatarPathMD5(json.getString("avatarmd5"));
					notice.setUid(json.getString("userid"));
					notice.setTid(json.getString("eventid"));
					notice.setPid(json.getString("pid"));
					notice.setRealname(json.getString("name"));
					// time is scaled by 1000 before storing, e.g. 1500 becomes 1500000.
					notice.setNoticeTime(json.getLong("time") * 1000);
					notice.setMessage1(json.getString("message1"));
					notice.setMessage2(json.getString("message2"));
					notice.setCommentmsg(json.getString("commentmsg"));
					notice.setType(json.getString("type"));
					notice.setIsRead(json.getInt("isRead"));
					notice.setCircleId(json.getString("circleid"));
					noticeList.add(notice);
				}
			}
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setList(noticeList);
		aq.setIsmore(isMore);
		return aq;
	}

	@Override
	public void timeoutCallback() {
	}
}
