/*
 * Decides whether an image has to be fetched at all. With an empty URL it reports straight back to
 * the LaoBingListener. Otherwise it looks under ClientPath for a file named by the expected MD5
 * and, if one exists, hands that path to the IcontrolListener. If no such file exists, it passes
 * the download to FileCore with the same MD5. The parse and timeout hooks do nothing, because no
 * server reply is read here.
 */
package com.renvaria.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaria.control.IcontrolListener;
import com.renvaria.core.CoreUtil;
import com.renvaria.core.FileCore;
import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class TaskCompareImg extends AbstractTask {
	private String url = "";
	private String ClientPath = "";
	private IcontrolListener Iclisteners = null;
	private LaoBingListener listener = null;
	private Context context = null;
	/**
	 * Expected MD5 of the image, also used as the local file name. It is only set, trimmed, by the
	 * second constructor and otherwise stays empty.
	 */
	private String Md5Str = "";
	private int rotate = 0;
	/**
	 * Defaults to -1 and is only ever forwarded by the empty-URL callback.
	 */
	private int index = -1;
	private boolean isCache = false;

	public TaskCompareImg(IcontrolListener Iclisteners,
			LaoBingListener listener, ISystem core, String url,
			String ClientPath, Context context, int rotate, int index,
			boolean isCache) {
		super(null, core);
		this.context = context;
		this.Iclisteners = Iclisteners;
		this.listener = listener;
		this.url = url;
		this.ClientPath = ClientPath;
		this.rotate = rotate;
		this.index = index;
		this.isCache = isCache;
	}

	public TaskCompareImg(IcontrolListener Iclisteners,
			LaoBingListener listener, ISystem core, String url,
			String ClientPath, Context context, String Md5Str, int rotate,
			int index, boolean isCache) {
		super(null, core);
		this.context = context;
		this.Iclisteners = Iclisteners;
		this.listener = listener;
		this.url = url;
		this.ClientPath = ClientPath;
		this.Md5Str = Md5Str.trim();
		this.rotate = rotate;
		this.index = index;
		this.isCache = isCache;
	}

	/**
	 * This form leaves Iclisteners null and index at -1. A local hit then reports to nobody, and
	 * an empty URL reports index -1.
	 */
	public TaskCompareImg(LaoBingListener listeners, ISystem core, String url,
			String ClientPath) {
		super(listeners, core);
		this.listener = listeners;
		this.url = url;
		this.ClientPath = ClientPath;

	}

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException, OutOfMemoryError {

		if (url.equals("")) {
			// An empty URL means there is nothing to fetch, so the listener gets code 200 with a
			// null path and this task's index.
			listener.onFinishDownloadImg(200, null, index);
		} else {
			// 本地文件以图片的MD5码命名
			String filePath = ClientPath + Md5Str;

			// 本地已有相同MD5码的文件时不再下载
			if (CoreUtil.isExistFile(filePath)) {
				if (Iclisteners != null) {
					Iclisteners.onLoadingEnded(200, filePath, rotate, isCache);
				}
			} else {
				// The index slot receives -1 rather than the index field, and Md5Str is passed on
				// unchanged along with rotate and isCache.
				FileCore.getInstance(context).taskDownloadImg(Iclisteners,
						listener, url, ClientPath, rotate, -1, isCache, Md5Str);
			}
		}

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, int type,
			ISystem core) {

		return null;
	}

	@Override
	public void timeoutCallback() {

	}

	@Override
	public BasicAnalytic analytic(String Result, String uid,
			SharedPreferences sharedPrefs, int type, ISystem core) {

		return null;
	}

}
