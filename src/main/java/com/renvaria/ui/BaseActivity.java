/*
 * Registers the screen with IMCore when it comes to the front and removes it when it leaves, so
 * callbacks reach only the screen in front. All listener methods are empty defaults for subclasses
 * to override.
 */
package com.renvaria.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.task.operation.BasicAnalytic;

/**
 * Base of the plain screens. Every LaoBingListener callback is empty here; they arrive on worker
 * threads, so a subclass that overrides one posts its view work itself. While the screen is in
 * front it is one of IMCore's listeners, so it also gets results sent to all listeners.
 */
public class BaseActivity extends Activity implements LaoBingListener {

	@Override
	protected void onResume() {
		super.onResume();
		// This pairs with removeListener in onPause. A subclass that overrides either method must
		// call super, or the screen either stays registered after it leaves or never gets results.
		IMCore.getInstance(getApplication()).addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IMCore.getInstance(getApplication()).removeListener(this);
	}

	@Override
	public void commandExecutionComplete(boolean hasPending) {
	}

	@Override
	public void startLogon() {
	}

	/**
	 * Per LBK_Task the argument is an Analytic_Query whose taskNO is the request type, or -1 on
	 * failure, and each entry of a request arrives as its own call.
	 */
	@Override
	public void onFinish_LBK_Task(BasicAnalytic analytic) {
	}

	@Override
	public void onFinishDownloadImg(int loadingProcess, Bitmap bitmap) {
	}

	@Override
	public void onFinishDownloadImg(int loadingProcess, Bitmap bitmap, int index) {
	}

	@Override
	public void onFinishAnalytic(int loadingProcess, String type, int index, Object bundle, int id) {
	}

	@Override
	public void onFinishUploadAvatar(int statusCode, String imageUrl, String md5, String desc) {
	}

	@Override
	public void onFinishUploadCommentFile(int statusCode, String imageUrl, String fileName, String md5, String desc) {
	}

	@Override
	public void onFinishGPSLocation(double latitude, double longitude, String place) {
	}

	@Override
	public void onFinishBindingPhoneNumber(int statusCode, String phonenumber, String place) {
	}

	@Override
	public void onFinishsendTextMessage(int statuCode) {
	}
}
