/*
 * After twoMembers, the second member sends two more requests about the logged-in user's event,
 * one carrying a comment message. Together with the join made by twoMembers, three notices wait
 * for the user. The test reads the count badge on the mine tab and opens the notice list while the
 * home screen is paused. It taps each notice to open the circle, the event and the comments, and
 * after resuming expects the badge to be hidden.
 */
package com.renvaria;

import static com.renvaria.JobRun.circleId;
import static com.renvaria.JobRun.wang;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;

/** Notices of what another user did to the user's circle and event: counted on the mine tab, listed, each opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class NoticeTest extends AppRun {
	@Before
	public void setUp() throws Exception {
		JobRun.twoMembers();
		String eventId = JobRun.event(JobRun.li, circleId, "周六香山");
		JobRun.send("{'type':'17','userid':'" + wang.getUserid() + "','eventid':'" + eventId + "','friendscount':'1','eventtype':'1'}");
		JobRun.send("{'type':'14','userid':'" + wang.getUserid() + "','commentuid':'','message':'几点集合?','eventid':'" + eventId + "','pid':''}");
	}

	@Test
	public void noticesAreCountedListedAndOpened() throws Exception {
		ActivityController<HomePageBaseActivity> home = JobRun.homeController();
		home.get().findViewById(R.id.rb_mine).performClick();
		Activity mine = AppRun.child(home.get());
		TextView count = (TextView) mine.findViewById(R.id.tv_nottice_num);
		// The badge must be shown and read 3, one for each notice tapped below.
		AppRun.waitFor(() -> count.isShown() && count.getText().toString().equals("3"));

		// Paused while the notice screens are over it and resumed at the end, when the badge is
		// read again.
		home.pause();
		mine.findViewById(R.id.tvButton).performClick();
		Activity notices = AppRun.follow(mine);
		AppRun.waitFor(() -> AppRun.screen(notices).contains("老王"));
		JobRun.tap(notices, "加入了你的圈子");
		Activity circle = AppRun.follow(notices);
		AppRun.waitFor(() -> AppRun.screen(circle).contains("周末登山"));
		JobRun.tap(notices, "参加了你的活动");
		Activity event = AppRun.follow(notices);
		AppRun.waitFor(() -> AppRun.screen(event).contains("周六香山"));
		JobRun.tap(notices, "评论了你的活动");
		// The comment notice opens a screen that hosts the comments as a tab child, so the child
		// is read. Its input hint names the commenter to reply to.
		Activity comments = AppRun.child(AppRun.follow(notices));
		AppRun.waitFor(() -> AppRun.screen(comments).contains("几点集合?"));
		assertEquals("回复@老王:", ((EditText) comments.findViewById(R.id.et_message)).getHint().toString());

		home.resume();
		// After the notices are read the badge is INVISIBLE, not GONE, so the exact visibility is
		// compared.
		AppRun.waitFor(() -> count.getVisibility() == View.INVISIBLE);
	}
}
