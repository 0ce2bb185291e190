/*
 * Gives every LaoBingListener callback an empty body, so a listener can extend this class and
 * override only the events it cares about; any callback left alone ignores its arguments and
 * returns.
 */
package com.renvaria.core;

import android.graphics.Bitmap;

import com.renvaria.task.operation.BasicAnalytic;

public class BaseLaoBingListener implements LaoBingListener {

	@Override
	public void onFinishAnalytic(int code, String msg, int type, Object object,
			int have_next_page) {
	}

	@Override
	public void onFinishDownloadImg(int code, Bitmap bitmap) {
	}

	@Override
	public void onFinishBindingPhoneNumber(int code, String msg, String mobile) {
	}

	@Override
	public void onFinishUploadAvatar(int code, String msg, String url,
			String md5) {
	}

	/**
	 * This overload carries the item position and is separate from the two-argument version, so a
	 * subclass must override the one that is actually called.
	 */
	@Override
	public void onFinishDownloadImg(int code, Bitmap bitmap, int position) {
	}

	@Override
	public void onFinish_LBK_Task(BasicAnalytic analytic) {
	}
	
	@Override
	public void onFinishsendTextMessage(int code) {
	}

	@Override
	public void startLogon() {
	}
	
	@Override
	public void onFinishUploadCommentFile(int code, String msg,	String tmp_name, String name, String size) {
	}

	@Override
	public void onFinishGPSLocation(double lat, double lon, String city) {
	}

	@Override
	public void commandExecutionComplete(boolean success) {
	}
}
