/*
 * Opens the settings screen from the map's menu three times and checks the configuration after
 * each visit. Back alone cancels and changes nothing. Toggling every option and picking another
 * city applies them, unregisters notifications and moves the map. Turning notifications back on
 * registers again. The helpers share state: open stores the for-result request in a field, and
 * back hands the settings' result to the map through that request, so each back must follow its
 * open.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings screen from the map's menu. What changed is applied on Back (drive mode,
 * notifications with their (un)registration, gas price, city); a new city recentres the map.
 */
public class SettingsTest extends AppTest {
	private MapActivity map;
	/**
	 * Set by open and read by back to route the result to the map's onActivityResult.
	 */
	private ShadowActivity.IntentForResult request;

	@Test
	public void changesAreAppliedOnBackAndANewCityRecentresTheMap() throws Exception {
		setting("SelectCityEnable", "true");
		setting("SelectedCity", "barrie");
		setting("AvailableCities", "barrie,orillia");
		setting("orillia_CityLat", "44.61");
		setting("orillia_CityLon", "-79.42");
		map = startApp();
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		// Drains every service started during start-up, so the checks below see only those the
		// settings cause.
		while (shadowOf(app).getNextStartedService() != null) {
		}

		// Back without touching anything changes nothing.
		SettingsActivity settings = open();
		assertEquals(Activity.RESULT_CANCELED, back(settings));
		// The fields are in the order current() builds them: drive mode, notifications, gas price,
		// city.
		assertEquals("true|true|false|barrie", current());
		assertNull(shadowOf(app).getNextStartedService());

		// Every setting touched: applied on Back, notifications unregistered, the map recentred.
		settings = open();
		tap(settings, "drive_mode_settings");
		tap(settings, "push_notification_settings2");
		tap(settings, "gas_price_settings");
		tap(settings, "select_city_settings");
		// Row 1 of the city list; with AvailableCities set to barrie,orillia, that is orillia.
		shadowOf(latestDialog()).clickOnItem(1);
		step();
		assertEquals("Select City (orillia)", settings.findPreference("select_city_settings").getTitle());
		assertEquals(Activity.RESULT_OK, back(settings));
		assertEquals("false|false|true|orillia", current());
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		// These are orillia's configured 44.61 and -79.42 in microdegrees, for example 44.61 ×
		// 1,000,000 = 44610000.
		assertEquals(new GeoPoint(44610000, -79420000), mapView.getMapCenter());
		assertEquals(11, mapView.getZoomLevel());

		// Notifications on again: registered.
		tap(settings = open(), "push_notification_settings2");
		assertEquals(Activity.RESULT_CANCELED, back(settings));
		assertEquals("false|true|true|orillia", current());
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	private SettingsActivity open() throws Exception {
		assertTrue(shadowOf(map).clickMenuItem(R.id.mi_settings));
		request = shadowOf(map).getNextStartedActivityForResult();
		SettingsActivity settings = next(map, SettingsActivity.class);
		step();
		return settings;
	}

	/** Taps the preference's row in the settings list. */
	private void tap(SettingsActivity settings, String key) throws Exception {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				step();
				return;
			}
		}
		// A missing row with that key fails the test instead of letting it pass silently.
		throw new AssertionError("No row " + key);
	}

	/** Presses Back on the settings screen and hands its result to the map; returns the result code. */
	private int back(SettingsActivity settings) throws Exception {
		// Both key-down and key-up are sent, since an Activity acts on Back when the key is
		// released.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		int result = shadowOf(settings).getResultCode();
		shadowOf(map).receiveResult(request.intent, result, shadowOf(settings).getResultIntent());
		step();
		return result;
	}

	private static String current() {
		TAConfigurations c = TAConfigurations.getConfigurations();
		return c.getString("EnableDriveMode") + "|" + c.getString("isPushNotificationEnabled") + "|" + c.getString("isGasPriceEnabled")
				+ "|" + c.getString("SelectedCity");
	}
}
