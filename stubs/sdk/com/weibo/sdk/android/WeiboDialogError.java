// Stand-in for the Sina Weibo Android SDK: a failure of the sign-in page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
