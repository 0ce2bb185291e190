/*
 * Follows user b as b joins a's circle from its details tab and sends an introduction. It then
 * checks both local group stores and the push tag for the circle. It also checks that reopening
 * the circle now lands on the events tab with its publish bar shown. Last, it checks that b's
 * introduction appears in the member list reached from the second avatar.
 */
package com.renvaria;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvaria.db.GroupInfoManager;
import com.renvaria.db.UserGroupManager;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.CircleEventTabActivity;

/** Join a circle with an introduction: membership, the local groups and the push tags follow. */
@RunWith(RobolectricTestRunner.class)
public class CircleJoinTest extends CircleBase {
	@Test
	public void joinWithAnIntroduction() throws Exception {
		// a's circle is the only one, id 1, which the group and tag checks refer to.
		send(circleEntry(user("a@mail.cn"), "山野徒步", "13", "1"));
		user("b@mail.cn");
		login("b@mail.cn");
		Activity tab = AppRun.child(home());
		Activity details = AppRun.child(open(tab));
		tap(details, "加入圈子");
		Activity attend = AppRun.follow(details);
		((EditText) attend.findViewById(R.id.et_circle_message)).setText("我爱爬山");
		attend.findViewById(R.id.tv_submit).performClick();
		// the reply's two callbacks may finish the screen before the groups are stored and tagged
		AppRun.waitFor(() -> attend.isFinishing() && pushTags().contains("lbk_chat_1"));
		// Both group stores must now hold circle 1.
		assertNotNull(UserGroupManager.getInstance(app).getGroupInfo("1"));
		assertNotNull(GroupInfoManager.getInstance(app).getGroupInfo("1"));

		// a member's circle opens on its events, with the publish bar
		Activity circle = open(tab);
		Activity events = AppRun.child(circle);
		assertTrue(events instanceof CircleEventTabActivity);
		AppRun.waitFor(() -> events.findViewById(R.id.relativeLayout33).getVisibility() == View.VISIBLE);
		circle.findViewById(R.id.rb_details).performClick();
		Activity about = AppRun.child(circle);
		// Two avatars: the owner a and the new member b.
		AppRun.waitFor(() -> ((ViewGroup) about.findViewById(R.id.ll_member)).getChildCount() == 2);
		((ViewGroup) about.findViewById(R.id.ll_member)).getChildAt(1).findViewById(R.id.iv_avatar).performClick();
		// The member list opened from b's avatar must show the introduction typed above.
		Activity members = AppRun.follow(about);
		AppRun.waitFor(() -> AppRun.screen(members).contains("我爱爬山"));
	}
}
