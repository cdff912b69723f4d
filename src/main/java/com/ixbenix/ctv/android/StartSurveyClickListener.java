/*
 * On click, reports STARTSURVEY to the server on a separate thread, opens this device's survey
 * page with an ACTION_VIEW intent, then starts the app exit.
 */
package com.ixbenix.ctv.android;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class StartSurveyClickListener implements View.OnClickListener {
	public void onClick(View v) {

		Thread submitUserActionThread = new Thread() {
			
			public void run() {
				try {
					ServerDelegate.submitUserActionToServer("STARTSURVEY", null);
				} catch (TAException taException) {
					Log.e(TAContext.LOG_TAG,
							"Error submitting user action", taException);
				}
			}
		};
		submitUserActionThread.start();
		// The URL is the configured surveyWebURL, then the hashed device ID, then .htm; for
		// example, a base ending in surveys/ and ID ab12 give surveys/ab12.htm.
		String url = TAConfigurations.getConfigurations().getString(
				"surveyWebURL")
				+ TAContext.getHashedDeviceID()+".htm";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		TAContext.getCurrentActivity().startActivity(i);
		GUIUtilities.exitApp();

	}
}
