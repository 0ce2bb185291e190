/*
 * Gives the event tests a common set-up and helpers. Before each test, setUp logs in 老李, whose id
 * becomes owner, and creates the circle 羊城徒步 with a type 1 request, keeping its id. event() then
 * builds entries in that circle for tests to pass to send, and circleEvents and openEvent open its
 * screens. The other helpers do in the test what the system or hardware would do: a last known
 * location, a pause and resume, handing back an activity result, a camera JPEG, a tap on a list's
 * load-more footer.
 */
package com.renvaria;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.renvaria.core.IMCore;
import com.renvaria.model.CircleModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.BaseCircleDetailsActivity;

/** The event tests' set-up: users, a circle in 广州 and events made through the app's own requests. */
abstract class EventRun extends AppRun {
	/**
	 * Seconds in a day: event times are in seconds, not milliseconds.
	 */
	static final long DAY = 86400;
	LBKApplication app;
	/**
	 * Both are set in setUp before every test: owner holds 老李's user id and circleId the circle's
	 * id.
	 */
	String owner, circleId;

	@Before
	public void setUp() throws Exception {
		app = (LBKApplication) RuntimeEnvironment.getApplication();
		owner = logIn("li@mail.cn", "老李");
		// The circle's id is read from the model that the first reply entry carries.
		circleId = ((CircleModel) send("{\"type\":\"1\",\"userid\":\"" + owner + "\",\"circlename\":\"羊城徒步\",\"circledescription\":\"周末走山\","
				+ "\"circletype\":\"13\",\"cityid\":\"289\"}").get(0).getObj()).getCircleId();
	}

	/** Registers (27), names (23), logs in (26) and keeps the user as LoginActivity does; returns the user id. */
	String logIn(String email, String name) throws InterruptedException {
		// The first reply's model gives the new user's id, which the next two requests use.
		String id = ((UserInfoModel) send("{\"type\":\"27\",\"email\":\"" + email + "\",\"password\":\"pw\"}").get(0).getObj()).getUserid();
		send("{\"type\":\"23\",\"userid\":\"" + id + "\",\"name\":\"" + name + "\",\"year\":1990,\"month\":5,\"day\":1,\"sex\":\"1\",\"cityid\":\"289\"}");
		UserInfoModel user = (UserInfoModel) send("{\"type\":\"26\",\"username\":\"" + email + "\",\"password\":\"pw\"}").get(0).getObj();
		// Saving the user and password through IMCore into getspOtherInfo, as LoginActivity does,
		// lets the screens opened next act for this user.
		IMCore.getInstance(app).saveUserInfo(user, app.getspOtherInfo());
		IMCore.getInstance(app).saveUserPwd("pw", app.getspOtherInfo());
		return id;
	}

	/** A type 8 entry of the owner in the circle, in 广州, starting in the given seconds from now and lasting a day. */
	String event(String subject, double lat, double lon, long startIn) {
		// The start is in epoch seconds plus startIn: with 2 * DAY, the event starts 172800 s from
		// now and ends DAY seconds after that.
		long start = System.currentTimeMillis() / 1000 + startIn;
		// The address is the subject followed by 路, the text the tests look for, such as 白云山路.
		return "{\"type\":\"8\",\"userid\":\"" + owner + "\",\"subject\":\"" + subject + "\",\"circleid\":\"" + circleId + "\",\"longitude\":\"" + lon
				+ "\",\"latitude\":\"" + lat + "\",\"cityid\":\"289\",\"starttime\":\"" + start + "\",\"endtime\":\"" + (start + DAY)
				+ "\",\"description\":\"带水\",\"address\":\"" + subject + "路\"}";
	}

	/** The phone's last known fix, as its GPS would leave it. */
	void locateAt(double lat, double lon) {
		// The shadow LocationManager returns this location when the app asks for the GPS
		// provider's last known location.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The circle's screen (BaseCircleDetailsActivity, as a circle row opens it) switched to its events tab. */
	Activity circleEvents() throws InterruptedException {
		// Only the id and name are set; the rest is loaded by the circle screen, and circleEvents
		// waits for it.
		CircleModel circle = new CircleModel();
		circle.setCircleId(circleId);
		circle.setCircleName("羊城徒步");
		Activity base = Robolectric.buildActivity(BaseCircleDetailsActivity.class,
				BaseCircleDetailsActivity.actionIntentLaunch(app, circle, 2)).setup().get();
		// the screen has loaded the circle (whose status the events tab takes) before the tab is tapped
		AppRun.waitForCircle(base);
		base.findViewById(R.id.rb_event).performClick();
		// child returns the activity that the base screen now shows for the tapped tab.
		return AppRun.child(base);
	}

	/** Opens an event from its circle's events tab, as a user taps its row. */
	Activity openEvent(String subject) throws Exception {
		Activity tab = circleEvents();
		tap(tab.findViewById(R.id.lv_event), subject);
		return AppRun.follow(tab);
	}

	/** Pauses and resumes a screen, as when the user comes back to it. */
	static void comeBack(Activity screen) {
		// Only onPause and onResume run, by reflection, with no stop or restart between them.
		ReflectionHelpers.callInstanceMethod(screen, "onPause");
		ReflectionHelpers.callInstanceMethod(screen, "onResume");
	}

	/** Hands the result of a screen opened for a result back to the screen that asked, as the system does. */
	static void answer(Activity asker, Activity screen) {
		// The request intent handed back is the screen's own intent; the code and data are those
		// the screen set as its result.
		shadowOf(asker).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Writes a small real JPEG, as a camera would. */
	static File jpeg(File file) throws Exception {
		// mkdirs creates folders such as DCIM/Camera or the camera output's folder, then an
		// all-black 480x360 RGB image is written as JPEG.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Scrolls the list to its end and taps its "load more" footer. */
	static void loadMore(ListView list) throws InterruptedException {
		// Selecting the last position lays out the footer so that tap can find its 更多 text.
		list.setSelection(list.getCount() - 1);
		tap(list, "更多");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Looks from the decor view, so the whole window is searched, including the counters tvTwo and
	 * tvThree on a details screen.
	 */
	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}
}
