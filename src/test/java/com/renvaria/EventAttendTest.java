/*
 * Walks one user through an event's attend and decline forms. The event is created by request; the
 * user logs in, opens it, and attends with friends and two messages, which also joins the circle.
 * The test checks the attendee row, the comment count and the circle status the server reports,
 * then declines and checks the list again.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvaria.model.CircleModel;
import com.renvaria.ui.R;

/** Attending an event with friends and a message, joining its circle on the way, then declining it. */
@RunWith(RobolectricTestRunner.class)
public class EventAttendTest extends EventRun {

	@Test
	public void attendThenDecline() throws Exception {
		// The event starts two days ahead.
		send(event("白云山", 23.1856, 113.3012, 2 * DAY));
		String wang = logIn("wang@mail.cn", "小王");
		Activity details = openEvent("白云山");
		Activity info = AppRun.child(details);
		ListView list = info.findViewById(R.id.lv_event_details);
		AppRun.waitFor(() -> AppRun.screen(info).contains("加入圈子&参加活动"));
		tap(list, "加入圈子&参加活动");
		Activity attend = AppRun.follow(info);
		attend.findViewById(R.id.rl_friend_count).performClick();
		// Item 2 of the friend-count dialog means two friends, shown later as (+2) in the attendee
		// row and as 2 on the decline form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) attend.findViewById(R.id.et_event_message)).setText("我带两个朋友");
		((EditText) attend.findViewById(R.id.et_circle_message)).setText("喜欢爬山");
		attend.findViewById(R.id.tv_submit).performClick();
		AppRun.waitFor(attend::isFinishing);
		// The finished form's result goes back to the event screen before the new state can show.
		comeBack(details);
		AppRun.waitFor(() -> AppRun.screen(info).contains("已加入活动"));
		// The attendee list is at the bottom of the list view, so it is scrolled there first.
		list.setSelection(list.getCount() - 1);
		AppRun.waitFor(() -> AppRun.screen(info).contains("确定参加人(2) | 发起人 | 老李 | 小王 (+2)"));
		// The attend message shows as one comment.
		AppRun.waitFor(() -> text(details, R.id.tvTwo).equals("评论(1)"));
		// The server's own record of this user in the event's circle reads status 1, since
		// attending also joined the circle.
		assertEquals("1", ((CircleModel) send("{\"type\":\"3\",\"userid\":\"" + wang + "\",\"circleid\":\"" + circleId + "\"}").get(0).getObj()).getCircleStatus());

		list.setSelection(0);
		AppRun.waitFor(() -> find(list, "已加入活动") != null);
		tap(list, "已加入活动");
		Activity decline = AppRun.follow(info);
		assertEquals("2", text(decline, R.id.tv_friend_total));
		// The form keeps the two friends; cb_unattend switches it to not attending.
		decline.findViewById(R.id.cb_unattend).performClick();
		decline.findViewById(R.id.tv_submit).performClick();
		AppRun.waitFor(decline::isFinishing);
		comeBack(details);
		list.setSelection(list.getCount() - 1);
		// The user leaves the attendee count and is listed as one person not attending.
		AppRun.waitFor(() -> AppRun.screen(info).contains("确定参加人(1) | 发起人 | 老李 | 有1人确定不参加"));
		list.setSelection(0);
		AppRun.waitFor(() -> AppRun.screen(info).contains("白云山路 | 确定不参加"));
	}
}
