/*
 * Base class and toolkit for Robolectric tests that drive the app through its real screens against
 * a backend that is started for each test. start patches a host feature flag and mounts external
 * storage, then starts the backend. stop unhooks the activity listeners, then stops it. waitFor is
 * the core loop that follow, send and tap poll through, because replies come from IMCore worker
 * threads and reach the UI through the main looper. find and texts walk the view tree depth-first
 * and skip invisible branches.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import com.renvaria.core.BaseLaoBingListener;
import com.renvaria.core.IMCore;
import com.renvaria.model.CircleModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import backend.Backend;

/** Runs the app as a user would: the backend stand-in, the host's settings, and waiting on IMCore's threads. */
public class AppRun {
	public static Backend backend;

	/** A job test that extends this class runs with the backend started before it and stopped after it. */
	@Before
	public void startApp() throws Exception {
		start();
	}

	@After
	public void stopApp() {
		stop();
	}

	public static void start() throws Exception {
		// ActivityGroup's LocalActivityManager fails on SDK 35 under Robolectric while this host flag is on.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replaces the static flags holder so the framework reads the patched value; this must
		// happen before any ActivityGroup is built.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// Util's camera helper checks this state and starts nothing unless storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend = Backend.start();
	}

	public static void stop() {
		// IMCore's listeners are static: screens of this test must not answer the next one's requests
		IMCore.getAllListeners(null).removeIf(listener -> listener instanceof Activity);
		backend.stop();
	}

	/** Idles the main looper until the condition holds: results come from worker threads through runOnUiThread. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 seconds, before the test fails.
		for (int i = 0; i < 300; i++) {
			// Idles first so queued main-thread work has run before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until a circle's screen has the circle's details, whose status its events tab takes when tapped. */
	public static void waitForCircle(Activity circle) throws InterruptedException {
		waitFor(() -> !ReflectionHelpers.<CircleModel>getField(circle, "mCircle").getAuthorid().isEmpty());
	}

	/** Starts the screen that the given one asked for, as the system would. */
	public static Activity follow(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Builds the requested screen from the intent's component and takes it through create,
		// start and resume, with the intent attached.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Sends the entries (JSON, quotes may be single) in one LBK_Task, as the screens do, and waits for a 200 reply to each. */
	public static List<Analytic_Query> send(String... entries) throws InterruptedException {
		LBKApplication app = (LBKApplication) RuntimeEnvironment.getApplication();
		app.initTaskMap();
		String data = String.join(",", entries);
		// Counts the entries by their "type" keys, single- or double-quoted, because one reply is
		// awaited per key. Two entries split into three parts, so count is 2.
		int count = data.split("['\"]type['\"]").length - 1;
		List<Analytic_Query> results = new CopyOnWriteArrayList<Analytic_Query>();
		IMCore.getInstance(app).LBK_Task(new BaseLaoBingListener() {
			@Override
			public void onFinish_LBK_Task(BasicAnalytic ba) {
				// Replies are added from worker threads, which is why the list is copy-on-write.
				results.add((Analytic_Query) ba);
			}
		}, "json={\"data\":[" + data + "]}", app.getspOtherInfo(), "", true);
		waitFor(() -> results.size() == count);
		for (Analytic_Query aq : results)
			assertEquals(aq.getMsg(), 200, aq.getC());
		return new ArrayList<Analytic_Query>(results);
	}

	/** Waits for a text on the screen and taps it, as a finger would. */
	public static void tap(Activity screen, String text) throws InterruptedException {
		tap(screen.getWindow().getDecorView(), text);
	}

	/** Waits for the first visible text that contains the given one and clicks its nearest clickable view, or its list row. */
	public static void tap(View root, String text) throws InterruptedException {
		waitFor(() -> find(root, text) != null);
		View v = find(root, text);
		// Climbs to the nearest ancestor with a click listener. A row whose parent is an
		// AdapterView is clicked through the list instead, so the list's item listener gets the
		// position and id.
		while (!v.hasOnClickListeners()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int at = list.getPositionForView(v);
				list.performItemClick(v, at, list.getItemIdAtPosition(at));
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The first visible text view whose text contains the given one. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Children are visited in order, so the first match in layout order wins. Because the
		// match uses contains, "消息" also matches "消息21".
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The tab child that an ActivityGroup shows now. */
	public static Activity child(Activity group) {
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** The texts a user sees on a screen, in order. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Each non-empty text is followed by " | " so tests can check the result with contains.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append(" | ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
