/*
 * Uploads one image file as a multipart post together with the user id, then tells every listener
 * the outcome. run builds the form (field userid, file part file), posts it to API_URL through
 * IMCore's protocol, and reads c and msg from the JSON reply. The code starts as
 * IProtocol.STATUS_CODE_GENERICFAIL and msg as "", and any exception leaves those values in place.
 * Each listener gets one onFinishUploadAvatar call, whose url and md5 arguments are empty strings.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.IMCore;
import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.http.IProtocol;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像
 * 
 * @className TaskUploadAvatar.java
 */
public class TaskUploadAvatar extends AbstractTask {

	private String filePath = "";
	private String uid = "";

	public TaskUploadAvatar(Set<LaoBingListener> listeners, String filePath, String uid) {
		this.listeners = listeners;
		this.filePath = filePath;
		this.uid = uid;
	}

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
		// This is the value reported when the post or the parsing fails.
		int code = IProtocol.STATUS_CODE_GENERICFAIL;
		String msg = "";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", uid);
			Map<String, File> files = new HashMap<String, File>();
			files.put("file", new File(filePath));
			// IMCore is created by the application before any task runs.
			JSONObject ro = new JSONObject(IMCore.getInstance(null).getProtocol().filepost(API_URL, params, files));
			// c is stored before msg is read. A reply that has c but lacks msg therefore reports
			// the server's code with an empty msg.
			code = ro.getInt("c");
			msg = ro.getString("msg");
		} catch (Exception e) {
		}
		// Listeners are called on the thread running run, after the upload finishes or fails.
		for (LaoBingListener listener : listeners) {
			listener.onFinishUploadAvatar(code, "", "", msg);
		}
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type, ISystem core) {
		return null;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}

	@Override
	public void timeoutCallback() {

	}

}
