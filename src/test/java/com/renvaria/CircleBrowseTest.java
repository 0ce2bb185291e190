/*
 * Checks the circle tab of the home screen. It covers which circles of the current city show as
 * tiles and type rows, and that pulling to refresh picks up a circle created after the tab loaded.
 * It also checks that the tab recovers when the last located city is not listed, and that one
 * type's list pages and switches between its three orders.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.TypeCircleActivity;

/** Browse the circles of my city: the circle tab's tiles and type rows, and one type's three orders. */
@RunWith(RobolectricTestRunner.class)
public class CircleBrowseTest extends CircleBase {
	@Test
	public void tabShowsCirclesOfMyCityAndRefreshes() throws Exception {
		String a = user("a@mail.cn");
		// The third circle has city id 9 and the others city 1, so only the first two may appear.
		send(circleEntry(a, "山野徒步", "13", "1"), circleEntry(a, "城市骑行", "138", "1"), circleEntry(a, "海边摄影", "140", "9"));
		Activity tab = AppRun.child(home());
		// the recommended tiles, then a row per type with its circles
		AppRun.waitFor(() -> AppRun.screen(tab).contains("山野徒步 | 城市骑行 | 户外 (1) | 山野徒步 | 1 | 骑行 (1) | 城市骑行 | 1"));
		assertFalse(AppRun.screen(tab).contains("海边摄影"));

		// Created after the tab loaded, so it can only appear once the pull below has refreshed
		// the list.
		send(circleEntry(a, "夜跑团", "29", "1"));
		pull(tab.findViewById(R.id.lv_circle));
		// Checked straight after the pull, before the refresh reply has arrived.
		assertTrue(AppRun.screen(tab).contains("正在刷新..."));
		AppRun.waitFor(() -> AppRun.screen(tab).contains("下拉刷新 | 最近更新：") && AppRun.screen(tab).contains("城市骑行 | 夜跑团 | 户外 (1)"));
		// the refresh listens for the fix with the tab's one location receiver
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.renvaria.ui.gpslocation")).size());
	}

	@Test
	public void tabOfACityNotListedComesBackFromTheEventsTab() throws Exception {
		app.gpsAddressLocation(35.68, 139.69, "东京"); // the phone was last in a city the app does not list
		Activity home = home();
		home.findViewById(R.id.rb_event).performClick();
		AppRun.waitFor(() -> app.getMark("CircleList")); // the events tab has had its fix
		home.findViewById(R.id.rb_circle).performClick();
		AppRun.waitFor(() -> AppRun.screen(AppRun.child(home)).contains("下拉刷新 | 最近更新："));
	}

	@Test
	public void typeListHasThreeOrdersAndLoadsMore() throws Exception {
		String a = user("a@mail.cn"), b = user("b@mail.cn");
		// Circle ids follow creation order, so 徒步101 is id 1 and 徒步121 is id 21.
		String[] circles = new String[21];
		for (int i = 0; i < 21; i++)
			circles[i] = circleEntry(a, "徒步" + (101 + i), "13", "1");
		send(circles);
		// Circle 5 gets an extra member and circle 9 gets an event. That is why 徒步109 leads the
		// default order and 徒步105 leads the members order, while the newest, 徒步121, leads the last
		// one.
		send(joinEntry(b, "5", "你好"), eventEntry(a, "9", "香山", "1"));
		Activity tab = AppRun.child(home());
		tap(tab, "户外 (21)");
		Activity type = AppRun.follow(tab);
		assertTrue(type instanceof TypeCircleActivity);
		AppRun.waitFor(() -> "徒步109".equals(firstRow(type)));
		assertTrue(AppRun.screen(type).startsWith("返回 | 户外(21) | "));
		ListView near = type.findViewById(R.id.lv_lately_event);
		// The counts fit a first page of 20 rows plus header and footer, giving 22; the 21st
		// circle arrives on the next page and makes 23.
		assertEquals(22, near.getCount());
		// Scrolls to the footer so the load-more row is on screen to be tapped.
		near.setSelection(21);
		tap(type, "点击加载更多");
		AppRun.waitFor(() -> near.getCount() == 23);

		type.findViewById(R.id.rb_more_member).performClick();
		AppRun.waitFor(() -> "徒步105".equals(firstRow(type)));
		type.findViewById(R.id.rb_lately_circle).performClick();
		AppRun.waitFor(() -> "徒步121".equals(firstRow(type)));
	}

	private static String firstRow(Activity type) {
		// Splits the screen text on the " | " separator and returns the text right after the
		// refresh header's 最近更新. If that header text is missing or comes last, it returns null.
		String[] texts = AppRun.screen(type).split(" \\| ");
		for (int i = 0; i < texts.length - 1; i++)
			if (texts[i].startsWith("最近更新"))
				return texts[i + 1];
		return null;
	}
}
