/*
 * Holds the account test and the helpers that other tests import statically. signUp and post reach
 * the backend through plain HTTP form posts. launch goes from the launcher to a home screen
 * controller, and logIn uses that controller to pass through the mine tab's login screen. Besides
 * the user id, the test checks the circle in both local managers, the push alias and tag in the
 * JPushInterface preferences, and the home screen back on the mine tab showing the circle.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.core.CoreIConfig;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.db.UserGroupManager;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.ui.activity.LoginActivity;
import com.renvaria.ui.activity.MineTabActivity;
import com.renvaria.ui.activity.WelcomeActivity;
import com.renvaria.util.Util;

/** Log in from the mine tab; the helpers of the account tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class LoginTest extends AppRun {
	@Test
	public void logInFromTheMineTab() throws Exception {
		String uid = signUp("li@mail.cn");
		String circle = post("{\"type\":\"1\",\"userid\":\"" + uid
				+ "\",\"circlename\":\"骑行圈\",\"circledescription\":\"周末骑车\",\"circletype\":\"138\",\"cityid\":\"289\"}").getString("circleid");
		ActivityController<HomePageBaseActivity> home = launch();
		Activity login = logIn(home, "li@mail.cn", "pw1");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(uid, Util.getUserId(login));
		assertTrue(UserGroupManager.getInstance(login).isExistCircle(circle));
		assertEquals("骑行圈", GroupInfoManager.getInstance(login).getGroupInfo(circle).getGroupName());
		SharedPreferences push = login.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
		// The alias is lbk_ plus the user id, and each circle adds the tag lbk_chat_ plus its id.
		// For user id 7 and circle 12 these would be lbk_7 and lbk_chat_12.
		assertEquals("lbk_" + uid, push.getString("alias", ""));
		assertTrue(push.getStringSet("tags", null).contains("lbk_chat_" + circle));
		assertTrue(AppRun.child(home.get()) instanceof MineTabActivity);
		AppRun.waitFor(() -> AppRun.screen(home.get()).contains("骑行圈"));
	}

	/** The login screen, after the start that writes the type-to-Task map. */
	static Activity loginScreen() {
		((LBKApplication) RuntimeEnvironment.getApplication()).initTaskMap();
		// Built directly rather than through the launcher, so the map filled just above is the
		// only start work it gets.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The home screen the launcher opens, kept as a controller so that it can come back to the front. */
	static ActivityController<HomePageBaseActivity> launch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The launcher's queued intent is taken to build the home screen. Unlike JobRun's version,
		// the launcher is left undestroyed here.
		AppRun.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(HomePageBaseActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
	}

	/** Logs in from the mine tab; the home screen then shows the mine tab again. */
	static Activity logIn(ActivityController<HomePageBaseActivity> home, String name, String password) throws Exception {
		home.get().findViewById(R.id.rb_mine).performClick();
		Activity login = AppRun.follow(home.get());
		type(login, R.id.et_name, name);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.tv_login).performClick();
		// A successful login finishes the login screen, so isFinishing marks that the reply was
		// handled.
		AppRun.waitFor(login::isFinishing);
		// Pausing and resuming plays the home screen's return to the front after the login screen
		// closes, which is when it shows the mine tab again.
		home.pause().resume();
		return login;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Signs up with the e-mail and the password pw1 as the sign-up screen does; gives the user id. */
	static String signUp(String email) throws Exception {
		// Every account made here has the password pw1, which the tests then type to log in.
		return post("{\"type\":\"27\",\"email\":\"" + email + "\",\"password\":\"pw1\"}").getString("userid");
	}

	/** Sends one request entry to the backend as the app does, for what a job needs beforehand. */
	static JSONObject post(String entry) throws Exception {
		// The single entry is wrapped in a data array and URL-encoded as the json form field.
		// Callers read keys such as userid straight from the top-level reply object.
		return form(CoreIConfig.API_URL, "json=" + URLEncoder.encode("{\"data\":[" + entry + "]}", "UTF-8"));
	}

	/** A form POST to the backend stand-in, as the app and the SMS carrier send them. */
	static JSONObject form(String url, String body) throws Exception {
		// setDoOutput makes HttpURLConnection send the body as a POST. Reading the input stream
		// performs the request, and an error status throws IOException there.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// The whole reply is decoded as UTF-8 and must be one JSON object, or the JSONObject
		// constructor throws JSONException.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
