/*
 * Signs up an account, opens the login screen, taps the forgotten-password link, and confirms the
 * dialog with the same e-mail. It then waits for the app's confirming toast.
 */
package com.renvaria;

import static com.renvaria.LoginTest.loginScreen;
import static com.renvaria.LoginTest.signUp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.ui.R;

/** Recover a password from the login screen's dialog. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppRun {
	@Test
	public void recoverAPasswordByEmail() throws Exception {
		signUp("li@mail.cn");
		Activity login = loginScreen();
		login.findViewById(R.id.tv_find_pwd).performClick();
		// Read right after the click, because the dialog the link opens is the latest one only
		// until another dialog is shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("li@mail.cn");
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The toast text must match exactly, so a reworded message in the app makes this wait
		// fail.
		AppRun.waitFor(() -> "密码已发送到你的邮箱".equals(ShadowToast.getTextOfLatestToast()));
	}
}
