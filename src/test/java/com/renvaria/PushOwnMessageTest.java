/*
 * Checks that the user's own message, sent as JobRun.li, leaves nothing behind on the device: no
 * stored message, no unread count on the circle, no notification and no message dot. The circle
 * and its two members come from JobRun.twoMembers before each test.
 */
package com.renvaria;

import static com.renvaria.JobRun.circleId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvaria.db.ChatMessageManager;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.ui.R;

/** The push of the user's own chat message comes back to him too: it is neither stored, counted nor notified. */
@RunWith(RobolectricTestRunner.class)
public class PushOwnMessageTest extends AppRun {
	@Before
	public void setUp() throws Exception {
		JobRun.twoMembers();
	}

	@Test
	public void ownMessageIsNotCounted() throws Exception {
		Activity home = JobRun.home();
		JobRun.chat(JobRun.li, circleId, "我到了");
		// Null, not an empty list, is what the first page of 20 messages is expected to be when
		// none was stored.
		assertNull(ChatMessageManager.getInstance(home).getChatMessageByIdList(circleId, 0, 20));
		assertEquals(0, GroupInfoManager.getInstance(home).getGroupInfo(circleId).getUnreadmsgcount());
		assertEquals(0, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertFalse(home.findViewById(R.id.iv_message_dot).isShown());
	}
}
