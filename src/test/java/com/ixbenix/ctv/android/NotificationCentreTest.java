/*
 * Drives the notification centre from the map's record button through add, list, disable, edit and
 * delete, checking both the screens and the data_api bodies the server received. The add screen
 * first shows its guide; the save is then tried with no route, with no day, and with a route but
 * no day, each refused with an "Alert!" message before any create is sent. The list helpers read
 * row 0 through the list's adapter, and calls counts server bodies by action, so every step is
 * checked on screen and on the wire.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The notification centre (record button, PersonalPushNotificationEnable on), its guide,
 * add (with the save's checks: no route, no day), list, disable, edit, delete, all via data_api.
 */
public class NotificationCentreTest extends AppTest {
	@Test
	public void addListDisableEditAndDeleteANotification() throws Exception {
		MapActivity map = startApp();
		assertEquals("Notifications", text(map.findViewById(R.id.btn_record_in_map)));
		map.findViewById(R.id.btn_record_in_map).performClick();
		final NotificationCentreActivity centre = next(map, NotificationCentreActivity.class);
		// The same wait ends the test after the delete, so the centre is in a known state before
		// and after the round.
		waitUntil(() -> centre.findViewById(R.id.txt2).getVisibility() == View.VISIBLE, 5000);

		centre.findViewById(R.id.btn_add_notification).performClick();
		NotificationCentreAddOrEditActivity add = next(centre, NotificationCentreAddOrEditActivity.class);
		// The add screen opens the guide first; its done button returns to the form.
		next(add, NotificationCentreGuideActivity.class).findViewById(R.id.btn_done).performClick();
		assertEquals("Add Notification", text(add.findViewById(R.id.txtAddOrEdit)));
		add.findViewById(R.id.btn_save).performClick();
		// Only the route is named here, so at least one day starts checked; all seven are
		// unchecked next to reach the two-part message.
		assertEquals("Please select a route to save notification.", alert());
		for (int day : new int[] {R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thu, R.id.cb_fri, R.id.cb_sat, R.id.cb_sun}) {
			((CheckBox) add.findViewById(day)).setChecked(false);
		}
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("Please select a route and atleast one day of the week to save notification.", alert());

		add.findViewById(R.id.btn_notification_route_name).performClick();
		RoutesActivity routes = next(add, RoutesActivity.class);
		// Picks row 0 of the Community tab as the notification's route, then returns to the add
		// screen.
		RoutesScreenTest.tap(RoutesScreenTest.tab(routes, "Community", RoutesCommunityActivity.class), 0);
		RoutesScreenTest.back(add, routes);
		assertEquals("Downtown to Highway 910", text(add.findViewById(R.id.btn_notification_route_name)));
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("Please select atleast one day of the week to save notification.", alert());
		// None of the three refused saves reached the server.
		assertEquals(0, calls("create"));

		((CheckBox) add.findViewById(R.id.cb_mon)).setChecked(true);
		TimePicker time = (TimePicker) add.findViewById(R.id.tp_notification);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		add.findViewById(R.id.btn_save).performClick();
		assertEquals(1, calls("create"));
		assertTrue(add.isFinishing());
		RoutesScreenTest.back(centre, add);
		// The row reads as "count: route|days|time"; the 7:30 picked above is shown as "07:30 AM".
		shows(centre, "1: Downtown to Highway 910|Mon|07:30 AM");
		// A time not in the 24-hour form is shown as it is.
		assertEquals("7.30", Utilities.convertArmyTime("7.30"));

		((CheckBox) rowView(centre).findViewById(R.id.cb_notification_enabled)).performClick();
		waitUntil(() -> calls("update") == 1, 5000);
		assertTrue(server.received("data_api").get(server.received("data_api").size() - 1).contains("\"active\":false"));

		rowView(centre).findViewById(R.id.notification_content).performClick();
		NotificationCentreAddOrEditActivity edit = next(centre, NotificationCentreAddOrEditActivity.class);
		assertEquals("Edit Notification", text(edit.findViewById(R.id.txtAddOrEdit)));
		((CheckBox) edit.findViewById(R.id.cb_tue)).setChecked(true);
		edit.findViewById(R.id.btn_save).performClick();
		// Saving an edit sends an update, not a second create, so the update count goes from 1 to
		// 2.
		assertEquals(2, calls("update"));
		assertTrue(edit.isFinishing());
		RoutesScreenTest.back(centre, edit);
		shows(centre, "1: Downtown to Highway 910|Mon Tue|07:30 AM");

		rowView(centre).findViewById(R.id.notification_content).performLongClick();
		// A long press asks for confirmation, and its positive button deletes the notification.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> centre.findViewById(R.id.txt2).getVisibility() == View.VISIBLE, 5000);
		assertEquals(1, calls("delete"));
	}

	/** What the list shows, once it does: rows, then the first one's route, days and time. */
	private void shows(NotificationCentreActivity centre, String expected) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// The list fills only after the server replies, so the loop keeps stepping for up to 5 s;
		// the assert below then reports the last mismatch.
		while (!expected.equals(row(centre)) && System.currentTimeMillis() < end) {
			step();
		}
		assertEquals(expected, row(centre));
	}

	private static String row(NotificationCentreActivity centre) {
		int count = ((ListView) centre.findViewById(R.id.lv_notifications)).getAdapter().getCount();
		// An empty adapter is not asked for row 0; the row reads as just "0".
		View row = count == 0 ? null : rowView(centre);
		return count == 0 ? "0" : count + ": " + text(row.findViewById(R.id.tv_notification_route_name)) + "|"
				+ text(row.findViewById(R.id.tv_notification_days_enabled)) + "|" + text(row.findViewById(R.id.tv_notification_time_enabled));
	}

	private static View rowView(NotificationCentreActivity centre) {
		ListView list = (ListView) centre.findViewById(R.id.lv_notifications);
		// Each call builds a fresh view of row 0 through the adapter, with no view to reuse.
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The message of the "Alert!" dialog shown, which is then closed. */
	private String alert() throws InterruptedException {
		AlertDialog dialog = latestDialog();
		assertEquals("Alert!", shadowOf(dialog).getTitle().toString());
		// The dialog is closed so it does not stay over the form for the next save; its message is
		// still read afterwards through the shadow.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The data_api calls with this action that reached the server. */
	private int calls(String action) {
		int count = 0;
		for (String body : server.received("data_api")) {
			// Matches the action by substring, so bodies for one create and one update give
			// calls("update") = 1.
			count += body.contains("\"action\":\"" + action + "\"") ? 1 : 0;
		}
		return count;
	}
}
