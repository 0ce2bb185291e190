/*
 * Checks that a failed chat send is shown and stored as failed and can be resent. With the backend
 * stopped, the sent message shows its fail icon and is stored with status 3. After a restart and
 * reseeding, a long press and the first menu item resend it; the stored status then reaches 0 and
 * the icon hides. status reads the newest stored message of the circle.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvaria.db.ChatMessageManager;
import com.renvaria.ui.R;

/** A message sent while the server is down is marked failed at once, and resent when it is back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class ChatResendTest extends AppRun {
	@Before
	public void setUp() throws Exception {
		JobRun.twoMembers();
	}

	@Test
	public void failedSendIsMarkedFailedAndResent() throws Exception {
		Activity chat = JobRun.openChat(JobRun.home());
		AppRun.stop();
		((EditText) chat.findViewById(R.id.et_message)).setText("在吗");
		chat.findViewById(R.id.tv_send).performClick();
		AppRun.waitFor(() -> JobRun.find(chat.getWindow().getDecorView(), "在吗") != null);
		// Two parents up from the text is the message's row, which also holds the fail icon.
		View mine = (View) JobRun.find(chat.getWindow().getDecorView(), "在吗").getParent().getParent();
		AppRun.waitFor(() -> mine.findViewById(R.id.iv_right_fail).isShown());
		assertEquals(3, status());

		// the server is back, with what it held
		AppRun.start();
		JobRun.twoMembers();
		((View) JobRun.find(mine, "在吗").getParent()).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppRun.waitFor(() -> status() == 0);
		AppRun.waitFor(() -> !mine.findViewById(R.id.iv_right_fail).isShown());
	}

	private int status() {
		// Offset 0 with count 1 returns the circle's newest stored message, which is the one just
		// sent.
		return ChatMessageManager.getInstance(JobRun.app()).getChatMessageByIdList(JobRun.circleId, 0, 1).get(0).getSendStatus();
	}
}
