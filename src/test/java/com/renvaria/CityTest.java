/*
 * Checks both ways of choosing a city. The drop-down on the circle tab must reload circles for the
 * new city, set the application's city and carry over to the events tab. The province-then-city
 * picker opened from the create form hands its results back by hand.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvaria.ui.R;

/** Choose my city: the drop-down of the home tabs, the province and city picker of the forms. */
@RunWith(RobolectricTestRunner.class)
public class CityTest extends CircleBase {
	@Test
	public void dropDownChangesTheCityOfBothTabs() throws Exception {
		String a = user("a@mail.cn");
		// The cycling circle is in city 1. The photo circle and the event of circle 2 are in city
		// 9, so switching city swaps which ones appear.
		send(circleEntry(a, "胡同骑行", "138", "1"), circleEntry(a, "外滩摄影", "140", "9"), eventEntry(a, "2", "外滩夜拍", "9"));
		Activity home = home();
		Activity tab = AppRun.child(home);
		AppRun.waitFor(() -> AppRun.screen(tab).contains("胡同骑行"));
		tab.findViewById(R.id.ll_city).performClick();
		tap(tab, "上海");
		// the recommended tiles and the rows by type come in two replies
		AppRun.waitFor(() -> AppRun.screen(tab).contains("外滩摄影") && !AppRun.screen(tab).contains("胡同骑行"));
		assertTrue(AppRun.screen(tab).startsWith("上海 | "));
		// The application's city follows the choice, and the events tab opened next shows city 9's
		// event.
		assertEquals("上海", app.getCity());
		home.findViewById(R.id.rb_event).performClick();
		Activity events = AppRun.child(home);
		AppRun.waitFor(() -> AppRun.screen(events).contains("外滩夜拍"));
	}

	@Test
	public void formPicksAProvinceThenItsCity() throws Exception {
		user("a@mail.cn");
		login("a@mail.cn");
		Activity tab = AppRun.child(home());
		tab.findViewById(R.id.tvButton).performClick();
		Activity form = AppRun.follow(tab);
		form.findViewById(R.id.rl_city).performClick();
		Activity provinces = AppRun.follow(form);
		tap(provinces, "河北");
		Activity cities = AppRun.follow(provinces);
		tap(cities, "石家庄");
		// Results go back innermost first: the city picker to the province picker, then the
		// province picker to the form.
		back(provinces, cities);
		back(form, provinces);
		AppRun.waitFor(() -> ((TextView) form.findViewById(R.id.tv_city)).getText().toString().equals("石家庄"));
	}
}
