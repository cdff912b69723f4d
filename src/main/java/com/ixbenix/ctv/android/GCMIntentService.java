/*
 * Handles GCM callbacks. Registration IDs are reported as JSON to the server's
 * sendDevicePushNotificationInfo endpoint and cached under "authentication" in WelcomeActivity's
 * shared settings. While TAContext reports unregistering, and on unregistration, the placeholder
 * "n/a" is sent instead of a real ID. An incoming message's "payload" extra is parsed into a
 * PushNotificationResponse, whose fields fill an Intent that reopens WelcomeActivity. The
 * notification is posted only while the message's timeout has not passed.
 */
package com.ixbenix.ctv.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixbenix.ctv.android.json.JSONSerializer;
import com.ixbenix.ctv.android.json.PushNotificationResponse;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {	

	@Override
	protected void onError(Context context, String registrationId) {				
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {				
        Log.w("C2DM","Received message");        
        createNotification(context, intent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// While unregistering, the ID just received is ignored, and "n/a" is both reported and
		// cached.
		if(TAContext.isUnregistering()){
			sendRegistrationIdToServer("n/a");
		    saveRegistrationId("n/a");
		}
		else{			
			if (registrationId != null) {
			  // The cached value defaults to "n/a", so a first real registration always counts as
			  // a new ID and is saved.
			  if (!registrationId.equals(WelcomeActivity.mySettings.getString("authentication", "n/a"))) {
			    Log.w("C2DM", "sendRegistrationIdToServer");
			    sendRegistrationIdToServer(registrationId);
			    Log.w("C2DM", "saveRegistrationId");
			    saveRegistrationId(registrationId);
			  }
			  else{
			    // We are still registered but we want to send request to server 
				Log.w("C2DM", "RegistrationId still the same (still send request to server");
				// The server is still notified when the ID is unchanged; only the local save is
				// skipped.
				sendRegistrationIdToServer(registrationId);
			  }
			} 
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {				
		// Only the server is told here; the cached ID in the settings is left as it was.
		sendRegistrationIdToServer("n/a");
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	private void createNotification(Context context, Intent response) {
		try{
			PushNotificationResponse pushNotificationResponse = (PushNotificationResponse) JSONSerializer.readObject(response.getStringExtra("payload"), PushNotificationResponse.class);
			Date newDate = new Date();
			
			Intent trafficAlertIntent = new Intent(context, WelcomeActivity.class);
			// With SINGLE_TOP, a WelcomeActivity already at the top of the task receives this
			// intent instead of a new instance being created.
			trafficAlertIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			trafficAlertIntent.putExtra("notificationMessage", pushNotificationResponse.getMessage());
		
			// Route extras are added only when a profile ID is present. A null or non-numeric
			// travel time makes parseInt throw NumberFormatException, which is caught, so
			// notificationTravelTime is left unset while the other extras remain.
			if (pushNotificationResponse.getProfileId() != null) {
			try{
				trafficAlertIntent.putExtra("notificationProfileId", pushNotificationResponse.getProfileId());
				trafficAlertIntent.putExtra("notificationRouteName", pushNotificationResponse.getRouteName());
				trafficAlertIntent.putExtra("notificationIsFavourite", pushNotificationResponse.getIsFavourite());
				
				
				try{
					// The travel time is split into hours and minutes. For example, 135 gives
					// 135/60 = 2 and 2 % 24 = 2, so the text is "2 hr 15 min". A value of 45 gives
					// 0 hours, so the text is "45 min". A value of 1500 gives 25 % 24 = 1, so the
					// text is "1 hr 0 min". Zero or negative values store the text "null".
					if(Integer.parseInt(pushNotificationResponse.getTravelTime())>=1){
						if (((Integer.parseInt(pushNotificationResponse.getTravelTime()))/60) % 24 >= 1) {
							trafficAlertIntent.putExtra("notificationTravelTime", (((Integer.parseInt(pushNotificationResponse.getTravelTime()))/60) % 24) + " hr " + (Integer.parseInt(pushNotificationResponse.getTravelTime()))%60 + " min");
						 } else {
							 trafficAlertIntent.putExtra("notificationTravelTime", Integer.parseInt(pushNotificationResponse.getTravelTime())%60 + " min");
						 }
					}else{		
						trafficAlertIntent.putExtra("notificationTravelTime", "null");
					}
			  	}catch(NumberFormatException e1){}
			
			}catch(NullPointerException e){}
			}
	        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1, so
	        // tapping the notification delivers this message's extras.
	        PendingIntent intent = PendingIntent.getActivity(context, 1, trafficAlertIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
		    // The timeout is compared with the current time in epoch milliseconds, and expired
		    // alerts post nothing. A timeout that does not parse throws NumberFormatException,
		    // which the TAException handler below does not catch.
		    if (newDate.getTime() < Long.parseLong(pushNotificationResponse.getTimeout())) {
		   
		    	// Jelly Bean and later use a builder with BigTextStyle, so the full message can be
		    	// expanded. Older releases use the deprecated constructor with the short message.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    		Notification.Builder builder = new Notification.Builder(context);
			        builder.setSmallIcon(R.drawable.icon);
			        builder.setContentTitle("Traffic Alert!");
			        builder.setContentText(pushNotificationResponse.getMessage());
			        builder.setAutoCancel(true);
			        builder.setContentIntent(intent);			                
					builder.setPriority(Notification.PRIORITY_DEFAULT);
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					Notification notification = new Notification.BigTextStyle(builder)
					.bigText(pushNotificationResponse.getMessage())
					.build();				
			        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			        // Each path reuses a fixed notification ID (1 here, 0 on older releases), so a
			        // new alert replaces the previous one instead of stacking.
			        manager.notify(1, notification);
		        }  
		        else{
		        	Notification notification  = new Notification(R.drawable.icon, pushNotificationResponse.getShortMessage(), System.currentTimeMillis());
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(context, "Traffic Alert!", pushNotificationResponse.getShortMessage(), intent);
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(0, notification);

		        }
		    }
		}
		catch (TAException ex) {
			Log.e(TAContext.LOG_TAG, "Error reading push message.", ex);
		}
	}
	
	
	private void saveRegistrationId(String registrationId){		
		SharedPreferences.Editor editor = WelcomeActivity.mySettings.edit();
		editor.putString("authentication", registrationId);
		editor.commit();
	}
	
	public static void sendRegistrationIdToServer(String registrationId){
		// A null result means the JSON could not be built, and nothing is posted.
		String regIdString = toPushNotificationRegistrationIdJSON(registrationId);
		if(regIdString!=null){
			try{
				InternetUtilities.postData(TAConfigurations.getConfigurations().getString("Url")+"sendDevicePushNotificationInfo", "device_push_notification_info_request="+regIdString);
			} catch (TAException ex) {
				Log.e(TAContext.LOG_TAG,"Error posting device push notification info request");
			}
		}
	}

	private static String toPushNotificationRegistrationIdJSON(String registrationId) {		

		// Only the first constant is a top-level key. The result has the form
		// {"device_push_notification_info_request": {app_version, device_id, RegistrationInfo1,
		// protocol, lat, log}}.
		final String DEVICE_PUSH_NOTIFICATION_INFO = "device_push_notification_info_request";
		final String APP_VERSION = "app_version";
		final String DEVICE_ID = "device_id";
		final String REGISTRATION_ID = "RegistrationInfo1";
		final String PROTOCOL = "protocol";
		final String LAT = "lat";
		final String LOG = "log";

		JSONObject topLevelDictionary = new JSONObject();
		JSONObject secondLevelDictionary = new JSONObject();
		try {
			// The inner object is attached before it is filled. The top-level object keeps a
			// reference to it, so the later puts still appear in toString.
			topLevelDictionary.put(DEVICE_PUSH_NOTIFICATION_INFO, secondLevelDictionary);
			secondLevelDictionary.put(APP_VERSION, TAContext.getAppVersion());
			secondLevelDictionary.put(DEVICE_ID, TAContext.getHashedDeviceID());
			secondLevelDictionary.put(REGISTRATION_ID, registrationId);
			secondLevelDictionary.put(PROTOCOL, "gcm");
			
			// Uses the current GPS point when there is one, and otherwise falls back to the
			// configured city coordinates.
			if(CurrentPosition.getCurrentPoint()!=null){
				secondLevelDictionary.put(LAT,CurrentPosition.getCurrentPoint().getLat());
			    secondLevelDictionary.put(LOG,CurrentPosition.getCurrentPoint().getLog());
			}else{
				secondLevelDictionary.put(LAT,TAConfigurations.getConfigurations().getDouble("CityLat"));
				secondLevelDictionary.put(LOG,TAConfigurations.getConfigurations().getDouble("CityLon"));
			}	
			
			return topLevelDictionary.toString();				 
		} catch (JSONException e) {
			Log.e(TAContext.LOG_TAG, "Error converting settings");
		}
		return null;
	}

	
}
