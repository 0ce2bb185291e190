// Stand-in for the Sina Weibo Android SDK: a sign-in token and the time it runs out.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mToken;
	private long mExpiresTime = 0;

	/** expiresIn is the token's life in seconds from now; empty or "0" leaves no expiry time. */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime != 0
				&& System.currentTimeMillis() < mExpiresTime;
	}

	/** Milliseconds since the epoch. */
	public long getExpiresTime() {
		return mExpiresTime;
	}
}
