/*
 * Handles C2DM registration results: it reports the registration ID to the server and stores it in
 * shared preferences under "authentication". onReceive chooses "n/a" while TAContext is
 * unregistering and otherwise the delivered ID. sendRegistrationIdToServer builds the body with
 * toPushNotificationRegistrationIdJSON and posts it on a new thread.
 */
package com.ixbenix.ctv.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMRegistrationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Log.w("C2DM", "Registration Receiver called");
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {

			Log.w("C2DM", "Received registration ID");
			final String registrationId = intent
					.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");

			// A result that carries an error extra is ignored entirely.
			if (error == null) {
				if(TAContext.isUnregistering()){
					sendRegistrationIdToServer("n/a");
					Log.w("C2DM", "saveRegistrationId");
					saveRegistrationId("n/a");
				}
				else{
					if (registrationId != null) {
				
						// The server is sent the ID on every registration, but the preference is
						// rewritten only when the ID differs from the stored one. "n/a" is the
						// default when nothing is stored.
						if (!registrationId.equals(WelcomeActivity.mySettings.getString("authentication", "n/a"))) {
							Log.w("C2DM", "sendRegistrationIdToServer");
							sendRegistrationIdToServer(registrationId);
							Log.w("C2DM", "saveRegistrationId");
							saveRegistrationId(registrationId);
						}
						else
						{
							Log.w("C2DM", "RegistrationId still the same (still send request to server");
							sendRegistrationIdToServer(registrationId);
						}
					}
				}
			}
		}
	}

	public static void saveRegistrationId(String registrationId) {
		// Needs WelcomeActivity.mySettings to be set before any call; commit writes synchronously.
		SharedPreferences.Editor e = WelcomeActivity.mySettings.edit();
		e.putString("authentication", registrationId);
		e.commit();
	}

	public static void sendRegistrationIdToServer(final String registrationId) {
		// A new thread per call keeps the network post off the receiver's main thread. The body is
		// the key device_push_notification_info_request, "=", then the JSON text; nothing is sent
		// when the JSON could not be built.
		Thread postPushNotificationRegistrationIdThread = new Thread() {
			@Override
			public void run() {
				final String deviceInfo;
				if ((deviceInfo = toPushNotificationRegistrationIdJSON(registrationId)) != null) {
					try {
						InternetUtilities.postData(TAConfigurations
								.getConfigurations().getString("Url")
								+ "sendDevicePushNotificationInfo",
								"device_push_notification_info_request="
										+ deviceInfo);
					} catch (TAException tae) {
						Log.e(TAContext.LOG_TAG,
								"Error posting device push notification info request");
					}
				}
			}
		};
		postPushNotificationRegistrationIdThread.start();
	}

	/**
	 * Builds the device push notification info request as JSON, or returns
	 * null if it could not be built.
	 */
	private static String toPushNotificationRegistrationIdJSON(
			String registrationId) {
		String res = null;
		JSONObject obj = new JSONObject();
		JSONObject childObj = new JSONObject();
		try {
			// childObj is nested before it is filled; the later puts still appear in
			// obj.toString() because obj holds the same instance.
			obj.put("device_push_notification_info_request", childObj);
			// android app version
			childObj.put("app_version", TAContext.getAppVersion());
			// hashed device ID
			childObj.put("device_id", TAContext.getHashedDeviceID());
			// C2DMRegistrationId
			childObj.put("RegistrationInfo1", registrationId);
			// Without a GPS fix, lat and log come from the configured CityLat and CityLon, so a
			// built request always has both.
			if (CurrentPosition.getCurrentPoint() != null) {
				childObj.put("lat", CurrentPosition.getCurrentPoint().getLat());
				childObj.put("log", CurrentPosition.getCurrentPoint().getLog());
			} else {
				childObj.put("lat", TAConfigurations.getConfigurations()
						.getDouble("CityLat"));
				childObj.put("log", TAConfigurations.getConfigurations()
						.getDouble("CityLon"));
			}

			res = obj.toString();
		} catch (JSONException jsone) {
			Log.e(TAContext.LOG_TAG, "Error converting settings");
		}
		return res;
	}

}
