/*
 * Starts the app with a local Coverage-MinLat and checks the get_app_config request. It also
 * checks that the server's reply overwrote that value and was written to the configurations
 * preferences. Then it drives the two exit paths: the menu's No keeps the map, while Back with Yes
 * finishes it and posts the click stream.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The splash asks the server for its settings (get_app_config), which replace the kept
 * values and are stored; leaving by the menu or Back asks first, then sends the click stream
 * and ends the process.
 */
public class ServerSettingsExitTest extends AppTest {
	@Test
	public void serverSettingsAreKeptAndExitSendsTheClickStream() throws Exception {
		setting("Coverage-MinLat", "44.31");
		MapActivity map = startApp();
		String request = server.received("get_app_config").get(0);
		// The request body doubles as the failure message, so a mismatch shows what was sent.
		assertTrue(request, request.contains(TAContext.getHashedDeviceID()) && request.contains("-1.0"));
		assertEquals("44.30", TAConfigurations.getConfigurations().getString("Coverage-MinLat"));
		// Stored keys carry the city name as a prefix, here barrie_.
		assertEquals("-79.58", app.getSharedPreferences("configurations", 0).getString("barrie_Coverage-MaxLog", null));

		shadowOf(map).clickMenuItem(R.id.mi_exit);
		AlertDialog ask = latestDialog();
		assertEquals("Do you want to exit the application?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		step();
		assertFalse(map.isFinishing());

		// The counter is set up before Back so the exit attempt is counted; the wait below ends on
		// the first count.
		final AtomicInteger exits = refuseExit();
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return exits.get() > 0;
			}
		}, 10000);
		assertTrue(map.isFinishing());
		String clicks = server.received("click_stream").get(0);
		assertTrue(clicks, clicks.contains(TAContext.getHashedDeviceID() + "|" + TAContext.getRouteTime()));
		// Three pieces after split means V08B010 occurs twice, given that text follows its last
		// occurrence.
		assertEquals(clicks, 3, clicks.split("V08B010").length);
	}
}
