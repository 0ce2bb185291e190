// Stand-in for the Sina Weibo Android SDK: single sign-on. With no Weibo client to ask, authorize
// signs in at once: it answers onComplete, on the main thread, with a uid, a fresh token and its
// life in seconds. The uid is made once per process, so the same device is the same Weibo user.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	/** A token lives one day. */
	private static final long EXPIRES_IN = 24 * 60 * 60;
	private static String mUid = null;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Both arguments are ignored, since no Weibo client or sign-in page is opened; the SDK's
	 * handler keeps them to start one.
	 */
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", uid());
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		mHandler.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** No Weibo client activity is started, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** A ten-digit number. */
	private static synchronized String uid() {
		if (mUid == null) {
			mUid = String.valueOf(1000000000 + new Random().nextInt(1000000000));
		}
		return mUid;
	}
}
