// Stand-in for the JPush Android SDK: the calls the app makes and the names of the broadcasts and
// extras that JPushReceiver reads. The stand-in connects to no push server; a push reaches the app
// as one of these broadcasts, sent to the receiver the manifest declares.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	/** No push server to connect to. */
	public static void init(Context context) {
	}

	/** The alias and tags pick the pushes a server sends; kept in the SDK's preferences until it reaches one. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		context.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE).edit().putString("alias", alias)
				.putStringSet("tags", tags).commit();
	}
}
