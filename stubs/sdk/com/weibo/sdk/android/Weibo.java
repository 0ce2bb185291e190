// Stand-in for the Sina Weibo Android SDK: the app's handle on Weibo. The key and redirect URL
// would name the app to Weibo; the stand-in's sign-in needs neither.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo mInstance = null;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		return mInstance;
	}
}
