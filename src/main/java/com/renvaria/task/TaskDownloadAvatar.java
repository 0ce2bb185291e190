/*
 * Downloads a friend's avatar over a plain URLConnection into the Avatar folder under the SD card
 * path, naming the file after the last URL segment. The parse and timeout hooks are empty, and run
 * never calls the listeners it stores.
 */
package com.renvaria.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaria.core.CoreUtil;
import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.model.Friend;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 下载头像
 * 
 * @className TaskDownloadAvatar.java
 */
public class TaskDownloadAvatar extends AbstractTask {

	private String downUrl = "";
	private String FileName = "";
	private String clientSavePath = CoreUtil.getSDCardPath()
			+ "/RenvaRia/Image/Avatar/";

	public TaskDownloadAvatar(Set<LaoBingListener> listeners, Friend friend,
			Context context) {
		// listeners is the inherited field, assigned directly. context is not kept, and the
		// download URL is the fixed host followed by the friend's avatar value.
		this.listeners = listeners;
		this.downUrl = "http://t.download.example/" + friend.getAvatar();
	}

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
		FileOutputStream FOS = null;
		InputStream is = null;
		try {
			// Everything after the last slash becomes the name, so a URL ending in /u/12.jpg is
			// saved as 12.jpg in clientSavePath.
			FileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);// 获取文件名
			File folder = new File(clientSavePath);
			folder.mkdirs();
			URL Url = new URL(downUrl);
			URLConnection conn = Url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			int fileSize = conn.getContentLength();
			// A missing Content-Length, reported as -1, counts as failure. Like any failure in
			// this block it is caught below, leaving at most a partly written file and no
			// callback.
			if (fileSize <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (is == null) {
				throw new RuntimeException("无法获取文件");
			}
			FOS = new FileOutputStream(clientSavePath + FileName);
			byte[] buf = new byte[10240];
			int numread;
			while ((numread = is.read(buf)) != -1) {
				FOS.write(buf, 0, numread);
			}
		} catch (Exception e) {

		} finally {
			// Both streams are closed even after a failure. An IOException thrown by close still
			// propagates out of run.
			if (is != null)
				is.close();
			if (FOS != null)
				FOS.close();
		}

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) {
		return null;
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
