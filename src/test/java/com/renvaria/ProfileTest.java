/*
 * Edits an existing profile and checks both the stored user and the mine tab. The account is
 * signed up and seeded through the backend, the home screen logs in, and the mine tab must show
 * the seeded nickname before the edit screen opens. Each row opens its own dialog or screen, and
 * the save button ends the edit. Pausing and resuming home then brings the new nickname and sex
 * onto the same tab activity.
 */
package com.renvaria;

import static com.renvaria.LoginTest.launch;
import static com.renvaria.LoginTest.logIn;
import static com.renvaria.LoginTest.post;
import static com.renvaria.LoginTest.signUp;
import static com.renvaria.SignUpTest.photo;
import static com.renvaria.SignUpTest.pickCity;
import static com.renvaria.SignUpTest.rotate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.renvaria.model.UserInfoModel;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.util.Util;

/** Edit the profile from the mine tab: a photo from the camera, nickname, sex, birthday, city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class ProfileTest extends AppRun {
	@Test
	public void editTheProfileAndTheMineTabShowsIt() throws Exception {
		String uid = signUp("li@mail.cn");
		// Seeds a nickname, birthday, sex and city for the new uid, so the edit below replaces
		// known values rather than empty ones.
		post("{\"type\":\"23\",\"userid\":\"" + uid + "\",\"name\":\"小李\",\"year\":1990,\"month\":5,\"day\":20,\"sex\":\"1\",\"cityid\":\"289\"}");
		ActivityController<HomePageBaseActivity> home = launch();
		logIn(home, "li@mail.cn", "pw1");
		Activity mine = AppRun.child(home.get());
		AppRun.waitFor(() -> AppRun.screen(mine).contains("小李"));
		mine.findViewById(R.id.tv_edit).performClick();
		Activity edit = AppRun.follow(mine);

		edit.findViewById(R.id.rl_avatar).performClick();
		// Item 0 of the avatar dialog leads to the camera here; SignUpTest picks item 1 for the
		// gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		// As a real camera would, the test writes the photo to the file the intent named in
		// EXTRA_OUTPUT before the result comes back. The result carries no data Intent, so the
		// screen has only that file to go on.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		rotate(edit);

		edit.findViewById(R.id.rl_name).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("小丽");
		name.getButton(Dialog.BUTTON_POSITIVE).performClick();
		edit.findViewById(R.id.rl_sex).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sex).clickOnItem(1);
		sex.getButton(Dialog.BUTTON_POSITIVE).performClick();
		edit.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 0 here is stored as birth month "1", which the
		// assertion below checks.
		date.updateDate(1992, 0, 8);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		pickCity(edit, "四川", "成都");
		edit.findViewById(R.id.tvButton).performClick();
		AppRun.waitFor(edit::isFinishing);

		UserInfoModel user = Util.getUserInfo(edit);
		assertEquals("成都", user.getResidecity());
		assertEquals("1", user.getBirthmonth());
		assertFalse(user.getAvatar().isEmpty());
		home.pause().resume();
		AppRun.waitFor(() -> AppRun.screen(mine).contains("小丽") && AppRun.screen(mine).contains("岁  女"));
	}
}
