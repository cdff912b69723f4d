// Stand-in for the GCM client library (com.google.android.gcm): receives the push broadcasts and starts the app's
// service <package>.GCMIntentService with the broadcast's action and extras.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// No wake lock is held here, unlike the library's receiver.
		Intent service = new Intent(intent.getAction());
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		context.startService(service);
	}
}
