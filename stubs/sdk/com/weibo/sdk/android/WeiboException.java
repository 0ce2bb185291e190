// Stand-in for the Sina Weibo Android SDK: a failure reported by Weibo.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
