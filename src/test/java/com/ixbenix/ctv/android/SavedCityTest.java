/*
 * Starts WelcomeActivity with city selection on, a saved city and the GPS provider switched off.
 * It then checks that no city dialog comes up, that the stored zoom reads 12, and that the GPS
 * dialog's negative button starts MapActivity and nothing else.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The city choice on a later start: the saved SelectedCity is used again without asking;
 * then, with the GPS off, "No" still opens the map.
 */
public class SavedCityTest extends AppTest {
	@Test
	public void savedCityIsReusedAndGpsOffStillLeadsToTheMap() throws Exception {
		setting("SelectCityEnable", "true");
		CityChoiceTest.toronto(this);
		setting("SelectedCity", "toronto");
		// GPS is turned off through Robolectric's LocationManager shadow before the activity is
		// built, so the start already sees it disabled.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		assertNull(latestDialog());
		assertEquals(12, TAConfigurations.getConfigurations().getInt("Zoom-Android"));

		// Wall-clock limit of 20 s; step() is repeated until a dialog exists.
		long end = System.currentTimeMillis() + 20000;
		while (latestDialog() == null && System.currentTimeMillis() < end) {
			step();
		}
		AlertDialog gps = latestDialog();
		assertEquals("GPS is disabled", shadowOf(gps).getTitle().toString());
		gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		step();
		assertEquals(MapActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// A second null read proves the click started one activity only.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
