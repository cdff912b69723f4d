/*
 * Subscribes once to the system's GPS provider and passes each fix to every registered listener,
 * in the order they were added. getInstance creates the single instance on first call, and that
 * call starts the subscription, so TAContext's app context must be set by then. isLoactionOn
 * checks the provider without creating the instance.
 */
package com.ixbenix.ctv.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Vector;

/**
 * One subscription to the GPS provider's updates, handed on to the app's listeners.
 */
public class TALocationManager implements LocationListener {
	/**
	 * The shortest gap, in milliseconds, asked for between two updates.
	 */
	private static final long MIN_TIME_MS = 1000;
	private static TALocationManager instance;
	private Vector<TALocationListener> listeners = new Vector<TALocationListener>();

	public interface TALocationListener {
		public void locationUpdated(Location location);
	}

	private TALocationManager() {
		// A minimum distance of 0 means any movement counts, and the main looper makes every
		// callback run on the UI thread.
		getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, this, Looper.getMainLooper());
	}

	/**
	 * Synchronized so two threads cannot both create an instance and subscribe twice.
	 */
	public static synchronized TALocationManager getInstance() {
		if (instance == null) {
			instance = new TALocationManager();
		}
		return instance;
	}

	/**
	 * True while the GPS provider is on.
	 */
	public static boolean isLoactionOn() throws TAException {
		LocationManager manager = getLocationManager();
		if (manager == null) {
			throw new TAException("Couldn't retrieve LOCATION_SERVICE!");
		}
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private static LocationManager getLocationManager() {
		return (LocationManager) TAContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void addListener(TALocationListener listener) {
		listeners.add(listener);
	}

	public void removeListener(TALocationListener listener) {
		listeners.remove(listener);
	}

	public void onLocationChanged(Location location) {
		// Loops over a copy, so a listener can remove itself during the callback without a
		// ConcurrentModificationException.
		for (TALocationListener listener : new Vector<TALocationListener>(listeners)) {
			listener.locationUpdated(location);
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
