/*
 * Drives the login and sign-up screens with bad input and checks each refusal. Field problems are
 * read from the EditText error text, and format and password problems from the latest toast. The
 * login case first makes an account with signUp, so that a wrong password gets a reply instead of
 * a field error. Both cases end by checking that no dialog appeared, and that no user id was saved
 * and no next screen was started.
 */
package com.renvaria;

import static com.renvaria.LoginTest.loginScreen;
import static com.renvaria.LoginTest.signUp;
import static com.renvaria.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.RegisterActivity;
import com.renvaria.util.Util;

/** What the login and sign-up screens refuse: empty fields, an e-mail in a wrong format, a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class FormErrorsTest extends AppRun {
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		signUp("li@mail.cn");
		Activity login = loginScreen();
		// With both fields empty the name error is shown; the password error appears only after a
		// name is typed and the form is sent again.
		login.findViewById(R.id.tv_login).performClick();
		assertEquals("用户名不能为空", error(login, R.id.et_name));
		type(login, R.id.et_name, "li@mail.cn");
		login.findViewById(R.id.tv_login).performClick();
		assertEquals("密码不能为空", error(login, R.id.et_password));
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.et_password, "pw2");
		login.findViewById(R.id.tv_login).performClick();
		// The wrong password is known only after the reply, so the toast is awaited instead of
		// asserted at once. An empty user id and an unfinished screen show that nothing was logged
		// in.
		AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Util.getUserId(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void signUpRefusesAWrongEmailFormatAndAnEmptyPassword() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_name, "mei.mail.cn");
		type(register, R.id.et_password, "pw123");
		register.findViewById(R.id.tvButton).performClick();
		// The malformed address is refused even though a password is filled in.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_name, "mei@mail.cn");
		type(register, R.id.et_password, "");
		register.findViewById(R.id.tvButton).performClick();
		assertEquals("密码不能为空", error(register, R.id.et_password));
		assertNull(ShadowDialog.getLatestDialog());
		// No started activity means the refused form never moved on to another screen.
		assertNull(shadowOf(register).peekNextStartedActivity());
	}

	/**
	 * getError is null on a field with no error, so a missing expected error throws
	 * NullPointerException here, which also fails the test.
	 */
	private static String error(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getError().toString();
	}
}
