/*
 * Uploads one local file as the multipart part file, with no other form fields, and reports the
 * result to every listener. The reply's c and msg are read from JSON, and on any exception the
 * generic-fail code and the empty msg stand. Each listener gets onFinishUploadCommentFile with
 * that code, the file's name and msg, while the url and md5 arguments are empty.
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
 * 上传点评信息中的文件
 * 
 * @className TaskUploadCommentFile.java
 */
public class TaskUploadCommentFile extends AbstractTask {

	private String filepath = "";

	public TaskUploadCommentFile(Set<LaoBingListener> listeners, String filepath) {
		this.listeners = listeners;
		this.filepath = filepath;
	}

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
		int code = IProtocol.STATUS_CODE_GENERICFAIL;
		String msg = "";
		// The File is built outside the try so its name can still be reported when the upload
		// fails. getName only splits the path, so it works even if no such file exists.
		File file = new File(filepath);
		try {
			Map<String, File> files = new HashMap<String, File>();
			files.put("file", file);
			// IMCore is created by the application before any task runs.
			JSONObject ro = new JSONObject(IMCore.getInstance(null).getProtocol().filepost(API_URL, new HashMap<String, String>(), files));
			// c is stored before msg is read. A reply with c but no msg therefore reports the
			// server's code with an empty msg.
			code = ro.getInt("c");
			msg = ro.getString("msg");
		} catch (Exception e) {
		}
		for (LaoBingListener listener : listeners) {
			listener.onFinishUploadCommentFile(code, "", file.getName(), "", msg);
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
