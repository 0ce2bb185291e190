/*
 * Tests viewing an event as 小王. Seeded entries give the event one comment, one photo and one
 * member not coming, and the tests read the details list, the share intent, the map marker, the
 * decliners' list and the comment and photo tabs. A second test fills the decliners' list with
 * twelve members, of whom only 小王 has a picture. It scrolls row by row to check that reused rows
 * fall back to the default avatar. Each screen loads on its own, so checks wait on screen text.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.renvaria.model.UserInfoModel;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.EventCommentTabActivity;
import com.renvaria.ui.activity.EventPhotoTabActivity;

/** Viewing an event: its details, who comes and who does not, its place on the map, the comment and photo tabs. */
@RunWith(RobolectricTestRunner.class)
public class EventViewTest extends EventRun {

	@Test
	public void detailsCountsMapAndDecliners() throws Exception {
		send(event("白云山", 23.1856, 113.3012, 2 * DAY));
		String wang = logIn("wang@mail.cn", "小王");
		String photo = jpeg(new File(app.getCacheDir(), "hill.jpg")).getPath();
		// One send of three entries from 小王: a comment, a type 17 entry that puts him among those
		// not coming, and a photo.
		send("{\"type\":\"14\",\"userid\":\"" + wang + "\",\"eventid\":\"1\",\"message\":\"下次一定\",\"commentuid\":\"\",\"pid\":\"\"},"
				+ "{\"type\":\"17\",\"userid\":\"" + wang + "\",\"eventid\":\"1\",\"friendscount\":\"0\",\"eventtype\":\"0\"},"
				+ "{\"type\":\"16\",\"userid\":\"" + wang + "\",\"eventid\":\"1\",\"file\":\"" + photo + "\"}");
		Activity details = openEvent("白云山");
		Activity info = AppRun.child(details);
		// 确定参加人(1) counts the owner alone, who is listed under 发起人 further down.
		AppRun.waitFor(() -> AppRun.screen(info).contains(" | 地点： | 白云山路 | 确定不参加 | 活动介绍 | 带水 | 确定参加人(1)"));
		assertTrue(AppRun.screen(info).contains("白云山 | 圈子： | 羊城徒步 | "));
		AppRun.waitFor(() -> (text(details, R.id.tvTwo) + text(details, R.id.tvThree)).equals("评论(1)照片(1)"));
		// tvButton starts a chooser whose EXTRA_INTENT carries a plain-text share intent.
		info.findViewById(R.id.tvButton).performClick();
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());

		ListView list = info.findViewById(R.id.lv_event_details);
		tap(list, "白云山路");
		Activity map = AppRun.follow(info);
		// The first item of the first overlay is the event's marker.
		GeoPoint marker = ((ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.bmap_view)).getOverlays().get(0)).getItem(0).getPoint();
		// 23.1856 times one million is 23185600; the delta of 1 allows for rounding in that
		// conversion.
		assertEquals(23185600, marker.getLatitudeE6(), 1);
		assertEquals(113301200, marker.getLongitudeE6(), 1);
		assertEquals("白云山路", text(map, R.id.tv_pop_name));

		// Scrolling to the end brings the decliner count row into view before it is tapped.
		list.setSelection(list.getCount() - 1);
		AppRun.waitFor(() -> AppRun.screen(info).contains("确定参加人(1) | 发起人 | 老李 | 有1人确定不参加"));
		tap(list, "人确定不参加");
		Activity decliners = AppRun.follow(info);
		// The decliners' screen shows its title, its list header and 小王 as the one row.
		AppRun.waitFor(() -> AppRun.screen(decliners).contains("未参加成员 | 下拉刷新 | 小王"));

		details.findViewById(R.id.rb_comment).performClick();
		Activity comments = AppRun.child(details);
		// Each tab's child activity is checked by class, then by content from the seeded entries.
		assertTrue(comments instanceof EventCommentTabActivity);
		AppRun.waitFor(() -> AppRun.screen(comments).contains("小王 | 不参加 | 下次一定"));
		details.findViewById(R.id.rb_photo).performClick();
		Activity photos = AppRun.child(details);
		assertTrue(photos instanceof EventPhotoTabActivity);
		assertEquals(1, ((GridView) photos.findViewById(R.id.lv_photo)).getCount());
	}

	@Test
	public void declinersWithoutAvatarKeepTheDefaultOnScrolling() throws Exception {
		send(event("白云山", 23.1856, 113.3012, 2 * DAY));
		String wang = logIn("wang@mail.cn", "小王");
		// This JPEG goes into a type 23 entry that resends 小王's profile with a file, so only his
		// row has a picture.
		String photo = jpeg(new File(app.getCacheDir(), "wang.jpg")).getPath();
		StringBuilder entries = new StringBuilder("{\"type\":\"23\",\"userid\":\"" + wang + "\",\"name\":\"小王\",\"year\":1990,\"month\":5,"
				+ "\"day\":1,\"sex\":\"1\",\"cityid\":\"289\",\"file\":\"" + photo + "\"}");
		for (int i = 0; i < 12; i++) {
			// i == 0 reuses 小王; the other 11 are new users from type 27 requests, and each gets a
			// type 17 entry for the event.
			String id = i == 0 ? wang : ((UserInfoModel) send("{\"type\":\"27\",\"email\":\"u" + i + "@mail.cn\",\"password\":\"pw\"}").get(0).getObj()).getUserid();
			entries.append(",{\"type\":\"17\",\"userid\":\"" + id + "\",\"eventid\":\"1\",\"friendscount\":\"0\",\"eventtype\":\"0\"}");
		}
		send(entries.toString());
		Activity info = AppRun.child(openEvent("白云山"));
		ListView list = info.findViewById(R.id.lv_event_details);
		// The selection is set inside the wait, so the scroll is repeated as rows arrive until the
		// count row reads 12人确定不参加.
		AppRun.waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return find(list, "12人确定不参加") != null;
		});
		tap(list, "人确定不参加");
		ListView members = AppRun.follow(info).findViewById(R.id.lv_circle_member);
		// Exactly one row shows a picture once 小王's avatar has loaded.
		AppRun.waitFor(() -> pictures(members) == 1);
		// row by row down the list: only 小王's row shows a picture, whichever row view it was before
		for (int i = 1; i < members.getCount(); i++) {
			members.setSelection(i);
			AppRun.waitFor(() -> true);
			assertEquals(find(members, "小王") == null ? 0 : 1, pictures(members));
		}
	}

	/** The rows of the list that show a picture in place of the default avatar. */
	private static int pictures(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView avatar = list.getChildAt(i).findViewById(R.id.iv_avatar);
			// A row counts when it has an iv_avatar whose drawable was not created from
			// default_roster_icon.
			n += avatar != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_roster_icon ? 1 : 0;
		}
		return n;
	}
}
