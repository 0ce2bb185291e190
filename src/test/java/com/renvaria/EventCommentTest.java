/*
 * Tests an event's comment tab. comments(count) seeds one event with count entries written by its
 * owner, logs in 小王, opens the event and switches to the comment tab. It returns the details
 * screen, whose tvTwo counter follows the comment total. The tests page through the comments, send
 * a comment and a reply, and check that a blank message is refused.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.ui.R;

/** Reading an event's comments page by page, commenting, and replying to a comment. */
@RunWith(RobolectricTestRunner.class)
public class EventCommentTest extends EventRun {

	/** The event's screen on its comment tab; the event's owner wrote the given number of comments. */
	private Activity comments(int count) throws Exception {
		StringBuilder entries = new StringBuilder(event("白云山", 23.1856, 113.3012, 2 * DAY));
		// Every comment entry names eventid 1, the id that the event sent first is expected to
		// get.
		for (int i = 1; i <= count; i++)
			entries.append(",{\"type\":\"14\",\"userid\":\"" + owner + "\",\"eventid\":\"1\",\"message\":\"第" + i + "条\",\"commentuid\":\"\",\"pid\":\"\"}");
		send(entries.toString());
		logIn("wang@mail.cn", "小王");
		Activity details = openEvent("白云山");
		// Waits for tvTwo to read 评论(count), so the comments have loaded before the tab is
		// switched.
		AppRun.waitFor(() -> text(details, R.id.tvTwo).equals("评论(" + count + ")"));
		details.findViewById(R.id.rb_comment).performClick();
		return details;
	}

	@Test
	public void loadMoreCommentAndReply() throws Exception {
		Activity details = comments(16);
		Activity tab = AppRun.child(details);
		ListView list = tab.findViewById(R.id.lv_comment);
		// The newest comment, 第16条, shows on the first page, and 第1条 appears only after load more.
		AppRun.waitFor(() -> AppRun.screen(tab).contains("老李 | 已参加 | 第16条"));
		loadMore(list);
		AppRun.waitFor(() -> AppRun.screen(tab).contains("第1条"));

		((EditText) tab.findViewById(R.id.et_message)).setText("我也去");
		tab.findViewById(R.id.tv_comment_send).performClick();
		// The counter rising from 16 to 17 confirms the send; selection 0 then brings 小王's new row
		// into view.
		AppRun.waitFor(() -> text(details, R.id.tvTwo).equals("评论(17)"));
		list.setSelection(0);
		AppRun.waitFor(() -> AppRun.screen(tab).contains("小王 | 我也去 | "));

		tap(list, "第16条");
		// Item 0 of the dialog that tapping 第16条 opens starts a reply: the hint becomes "回复@老李:",
		// and the text sent is shown after that prefix.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("回复@老李:", ((EditText) tab.findViewById(R.id.et_message)).getHint().toString());
		((EditText) tab.findViewById(R.id.et_message)).setText("几点集合");
		tab.findViewById(R.id.tv_comment_send).performClick();
		AppRun.waitFor(() -> AppRun.screen(tab).contains("小王 | 回复@老李:几点集合 | "));
	}

	@Test
	public void emptyCommentRefused() throws Exception {
		Activity tab = AppRun.child(comments(1));
		((EditText) tab.findViewById(R.id.et_message)).setText("   ");
		// With only spaces typed, the send view is not shown, yet a click on it still reaches its
		// handler, which toasts 评论内容不能为空.
		assertFalse(tab.findViewById(R.id.tv_comment_send).isShown());
		tab.findViewById(R.id.tv_comment_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}
}
