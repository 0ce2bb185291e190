/*
 * End-to-end tests of account binding on the profile screen against the backend. profileOf signs
 * up, logs in through the real login screen and opens the profile. bindPhone readies a SIM and
 * confirms the dialog. It then captures the SMS the app sends and forwards it to the backend's
 * carrier endpoint as if it came from the given number. The refusal test first binds the number to
 * another account with direct form posts, so the app's own attempt is refused.
 */
package com.renvaria;

import static com.renvaria.LoginTest.form;
import static com.renvaria.LoginTest.loginScreen;
import static com.renvaria.LoginTest.signUp;
import static com.renvaria.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.UpdateUserInfoActivity;
import com.renvaria.util.Util;

/** Bind a Weibo account and a phone number on the profile screen; the phone by an SMS that the test hands to the carrier. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest extends AppRun {
	private static final String HOST = "http://api.example:20002";

	@Test
	public void bindWeiboAndAPhone() throws Exception {
		Activity profile = profileOf("li@mail.cn");
		profile.findViewById(R.id.iv_sina).performClick();
		// The Weibo bind is checked twice: by the toast and by the stored profile now having a
		// non-empty sina id.
		AppRun.waitFor(() -> "微博绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Util.getUserInfo(profile).getSinaid().isEmpty());

		bindPhone(profile, "13800000001");
		AppRun.waitFor(() -> "手机号绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800000001", Util.getUserInfo(profile).getPhoneNumber());
	}

	@Test
	public void aPhoneBoundToAnotherAccountIsRefused() throws Exception {
		String other = signUp("mei@mail.cn");
		// The SMS text and the validatecode posted next carry the same code, so the backend binds
		// the number to the other account before the app tries.
		form(HOST + "/carrier/sms", "from=13800000001&text=BKqwerty");
		form(HOST + "/service/index.php/Bindingmobile/mobile", "validatecode=qwerty&userid=" + other);
		Activity profile = profileOf("li@mail.cn");
		bindPhone(profile, "13800000001");
		AppRun.waitFor(() -> "手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		// The refused bind leaves the stored phone number empty.
		assertEquals("", Util.getUserInfo(profile).getPhoneNumber());
	}

	/** The profile screen of a user who has just signed up and logged in. */
	private static Activity profileOf(String email) throws Exception {
		signUp(email);
		Activity login = loginScreen();
		type(login, R.id.et_name, email);
		type(login, R.id.et_password, "pw1");
		login.findViewById(R.id.tv_login).performClick();
		// A successful login finishes its screen, so isFinishing marks the end of the round trip.
		AppRun.waitFor(login::isFinishing);
		return Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
	}

	/** Taps the phone icon on a phone with a SIM, confirms, and plays the carrier that receives the SMS. */
	private static void bindPhone(Activity profile, String mobile) throws Exception {
		shadowOf((TelephonyManager) profile.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so the wait below sees only the SMS from this tap, not one left over from an
		// earlier bind.
		sms.clearLastSentTextMessageParams();
		profile.findViewById(R.id.iv_phone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("10690000000", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The app's own message text is forwarded unchanged, so whatever code the app generated
		// reaches the backend.
		form(HOST + "/carrier/sms", "from=" + mobile + "&text=" + sms.getLastSentTextMessageParams().getText());
	}
}
