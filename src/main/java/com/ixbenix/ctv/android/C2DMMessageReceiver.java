/*
 * Turns a C2DM push message into a status-bar notification that opens WelcomeActivity. onReceive
 * filters for the RECEIVE action and hands the payload string to createNotification. That method
 * parses the payload as a PushNotificationResponse and packs its fields into the launch intent. It
 * posts a notification only while the message's timeout lies in the future.
 */
package com.ixbenix.ctv.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.ixbenix.ctv.android.json.JSONSerializer;
import com.ixbenix.ctv.android.json.PushNotificationResponse;

import java.util.Date;

public class C2DMMessageReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		
		Log.w("C2DM", "Message Receiver called");
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {

			Log.w("C2DM", "Received message");
			final String payload = intent.getStringExtra("payload");
			
			Log.w("C2DM", payload);
			
			createNotification(context, payload);
		}
	}

	private void createNotification(Context context, String payload) {
		try {
			
			PushNotificationResponse response = (PushNotificationResponse)JSONSerializer.readObject(payload, PushNotificationResponse.class);
			
			Date now = new Date();

			Intent intent = new Intent(context, WelcomeActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    // Add information to intent
		    intent.putExtra("notificationMessage", response.getMessage());
		    // Route extras are added only when a profile id is present. They are put before the
		    // travel time is parsed, so a null or non-numeric travel time, whose exception is
		    // swallowed here, leaves them in place and just omits notificationTravelTime.
		    if (response.getProfileId() != null) {
		    try{	
			    intent.putExtra("notificationProfileId", response.getProfileId());
			    intent.putExtra("notificationRouteName", response.getRouteName());
			    intent.putExtra("notificationIsFavourite", response.getIsFavourite());
		    // Travel time is taken as minutes: 135 gives "2 hr 15 min" and 45 gives "45 min". 1500
		    // gives 25 hours, which % 24 wraps to "1 hr 0 min". Values below 1 store the literal
		    // string "null".
		    if(Integer.parseInt(response.getTravelTime()) >=1){
		    	if((Integer.parseInt(response.getTravelTime())/60)%24>=1)
		    		intent.putExtra("notificationTravelTime", (Integer.parseInt(response.getTravelTime())/60)%24 + " hr " + Integer.parseInt(response.getTravelTime())%60 +" min");
		    	else
		    		intent.putExtra("notificationTravelTime", Integer.parseInt(response.getTravelTime())%60 +" min");
		    }
		    else
		    	intent.putExtra("notificationTravelTime", "null");
		    }catch(NullPointerException e){}
		    catch(NumberFormatException e){}
		    }
		    
		    // FLAG_CANCEL_CURRENT with request code 1 replaces any earlier pending intent of this
		    // code, so the notification carries the latest extras.
		    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// getTimeout() is read as epoch milliseconds; an expired message posts nothing.
			if (now.getTime() < Long.parseLong(response.getTimeout())) 
			{
				// Notification priority and BigTextStyle need API 16, so older devices use the
				// legacy constructor with the short message. The two paths post under ids 1 and 0,
				// and each replaces its own previous notification.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
				{
					Notification.Builder builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.icon);
					builder.setContentTitle("Traffic Alert!");
					builder.setContentText(response.getMessage());
					builder.setAutoCancel(true);
					
					builder.setContentIntent(pendingNotificationIntent);
					builder.setPriority(Notification.PRIORITY_DEFAULT);
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					
					Notification notification = new Notification.BigTextStyle(builder).bigText(response.getMessage()).build();
					
					final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(1, notification);
				}
				else
				{
					Notification notification = new Notification(R.drawable.icon, response.getShortMessage(), System.currentTimeMillis());
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					
					notification.setLatestEventInfo(context, "Traffic Alert!", response.getShortMessage(), pendingNotificationIntent);
					final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification);
				}
			}
			
		} catch (TAException tae) { }
	}
}
