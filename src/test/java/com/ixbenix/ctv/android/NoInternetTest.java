package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first check after the splash: with no connection the app says so and exits when the
 * message is closed. The server cannot be reached either, so the settings it would send are not
 * taken and the kept ones stay.
 */
public class NoInternetTest extends AppTest {
	@Test
	public void noConnectionShowsTheErrorAndExitsOnDismissal() throws Exception {
		// This kept value is checked below to show that nothing from the server replaced it.
		setting("Coverage-MinLat", "44.31");
		// The config request goes to port 1 on localhost so that it fails.
		setting("config_server_url", "http://localhost:1/get_app_config");
		// A null active network means there is no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Each exit the app attempts is counted here.
		final AtomicInteger exits = refuseExit();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		}, 20000);
		AlertDialog error = latestDialog();
		assertTrue(((TextView) error.findViewById(R.id.error_text)).getText().toString()
				.startsWith("No Internet Connection. A connection to the internet is required"));
		// Coverage-MinLat is unchanged because the server's settings never arrived.
		assertEquals("44.31", TAConfigurations.getConfigurations().getString("Coverage-MinLat"));

		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return exits.get() > 0;
			}
		}, 10000);
		assertTrue(welcome.isFinishing());
		// No screen is started, so the app does not go on to the map.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
