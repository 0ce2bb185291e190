/*
 * Drives sign-up from the mine tab's login screen into CompleteRegisterActivity, then checks the
 * stored user and the refreshed mine tab. The second test covers an e-mail already taken, a form
 * kept across recreation, and a large gallery photo picked after the app's image folder is
 * deleted. The static helpers photo, rotate and pickCity, shared with ProfileTest, stand in for
 * the gallery or camera, the rotate screen and the district lists. Each helper hands a finished
 * screen's result back with receiveResult, because Robolectric delivers no result by itself.
 */
package com.renvaria;

import static com.renvaria.LoginTest.launch;
import static com.renvaria.LoginTest.signUp;
import static com.renvaria.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.model.District;
import com.renvaria.model.UserInfoModel;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.CompleteRegisterActivity;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.ui.activity.MineTabActivity;
import com.renvaria.util.Util;

/** Sign up from the mine tab, then complete the profile: avatar from the gallery, city, birthday, sex. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class SignUpTest extends AppRun {
	@Test
	public void signUpAndCompleteTheProfile() throws Exception {
		ActivityController<HomePageBaseActivity> home = launch();
		Activity register = register(home, "mei@mail.cn");
		register.findViewById(R.id.tvButton).performClick();
		Activity complete = AppRun.follow(register);
		assertTrue(complete instanceof CompleteRegisterActivity);

		complete.findViewById(R.id.iv_avatar).performClick();
		// Item 1 of the avatar dialog is the gallery, as the ACTION_PICK check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(complete).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image is a small photo written under the app's image folder and returned as a
		// file Uri in the result's data.
		shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(Util.getImageSavePath(), "pick.jpg")))));
		rotate(complete);
		pickCity(complete, "广东", "广州");
		complete.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 4 is the fifth month; only the year is asserted below.
		date.updateDate(1990, 4, 20);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		complete.findViewById(R.id.ll_female).performClick();
		// On this screen et_name is the nickname field; on the register screen the same id takes
		// the e-mail.
		type(complete, R.id.et_name, "阿梅");
		complete.findViewById(R.id.tvButton).performClick();
		AppRun.waitFor(complete::isFinishing);

		UserInfoModel user = Util.getUserInfo(complete);
		assertEquals("广州", user.getResidecity());
		assertEquals("1990", user.getBirthyear());
		assertFalse(user.getAvatar().isEmpty());
		home.pause().resume();
		Activity mine = AppRun.child(home.get());
		assertTrue(mine instanceof MineTabActivity);
		AppRun.waitFor(() -> AppRun.screen(mine).contains("阿梅") && AppRun.screen(mine).contains("岁  女"));
	}

	@Test
	public void aTakenEmailAFormAfterRecreationAndABigPhotoWithNoImageFolder() throws Exception {
		signUp("lan@mail.cn");
		ActivityController<HomePageBaseActivity> home = launch();
		Activity register = register(home, "lan@mail.cn");
		register.findViewById(R.id.tvButton).performClick();
		// the login screen below hears the same reply and may show the toast first
		Dialog progress = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
		// A fresh address in the same e-mail field lets the second attempt go through.
		type(register, R.id.et_name, "lan2@mail.cn");
		register.findViewById(R.id.tvButton).performClick();
		AppRun.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		// Built through a controller from the started intent, so that recreate() below can destroy
		// it and build a new instance from its saved state.
		ActivityController<CompleteRegisterActivity> screen = Robolectric.buildActivity(CompleteRegisterActivity.class, shadowOf(register).getNextStartedActivity()).setup();
		type(screen.get(), R.id.et_name, "阿兰");
		screen.get().findViewById(R.id.ll_female).performClick();
		Activity complete = screen.recreate().get();
		assertEquals("阿兰", ((EditText) complete.findViewById(R.id.et_name)).getText().toString());
		assertTrue(((CheckBox) complete.findViewById(R.id.cb_female)).isChecked());

		// a gallery photo over 640 px while the app's image folder is gone: shown, and handed back as a file that exists
		File big = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg"), 800, 600);
		// Files.walk throws NoSuchFileException if the folder is already gone, so it must exist at
		// this point.
		try (Stream<Path> files = Files.walk(new File(Util.getImageSavePath()).toPath())) {
			// Walk yields a folder before its contents. Reversed, every file and subfolder comes
			// before its parent, which File.delete needs because it cannot remove a folder that is
			// not empty.
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		complete.findViewById(R.id.iv_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(complete).receiveResult(shadowOf(complete).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		Activity rotation = AppRun.follow(complete);
		ImageView shown = rotation.findViewById(R.id.iv_image);
		AppRun.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap() != null);
		rotation.findViewById(R.id.tvButton).performClick();
		// The path handed back under imagepath must name an existing file, so the app has to write
		// it even though its folder was deleted.
		assertTrue(new File(shadowOf(rotation).getResultIntent().getStringExtra("imagepath")).isFile());
	}

	/** The register screen, opened from the mine tab's login screen, with the e-mail and the password pw123 typed. */
	private static Activity register(ActivityController<HomePageBaseActivity> home, String email) throws Exception {
		home.get().findViewById(R.id.rb_mine).performClick();
		Activity login = AppRun.follow(home.get());
		login.findViewById(R.id.tvButton).performClick();
		Activity register = AppRun.follow(login);
		type(register, R.id.et_name, email);
		type(register, R.id.et_password, "pw123");
		return register;
	}

	/** A photo under the app's image folder, as the gallery or the camera leaves one. */
	static File photo(File file) throws Exception {
		// 80 by 60 stays well below the 800 by 600 photo that the second test uses as a large one.
		return photo(file, 80, 60);
	}

	static File photo(File file, int width, int height) throws Exception {
		// Creates missing folders first. A file with no parent folder would throw a
		// NullPointerException here; every caller passes one inside a folder.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Confirms the photo on the rotate screen that the given screen opened. */
	static void rotate(Activity screen) throws Exception {
		Activity rotation = AppRun.follow(screen);
		// Confirms only once the ImageView has a drawable, so the rotate screen has an image to
		// hand back.
		AppRun.waitFor(() -> ((ImageView) rotation.findViewById(R.id.iv_image)).getDrawable() != null);
		rotation.findViewById(R.id.tvButton).performClick();
		back(rotation, screen);
	}

	/** Picks a city through the province and city lists that the screen's rl_city opens. */
	static void pickCity(Activity screen, String province, String city) throws Exception {
		screen.findViewById(R.id.rl_city).performClick();
		Activity provinces = AppRun.follow(screen);
		choose(provinces, province);
		Activity cities = AppRun.follow(provinces);
		choose(cities, city);
		// Order matters here. The city list's result goes to the province list first, and back
		// then asserts that the province list is finishing too before passing its result on.
		back(cities, provinces);
		back(provinces, screen);
	}

	private static void choose(Activity list, String name) {
		ListView view = (ListView) list.findViewById(R.id.lv_provinces);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Every item whose name matches is clicked, so a duplicate name clicks twice and no
			// match clicks nothing. The position is passed as the id, and no view is given.
			if (((District) view.getAdapter().getItem(i)).getName().equals(name))
				view.performItemClick(null, i, i);
		}
	}

	/** Hands the result of a finished screen to the one that started it. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// receiveResult matches the request by the finished screen's own starting Intent, then
		// delivers its result code and data to the starter.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
