/*
 * Opens the single circle 山野徒步 made by a, which has one event plus any extra entries sent before
 * the launcher runs. It checks what a viewer who is not logged in sees: the details text and
 * member count, the events and chat tabs, paging of the member list, and the share intent built
 * from the circle menu.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.CircleChatTabActivity;
import com.renvaria.ui.activity.CircleDetailsTabActivity;
import com.renvaria.ui.activity.CircleEventTabActivity;

/** View a circle: its details, events and chat tabs, its members; share it. */
@RunWith(RobolectricTestRunner.class)
public class CircleViewTest extends CircleBase {
	/** The circle tab, once user a has made the circle "山野徒步" with an event and the other entries are sent. */
	private Activity tab(String... more) throws Exception {
		String a = user("a@mail.cn");
		send(circleEntry(a, "山野徒步", "13", "1"), eventEntry(a, "1", "香山", "1"));
		// Extra entries are sent only when there are some.
		if (more.length > 0)
			send(more);
		return AppRun.child(home());
	}

	@Test
	public void circleOpensOnItsDetailsEventsAndChat() throws Exception {
		// b's join makes two members: the owner and b.
		Activity circle = open(tab(joinEntry(user("b@mail.cn"), "1", "我爱爬山")));
		Activity details = AppRun.child(circle);
		assertTrue(details instanceof CircleDetailsTabActivity);
		AppRun.waitFor(() -> AppRun.screen(details).contains("圈子成员(2)"));
		assertTrue(AppRun.screen(circle).startsWith("返回 | 山野徒步 | "));
		// Fixes the order on screen: name, a time text starting with four digits, the intro
		// heading, the description from circleEntry, the member count, and the join button last.
		assertTrue(AppRun.screen(details).matches("山野徒步 \\| \\d{4}.* \\| 圈子介绍 \\| 山野徒步的圈子 \\| 圈子成员\\(2\\) \\| .*加入圈子 \\| "));

		circle.findViewById(R.id.rb_event).performClick();
		Activity events = AppRun.child(circle);
		assertTrue(events instanceof CircleEventTabActivity);
		AppRun.waitFor(() -> AppRun.screen(events).contains("香山 | 山野徒步 | 香山 | "));
		// Only its maker a attends the event, so it shows one person.
		assertTrue(AppRun.screen(events).contains(" | 1人参加 | "));

		circle.findViewById(R.id.rb_chat).performClick();
		assertTrue(AppRun.child(circle) instanceof CircleChatTabActivity);
	}

	@Test
	public void memberListLoadsMoreUntilTheServerHasNoMore() throws Exception {
		// 20 joins plus the owner make 21 members. The details tab shows 20 avatars, and the list
		// counts 22 on its first page and 23 once the 21st member loads.
		String[] joins = new String[20];
		for (int i = 0; i < 20; i++)
			joins[i] = joinEntry(user("m" + i + "@mail.cn"), "1", "成员" + i);
		Activity details = AppRun.child(open(tab(joins)));
		AppRun.waitFor(() -> AppRun.screen(details).contains("圈子成员(21)"));
		AppRun.waitFor(() -> ((ViewGroup) details.findViewById(R.id.ll_member)).getChildCount() == 20);
		((ViewGroup) details.findViewById(R.id.ll_member)).getChildAt(0).findViewById(R.id.iv_avatar).performClick();
		Activity members = AppRun.follow(details);
		ListView list = members.findViewById(R.id.lv_circle_member);
		assertEquals(22, list.getCount());
		list.setSelection(21);
		tap(members, "点击加载更多");
		AppRun.waitFor(() -> list.getCount() == 23);
		// Scrolled to the end after the last page, the load-more footer must go away once the
		// server has nothing more.
		list.setSelection(22);
		AppRun.waitFor(() -> AppRun.screen(members).contains("成员19") && !AppRun.screen(members).contains("点击加载更多"));
	}

	@Test
	public void shareSendsTheCircleText() throws Exception {
		Activity circle = open(tab());
		AppRun.waitFor(() -> AppRun.screen(AppRun.child(circle)).contains("圈子成员(1)"));
		circle.findViewById(R.id.tvButton).performClick();
		// Item 0 of the circle menu is share; item 1 is leave, as CircleMembershipTest uses it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(circle).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("山野徒步", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the start of the text is checked; it carries the circle name and the member count
		// of 1.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在@示例应用 发现了一个#山野徒步#圈,现在已经有1人"));
	}
}
