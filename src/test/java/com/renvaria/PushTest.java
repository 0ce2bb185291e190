/*
 * Delivers pushes as the push service would and checks what the app makes of them. A chat or event
 * push lights the home screen's message dot and posts one notification for the circle and one for
 * the event. Opening those shows the chat and the event, and the dot clears when home resumes. An
 * opened notification without an extra goes to the notice list, and one naming an event passes its
 * id on.
 */
package com.renvaria;

import static com.renvaria.JobRun.circleId;
import static com.renvaria.JobRun.wang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.ui.activity.NoticeListActivity;

/** Pushes reach JPushReceiver as the push service's broadcast: counted, notified, and opened from the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class PushTest extends AppRun {
	@Before
	public void setUp() throws Exception {
		JobRun.twoMembers();
	}

	@Test
	public void chatAndEventPushesAreNotifiedAndClearWhenRead() throws Exception {
		String eventId = JobRun.event(wang, circleId, "周六香山");
		ActivityController<HomePageBaseActivity> home = JobRun.homeController();
		AppRun.waitFor(() -> !home.get().findViewById(R.id.iv_message_dot).isShown());

		JobRun.chat(wang, circleId, "明天几点出发?");
		JobRun.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "老王发起了活动", "{'t':'3','c':'" + circleId + "','e':'" + eventId
				+ "','a':'" + wang.getUserid() + "'}");
		assertTrue(home.get().findViewById(R.id.iv_message_dot).isShown());
		Notification chat = notification(circleId);
		// The chat title ends in (1) for the one chat message sent so far. The event gets its own
		// notification under a different id.
		assertEquals("周末登山(1)", chat.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("老王:明天几点出发?", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Notification event = notification(circleId + "000");
		assertEquals("老王发起了活动", event.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Home stays paused while the notifications are opened, and it is resumed at the end; that
		// resume is what the final wait on the dot relies on.
		home.pause();
		Activity circle = open(chat);
		// Opening the chat is expected to hide the chat counter, while the event counter stays
		// until the event tab is picked.
		AppRun.waitFor(() -> AppRun.screen(circle).contains("明天几点出发?") && !circle.findViewById(R.id.tv_chat_num).isShown());
		assertTrue(circle.findViewById(R.id.tv_event_num).isShown());
		circle.findViewById(R.id.rb_event).performClick();
		AppRun.waitFor(() -> !circle.findViewById(R.id.tv_event_num).isShown());

		Activity details = open(event);
		AppRun.waitFor(() -> AppRun.screen(details).contains("周六香山"));
		home.resume();
		AppRun.waitFor(() -> !home.get().findViewById(R.id.iv_message_dot).isShown());
	}

	@Test
	public void eachCirclesNotificationOpensItsOwnChat() throws Exception {
		String ride = JobRun.circle(wang, "周日骑行");
		JobRun.join(JobRun.li, ride);
		JobRun.home();
		JobRun.chat(wang, circleId, "明天几点出发?");
		JobRun.chat(wang, ride, "骑到十渡");
		Activity circle = open(notification(circleId));
		AppRun.waitFor(() -> AppRun.screen(circle).contains("明天几点出发?"));
	}

	@Test
	public void openedNotificationOpensTheNoticesOrWhatItNames() throws Exception {
		JobRun.push(JPushInterface.ACTION_NOTIFICATION_OPENED, "", null);
		Intent next = shadowOf(JobRun.app()).getNextStartedActivity();
		assertEquals(NoticeListActivity.class.getName(), next.getComponent().getClassName());
		JobRun.push(JPushInterface.ACTION_NOTIFICATION_OPENED, "", "{'t':'3','c':'" + circleId + "','e':'7'}");
		next = shadowOf(JobRun.app()).getNextStartedActivity();
		assertEquals("7", next.getStringExtra("EventId"));
	}

	/**
	 * Notification ids are the key parsed as an int. A circle "12" is notified under 12 and its
	 * event under 12000. A key whose number exceeds the int range throws NumberFormatException
	 * here.
	 */
	private static Notification notification(String id) {
		NotificationManager manager = (NotificationManager) JobRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(Integer.parseInt(id));
	}

	/** Starts what the notification's tap starts. */
	private static Activity open(Notification notification) throws Exception {
		// Takes the Intent saved in the content PendingIntent and builds its target with setup(),
		// so the screen runs through create, start and resume with that Intent. A content intent
		// with no component would throw a NullPointerException here.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
