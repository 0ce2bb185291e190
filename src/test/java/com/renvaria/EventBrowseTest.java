/*
 * Drives the launcher's event tab through Robolectric, after seeding events with the shared
 * EventRun helpers, and checks its two lists, one by distance and one by date. Each list shows 15
 * rows first and gets the sixteenth through its "更多" footer. Each test seeds events first, then
 * walks the screens from WelcomeActivity or from the circle screen. The lists load asynchronously,
 * so every step waits on a row count or on screen text before it acts. Later steps rely on what
 * earlier ones left, such as the chosen city and which list is showing.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.EventTabActivity;
import com.renvaria.ui.activity.WelcomeActivity;

/** Browsing the events of my city by distance and by date, from the launcher's event tab. */
@RunWith(RobolectricTestRunner.class)
public class EventBrowseTest extends EventRun {

	/**
	 * Counts data rows only: the ListView's adapter is a HeaderViewListAdapter, and its wrapped
	 * adapter leaves out header and footer views such as the load-more footer, so a full first
	 * page reads 15.
	 */
	private static int rows(Activity tab, int list) {
		return ((HeaderViewListAdapter) ((ListView) tab.findViewById(list)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Drags a finger over the list from y = from to y = to: a pull at its top, or a scroll. */
	private static void drag(ListView list, int from, int to) {
		// All eleven events share the down time t, so the list treats them as one gesture; each
		// event comes 100 ms after the last.
		long t = SystemClock.uptimeMillis();
		// Step i puts the finger at from + (to - from) * i / 10 with integer division: for 0 to
		// 1000 that is 0, 100, …, 1000, so the last move lands exactly on to.
		for (int i = 0; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 10, 0));
		// The up event ends the gesture at y = to, 100 ms after the tenth move.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** Sixteen events of the circle, 活动0 to 活动15, each a day later and the given latitude step further north. */
	private void sixteen(double step) throws InterruptedException {
		// One send carries all sixteen entries, joined by commas with none before the first.
		StringBuilder events = new StringBuilder();
		// Event i starts (i + 1) days from now, so 活动0 is soonest and 活动15 latest; with step 0.01
		// it lies i hundredths of a degree north of 23.1345.
		for (int i = 0; i < 16; i++)
			events.append(i == 0 ? "" : ",").append(event("活动" + i, 23.1345 + i * step, 113.26, (i + 1) * DAY));
		send(events.toString());
	}

	@Test
	public void byDistanceThenByDate() throws Exception {
		// The location at 23.13 lies just south of 活动0 at 23.1345, so 活动0 is the nearest event and
		// its row is expected to read "500米  活动0路".
		sixteen(0.01);
		locateAt(23.13, 113.26);

		// 广州 is chosen on the circle tab first, and the event tab is opened only afterwards.
		Activity home = AppRun.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		Activity circles = AppRun.child(home);
		circles.findViewById(R.id.ll_city).performClick();
		AppRun.waitFor(() -> find(circles.findViewById(R.id.lv_city), "广州") != null);
		tap(circles.findViewById(R.id.lv_city), "广州");
		home.findViewById(R.id.rb_event).performClick();
		Activity tab = AppRun.child(home);
		ListView distance = tab.findViewById(R.id.lv_distance);
		// The first page holds 15 of the 16 events; the sixteenth arrives only through loadMore
		// below.
		AppRun.waitFor(() -> rows(tab, R.id.lv_distance) == 15);
		AppRun.waitFor(() -> AppRun.screen(tab).contains("500米  活动0路"));
		// Child 2 of the list's parent is read as the header row; its day text and distance text
		// together must read "1公里".
		View header = ((ViewGroup) distance.getParent()).getChildAt(2);
		assertEquals("1公里", text(header, R.id.tv_day) + text(header, R.id.tv_distance));

		loadMore(distance);
		AppRun.waitFor(() -> rows(tab, R.id.lv_distance) == 16);

		// tvFlowRightTitle switches to lv_time, which loads its own first page of 15; 活动15 is
		// among those rows.
		tab.findViewById(R.id.tvFlowRightTitle).performClick();
		AppRun.waitFor(() -> rows(tab, R.id.lv_time) == 15);
		assertTrue(AppRun.screen(tab).contains("活动15"));
		ListView time = tab.findViewById(R.id.lv_time);
		loadMore(time);
		AppRun.waitFor(() -> rows(tab, R.id.lv_time) == 16);
		// Back to the top, so that the downward drag below is a pull at the list's top and not a
		// scroll.
		time.setSelection(0);

		// 夜跑 is created only after both lists have loaded, so it can appear only through a
		// refresh.
		send(event("夜跑", 23.2, 113.3, 30 * DAY));
		// A drag from y 0 to 1000 at the top is a pull; 夜跑 appearing shows that the date list
		// reloaded.
		drag(time, 0, 1000);
		AppRun.waitFor(() -> AppRun.screen(tab).contains("夜跑"));

		// back on 距离, its own rows, loaded before 夜跑
		tab.findViewById(R.id.tvFlowLeftTitle).performClick();
		distance.setSelection(0);
		// The distance list still has its own 16 rows and no 夜跑: the pull refreshed the date list
		// only.
		AppRun.waitFor(() -> rows(tab, R.id.lv_distance) == 16 && AppRun.screen(tab).contains("500米  活动0路"));
		assertFalse(AppRun.screen(tab).contains("夜跑"));

		// scrolled down 距离, then 北京 (one event) chosen on the circle tab: its first page replaces the list
		send(event("京郊", 39.9, 116.4, DAY).replace("\"cityid\":\"289\"", "\"cityid\":\"1\""));
		// An upward drag from 400 to 0 scrolls the list away from its top before the city changes.
		drag(distance, 400, 0);
		city(home, "北京");
		// The entry sent above had only its cityid field changed, to "1", so 京郊 is that city's
		// only event; one row means the new city's first page replaced the 16 scrolled rows rather
		// than being appended to them.
		AppRun.waitFor(() -> rows(tab, R.id.lv_distance) == 1 && AppRun.screen(tab).contains("京郊"));
		// a pull asks for a new fix, which the tab hears through the one receiver it keeps
		drag(distance, 0, 1000);
		// Counts the registered receivers of class EventTabActivity.GPSReceive after the pull:
		// there must be exactly one, not one more for each pull or reload.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getBroadcastReceiver() instanceof EventTabActivity.GPSReceive).count());
		// the same on 时间, still showing 广州's events
		tab.findViewById(R.id.tvFlowRightTitle).performClick();
		// The date list, which still holds 广州's 16 rows, is scrolled and then switched to 北京 in
		// the same way, and it must also end with 1 row.
		drag(time, 400, 0);
		city(home, "北京");
		AppRun.waitFor(() -> rows(tab, R.id.lv_time) == 1);
	}

	/** Chooses the city on the home screen's circle tab, then comes back to its event tab. */
	private static void city(Activity home, String name) throws InterruptedException {
		// The city picker sits on the circle tab: ll_city opens lv_city, and the wait covers the
		// city list loading before the tap.
		home.findViewById(R.id.rb_circle).performClick();
		Activity circles = AppRun.child(home);
		circles.findViewById(R.id.ll_city).performClick();
		AppRun.waitFor(() -> find(circles.findViewById(R.id.lv_city), name) != null);
		tap(circles.findViewById(R.id.lv_city), name);
		home.findViewById(R.id.rb_event).performClick();
	}

	@Test
	public void aCirclesEvents() throws Exception {
		// Step 0 puts all sixteen events at one spot, so they differ only in their start days.
		sixteen(0);
		Activity tab = circleEvents();
		// 活动15, the latest start, is on the 15-row first page, while 活动0 shows only after load
		// more.
		AppRun.waitFor(() -> rows(tab, R.id.lv_event) == 15);
		assertTrue(AppRun.screen(tab).contains("活动15 | 羊城徒步 | 活动15路"));
		ListView list = tab.findViewById(R.id.lv_event);
		loadMore(list);
		AppRun.waitFor(() -> rows(tab, R.id.lv_event) == 16);
		assertTrue(AppRun.screen(tab).contains("活动0"));
	}

	@Test
	public void aCirclesEventsReloadAfterScrollingPastTheFirstPage() throws Exception {
		// Twenty events at one spot, one day apart: a 15-row first page and 5 more from a single
		// load more.
		StringBuilder events = new StringBuilder();
		for (int i = 0; i < 20; i++)
			events.append(i == 0 ? "" : ",").append(event("活动" + i, 23.1345, 113.26, (i + 1) * DAY));
		send(events.toString());
		Activity tab = circleEvents();
		ListView list = tab.findViewById(R.id.lv_event);
		AppRun.waitFor(() -> rows(tab, R.id.lv_event) == 15);
		loadMore(list);
		AppRun.waitFor(() -> rows(tab, R.id.lv_event) == 20);
		// Selecting the last position, which also counts the footer, scrolls the list to its end,
		// well past row 16.
		list.setSelection(list.getCount() - 1);
		AppRun.waitFor(() -> list.getFirstVisiblePosition() > 16);
		drag(list, 300, 0); // the finger moves the list at its end
		app.setMark("addcircle", true); // as attending one of its events leaves it
		// With the mark set, a pause and resume must bring the list back to its 15-row first page,
		// even though it was scrolled past it.
		comeBack(tab);
		AppRun.waitFor(() -> rows(tab, R.id.lv_event) == 15);
	}
}
