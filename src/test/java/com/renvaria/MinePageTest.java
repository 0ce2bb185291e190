/*
 * Uses the JobRun fixtures plus one event in the shared circle, and a second circle made by the
 * other member that the logged-in user has not joined. The test checks the mine tab's circle and
 * event lists. It then joins the second circle from the circle tab while the home screen is
 * paused, resumes it, and checks that the circle list now includes the joined circle.
 */
package com.renvaria;

import static com.renvaria.JobRun.circleId;
import static com.renvaria.JobRun.li;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;

/** My page lists my circles and my events, and shows a circle I join once I come back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class MinePageTest extends AppRun {
	@Before
	public void setUp() throws Exception {
		JobRun.twoMembers();
		JobRun.event(li, circleId, "周六香山");
		JobRun.circle(JobRun.wang, "城市骑行");
	}

	@Test
	public void myCirclesAndEventsFollowWhatIJoin() throws Exception {
		ActivityController<HomePageBaseActivity> home = JobRun.homeController();
		home.get().findViewById(R.id.rb_mine).performClick();
		Activity mine = AppRun.child(home.get());
		AppRun.waitFor(() -> AppRun.screen(AppRun.child(mine)).contains("周末登山"));
		// The other member's circle must be absent before joining, or the final check would prove
		// nothing.
		assertFalse(AppRun.screen(AppRun.child(mine)).contains("城市骑行"));
		mine.findViewById(R.id.rb_mine_event).performClick();
		// An event row shows subject, circle and address joined by bars, and the user's own event
		// is marked as taken part in.
		AppRun.waitFor(() -> AppRun.screen(AppRun.child(mine)).contains("周六香山 | 周末登山 | 香山"));
		assertTrue(AppRun.screen(AppRun.child(mine)).contains("(已参加)"));

		home.get().findViewById(R.id.rb_circle).performClick();
		AppRun.waitFor(() -> AppRun.screen(home.get()).contains("城市骑行"));
		JobRun.tap(AppRun.child(home.get()), "城市骑行");
		// Paused while the circle and join screens are over it, so the later resume matches the
		// home screen coming back to the front.
		home.pause();
		Activity circle = AppRun.child(AppRun.follow(AppRun.child(home.get())));
		AppRun.waitFor(() -> AppRun.screen(circle).contains("加入圈子"));
		JobRun.tap(circle, "加入圈子");
		Activity join = AppRun.follow(circle);
		((EditText) join.findViewById(R.id.et_circle_message)).setText("周末一起骑");
		join.findViewById(R.id.tv_submit).performClick();
		AppRun.waitFor(join::isFinishing);

		home.resume();
		home.get().findViewById(R.id.rb_mine).performClick();
		mine.findViewById(R.id.rb_mine_circle).performClick();
		AppRun.waitFor(() -> AppRun.screen(AppRun.child(mine)).contains("城市骑行"));
	}
}
