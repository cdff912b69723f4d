package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

/**
 * The map's record button (PersonalPushNotificationEnable off), the name prompt's checks
 * (blank, a name the server refuses), add_profile, the fixes of the drive recorded, stop.
 */
public class RouteRecordingTest extends AppTest {
	@Test
	public void recordButtonNamesTheRouteRecordsTheDriveAndStops() throws Exception {
		setting("PersonalPushNotificationEnable", "false");
		MapActivity map = startApp();
		Button record = (Button) map.findViewById(R.id.btn_record_in_map);
		assertEquals("Record", record.getText().toString());

		record.performClick();
		// The prompt is filled in with a default name.
		assertEquals("Route 1", ((EditText) shadowOf(latestDialog()).getView()).getText().toString());
		// A blank name asks again without asking the server.
		AlertDialog prompt = answer(this, "");
		assertEquals("Error: Route name cannot be blank!\n\nEnter route name:", shadowOf(prompt).getMessage().toString());
		// A blank name is refused by the app, without a request.
		assertEquals(0, server.received("add_profile").size());
		// The server refuses a name in use (a community route's): its message heads the prompt.
		prompt = answer(this, "Downtown to Highway 910");
		assertEquals("A route named \"Downtown to Highway 910\" already exists.\n\nEnter route name:",
				shadowOf(prompt).getMessage().toString());
		assertTrue(!TARoutes.isProfileRunning());

		answer(this, "Morning drive");
		// The refused name and this one; the blank one sent nothing.
		assertEquals(2, server.received("add_profile").size());
		assertTrue(server.received("add_profile").get(1).contains("\"name\":\"Morning drive\""));
		assertEquals("Stop recording", record.getText().toString());
		assertEquals("Morning drive", StartTest.text(map, R.id.TextViewRouteDescription));

		// Driving north on Main Street: fixes 550 m apart each become a point of the route.
		for (int i = 0; i < 3; i++) {
			// 0.005 degrees of latitude is about 556 m (one degree is about 111 km), at 44.360,
			// 44.365 and 44.370.
			gpsFix(44.36 + i * 0.005, -79.69);
		}
		assertEquals(3, TARoutes.getCurrentRoute().getPointsAsGeoPoints().length);
		assertEquals("Morning drive", TARoutes.getCurrentRoute().getName());
		// Stopped at a light: the same fix twice makes one point.
		gpsFix(44.3746, -79.69);
		gpsFix(44.3746, -79.69);
		assertEquals(4, TARoutes.getCurrentRoute().getPointsAsGeoPoints().length);

		record.performClick();
		AlertDialog stop = latestDialog();
		assertEquals("Would you like to stop recording route?", shadowOf(stop).getMessage().toString());
		stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step();
		assertEquals("Record", record.getText().toString());
		assertTrue(!TARoutes.isRouteRecording());
		// Once recording has stopped, a new fix adds no point.
		gpsFix(44.38, -79.69);
		assertEquals(4, TARoutes.getCurrentRoute().getPointsAsGeoPoints().length);
	}

	/** Types name into the open name prompt and presses OK; returns the dialog shown next. */
	static AlertDialog answer(AppTest test, String name) throws InterruptedException {
		AlertDialog prompt = test.latestDialog();
		((EditText) shadowOf(prompt).getView()).setText(name);
		// There is no step() after the click, so callers see only what the click does at once and
		// wait for server answers themselves.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return test.latestDialog();
	}
}
