/*
 * Starts the app as the launcher does, from WelcomeActivity, and follows it to
 * HomePageBaseActivity with CircleTabActivity as its tab child, printing the text of both screens
 * along the way. The second test raises the version the backend reports so that the welcome screen
 * shows the update dialog.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvaria.ui.activity.CircleTabActivity;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.ui.activity.WelcomeActivity;

/** The start from the launcher; the README's start command runs it and prints what the screens show. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {
	@Test
	public void launcherOpensTheCircleTab() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("WelcomeActivity: " + AppRun.screen(welcome));
		Activity home = AppRun.follow(welcome);
		assertEquals(HomePageBaseActivity.class, home.getClass());
		assertTrue(AppRun.child(home) instanceof CircleTabActivity);
		// the circle list's refresh header shows its update time once the list has loaded
		AppRun.waitFor(() -> AppRun.screen(home).contains("最近更新"));
		System.out.println("HomePageBaseActivity: " + AppRun.screen(home));
	}

	@Test
	public void newerServerVersionShowsTheUpdateDialog() throws Exception {
		// Only the third argument, the message, is checked in the dialog below.
		AppRun.backend.setVersion(9.0, "http://images.example:18889/lbk.apk", "修复了若干问题");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Waited for rather than read at once, since the dialog may appear only after setup has
		// returned.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了若干问题", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
