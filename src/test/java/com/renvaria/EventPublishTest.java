/*
 * Tests publishing and editing events from a circle's events tab. form, pick and takePicture are
 * shared steps: each opens a screen from the form, acts on it, then passes its result back with
 * answer, because Robolectric does not deliver results between activities on its own. The tests
 * fill the form and pick times on the chooser. They choose a place on the map through a geocoder
 * whose results each step sets, and rotate a camera picture. The published or edited event is then
 * checked on screen and through a type 10 request. Other tests cover a cancelled chooser,
 * recreation, drafts kept per circle and the form's refusals.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.renvaria.model.EventModel;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.BaseEventDetailsActivity;
import com.renvaria.ui.activity.PublishEventActivity;

/** Publishing an event in a circle: time, place on the map, picture; it opens in its details. */
@RunWith(RobolectricTestRunner.class)
public class EventPublishTest extends EventRun {

	/** The publish form that a member opens from the circle's events tab. */
	static Activity form(Activity tab) throws Exception {
		// The tab fills in asynchronously, so the test waits for relativeLayout33 to be shown
		// before clicking tv_add_circle.
		AppRun.waitFor(() -> tab.findViewById(R.id.relativeLayout33).isShown());
		tab.findViewById(R.id.tv_add_circle).performClick();
		// follow returns the activity that the click started, here the publish form.
		return AppRun.follow(tab);
	}

	/** Picks a date and time on the chooser that the form's row opens. */
	static void pick(Activity form, int row, Calendar when) throws Exception {
		form.findViewById(row).performClick();
		Activity chooser = AppRun.follow(form);
		((DatePicker) chooser.findViewById(R.id.dp_date)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
		((TimePicker) chooser.findViewById(R.id.tp_time)).setHour(when.get(Calendar.HOUR_OF_DAY));
		((TimePicker) chooser.findViewById(R.id.tp_time)).setMinute(when.get(Calendar.MINUTE));
		// The date picker takes Calendar.MONTH as is, since both count months from zero; hour and
		// minute are set on the TimePicker separately, and tv_ok sets the result that answer then
		// gives back to the form.
		chooser.findViewById(R.id.tv_ok).performClick();
		answer(form, chooser);
	}

	/** Takes a picture with the camera that the form's picture row offers, and turns it on the rotate screen. */
	static void takePicture(Activity form) throws Exception {
		form.findViewById(R.id.rl_choose_iamge).performClick();
		// Item 0 of the picture dialog starts the camera; item 1, used in the publish test, opens
		// the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera's RESULT_OK makes the form open the rotate screen, and the wait covers the
		// picture loading there.
		Activity rotate = AppRun.follow(form);
		AppRun.waitFor(() -> ((ImageView) rotate.findViewById(R.id.iv_image)).getDrawable() != null);
		// One turn with btn_left makes the 480x360 JPEG 360 wide, and the publish test reads that
		// width back from the uploaded file.
		rotate.findViewById(R.id.btn_left).performClick();
		rotate.findViewById(R.id.tvButton).performClick();
		// Without answer, the form would never get the rotated picture's result.
		answer(form, rotate);
	}

	@Test
	public void publishWithTimePlaceAndPicture() throws Exception {
		locateAt(23.18, 113.3);
		Activity form = form(circleEvents());
		((EditText) form.findViewById(R.id.et_subject)).setText("周日爬白云山");
		// Three days from now at 9:30, so the start is in the future whatever time the test runs.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 3);
		start.set(Calendar.HOUR_OF_DAY, 9);
		start.set(Calendar.MINUTE, 30);
		pick(form, R.id.rl_start_time, start);
		// The clone keeps the same day and minute, and only the hour becomes 17, so the details
		// read 09:30 至 17:30.
		Calendar end = (Calendar) start.clone();
		end.set(Calendar.HOUR_OF_DAY, 17);
		pick(form, R.id.rl_end_time, end);
		// The form shows the hour unpadded (9:30), while %tm and %td pad the month and day to two
		// digits.
		assertEquals(String.format("%tY-%<tm-%<td 9:30", start), text(form, R.id.tv_start_time));

		form.findViewById(R.id.rl_address).performClick();
		Activity map = AppRun.follow(form);
		// a finger dragged on the map moves it as far as the finger went
		View mapView = map.findViewById(R.id.bmapView);
		// A move from x 200 to 210 must shift mapView's left edge by exactly 10 and leave its top
		// where it was.
		int left = mapView.getLeft(), top = mapView.getTop();
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 210, 300, 0));
		assertEquals(left + 10 + "," + top, mapView.getLeft() + "," + mapView.getTop());
		Address hill = new Address(Locale.CHINA);
		hill.setFeatureName("白云山");
		hill.setAddressLine(0, "广州市白云区广园中路");
		hill.setLocality("广州市");
		hill.setLatitude(23.1856);
		hill.setLongitude(113.3012);
		// The map screen's private mSearch holds the Geocoder; reaching it by reflection lets each
		// step set what its lookups return.
		Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mSearch"), "mGeocoder");
		shadowOf(geocoder).setFromLocation(Arrays.asList(hill));
		// ibtn_location leads to a lookup whose result fills tv_address with the address line of
		// hill.
		map.findViewById(R.id.ibtn_location).performClick();
		AppRun.waitFor(() -> text(map, R.id.tv_address).equals("广州市白云区广园中路"));
		((EditText) map.findViewById(R.id.actv_search)).setText("白云山");
		// Typing in actv_search runs a search, and its rows in lv_search are matched here by the
		// address text.
		AppRun.waitFor(() -> find(map.findViewById(R.id.lv_search), "广园中路") != null);
		// a search that finds nothing takes the list of the last one away
		shadowOf(geocoder).setFromLocation(Arrays.asList());
		((EditText) map.findViewById(R.id.actv_search)).setText("白云山顶");
		AppRun.waitFor(() -> !map.findViewById(R.id.lv_search).isShown());
		// Restoring hill brings the results back; tapping their 白云山 row picks the place and
		// finishes the map screen.
		shadowOf(geocoder).setFromLocation(Arrays.asList(hill));
		((EditText) map.findViewById(R.id.actv_search)).setText("白云山");
		AppRun.waitFor(() -> find(map.findViewById(R.id.lv_search), "广园中路") != null);
		tap(map.findViewById(R.id.lv_search), "白云山");
		answer(form, map);
		// The form shows the feature name, not the address line.
		assertEquals("白云山", text(form, R.id.tv_address));

		((EditText) form.findViewById(R.id.et_description)).setText("山顶集合，带水");
		takePicture(form);
		// the gallery offers the phone's photos; a cancelled camera keeps the picture taken
		form.findViewById(R.id.rl_choose_iamge).performClick();
		// Item 1 starts an activity whose data is the external images content uri; only that uri
		// is checked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(form).getNextStartedActivity().getData());
		form.findViewById(R.id.rl_choose_iamge).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled camera result with null data must not clear the picture from takePicture;
		// the width of 360 below shows the rotated one was uploaded.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		// Publishing opens the new event's BaseEventDetailsActivity, rather than returning to the
		// tab.
		form.findViewById(R.id.tvButton).performClick();
		Activity details = AppRun.follow(form);
		assertTrue(details instanceof BaseEventDetailsActivity);
		Activity info = AppRun.child(details);
		// The expected text joins the info screen's texts with " | "; the circle is 羊城徒步 from
		// setUp.
		AppRun.waitFor(() -> AppRun.screen(info).contains("周日爬白云山 | 圈子： | 羊城徒步 | "
				+ String.format("%tY年%<tm月%<td日 09:30 至 17:30 | 地点： | 白云山 | 编辑活动 | 活动介绍 | 山顶集合，带水", start)));
		// A type 10 request for event id 1 reads back the stored event, and its position must be
		// the one picked on the map.
		EventModel made = (EventModel) send("{\"type\":\"10\",\"userid\":\"\",\"eventid\":\"1\"}").get(0).getObj();
		assertEquals("23.1856,113.3012,289", made.getLatitude() + "," + made.getLongitude() + "," + made.getCityId());
		// the picture uploaded is the one turned on the rotate screen
		assertEquals(360, ImageIO.read(new URL("http://127.0.0.1:18889/data/attachment/" + made.getPicPath())).getWidth());
	}

	@Test
	public void editOwnEvent() throws Exception {
		// setUp logged in only 老李, the event's owner, so the event's info offers 编辑活动.
		send(event("周末徒步", 23.13, 113.26, 2 * DAY));
		Activity details = openEvent("周末徒步");
		Activity info = AppRun.child(details);
		AppRun.waitFor(() -> find(info.findViewById(R.id.lv_event_details), "编辑活动") != null);
		tap(info.findViewById(R.id.lv_event_details), "编辑活动");
		Activity form = AppRun.follow(info);
		// The form opens already filled with the event's subject.
		assertEquals("周末徒步", text(form, R.id.et_subject));
		((EditText) form.findViewById(R.id.et_subject)).setText("周末徒步改到海边");
		takePicture(form);
		form.findViewById(R.id.tvButton).performClick();
		// Saving an edit finishes the form with a toast, and comeBack then refreshes the details.
		AppRun.waitFor(form::isFinishing);
		assertEquals("活动编辑成功", ShadowToast.getTextOfLatestToast());
		comeBack(details);
		AppRun.waitFor(() -> AppRun.screen(info).contains("周末徒步改到海边 | 圈子： | 羊城徒步"));
		EventModel edited = (EventModel) send("{\"type\":\"10\",\"userid\":\"\",\"eventid\":\"1\"}").get(0).getObj();
		// A picture path ending in .jpg shows that the taken picture was uploaded with the edit.
		assertTrue(edited.getPicPath().endsWith(".jpg"));
	}

	@Test
	public void cancelledTimeAndRecreatedForm() throws Exception {
		Activity tab = circleEvents();
		AppRun.waitFor(() -> tab.findViewById(R.id.relativeLayout33).isShown());
		tab.findViewById(R.id.tv_add_circle).performClick();
		// The form is built from the started intent with its own controller, so that recreate can
		// be called on it later.
		ActivityController<PublishEventActivity> controller = Robolectric.buildActivity(PublishEventActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup();
		Activity form = controller.get();
		String start = text(form, R.id.tv_start_time);
		form.findViewById(R.id.rl_start_time).performClick();
		Activity chooser = AppRun.follow(form);
		// ll_date is a third of the screen width less 80 px: on a 320 px screen that is (320 - 80)
		// / 3 = 80.
		assertEquals((chooser.getResources().getDisplayMetrics().widthPixels - 80) / 3, chooser.findViewById(R.id.ll_date).getLayoutParams().width);
		((DatePicker) chooser.findViewById(R.id.dp_date)).updateDate(2030, 0, 1);
		// Cancel, after the date was moved to 2030, must leave tv_start_time as it was.
		chooser.findViewById(R.id.tv_cancel).performClick();
		answer(form, chooser);
		assertEquals(start, text(form, R.id.tv_start_time));

		((EditText) form.findViewById(R.id.et_subject)).setText("夜爬");
		// recreate destroys and rebuilds the activity; the subject typed before must be in the new
		// instance.
		assertEquals("夜爬", text(controller.recreate().get(), R.id.et_subject));
	}

	@Test
	public void draftKeptPerCircleOnBack() throws Exception {
		Activity tab = circleEvents();
		Activity form = form(tab);
		((EditText) form.findViewById(R.id.et_subject)).setText("夜爬");
		((EditText) form.findViewById(R.id.et_description)).setText("带头灯");
		// Back opens a dialog; its positive button closes the form and keeps what was typed for
		// this circle.
		form.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(form::isFinishing);
		Activity again = form(tab);
		assertEquals("夜爬带头灯", text(again, R.id.et_subject) + text(again, R.id.et_description));
		// The form launched for circle "2" starts with an empty subject, so the draft belongs to
		// circleId only.
		PublishEventActivity.actionLaunch(tab, "2");
		assertEquals("", text(AppRun.follow(tab), R.id.et_subject));
	}

	@Test
	public void refusesLongSubjectPastStartAndEndBeforeStart() throws Exception {
		Activity form = form(circleEvents());
		((EditText) form.findViewById(R.id.et_subject)).setText("一二三四五六七八九十一二三四五六七");
		// The 17-character subject is refused with a toast and cut to its first 16 characters.
		assertEquals("活动标题不能超过16字", ShadowToast.getTextOfLatestToast());
		assertEquals(16, text(form, R.id.et_subject).length());
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DATE, -1);
		// A start one day back is accepted when picked and refused only when publishing.
		pick(form, R.id.rl_start_time, when);
		form.findViewById(R.id.tvButton).performClick();
		assertEquals("开始时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
		// Three days on from yesterday, starting at 10:00 and ending at 9:00 on the same day,
		// fails the end check.
		when.add(Calendar.DATE, 3);
		when.set(Calendar.HOUR_OF_DAY, 10);
		pick(form, R.id.rl_start_time, when);
		when.set(Calendar.HOUR_OF_DAY, 9);
		pick(form, R.id.rl_end_time, when);
		form.findViewById(R.id.tvButton).performClick();
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
	}
}
