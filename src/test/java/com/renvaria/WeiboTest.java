/*
 * Signs in with Weibo from the mine tab's login screen. It checks that a user new to the app lands
 * on CompleteRegisterActivity with a stored user whose name is the Weibo id plus a fixed suffix.
 */
package com.renvaria;

import static com.renvaria.LoginTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.renvaria.model.UserInfoModel;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.CompleteRegisterActivity;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.util.Util;

/** Sign in with Weibo from the login screen: a new user is signed up and goes on to complete the profile. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest extends AppRun {
	@Test
	public void newWeiboUserGoesOnToCompleteTheProfile() throws Exception {
		ActivityController<HomePageBaseActivity> home = launch();
		home.get().findViewById(R.id.rb_mine).performClick();
		Activity login = AppRun.follow(home.get());
		login.findViewById(R.id.tv_sina_login).performClick();
		Activity complete = AppRun.follow(login);
		assertTrue(complete instanceof CompleteRegisterActivity);
		UserInfoModel user = Util.getUserInfo(complete);
		assertEquals(user.getSinaid() + "@xweibo.com", user.getUserName());
		// The login screen is finishing rather than staying under the completion screen, so going
		// back from there does not return to it.
		assertTrue(login.isFinishing());
	}
}
