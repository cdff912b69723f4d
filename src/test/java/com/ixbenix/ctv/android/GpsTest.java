package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * GPS: fixes feed CurrentPosition (heading, validity, coverage), every 10 fixes go up as
 * post_route_data, and the unrecorded trip is offered as a route on leaving (Back): Save, a name,
 * add_profile.
 */
public class GpsTest extends AppTest {
	@Test
	public void fixesMakeHeadingRouteDataAndASavedTrip() throws Exception {
		// With a 1 s expiry, the 1.1 s sleep below leaves the last fix stale and CurrentPosition
		// no longer valid.
		setting("PointExpirySec", "1");
		setting("MapRefreshRate", "600");
		MapActivity map = startApp();
		assertFalse(CurrentPosition.isValid());
		// Ten fixes north on Main Street (1.35 km), filling the 10-slot ring.
		for (int i = 0; i < 10; i++) {
			// Each fix is 0.0015° of latitude north of the one before it.
			gpsFix(44.360 + i * 0.0015, -79.69);
		}
		assertEquals(8, CurrentPosition.getCurrentDirection());
		assertTrue(CurrentPosition.isValid());
		assertFalse(CurrentPosition.isOutOfCoverageArea());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.received("post_route_data").size() == 1;
			}
		}, 10000);
		String sent = server.received("post_route_data").get(0);
		// Splitting on "lat" gives one more piece than there are matches, so 11 pieces means ten
		// points in the upload.
		assertEquals(sent, 11, sent.split("\"lat\"").length);

		// The 11th fix lands in ring slot 0; its heading comes from the fix before it (slot 9): east.
		gpsFix(44.3735, -79.688);
		assertEquals(4, CurrentPosition.getCurrentDirection());
		// The unrecorded trip keeps all 11 points even though the ring holds 10.
		assertEquals(11, TAContext.getUnrecordedPoints().size());
		// Back west: the heading's angle tells the U-turn.
		Double east = Utilities.getDirectionAngle();
		gpsFix(44.3735, -79.69);
		assertTrue(Utilities.hasCarTurned(east, Utilities.getDirectionAngle()));
		// The sleep is just past PointExpirySec.
		Thread.sleep(1100);
		assertFalse(CurrentPosition.isValid());

		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog save = latestDialog();
		assertEquals("Do you want to save your last route before exiting?", shadowOf(save).getMessage().toString());
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog name = latestDialog();
		assertEquals("Enter route name:", shadowOf(name).getMessage().toString());
		((EditText) shadowOf(name).getView()).setText("Drive to work");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step();
		assertEquals(1, server.received("add_profile").size());
		assertTrue(server.received("add_profile").get(0).contains("\"name\":\"Drive to work\""));
		// Saving the route does not finish the map.
		assertFalse(map.isFinishing());
	}
}
