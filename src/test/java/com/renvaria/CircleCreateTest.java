/*
 * Drives the create-circle form from start to finish: type a name and description, pick the second
 * type, take a picture from the camera through RotationImageActivity, and submit. It then checks
 * the new circle's screen, the local group store and the refreshed tab. Other tests cover editing
 * one's own circle with a gallery picture, and the draft kept on back, also when no city is
 * listed. They also check that typed text survives recreation and that the 16 and 140 character
 * limits hold. The picture helper plays the outside apps: it writes a JPEG where the form expects
 * one and hands the result back by hand.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.db.UserGroupManager;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.BaseCircleDetailsActivity;
import com.renvaria.ui.activity.CreateCircleActivity;
import com.renvaria.ui.activity.RotationImageActivity;

/** Create a circle with a picture, edit one's own, keep a draft; the limits of the form. */
@RunWith(RobolectricTestRunner.class)
public class CircleCreateTest extends CircleBase {
	/**
	 * setText goes through the fields' input filters and text watchers, which the length test
	 * depends on.
	 */
	private static void type(Activity form, String name, String description) {
		((EditText) form.findViewById(R.id.et_circle_name)).setText(name);
		((EditText) form.findViewById(R.id.et_circle_description)).setText(description);
	}

	/** Picks the picture (0 camera, 1 gallery), turns it once and takes it as RotationImageActivity returns it. */
	private static void picture(Activity form, int how) throws Exception {
		// The source dialog's item index picks the source: 0 starts the camera, 1 the gallery.
		form.findViewById(R.id.rl_choose_iamge).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(how);
		Intent asked = shadowOf(form).getNextStartedActivity();
		if (how == 1) // the gallery offers the user's own photos
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.getData());
		// For the camera, the JPEG goes to the path the form passed as EXTRA_OUTPUT and the result
		// carries no data. For the gallery, it goes to the cache and its file URI comes back as
		// the result data.
		File photo = jpeg(how == 0 ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(form.getCacheDir(), "gallery.jpg"));
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, how == 0 ? null : new Intent().setData(Uri.fromFile(photo)));
		Activity rotate = AppRun.follow(form);
		assertTrue(rotate instanceof RotationImageActivity);
		// Waits until the rotate screen shows the decoded image before turning it.
		AppRun.waitFor(() -> ((ImageView) rotate.findViewById(R.id.iv_image)).getDrawable() != null);
		rotate.findViewById(R.id.btn_left).performClick();
		rotate.findViewById(R.id.tvButton).performClick();
		// The form only gets the turned picture through this result, passed back by hand.
		back(form, rotate);
	}

	private static File jpeg(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 800 by 600 bitmap at JPEG quality 90; only that it decodes matters, not what
			// it shows.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void createWithACameraPictureOpensTheNewCircle() throws Exception {
		String b = user("b@mail.cn");
		// Two circles already exist as ids 1 and 2, so the new circle gets id 3, which the group
		// check below looks up.
		send(circleEntry(b, "山野徒步", "13", "1"), circleEntry(b, "海边摄影", "140", "1"));
		user("a@mail.cn");
		// User a has no circles yet, so a becomes the owner of the circle created here.
		login("a@mail.cn");
		Activity tab = AppRun.child(home());
		AppRun.waitFor(() -> AppRun.screen(tab).contains("下拉刷新"));
		tab.findViewById(R.id.tvButton).performClick();
		Activity form = AppRun.follow(tab);
		type(form, "周末骑行", "每周六早上出发");
		// The second type radio; the refreshed tab later lists the new circle under 骑行.
		form.findViewById(R.id.cb_two).performClick();
		picture(form, 0);
		form.findViewById(R.id.tvButton).performClick();

		Activity circle = AppRun.follow(form);
		assertTrue(circle instanceof BaseCircleDetailsActivity);
		// The toast and the stored group are checked before the details tab has loaded.
		assertEquals("圈子创建成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(UserGroupManager.getInstance(app).getGroupInfo("3"));
		Activity details = AppRun.child(circle); // the new circle opens on its details tab
		AppRun.waitFor(() -> AppRun.screen(details).contains("周末骑行 | "));
		AppRun.waitFor(() -> AppRun.screen(details).contains("每周六早上出发 | 圈子成员(1) | 圈主 | 编辑圈子"));
		AppRun.waitFor(() -> ((AsyncImageView) details.findViewById(R.id.iv_circle_image)).getImageClientPath() != null);
		// The tab built before the circle was created only lists it once it is pulled to refresh.
		pull(tab.findViewById(R.id.lv_circle));
		AppRun.waitFor(() -> AppRun.screen(tab).contains("骑行 (1) | 周末骑行"));
	}

	@Test
	public void editOwnCircleWithAGalleryPicture() throws Exception {
		send(circleEntry(user("a@mail.cn"), "山野徒步", "13", "1"));
		login("a@mail.cn");
		Activity tab = AppRun.child(home());
		Activity circle = open(tab);
		circle.findViewById(R.id.rb_details).performClick();
		// The edit button sits on the details child, and the form is started from that child, not
		// from the circle screen.
		tap(AppRun.child(circle), "编辑圈子");
		Activity form = AppRun.follow(AppRun.child(circle));
		assertEquals("山野徒步", ((TextView) form.findViewById(R.id.et_circle_name)).getText().toString());
		// The circle was made with type 13, which the form shows as its first radio.
		assertTrue(((RadioButton) form.findViewById(R.id.cb_one)).isChecked());
		type(form, "山野徒步团", "每月一次");
		picture(form, 1);
		form.findViewById(R.id.tvButton).performClick();
		// A successful edit only finishes the form; it does not open a new screen as creating
		// does.
		AppRun.waitFor(form::isFinishing);
		assertEquals("圈子编辑成功", ShadowToast.getTextOfLatestToast());

		// The reopened circle's title shows the new name, so the server's copy changed.
		Activity again = open(tab);
		AppRun.waitFor(() -> AppRun.screen(again).startsWith("返回 | 山野徒步团 | "));
	}

	@Test
	public void draftIsKeptOnBack() throws Exception {
		user("a@mail.cn");
		login("a@mail.cn");
		Activity tab = AppRun.child(home());
		tab.findViewById(R.id.tvButton).performClick();
		Activity form = AppRun.follow(tab);
		type(form, "周末骑行", "每周六早上出发");
		form.findViewById(R.id.cb_two).performClick();
		// Going back from a filled form that was not sent asks whether to save it; the positive
		// button keeps it as a draft.
		form.onBackPressed();
		assertEquals("圈子尚未创建,是否保存?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(form::isFinishing);

		tab.findViewById(R.id.tvButton).performClick();
		Activity again = AppRun.follow(tab);
		// A fresh form instance reads the draft back. The radio is waited for rather than checked
		// at once.
		assertEquals("周末骑行", ((TextView) again.findViewById(R.id.et_circle_name)).getText().toString());
		assertEquals("每周六早上出发", ((TextView) again.findViewById(R.id.et_circle_description)).getText().toString());
		AppRun.waitFor(() -> ((RadioButton) again.findViewById(R.id.cb_two)).isChecked());
	}

	@Test
	public void draftWithNoCityOpensAgain() throws Exception {
		app.gpsAddressLocation(35.68, 139.69, "东京"); // the phone is in a city the app does not list
		// Built on its own, with no login and no home screen.
		Activity form = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
		type(form, "周末骑行", "每周六早上出发");
		form.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(form::isFinishing);
		// The draft still comes back even though no listed city was found.
		Activity again = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
		assertEquals("周末骑行", ((TextView) again.findViewById(R.id.et_circle_name)).getText().toString());
	}

	@Test
	public void typedTextOutlivesRecreation() throws Exception {
		ActivityController<CreateCircleActivity> form = Robolectric.buildActivity(CreateCircleActivity.class).setup();
		type(form.get(), "周末骑行", "每周六早上出发");
		form.recreate(); // as when the camera app in front made the system drop the form
		assertEquals("周末骑行", ((TextView) form.get().findViewById(R.id.et_circle_name)).getText().toString());
		assertEquals("每周六早上出发", ((TextView) form.get().findViewById(R.id.et_circle_description)).getText().toString());
	}

	@Test
	public void nameOver16AndDescriptionOver140AreRefused() throws Exception {
		Activity form = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
		// 17 and 141 characters, one over each limit.
		String name = "一二三四五六七八九十一二三四五六七", description = "好".repeat(141);
		type(form, name, description);
		// The filters cut the name to 16 and the description to 140, so the counter reads 140/140.
		assertEquals(name.substring(0, 16), ((TextView) form.findViewById(R.id.et_circle_name)).getText().toString());
		assertEquals(description.substring(0, 140), ((TextView) form.findViewById(R.id.et_circle_description)).getText().toString());
		assertEquals("140/140", ((TextView) form.findViewById(R.id.tv_num)).getText().toString());
		assertEquals("圈子描述不能超过140字", ShadowToast.getTextOfLatestToast());
		// Exactly two toasts, one for each refused field; the latest is the description's.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
