/*
 * Opens the launcher, follows it to the home screen and clicks each tab's radio button in turn,
 * checking which activity is hosted as the current tab child. The mine tab is the exception: with
 * no one logged in it starts LoginActivity, so follow is used there instead of child. The test
 * ends on the circle tab, waiting for its text to show.
 */
package com.renvaria;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.CircleTabActivity;
import com.renvaria.ui.activity.EventTabActivity;
import com.renvaria.ui.activity.LoginActivity;
import com.renvaria.ui.activity.MoreTabActivity;
import com.renvaria.ui.activity.WelcomeActivity;

/** The home screen's four tabs, reached from the launcher; the mine tab asks a logged-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends AppRun {
	@Test
	public void eachTabOpens() throws Exception {
		Activity home = AppRun.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertTrue(AppRun.child(home) instanceof CircleTabActivity);
		home.findViewById(R.id.rb_event).performClick();
		assertTrue(AppRun.child(home) instanceof EventTabActivity);
		home.findViewById(R.id.rb_more).performClick();
		assertTrue(AppRun.child(home) instanceof MoreTabActivity);
		home.findViewById(R.id.rb_mine).performClick();
		assertTrue(AppRun.follow(home) instanceof LoginActivity);
		home.findViewById(R.id.rb_circle).performClick();
		assertTrue(AppRun.child(home) instanceof CircleTabActivity);
		// The circle tab's content is awaited because it can appear after the tab activity itself.
		AppRun.waitFor(() -> AppRun.screen(home).contains("圈子"));
	}
}
