package com.ixbenix.ctv.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The city choice (SelectCityEnable): with no city saved the user must pick one from a list
 * that cannot be cancelled; the pick makes the city's settings the current ones. The coverage
 * boxes decide a city from a position. Then, with the GPS off, "Yes" opens the map and the
 * location settings.
 */
public class CityChoiceTest extends AppTest {
	/**
	 * Static so other tests can use the same two-city setup. Toronto's box spans 43.58 to 43.86
	 * latitude and -79.64 to -79.12 longitude, so 43.70, -79.40 falls inside it.
	 */
	static void toronto(AppTest test) {
		test.setting("AvailableCities", "barrie,toronto");
		test.setting("toronto_CityLat", "43.65");
		test.setting("toronto_CityLon", "-79.38");
		test.setting("toronto_Zoom-Android", "12");
		test.setting("toronto_Coverage-MinLat", "43.58");
		test.setting("toronto_Coverage-MaxLat", "43.86");
		test.setting("toronto_Coverage-MinLog", "-79.64");
		test.setting("toronto_Coverage-MaxLog", "-79.12");
	}

	@Test
	public void firstStartAsksForTheCityAndTakesItsSettings() throws Exception {
		setting("SelectCityEnable", "true");
		toronto(this);
		// The GPS is turned off before the activity starts, so that the "GPS is disabled" dialog
		// follows the city pick.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		AlertDialog cities = latestDialog();
		assertEquals("Select a City", shadowOf(cities).getTitle().toString());
		// The list cannot be cancelled, so the user has to make a pick.
		assertFalse(shadowOf(cities).isCancelable());
		assertArrayEquals(new CharSequence[] { "barrie", "toronto" }, shadowOf(cities).getItems());

		// The coverage boxes: lower edges inside, upper edges outside, no box gives no city.
		Method cityAt = WelcomeActivity.class.getDeclaredMethod("getCityNameBasedOnCurrentLocation", String[].class, double.class, double.class);
		// The method is private, so it is reached by reflection.
		cityAt.setAccessible(true);
		String[] all = TAConfigurations.getAvailableCities();
		assertEquals("barrie", cityAt.invoke(welcome, all, 44.30, -79.80));
		assertNull(cityAt.invoke(welcome, all, 44.48, -79.69));
		assertNull(cityAt.invoke(welcome, all, 44.40, -79.58));
		assertEquals("toronto", cityAt.invoke(welcome, all, 43.70, -79.40));
		assertNull(cityAt.invoke(welcome, all, 45.0, -75.0));

		// (The splash's get_app_config then brings the server's own CityLat and Coverage values.)
		shadowOf(cities).clickOnItem(1);
		// Item 1 is "toronto" because the list follows the AvailableCities order. The pick copies
		// toronto_Zoom-Android (12) into Zoom-Android.
		assertEquals("toronto", TAConfigurations.getConfigurations().getString("SelectedCity"));
		assertEquals(12, TAConfigurations.getConfigurations().getInt("Zoom-Android"));

		// This dialog comes only after the pick and the splash work, hence the 20 s wait.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
				return shown != null && "GPS is disabled".equals(String.valueOf(shadowOf(shown).getTitle()));
			}
		}, 20000);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
		// The location settings open over the map (Robolectric hands back the latest first).
		Intent settings = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		assertEquals(MapActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
