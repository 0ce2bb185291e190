package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import com.renvaria.core.BaseLaoBingListener;
import com.renvaria.core.IMCore;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.activity.WelcomeActivity;

/** The circle tests' set-up: the backend, other users' data sent as the screens send it, and a logged-in user. */
public abstract class CircleBase {
	protected LBKApplication app;

	@Before
	public void setUp() throws Exception {
		AppRun.start();
		app = (LBKApplication) RuntimeEnvironment.getApplication();
		app.initTaskMap();
	}

	@After
	public void tearDown() {
		// IMCore's listeners are static: screens of this test must not answer the next one's requests
		IMCore.getAllListeners(null).removeIf(l -> l instanceof Activity);
		AppRun.stop();
	}

	/** Sends the entries in one LBK_Task, as the screens do, and waits for a reply to each. */
	protected List<Analytic_Query> send(String... entries) throws InterruptedException {
		List<Analytic_Query> results = new CopyOnWriteArrayList<Analytic_Query>();
		IMCore.getInstance(app).LBK_Task(new BaseLaoBingListener() {
			@Override
			public void onFinish_LBK_Task(BasicAnalytic ba) {
				results.add((Analytic_Query) ba);
			}
		}, "json={\"data\":[" + String.join(",", entries) + "]}", app.getspOtherInfo(), "", true);
		AppRun.waitFor(() -> results.size() == entries.length);
		for (Analytic_Query aq : results)
			assertEquals(aq.getMsg(), 200, aq.getC());
		return new ArrayList<Analytic_Query>(results);
	}

	/** Registers a user (type 27) and returns its id. */
	protected String user(String email) throws InterruptedException {
		return ((UserInfoModel) send("{\"type\":\"27\",\"email\":\"" + email + "\",\"password\":\"pw\"}").get(0).getObj()).getUserid();
	}

	/** Logs in (type 26) and stores the user as LoginActivity's handler does. */
	protected void login(String email) throws InterruptedException {
		UserInfoModel u = (UserInfoModel) send("{\"type\":\"26\",\"username\":\"" + email + "\",\"password\":\"pw\"}").get(0).getObj();
		IMCore.getInstance(app).saveUserInfo(u, app.getspOtherInfo());
		IMCore.getInstance(app).saveUserPwd("pw", app.getspOtherInfo());
	}

	/** A circle the user creates (type 1); ids are given in order from 1. */
	protected static String circleEntry(String uid, String name, String type, String city) {
		return "{\"type\":\"1\",\"userid\":\"" + uid + "\",\"circlename\":\"" + name + "\",\"circledescription\":\"" + name
				+ "的圈子\",\"circletype\":\"" + type + "\",\"cityid\":\"" + city + "\"}";
	}

	protected static String joinEntry(String uid, String circle, String intro) {
		return "{\"type\":\"6\",\"userid\":\"" + uid + "\",\"circleid\":\"" + circle + "\",\"description\":\"" + intro + "\"}";
	}

	/** An event of the circle starting tomorrow (type 8). */
	protected static String eventEntry(String uid, String circle, String subject, String city) {
		long start = System.currentTimeMillis() / 1000 + 86400;
		return "{\"type\":\"8\",\"userid\":\"" + uid + "\",\"subject\":\"" + subject + "\",\"circleid\":\"" + circle
				+ "\",\"longitude\":\"116.4\",\"latitude\":\"39.9\",\"cityid\":\"" + city + "\",\"starttime\":\"" + start
				+ "\",\"endtime\":\"" + (start + 3600) + "\",\"description\":\"" + subject + "\",\"address\":\"" + subject + "\"}";
	}

	/** The home screen, reached from the launcher. */
	protected Activity home() throws Exception {
		return AppRun.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	/** Clicks the view showing the text, or its nearest clickable ancestor, as a finger would. */
	protected static void click(Activity activity, String text) throws InterruptedException {
		AppRun.waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
		View v = find(activity.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				list.performItemClick(v, list.getPositionForView(v), 0);
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Pulls the list down past its refresh header and lets go. */
	protected static void pull(View list) {
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, 10 + e[1], 0));
	}

	/** JPush as its server would see the app: the tags it last set. */
	protected Set<String> pushTags() {
		return app.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE).getStringSet("tags", null);
	}

	/** Gives the opener the result that the opened screen finished with. */
	protected static void back(Activity opener, Activity opened) {
		shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
