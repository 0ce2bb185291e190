/*
 * Builds the fixtures the job tests share by sending request entries through send, then saves a
 * login so the launcher starts as that user. Static fields keep the two users and the circle made
 * by twoMembers, so twoMembers must run before li, wang or circleId are read. homeController goes
 * from the launcher to the home screen and returns the controller, so tests can pause and resume
 * it. push and chat deliver broadcasts shaped like the push service's.
 */
package com.renvaria;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

import com.renvaria.core.IMCore;
import com.renvaria.model.CircleModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.ui.activity.WelcomeActivity;

/**
 * What the chat, push, notice, mine and more jobs share: users, circles and events made through the app's own
 * requests, the log-in the launcher then uses, pushes as the app gets them, and taps on what a screen shows.
 */
final class JobRun extends AppRun {
	/**
	 * Set by twoMembers and not cleared between tests; they hold whatever the last call stored.
	 */
	static UserInfoModel li, wang;
	static String circleId;

	/** 小李, logged in, made the circle 周末登山; 老王, who has an avatar, joined it. */
	static void twoMembers() throws Exception {
		li = user("li@mail.cn", "小李", false);
		wang = user("wang@mail.cn", "老王", true);
		circleId = circle(li, "周末登山");
		join(wang, circleId);
		logIn(li);
	}

	/** The home screen, reached from the launcher (which logs the saved user in). */
	static Activity home() throws Exception {
		return homeController().get();
	}

	/** The same, kept to pause and resume it as the screens opened over it come and go. */
	static ActivityController<HomePageBaseActivity> homeController() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The launcher queues its next screen only after its own work, so the test waits for an
		// intent. getNextStartedActivity then takes that intent off the queue, which peek does
		// not.
		AppRun.waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		welcome.pause().stop().destroy(); // it finished: gone from IMCore's listeners, as on a device
		// The home screen is built from the launcher's own intent, so it gets whatever extras the
		// launcher put there.
		return Robolectric.buildActivity(HomePageBaseActivity.class, next).setup();
	}

	/** The circle's chat tab, reached from the circle tab of the home screen. */
	static Activity openChat(Activity home) throws Exception {
		tap(AppRun.child(home), "周末登山");
		Activity circle = AppRun.follow(AppRun.child(home));
		// The circle is opened by tapping its name in the circle tab; then the chat tab of the
		// circle screen is selected, and its hosted child is returned.
		circle.findViewById(R.id.rb_chat).performClick();
		return AppRun.child(circle);
	}

	static LBKApplication app() {
		return (LBKApplication) RuntimeEnvironment.getApplication();
	}

	/** Registers a user (password "pw") and fills the profile, with an uploaded avatar if asked. */
	static UserInfoModel user(String email, String name, boolean avatar) throws Exception {
		// The first reply entry carries the user model, and only its id is kept. The password is
		// always pw, the value logIn saves later.
		String id = ((UserInfoModel) send("{'type':'27','email':'" + email + "','password':'pw'}").get(0).getObj()).getUserid();
		String file = "";
		if (avatar) {
			// The avatar file is named after the user id, sits in the cache directory and holds
			// the e-mail's bytes, so each user's file differs. Its path goes into the request's
			// file field.
			File picture = new File(app().getCacheDir(), id + ".jpg");
			Files.write(picture.toPath(), email.getBytes());
			file = ",'file':'" + picture + "'";
		}
		// The profile reply is returned, not the registration one, so the model carries the filled
		// profile that chat later reads the name and avatar md5 from.
		return (UserInfoModel) send("{'type':'23','userid':'" + id + "','name':'" + name
				+ "','year':1990,'month':1,'day':1,'sex':'1','cityid':'1'" + file + "}").get(0).getObj();
	}

	/** A circle of the outdoor type in Beijing; returns its id. */
	static String circle(UserInfoModel author, String name) throws Exception {
		return ((CircleModel) send("{'type':'1','userid':'" + author.getUserid() + "','circlename':'" + name
				+ "','circledescription':'一起玩','circletype':'13','cityid':'1'}").get(0).getObj()).getCircleId();
	}

	static void join(UserInfoModel user, String circleId) throws Exception {
		send("{'type':'6','userid':'" + user.getUserid() + "','circleid':'" + circleId + "','description':'我也想去'}");
	}

	/** An event starting tomorrow; returns its id. */
	static String event(UserInfoModel author, String circleId, String subject) throws Exception {
		// Times are in seconds: now in milliseconds divided by 1000, plus 86400, and the end is
		// 7200 later. For a clock at 1,000,000,000,000 ms, the start is 1,000,086,400 and the end
		// 1,000,093,600.
		long start = System.currentTimeMillis() / 1000 + 86400;
		// Unlike the other replies, this one's object is the id string itself.
		return (String) send("{'type':'8','userid':'" + author.getUserid() + "','circleid':'" + circleId + "','subject':'" + subject
				+ "','longitude':'116.4','latitude':'39.9','cityid':'1','starttime':'" + start + "','endtime':'" + (start + 7200)
				+ "','description':'带上水','address':'香山'}").get(0).getObj();
	}

	/** Saves the user and password as LoginActivity's handler does; the launcher then logs in with them. */
	static void logIn(UserInfoModel user) throws Exception {
		// Both values go into the preferences returned by getspOtherInfo. The password is the
		// fixed pw that user gives every account.
		IMCore.getInstance(app()).saveUserInfo(user, app().getspOtherInfo());
		IMCore.getInstance(app()).saveUserPwd("pw", app().getspOtherInfo());
	}

	/** Sends the broadcast that the push service sends to JPushReceiver. */
	static void push(String action, String message, String extra) throws Exception {
		Intent push = new Intent(action);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		push.putExtra(JPushInterface.EXTRA_TITLE, "烙饼客");
		// Callers write the extra with single quotes, which become double quotes here so the
		// receiver gets JSON; a null extra is sent as null.
		push.putExtra(JPushInterface.EXTRA_EXTRA, extra == null ? null : extra.replace('\'', '"'));
		app().sendBroadcast(push);
		AppRun.waitFor(() -> true);
	}

	/** A chat message pushed to the circle's members; "d" is the sender's avatar md5. */
	static void chat(UserInfoModel from, String circleId, String message) throws Exception {
		// The message is the pushed text. The extra gives the sender's id, the circle, the
		// sender's name and the avatar md5; the other keys carry fixed or empty values.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message, "{'t':'1','u':'" + from.getUserid() + "','c':'" + circleId + "','r':'','m':'1','n':'"
				+ from.getName() + "','p':'','d':'" + from.getAvatarMd5() + "'}");
	}
}
