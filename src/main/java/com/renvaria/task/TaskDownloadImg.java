/*
 * Downloads an image into ClientPath, hashes the saved bytes with CoreUtil.streamToMD5, renames
 * the file to that hash and reports the final path to the IcontrolListener. This naming matches
 * the pre-download lookup, where a file named by the expected MD5 means no download is needed.
 * Exceptions and hash mismatches re-run the whole download on the same instance, so FileName,
 * file_Path, fileMD5 and retryTime carry over between attempts.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.control.IcontrolListener;
import com.renvaria.core.CoreUtil;
import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 下载图片
 */
public class TaskDownloadImg extends AbstractTask {
	private String url = "";
	private String ClientPath = "";
	private IcontrolListener Iclisteners = null;
	private String FileName = "";
	private String file_Path = "";
	private LaoBingListener listener = null;
	private int rotate = 0;
	private int index = -1;
	private boolean isCache = false;
	private String imgMD5 = "";
	/**
	 * Counts run calls on this instance and is never reset, so the retry limit spans every nested
	 * attempt.
	 */
	private int retryTime = 0;
	private String fileMD5 = "";

	public TaskDownloadImg(IcontrolListener Iclisteners,
			LaoBingListener listener, String url, String ClientPath,
			int rotate, int index, boolean isCache, String imgMD5) {
		this.Iclisteners = Iclisteners;
		this.listener = listener;
		this.url = url;
		this.ClientPath = ClientPath;
		this.rotate = rotate;
		this.index = index;
		this.isCache = isCache;
		this.imgMD5 = imgMD5;
	}

	@Override
	public void run() throws ClientProtocolException, JSONException,
			IOException, OutOfMemoryError {
		retryTime++; // 重试次数加一
		InputStream is = null;
		FileOutputStream FOS = null;
		int StateCode = 200;
		// Set when the catch has already started a nested attempt, so that this frame's finally
		// neither retries again nor reports a second time.
		boolean retried = false;
		try {

			FileName = url.substring(url.lastIndexOf("/") + 1);// 获取文件名
			File folder = new File(ClientPath);
			folder.mkdirs();
			URL Url = new URL(url);
			URLConnection conn = Url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			int fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}
			if (is == null) {
				throw new RuntimeException("无法获取文件");
			}
			FOS = new FileOutputStream(ClientPath + FileName);
			byte[] buf = new byte[10240];
			int numread;
			while ((numread = is.read(buf)) != -1) {
				FOS.write(buf, 0, numread);
			}
			file_Path = ClientPath + FileName;

			// 计算下载的图片的MD5，对比图片下载成功与否
			File downloaded = new File(file_Path);
			InputStream fis = new FileInputStream(new File(file_Path));
			fileMD5 = CoreUtil.streamToMD5(fis);
			fis.close();

			// 重命名图片为对应文件的MD5码
			file_Path = ClientPath + fileMD5;
			// The final path is ClientPath followed by the computed MD5 with no extension, which
			// is the path the listener receives.
			File renamed = new File(file_Path);
			downloaded.renameTo(renamed);
		} catch (Exception e) {
			// retryTime is incremented at the start of every run. Runs 1 to 3 may retry and the
			// fourth is the last, so there are at most four downloads, after which StateCode
			// becomes 500.
			if (retryTime <= 3) { // 图片重试下载3次
				retried = true;
				this.run();
			} else {
				StateCode = 500;
			}
		} finally {

			if (is != null)
				is.close();
			if (FOS != null)
				FOS.close();
			if (retried) {
				// the retry above has already reported
			} else if (!fileMD5.equals(imgMD5)) {
				// A mismatch, including the case where an exception left no fresh hash, also
				// retries while retryTime is at most 3. On the fourth run the listener is told
				// anyway: 500 after an exception, or 200 with a file whose hash did not match.
				if (retryTime <= 3) {
					this.run();
				} else {
					if (Iclisteners != null) {
						Iclisteners.onLoadingEnded(StateCode, file_Path,
								rotate, isCache);
					}
				}
			} else {
				// A matching hash on a frame that did not hand off to a retry reports the renamed
				// path with the current StateCode.
				if (Iclisteners != null) {
					Iclisteners.onLoadingEnded(StateCode, file_Path, rotate,
							isCache);
				}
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
