/*
 * Runs a full chat session in a circle. Twenty-one messages are pushed from another member and the
 * chat opens on the newest. The user then sends a message, copies one, pulls in older history and
 * opens a sender's profile. newest reads the most recent stored message to follow its send status,
 * which is 2 right after the tap and 0 once the server answers.
 */
package com.renvaria;

import static com.renvaria.JobRun.circleId;
import static com.renvaria.JobRun.wang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvaria.db.ChatMessageManager;
import com.renvaria.model.ChatMessageModel;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.TaTabActivity;
import com.renvaria.util.Util;

/** Chat in a circle: send, copy, older history and the sender's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class ChatTest extends AppRun {
	@Before
	public void setUp() throws Exception {
		JobRun.twoMembers();
	}

	@Test
	public void sendCopyPageBackAndOpenTheSender() throws Exception {
		Activity home = JobRun.home();
		// After the first load the oldest message is "消息2", so seeing "消息1" later proves that the
		// pull-down fetched older history.
		for (int i = 1; i <= 21; i++)
			JobRun.chat(wang, circleId, "消息" + i);
		Activity chat = JobRun.openChat(home);
		AppRun.waitFor(() -> AppRun.screen(chat).contains("消息21"));
		// the sender's avatar is fetched from where the push's user id points, and checked against its md5
		AppRun.waitFor(() -> new File(Util.getImageSavePath() + wang.getAvatarMd5()).exists());

		((EditText) chat.findViewById(R.id.et_message)).setText("大家好");
		chat.findViewById(R.id.tv_send).performClick();
		// Status 2 is stored during the click itself, before any reply arrives.
		assertEquals(2, newest().getSendStatus());
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		AppRun.waitFor(() -> JobRun.find(list, "大家好") != null);
		View mine = (View) JobRun.find(list, "大家好").getParent().getParent();
		AppRun.waitFor(() -> !mine.findViewById(R.id.pb_status).isShown());
		assertEquals(0, newest().getSendStatus());

		((View) JobRun.find(list, "消息21").getParent()).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("消息21", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		list.setSelection(0);
		AppRun.waitFor(() -> list.getFirstVisiblePosition() <= 1);
		assertEquals("消息2", ((ChatMessageModel) list.getItemAtPosition(1)).getMessage());
		long t = SystemClock.uptimeMillis();
		// A drag from y=10 to y=1000 in 30-pixel steps with the list at its top acts as a
		// pull-down. Afterwards position 1, which held "消息2", holds "消息1".
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 1000; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
		AppRun.waitFor(() -> "消息1".equals(((ChatMessageModel) list.getItemAtPosition(1)).getMessage()));

		((View) JobRun.find(list, "消息").getParent().getParent()).findViewById(R.id.iv_left_avatar).performClick();
		Activity profile = AppRun.follow(chat);
		assertTrue(profile instanceof TaTabActivity);
		AppRun.waitFor(() -> AppRun.screen(profile).contains("老王"));
	}

	private ChatMessageModel newest() {
		return ChatMessageManager.getInstance(JobRun.app()).getChatMessageByIdList(circleId, 0, 1).get(0);
	}
}
