package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixbenix.ctv.android.json.MasterOptionsResponse;
import com.ixbenix.ctv.android.json.UserRegisteredStatusResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The app-wide state: the contexts, the device and app identity, the route time, the survey
 * status, the points gathered while no route records, push registration and foreground tracking.
 */
public class TAContext {
	public static final String LOG_TAG = "CTV";
	/**
	 * Fixes kept by CurrentPosition between two uploads of route data.
	 */
	private static final int GPS_BUFFER_SIZE = 10;
	private static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

	/**
	 * Must be set through setAppContext before init, the configurations or the version getters are
	 * used.
	 */
	private static Context appContext;
	private static Context currentActivity;
	private static String hashedDeviceID;
	private static String routeTime;
	private static String user_status;
	private static MasterOptionsResponse.Get_master_options_response.Options[] options;
	private static Vector<Point> unrecordedPoints = new Vector<Point>();
	/**
	 * Bounds of unrecordedPoints. They are meaningful only while that list is not empty.
	 */
	private static double maxLat, maxLog, minLat, minLog;
	private static boolean unregistering;
	private static boolean inForeground;
	private static MapActivity.State mapActivityState;

	/**
	 * Called once when the app starts: takes the device id, starts a new route time, the GPS
	 * buffer and the alert player, and fetches the survey status and reasons in the background.
	 */
	public static void init(Context context, Activity activity) throws TAException {
		hashedDeviceID = Installation.id(context);
		// Each start begins with a fresh route time.
		updateRouteTime();
		CurrentPosition.init(GPS_BUFFER_SIZE);
		TAAlerts.initPlayer();
		// An absent "isSurveyEnabled" throws NullPointerException out of init.
		if (TAConfigurations.getConfigurations().getBoolean("isSurveyEnabled")) {
			new Thread() {
				@Override
				public void run() {
					// user_status and options stay null until their calls return. If the second
					// call fails, only user_status is set, so readers must allow null.
					try {
						UserRegisteredStatusResponse status = ServerDelegate.getUserRegisteredStatusFromServer();
						user_status = status.getStatus();
						MasterOptionsResponse reasons = ServerDelegate.getMasterOptionsResponseFromServer("NOTINTERESTED");
						options = reasons.getGet_master_options_response().getOptions();
					} catch (Throwable t) {
						Log.e(LOG_TAG, "Couldn't get the survey status!", t);
					}
				}
			}.start();
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static Context getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Context activity) {
		currentActivity = activity;
	}

	public static String getHashedDeviceID() {
		return hashedDeviceID;
	}

	public static String getAppVersion() {
		return "Android-" + getAppVersionNumberOnly();
	}

	public static String getAppVersionNumberOnly() {
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty number, and getAppVersion then returns "Android-".
			return "";
		}
	}

	/**
	 * The route time names the current trip in every route_id: a new one starts with each
	 * recording.
	 */
	public static String getRouteTime() {
		return routeTime;
	}

	public static void updateRouteTime() {
		// Milliseconds since the epoch as decimal text. Two calls in the same millisecond give the
		// same route time.
		routeTime = Long.toString(System.currentTimeMillis());
	}

	public static String getUser_status() {
		return user_status;
	}

	public static void setUser_status(String status) {
		user_status = status;
	}

	public static MasterOptionsResponse.Get_master_options_response.Options[] getOptions() {
		return options;
	}

	public static Vector<Point> getUnrecordedPoints() {
		return unrecordedPoints;
	}

	public static void addUnrecordedPoint(double lat, double log) {
		// The first point seeds all four bounds, so the comparisons never start from zero or from
		// an old list.
		if (unrecordedPoints.isEmpty()) {
			maxLat = minLat = lat;
			maxLog = minLog = log;
		}
		// For points (lat 1, log 5) and (lat 3, log 2): maxLat 3, minLat 1, maxLog 5, minLog 2.
		maxLat = Math.max(maxLat, lat);
		minLat = Math.min(minLat, lat);
		maxLog = Math.max(maxLog, log);
		minLog = Math.min(minLog, log);
		// Point takes the longitude first.
		unrecordedPoints.add(new Point(log, lat));
	}

	public static double getMaxLat() {
		return maxLat;
	}

	public static double getMaxLog() {
		return maxLog;
	}

	public static double getMinLat() {
		return minLat;
	}

	public static double getMinLog() {
		return minLog;
	}

	/**
	 * The name of today's own file of a type ("mp3" or "png"), set under the key
	 * "<yyyy-MM-dd>_<type>"; "pngKey" gives the key of today's png. Null when today has none.
	 */
	public static String getFileNameForCurrentDay(String type) {
		// The date is taken in the device's default time zone. For "pngKey" the key itself is
		// returned, not a file name.
		String key = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_";
		if (type.equals("pngKey")) {
			return key + "png";
		}
		return TAConfigurations.getConfigurations().getString(key + type);
	}

	/**
	 * Asks the push service for a registration id; the answer arrives as a REGISTRATION broadcast.
	 */
	public static void registerC2DM() {
		// isUnregistering reports which of the two requests was sent last.
		unregistering = false;
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage(PUSH_SERVICE_PACKAGE);
		// The pending intent identifies this app to the push service.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(appContext, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", TAConfigurations.getConfigurations().getString("PushSenderId"));
		appContext.startService(registrationIntent);
	}

	public static void unregisterC2DM() {
		unregistering = true;
		Intent unregistrationIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregistrationIntent.setPackage(PUSH_SERVICE_PACKAGE);
		unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(appContext, 0, new Intent(), 0));
		appContext.startService(unregistrationIntent);
	}

	public static boolean isUnregistering() {
		return unregistering;
	}

	public static void mainScreenStarted() {
		inForeground = true;
	}

	public static void mainScreenStopped() {
		inForeground = false;
	}

	public static boolean isInForground() {
		return inForeground;
	}

	public static MapActivity.State getMapActivityState() {
		return mapActivityState;
	}

	public static void setMapActivityState(MapActivity.State state) {
		mapActivityState = state;
	}
}
