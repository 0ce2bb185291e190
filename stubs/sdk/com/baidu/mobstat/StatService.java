// Stand-in for the Baidu Mobile Statistics SDK: usage events are dropped, since nothing in the app
// reads them back.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
