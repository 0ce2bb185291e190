/*
 * Creates a circle owned by one account, and a second account with a profile that joins it, plus
 * one event in the circle. The circle's details screen is then opened directly, without the home
 * screen. From the member avatars the test reaches the member list and picks the member's row. It
 * checks that TaTabActivity shows the member's name, the circles header and the circle, and after
 * switching to events, the event.
 */
package com.renvaria;

import static com.renvaria.LoginTest.post;
import static com.renvaria.LoginTest.signUp;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.renvaria.model.CircleModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.BaseCircleDetailsActivity;
import com.renvaria.ui.activity.CircleMemberActivity;
import com.renvaria.ui.activity.TaTabActivity;

/** Another user's page (profile, circles, events), reached from a circle's member list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabChild.class)
public class OtherUserTest extends AppRun {
	@Test
	public void viewAMemberOfACircle() throws Exception {
		String zhang = signUp("zhang@mail.cn");
		String circle = post("{\"type\":\"1\",\"userid\":\"" + zhang
				+ "\",\"circlename\":\"骑行圈\",\"circledescription\":\"周末骑车\",\"circletype\":\"138\",\"cityid\":\"289\"}").getString("circleid");
		String mei = signUp("mei@mail.cn");
		post("{\"type\":\"23\",\"userid\":\"" + mei + "\",\"name\":\"阿梅\",\"year\":1995,\"month\":3,\"day\":1,\"sex\":\"2\",\"cityid\":\"289\"}");
		post("{\"type\":\"6\",\"userid\":\"" + mei + "\",\"circleid\":\"" + circle + "\",\"description\":\"我也骑车\"}");
		// Start and end are seconds since the epoch, 14400 seconds (four hours) apart.
		String event = post("{\"type\":\"8\",\"userid\":\"" + zhang + "\",\"circleid\":\"" + circle + "\",\"subject\":\"环湖骑行\",\"description\":\"\","
				+ "\"address\":\"大学城\",\"longitude\":\"113.38\",\"latitude\":\"23.06\",\"cityid\":\"289\",\"starttime\":\"1893456000\",\"endtime\":\"1893470400\"}").getString("eventid");
		post("{\"type\":\"17\",\"userid\":\"" + mei + "\",\"eventid\":\"" + event + "\",\"friendscount\":\"0\",\"eventtype\":\"1\"}");

		((LBKApplication) RuntimeEnvironment.getApplication()).initTaskMap();
		// The task map is filled by hand because no launcher runs here; the model given to
		// actionIntentLaunch carries only the id and name.
		CircleModel model = new CircleModel();
		model.setCircleId(circle);
		model.setCircleName("骑行圈");
		Activity base = Robolectric.buildActivity(BaseCircleDetailsActivity.class,
				BaseCircleDetailsActivity.actionIntentLaunch(RuntimeEnvironment.getApplication(), model, 3)).setup().get();
		LinearLayout avatars = (LinearLayout) AppRun.child(base).findViewById(R.id.ll_member);
		// Two avatars mean both accounts are listed; the one at index 1 is tapped to open the
		// member list.
		AppRun.waitFor(() -> avatars.getChildCount() == 2);
		avatars.getChildAt(1).findViewById(R.id.iv_avatar).performClick();
		Activity members = AppRun.follow(AppRun.child(base));
		assertTrue(members instanceof CircleMemberActivity);
		ListView list = (ListView) members.findViewById(R.id.lv_circle_member);
		// The row is built through the adapter, skipping the list's header views: with one header,
		// position 2 is the second member row. A null convertView gives a fresh view, and its
		// rl_item click is fired.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.rl_item).performClick();
		Activity ta = AppRun.follow(members);
		assertTrue(ta instanceof TaTabActivity);
		// The profile loads after the screen opens, so all three texts are awaited together.
		AppRun.waitFor(() -> AppRun.screen(ta).contains("阿梅") && AppRun.screen(ta).contains("她的圈子")
				&& AppRun.screen(ta).contains("骑行圈"));
		ta.findViewById(R.id.rl_mine_event).performClick();
		AppRun.waitFor(() -> AppRun.screen(ta).contains("环湖骑行"));
	}
}
