/*
 * Shared set-up for the circle UI tests. Before each test, setUp binds the Robolectric application
 * and resets its task map. The static helpers build request entries as JSON text, and user and
 * login send some of them and store the login the way the app does. A test usually registers
 * users, sends circle, join and event entries, logs in, then reaches the home screen with home and
 * moves on with open, pull and back.
 */
package com.renvaria;

import static org.robolectric.Shadows.shadowOf;

import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.renvaria.core.IMCore;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.activity.WelcomeActivity;

/** The circle tests' set-up: the backend, other users' data sent as the screens send it, and a logged-in user. */
public abstract class CircleBase extends AppRun {
	/**
	 * Set again in every setUp, so it always holds the current test's application.
	 */
	protected LBKApplication app;

	@Before
	public void setUp() throws Exception {
		app = (LBKApplication) RuntimeEnvironment.getApplication();
		// Runs in setUp so each test starts from a freshly initialised task map before any request
		// is sent.
		app.initTaskMap();
	}

	/** Registers a user (type 27) and returns its id. */
	protected String user(String email) throws InterruptedException {
		// Takes the payload of the first reply and casts it to UserInfoModel. The email is joined
		// into the JSON without escaping, so it must not contain quotes. Every user gets the
		// password pw, which login relies on.
		return ((UserInfoModel) send("{\"type\":\"27\",\"email\":\"" + email + "\",\"password\":\"pw\"}").get(0).getObj()).getUserid();
	}

	/** Logs in (type 26) and stores the user as LoginActivity's handler does. */
	protected void login(String email) throws InterruptedException {
		UserInfoModel u = (UserInfoModel) send("{\"type\":\"26\",\"username\":\"" + email + "\",\"password\":\"pw\"}").get(0).getObj();
		IMCore.getInstance(app).saveUserInfo(u, app.getspOtherInfo());
		// Stores the same fixed pw that user registers with.
		IMCore.getInstance(app).saveUserPwd("pw", app.getspOtherInfo());
	}

	/** A circle the user creates (type 1); ids are given in order from 1. */
	protected static String circleEntry(String uid, String name, String type, String city) {
		// Values are joined without escaping. The description is always the name plus a fixed
		// suffix, and CircleViewTest matches that text on screen.
		return "{\"type\":\"1\",\"userid\":\"" + uid + "\",\"circlename\":\"" + name + "\",\"circledescription\":\"" + name
				+ "的圈子\",\"circletype\":\"" + type + "\",\"cityid\":\"" + city + "\"}";
	}

	/**
	 * A join request (type 6) of user uid to circle id circle; intro is the introduction that the
	 * member list later shows.
	 */
	protected static String joinEntry(String uid, String circle, String intro) {
		return "{\"type\":\"6\",\"userid\":\"" + uid + "\",\"circleid\":\"" + circle + "\",\"description\":\"" + intro + "\"}";
	}

	/** An event of the circle starting tomorrow (type 8). */
	protected static String eventEntry(String uid, String circle, String subject, String city) {
		// Times are in epoch seconds. With now at 1,000,000,000 the start is 1,000,086,400 and the
		// end is 3600 later. The coordinates are fixed, so every event sits at the same point.
		long start = System.currentTimeMillis() / 1000 + 86400;
		return "{\"type\":\"8\",\"userid\":\"" + uid + "\",\"subject\":\"" + subject + "\",\"circleid\":\"" + circle
				+ "\",\"longitude\":\"116.4\",\"latitude\":\"39.9\",\"cityid\":\"" + city + "\",\"starttime\":\"" + start
				+ "\",\"endtime\":\"" + (start + 3600) + "\",\"description\":\"" + subject + "\",\"address\":\"" + subject + "\"}";
	}

	/** The home screen, reached from the launcher. */
	protected Activity home() throws Exception {
		return AppRun.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	/** The circle 山野徒步, opened from a row or tile of the circle tab. */
	protected static Activity open(Activity tab) throws Exception {
		// Always opens the circle with this name, so any test that calls open must have created
		// it.
		tap(tab, "山野徒步");
		return AppRun.follow(tab);
	}

	/** Pulls the list down past its refresh header and lets go. */
	protected static void pull(View list) {
		// Three touches at x 10: down at y 10, then move and up at y 1010. That 1000-pixel drag
		// goes past the header, and the events go straight to onTouchEvent.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1], 0));
	}

	/** JPush as its server would see the app: the tags it last set. */
	protected Set<String> pushTags() {
		// Returns null if no tags were ever stored, so callers that call contains need tags to
		// have been set first.
		return app.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE).getStringSet("tags", null);
	}

	/** Gives the opener the result that the opened screen finished with. */
	protected static void back(Activity opener, Activity opened) {
		// Uses the opened screen's launch intent as the request, with whatever result code and
		// data it set; call it only after that screen has set its result.
		shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}
}
