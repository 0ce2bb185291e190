/*
 * Each test starts logged in as a fresh user, reaches the more tab through the home controller,
 * and pauses that controller afterwards. Feedback, about, recommended apps, the version check and
 * sharing are each driven from their row in the tab. The version tests set the version the backend
 * reports, one above the app's 1.0 and one equal to it, to choose between the update dialog and
 * the newest-version toast. The back key goes to the home screen itself, which asks for exit
 * confirmation.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.ui.R;
import com.renvaria.ui.activity.HomePageBaseActivity;
import com.renvaria.ui.activity.MoreTabActivity;

/** The more tab: feedback, about, recommended apps, the version check, sharing the app; back in a tab asks to exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class MoreTabTest extends AppRun {
	private ActivityController<HomePageBaseActivity> controller;
	private Activity home, more;

	@Before
	public void setUp() throws Exception {
		// The login is saved before the launcher runs, so the home screen opens already logged in.
		JobRun.logIn(JobRun.user("li@mail.cn", "小李", false));
		controller = JobRun.homeController();
		home = controller.get();
		home.findViewById(R.id.rb_more).performClick();
		more = AppRun.child(home);
		assertTrue(more instanceof MoreTabActivity);
	}

	@After
	public void tearDown() {
		controller.pause(); // the screens leave IMCore's listeners, which outlive this test
	}

	@Test
	public void feedbackRefusesAnEmptyMessage() throws Exception {
		more.findViewById(R.id.rl_feedback).performClick();
		Activity feedback = AppRun.follow(more);
		// The first click, with the advice field empty, is refused with a toast; the second, with
		// text, waits for the success toast.
		feedback.findViewById(R.id.tvButton).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.etAdvice)).setText("希望多一些夜跑圈子");
		feedback.findViewById(R.id.tvButton).performClick();
		AppRun.waitFor(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndRecommendedAppsOpenTheirDownload() throws Exception {
		more.findViewById(R.id.rl_about).performClick();
		assertTrue(AppRun.screen(AppRun.follow(more)).contains("烙饼客 V1.0版"));
		more.findViewById(R.id.rl_app).performClick();
		Activity apps = AppRun.follow(more);
		AppRun.waitFor(() -> AppRun.screen(apps).contains("驴友"));
		// Tapping the download text starts a view intent whose data ends in the apk name.
		JobRun.tap(apps, "下载");
		Intent download = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("lbk00002.apk"));
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		// A reported 9.0 is above the app's 1.0, so the check ends in an update dialog carrying
		// the given notes.
		AppRun.backend.setVersion(9.0, "http://images.example:18889/lbk.apk", "修复了若干问题");
		more.findViewById(R.id.rl_update).performClick();
		// the progress dialog "检查新版本中..." comes first; the update dialog follows the reply
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修复了若干问题".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download opens as a started activity whose data is the address the backend reported.
		AppRun.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals("http://images.example:18889/lbk.apk", shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void sameVersionIsTheNewest() throws Exception {
		// Equal to the app's version, so no update dialog appears and the toast says the current
		// version is the newest.
		AppRun.backend.setVersion(1.0, "http://images.example:18889/lbk.apk", "");
		more.findViewById(R.id.rl_update).performClick();
		AppRun.waitFor(() -> "你当前的是最新的版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareTheApp() throws Exception {
		more.findViewById(R.id.rl_share).performClick();
		// Sharing goes through a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("烙饼客1.0版本"));
	}

	@Test
	public void backAsksBeforeLeavingTheApp() throws Exception {
		// Both halves of the back press go to the home screen, not to the tab child.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?我们会想念你的!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes the home screen.
		AppRun.waitFor(home::isFinishing);
	}
}
