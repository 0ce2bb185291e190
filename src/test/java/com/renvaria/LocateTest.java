/*
 * Puts a known network fix into the shadow LocationManager and opens the home screen twice: first
 * while the Geocoder has no address, then after it is given one with a locality. A circle entry is
 * sent beforehand, so its name can mark that the second screen has loaded. The city prefix, the
 * saved city, the latitude and the last broadcast's city extra then show that the new city reached
 * every place the test reads.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.renvaria.ui.activity.GpsLocationAddress;

/** Locate me: the phone's fix and its city become the app's city (GpsLocationAddress keeps one client per process). */
@RunWith(RobolectricTestRunner.class)
public class LocateTest extends CircleBase {
	@Test
	public void locateMeTakesTheCityOfTheFix() throws Exception {
		send(circleEntry(user("a@mail.cn"), "珠江夜跑", "29", "289"));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// the Geocoder knows no address yet: the city stays the saved one, 北京 at first
		Activity tab = AppRun.child(home());
		AppRun.waitFor(() -> AppRun.screen(tab).startsWith("北京 |"));

		// The Geocoder is taken from the single location client held in GpsLocationAddress's
		// static field, the instance the app itself asks.
		Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(GpsLocationAddress.class, "mLocationClient"), "mGeocoder");
		Address address = new Address(Locale.CHINA);
		address.setLocality("广州市");
		shadowOf(geocoder).setFromLocation(List.of(address));
		Activity again = AppRun.child(home());
		AppRun.waitFor(() -> AppRun.screen(again).contains("珠江夜跑"));
		// Four characters are the two-character city, a space and the bar, so the 市 at the end of
		// the locality has been dropped.
		assertEquals("广州 |", AppRun.screen(again).substring(0, 4));
		assertEquals("广州", app.getCity());
		assertEquals("23.13", app.getUserLocation().getLat());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is read, the one sent after the city changed.
		assertEquals("广州", sent.get(sent.size() - 1).getStringExtra("city"));
	}
}
