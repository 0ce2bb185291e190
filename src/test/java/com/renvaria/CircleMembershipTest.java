/*
 * Covers membership as the circle screen shows it. The fixture has a create a circle with one
 * event and makes b a member by request, and can log b in before the launcher runs. One test
 * leaves from the circle's menu, then checks the local group, the push tag and the details tab
 * that a non-member gets next. The other checks that the events tab hides the publish bar from a
 * guest and shows it once b is logged in.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvaria.db.UserGroupManager;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.CircleDetailsTabActivity;
import com.renvaria.ui.activity.CircleEventTabActivity;

/** Leave a circle from its menu; the publish bar of a circle's events is its members' only. */
@RunWith(RobolectricTestRunner.class)
public class CircleMembershipTest extends CircleBase {
	/** The circle tab once user a has made "山野徒步" with an event, and b has joined it. */
	private Activity tab(boolean loggedIn) throws Exception {
		String a = user("a@mail.cn");
		// The event and the join both target id 1, the only circle. b joins by request, without
		// the UI.
		send(circleEntry(a, "山野徒步", "13", "1"), eventEntry(a, "1", "香山", "1"), joinEntry(user("b@mail.cn"), "1", "我爱爬山"));
		if (loggedIn)
			login("b@mail.cn");
		return AppRun.child(home());
	}

	@Test
	public void leaveFromTheMenu() throws Exception {
		Activity tab = tab(true);
		// the launcher logged b in again and stored b's circles
		assertNotNull(UserGroupManager.getInstance(app).getGroupInfo("1"));
		assertTrue(pushTags().contains("lbk_chat_1"));
		Activity circle = open(tab);
		Activity events = AppRun.child(circle);
		assertTrue(events instanceof CircleEventTabActivity);
		AppRun.waitFor(() -> events.findViewById(R.id.relativeLayout33).getVisibility() == View.VISIBLE);
		// Item 1 of the circle menu is leave, which opens a second dialog asking to confirm.
		circle.findViewById(R.id.tvButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退圈提示", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// By the time the circle screen finishes, the local group and the push tag must both be
		// gone.
		AppRun.waitFor(circle::isFinishing);
		assertNull(UserGroupManager.getInstance(app).getGroupInfo("1"));
		assertFalse(pushTags().contains("lbk_chat_1"));

		Activity details = AppRun.child(open(tab));
		assertTrue(details instanceof CircleDetailsTabActivity);
		// Only the owner remains, and b is offered the join button again.
		AppRun.waitFor(() -> AppRun.screen(details).contains("圈子成员(1) | 圈主 | 加入圈子"));
	}

	@Test
	public void publishBarIsShownToMembersOnly() throws Exception {
		Activity tab = tab(false);
		Activity circle = open(tab);
		// Not logged in, the circle shows the join button of a non-member.
		AppRun.waitFor(() -> AppRun.screen(AppRun.child(circle)).contains("加入圈子"));
		assertEquals(View.GONE, publishBar(circle).getVisibility());
		// Logged in after the home screen was built; the next circle opened must reflect it.
		login("b@mail.cn");
		View bar = publishBar(open(tab));
		AppRun.waitFor(() -> bar.getVisibility() == View.VISIBLE);
	}

	private static View publishBar(Activity circle) throws Exception {
		AppRun.waitForCircle(circle);
		// Switches to events explicitly, since a non-member's circle opens on its details tab.
		circle.findViewById(R.id.rb_event).performClick();
		Activity events = AppRun.child(circle);
		// The event's subject shows the tab has loaded before the bar's visibility is read.
		AppRun.waitFor(() -> AppRun.screen(events).contains("香山"));
		return events.findViewById(R.id.relativeLayout33);
	}
}
