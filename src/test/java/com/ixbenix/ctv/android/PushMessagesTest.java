/*
 * Broadcasts a C2DM RECEIVE intent carrying a JSON payload and checks the notification that
 * results. It then replays the notification's tap through WelcomeActivity into MapActivity, where
 * an alert offers to run the pushed route. Next it broadcasts a registration id and checks that
 * the server receives it twice, once from the broadcast receiver and once from GCMIntentService
 * started with the intent the receiver launched. startedService consumes the queue of started
 * service intents, so each call sees only what is left after the previous call.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A pushed message's notification opens the app to "Traffic Alert!" and "View Route"; the
 * REGISTER at start, and the registration id sent on by the C2DM receiver and the GCM service.
 */
public class PushMessagesTest extends AppTest {
	@Test
	public void messageOpensTheAppOnItsRouteAndRegistrationReachesTheServer() throws Exception {
		// The timeout is the current time plus 3600000 ms, one hour ahead, so the message is still
		// current when it is shown, and a travelTime of 85 minutes is expected to read as 1 hr 25
		// min.
		String payload = "{\"message\":\"Heavy traffic on Main Street\",\"shortMessage\":\"Heavy traffic\",\"profileId\":\"fav_downtown\","
				+ "\"routeName\":\"Downtown to Highway 910\",\"isFavourite\":true,\"travelTime\":\"85\",\"timeout\":\""
				+ (System.currentTimeMillis() + 3600000) + "\"}";
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
		// Idling the main looper runs the receiver, so the notification exists before it is looked
		// up under id 1.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Traffic Alert!", shadowOf(notification).getContentTitle().toString());
		assertEquals("Heavy traffic on Main Street", shadowOf(notification).getContentText().toString());

		// The tap opens the app through its launcher screen.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Building the welcome screen from the saved content intent stands for the user tapping
		// the notification.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
		// Launching the app is expected to start the C2DM REGISTER service with the sender extra.
		Intent register = startedService("com.google.android.c2dm.intent.REGISTER");
		assertEquals("push@example.com", register.getStringExtra("sender"));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, waitForStartedActivity(welcome, 20000)).setup().get();
		// The pushed message reaches the map as the latest dialog, with the travel time appended
		// to the message text.
		AlertDialog alert = latestDialog();
		assertEquals("Traffic Alert!", shadowOf(alert).getTitle().toString());
		assertEquals("Heavy traffic on Main Street\n\nTravel time: 1 hr 25 min", shadowOf(alert).getMessage().toString());
		assertEquals("View Route", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step();
		// Pressing View Route makes the pushed profile the running one and puts its route name on
		// the map.
		assertEquals("fav_downtown", TARoutes.getRunningProfileID());
		assertEquals("Downtown to Highway 910", StartTest.text(map, R.id.TextViewRouteDescription));

		// The registration id, through the C2DM receiver, then the GCM service.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// Sending the id to the server happens asynchronously, so the test waits up to 5000 ms for
		// the first request.
		waitUntil(() -> server.received("sendDevicePushNotificationInfo").size() == 1, 5000);
		assertTrue(server.received("sendDevicePushNotificationInfo").get(0).contains("\"RegistrationInfo1\":\"reg-42\""));
		// The receiver also keeps the id in the app's settings under authentication.
		assertEquals("reg-42", WelcomeActivity.mySettings.getString("authentication", null));
		// The receiver is expected to have started a REGISTRATION service, and that intent is
		// replayed into GCMIntentService with flags 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class, startedService("com.google.android.c2dm.intent.REGISTRATION"))
				.create().startCommand(0, 1);
		waitUntil(() -> server.received("sendDevicePushNotificationInfo").size() == 2, 5000);
		String sent = server.received("sendDevicePushNotificationInfo").get(1);
		// The second request carries the same id and marks the protocol as gcm.
		assertTrue(sent, sent.contains("\"RegistrationInfo1\":\"reg-42\"") && sent.contains("\"protocol\":\"gcm\""));
	}

	/** The service intent with this action that the app started. */
	private Intent startedService(String action) {
		Intent intent;
		// Intents with other actions are taken off the queue and dropped, and the first match ends
		// the search.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		// Reached once the queue is empty without a match.
		throw new AssertionError("No " + action + " service started");
	}
}
