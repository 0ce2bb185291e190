/*
 * Logs a user in through the LoginTest helpers, confirms the exit dialog in the more tab and waits
 * for the exit row to hide. It then starts the app again as a visitor and checks the push
 * registration: no alias, and a single tag holding the district id of the saved city. The first
 * home controller is then used to log in again, so a logout must leave that screen able to log in
 * without a new one.
 */
package com.renvaria;

import static com.renvaria.LoginTest.launch;
import static com.renvaria.LoginTest.logIn;
import static com.renvaria.LoginTest.signUp;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.db.DistrictManager;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.util.Util;

/** Log out in the more tab, then log in again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class LogoutTest extends AppRun {
	@Test
	public void logOutAndLogInAgain() throws Exception {
		String uid = signUp("li@mail.cn");
		ActivityController<HomePageBaseActivity> home = launch();
		logIn(home, "li@mail.cn", "pw1");
		home.get().findViewById(R.id.rb_more).performClick();
		Activity more = AppRun.child(home.get());
		more.findViewById(R.id.rl_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The exit row hiding is the sign that the confirmed logout has been carried out.
		AppRun.waitFor(() -> more.findViewById(R.id.rl_exit).getVisibility() == View.GONE);
		assertEquals("", Util.getUserId(more));

		// a new start registers for pushes as a visitor: the city's district, no alias
		((LBKApplication) more.getApplication()).saveCity("北京");
		// The returned controller is not kept; only the push preferences written by this start are
		// checked.
		launch();
		SharedPreferences push = more.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
		assertEquals(null, push.getString("alias", null));
		assertEquals(Collections.singleton("" + DistrictManager.getInstance(more).GetDistrictWhereName("北京").getDid()),
				push.getStringSet("tags", null));

		logIn(home, "li@mail.cn", "pw1");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(uid, Util.getUserId(more));
	}
}
