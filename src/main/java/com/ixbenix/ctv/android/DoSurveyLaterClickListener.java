/*
 * On click, reports the DOSURVEYLATER user action to the server on a separate thread, logging any
 * TAException, and starts the app exit at once without waiting for the report to finish.
 */
package com.ixbenix.ctv.android;

import android.util.Log;
import android.view.View;

class DoSurveyLaterClickListener implements View.OnClickListener {
	public void onClick(View v) {
		Thread submitUserActionThread = new Thread() {
			
			public void run() {
				try {
					ServerDelegate
							.submitUserActionToServer("DOSURVEYLATER", null);
				} catch (TAException taException) {
					Log.e(TAContext.LOG_TAG, "Error submitting user action",
							taException);
				}
			}
		};
		
		submitUserActionThread.start();
		GUIUtilities.exitApp();
		
	}
}
