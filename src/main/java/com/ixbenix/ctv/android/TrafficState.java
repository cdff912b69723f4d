/*
 * Holds one traffic response parsed from JSON (route polylines, header text and colour, spoken
 * alerts, an error, points of interest and incidents) and, through its static members, polls the
 * server and shares the latest results. startTimer runs a repeating task that fetches traffic for
 * the current position, or for a running profile. The task replaces currentTrafficState, notifies
 * TrafficListeners and hands any alerts to TAAlerts. Major-highway polylines and incidents come
 * from a separate request, with a time-based throttle in getHwyTraffic. That request runs on a
 * second timer, which addListener starts and which removeListener cancels once the last listener
 * leaves. A profile name change clears currentTrafficState.
 */
package com.ixbenix.ctv.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.ixbenix.ctv.android.json.Incidents;
import com.ixbenix.ctv.android.json.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrafficState {
	private int travelTimeMins;
	private Polyline[] polylines;
	private String headerMessage;
	private String headerColor;
	/**
	 * Parsed form of headerColor, set by setHeaderColor; setHeaderColorInt changes only this
	 * value, so the two can differ.
	 */
	private int headerColorInt;
	private Alerts alerts;
	private Error error;
	private POIS[] pois;
	private Incidents[] incidents;

	public void setPolylines(Polyline[] polylinesIn) {
		polylines = polylinesIn;
	}

	public Polyline[] getPolylines() {
		return polylines;
	}

	public String getHeaderMessage() {
		return headerMessage;
	}

	public void setHeaderMessage(String headerMessage) {
		this.headerMessage = headerMessage;
	}

	public String getHeaderColor() {
		return headerColor;
	}

	public void setHeaderColor(String headerColor) {
		// Drops the first two characters, a prefix such as "0x", and reads the rest as hex:
		// "0xFF8800" gives 16746496. A string shorter than two characters throws here, before
		// headerColor is assigned.
		headerColorInt = Integer.parseInt(headerColor.substring(2), 16);

		this.headerColor = headerColor;
	}

	public int getHeaderColorInt() {
		return headerColorInt;
	}

	public void setHeaderColorInt(int headerColorInt) {
		this.headerColorInt = headerColorInt;
	}

	public Alerts getAlerts() {
		return alerts;
	}

	public void setAlerts(Alerts alerts) {
		this.alerts = alerts;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public POIS[] getPois() {
		return pois;
	}

	public void setPois(POIS[] pois) {
		this.pois = pois;
	}

	public void setIncidents(Incidents[] incidentsIn) {
		incidents = incidentsIn;
	}

	public Incidents[] getIncidents() {
		return incidents;
	}

	public static class POIS {
		private String poisItem;

		public String getPoisItem() {
			return poisItem;
		}

		public void setPoisItem(String poisItem) {
			this.poisItem = poisItem;
		}
	}

	public static class Error {
		private String code;
		private String message;
		private MP3[] alert_mp3s;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public MP3[] getAlert_mp3s() {
			return alert_mp3s;
		}

		public void setAlert_mp3s(MP3[] alert_mp3s) {
			this.alert_mp3s = alert_mp3s;
		}
	}

	public static class Alerts {
		private MP3[] header_mp3;
		private Alert[] alert_list;
		private MP3[] footer_mp3;

		/**
		 * Id-to-alert table built on first use by getAlertsHash.
		 */
		Hashtable<String, Alert> alertsHash;

		public MP3[] getHeader_mp3() {
			return header_mp3;
		}

		public void setHeader_mp3(MP3[] header_mp3) {
			this.header_mp3 = header_mp3;
		}

		public Alert[] getAlert_list() {
			return alert_list;
		}

		public void setAlert_list(Alert[] alert_list) {
			this.alert_list = alert_list;
		}

		public MP3[] getFooter_mp3() {
			return footer_mp3;
		}

		public void setFooter_mp3(MP3[] footer_mp3) {
			this.footer_mp3 = footer_mp3;
		}

		/**
		 * Filled on the first call to the matching getter below and not rebuilt afterwards, so
		 * they reflect alert_list as it was at that call.
		 */
		String[] idList = null;
		String[] currentStreetList = null;

		/**
		 * Copies each alert's id in list order. alert_list must be non-null here. An empty list
		 * yields null and leaves the cache unset, so the next call checks again.
		 */
		public String[] getAlertsIDList() {
			if (idList == null) {
				if (alert_list.length <= 0) {
					idList = null;
				} else {
					idList = new String[alert_list.length];
					for (int i = 0; i < alert_list.length; i++) {
						idList[i] = alert_list[i].id;
					}
				}
			}

			return idList;
		}

		/**
		 * Same scheme as getAlertsIDList, for currentStreet; index i belongs to alert i.
		 */
		public String[] getCurrentStreetList() {
			if (currentStreetList == null) {
				if (alert_list.length <= 0) {
					currentStreetList = null;
				} else {
					currentStreetList = new String[alert_list.length];
					for (int i = 0; i < alert_list.length; i++) {
						currentStreetList[i] = alert_list[i].currentStreet;
					}
				}
			}

			return currentStreetList;
		}

		/**
		 * A null alert_list gives an empty table. Alerts sharing an id keep only the last one,
		 * because put replaces the earlier entry.
		 */
		public Hashtable<String, Alert> getAlertsHash() {
			if (alertsHash == null) {
				alertsHash = new Hashtable<String, Alert>();
				if (alert_list != null) {
					for (Alert alert : alert_list) {
						alertsHash.put(alert.getId(), alert);
					}
				}
			}

			return alertsHash;
		}
	}

	public static class Alert implements Serializable {
		private String id;
		private String bgimage;
		private Text[] text;
		private MP3[] body_mp3;
		private String cookie;
		private String identifier;
		private String currentStreet;

		public String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBgimage() {
			return bgimage;
		}

		public void setBgimage(String bgimage) {
			this.bgimage = bgimage;
		}

		public Text[] getText() {
			return text;
		}

		public void setText(Text[] text) {
			this.text = text;
		}

		public MP3[] getBody_mp3() {
			return body_mp3;
		}

		public void setBody_mp3(MP3[] body_mp3) {
			this.body_mp3 = body_mp3;
		}

		/**
		 * @return the identifier
		 */
		public String getIdentifier() {
			return identifier;
		}

		/**
		 * @param identifier
		 *            the identifier to set
		 */
		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		/**
		 * @param currentStreet
		 *            the currentStreet to set
		 */
		public void setCurrentStreet(String currentStreet) {
			this.currentStreet = currentStreet;
		}

		/**
		 * @return the currentStreet
		 */
		public String getCurrentStreet() {
			return currentStreet;
		}
	}

	public static class MP3 implements Serializable {
		private String mp3;

		public String getMp3() {
			return mp3;
		}

		public void setMp3(String mp3) {
			this.mp3 = mp3;
		}
	}

	public static class Text implements Serializable {
		private String line;

		public String getLine() {
			return line;
		}

		public void setLine(String line) {
			this.line = line;
		}
	}

	public TrafficState() {
	}

	/**
	 * First point of the first polyline, or null when there are no polylines or the first one has
	 * no points.
	 */
	public GeoPoint getCommunityRouteStart() {
		Polyline[] polylines = getPolylines();
		if (polylines != null && polylines.length > 0) {
			GeoPoint[] geoPoints = polylines[0].getGeoPoints();
			if (geoPoints != null && geoPoints.length > 0)
				return geoPoints[0];
		}

		return null;
	}

	/**
	 * Last point of the last polyline, with the same null cases as getCommunityRouteStart.
	 */
	public GeoPoint getCommunityRouteEnd() {
		Polyline[] polylines = getPolylines();
		if (polylines != null && polylines.length > 0) {
			GeoPoint[] geoPoints = polylines[polylines.length - 1].getGeoPoints();
			if (geoPoints != null && geoPoints.length > 0)
				return geoPoints[geoPoints.length - 1];
		}

		return null;
	}


	/**
	 * Latest per-position traffic from the timer task. It is null before the first response and
	 * after a profile name change.
	 */
	private static TrafficState currentTrafficState = null;
	private static Polyline[] currentMjrHwyPolylines;
	private static Incidents[] currentIncidents = null;
	private static CopyOnWriteArrayList<MjrHwyTrafficListener> mjrHwyTrafficListeners = new CopyOnWriteArrayList<MjrHwyTrafficListener>();
	private static CopyOnWriteArrayList<TrafficListener> trafficListeners = new CopyOnWriteArrayList<TrafficListener>();
	private static ArrayList<RouteFinderListener> routeFinderListeners = new ArrayList<RouteFinderListener>();
	/**
	 * Traffic timer. stopTimer cancels it but keeps the reference, and startTimer always replaces
	 * it with a new Timer.
	 */
	private static Timer timer = null;
	public static TimerTask getLocationTrafficRequest;

	/**
	 * Registered by startTimer, so a new profile name drops the old profile's state until the next
	 * response arrives.
	 */
	public static ProfileNameListener profileNameListener = new ProfileNameListener() {
		@Override
		public void nameChanged(String _newName) {
			// reset currentTrafficState
			currentTrafficState = null;
		};
	};

	public static TrafficState getCurrentTrafficState() {
		return currentTrafficState;
	}

	public static Polyline[] getCurrentMjrHwyPolylines() {
		return currentMjrHwyPolylines;
	}

	public static Incidents[] getCurrentIncidents() {
		return currentIncidents;
	}

	/**
	 * Parses the whole response into a throwaway TrafficState and keeps only its polylines;
	 * getIncidentsJackson does the same for incidents.
	 */
	public static Polyline[] getPolylinesJackson(String responseString) throws TAException {
		TrafficState ts = (TrafficState)JSONSerializer.readObject(responseString, TrafficState.class);
		return ts.getPolylines();
	}

	public static Incidents[] getIncidentsJackson(String responseString) throws TAException {
		TrafficState ts = (TrafficState)JSONSerializer.readObject(responseString, TrafficState.class);
		
		return ts.getIncidents();
	}

	/**
	 * Makes getHwyTraffic show its error dialog at most once per process. The per-position task
	 * keeps its own flag of the same name.
	 */
	static boolean errorReported = false;

	public static void startTimer() {
		TARoutes.addProfileNameListener(profileNameListener);
		// timerTask which will get traffic information from backend connector
		// with a time interval
		getLocationTrafficRequest = new TimerTask() {
			// Held per task instance, so the out-of-coverage message appears at most once until
			// startTimer builds a new task.
			private boolean isOutOfCoverageShown = false;
			boolean errorReported = false;
			// Used below to hold back alerts while a call is ringing or active.
			TelephonyManager telephonyManager = (TelephonyManager) TAContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

			@Override
			public void run() {
				try {
					try {
						// The heading is read before the request and again after a response
						// arrives, so hasCarTurned compares the direction across the network round
						// trip.
						Double previousDirection = Utilities.getDirectionAngle();
						String responseString = null;
						// With a valid fix, the request carries its coordinates. Otherwise, if a
						// profile is running, -1/-1 is sent. With neither, responseString stays
						// null and this tick does nothing.
						if (CurrentPosition.isValid()) {
							if (!isOutOfCoverageShown && CurrentPosition.isOutOfCoverageArea()) {
								isOutOfCoverageShown = true;
								GUIUtilities.showMessage("You are currently outside the app coverage area.");
							}
							Point currentPoint = CurrentPosition.getCurrentPoint();
							try {
								responseString = ServerDelegate.getTraffic(currentPoint.getLat(), currentPoint.getLog());
							} catch (Throwable t) {
								Log.e(TAContext.LOG_TAG, "Error getting latest traffic state!", t);
								return;
							}
						} else if (TARoutes.isProfileRunning()) {
							try {
								responseString = ServerDelegate.getTraffic(-1, -1);
							} catch (Throwable t) {
								Log.e(TAContext.LOG_TAG, "Error getting latest traffic state!", t);
								return;
							}
						}
						if ((responseString != null) && !responseString.equals("")) {
							Double currentDirection = Utilities.getDirectionAngle();
							boolean hasCarTurned = Utilities.hasCarTurned(previousDirection, currentDirection);

							// Replaced as a whole. Listeners are told before alerts are processed,
							// so they see the new state first.
							currentTrafficState = (TrafficState)JSONSerializer.readObject(responseString, TrafficState.class);
							fireTrafficChanged();

							Alerts alerts = currentTrafficState.getAlerts();
							// Alerts are processed only while the app is in the foreground and the
							// phone is idle.
							if (alerts != null && TAContext.isInForground() && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
								TAAlerts.processAlerts(alerts, false, hasCarTurned);
							}
						}
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error getting latest traffic state!", t);
						if (!errorReported) {
							errorReported = true;
						}
					}
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error reporting error to user!", t);
					t.printStackTrace();
				}
			}
		};

		// cancel the current timer and start a new one
		stopTimer();
		timer = new Timer();
		// Runs at once, then every MapRefreshRate seconds: a rate of 30 gives a period of 30000
		// ms. A rate of zero or less makes schedule throw IllegalArgumentException.
		timer.schedule(getLocationTrafficRequest, 0,
				TAConfigurations.getConfigurations().getInt(
						"MapRefreshRate") * 1000);
	}

	public static void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	private static Timer hwyTimer;

	/**
	 * Time in ms of the last throttled highway fetch; -1 means none yet. Read and written under
	 * the class lock.
	 */
	static long lastHwyTrafficRetrieved = -1;

	/**
	 * Forces a fetch on a new thread, bypassing the throttle, so the caller does not wait on the
	 * network.
	 */
	public static void initHwyTraffic() {
		new Thread() {
			public void run() {
				getHwyTraffic(true);
			}
		}.start();
	}

	public static void getHwyTraffic() {
		getHwyTraffic(false);
	}

	public static void getHwyTraffic(boolean forceGetTraffic) {
		long refreshRate = TAConfigurations.getConfigurations().getInt("MjrHwyMapRefreshRate") * 1000;
		if (!forceGetTraffic) {
			synchronized (TrafficState.class) {
				// Skips the fetch if the last one was within the refresh rate minus 3 s. With a
				// rate of 60 the window is 57000 ms: a call 50000 ms after the last fetch returns,
				// and one 58000 ms after goes ahead. The slack lets a timer tick that fires
				// slightly early still fetch.
				if (lastHwyTrafficRetrieved != -1 && (System.currentTimeMillis() - lastHwyTrafficRetrieved) <= refreshRate - 3000) {
					return;
				} else {
					// Stamped before the request, so a failed or null response still counts toward
					// the window. Forced calls neither check nor update the stamp.
					lastHwyTrafficRetrieved = System.currentTimeMillis();
				}
			}
		}

		String responseString;
		try {
			responseString = ServerDelegate.getMajorHwyTraffic();
		} catch (Throwable t) {
			Log.e(TAContext.LOG_TAG, "Error getting latest traffic state!", t);
			return;
		}
		if (responseString == null) {
			return;
		}

		// Both fields come from the same response. If the incidents parse throws, the new
		// polylines are already stored but no listener is told.
		try {
			currentMjrHwyPolylines = getPolylinesJackson(responseString);
			currentIncidents = getIncidentsJackson(responseString);

			fireMjrHwyTrafficChanged();
		} catch (Throwable t) {
			try {
				Log.e(TAContext.LOG_TAG, "Error getting latest Major Hwy traffic!", t);
				if (!errorReported) {
					errorReported = true;
					GUIUtilities.showError("Error getting latest Major Hwy traffic!", t);
				}
			} catch (Throwable t1) {
				Log.e(TAContext.LOG_TAG, "Error reporting error to user!", t1);
				t1.printStackTrace();
			}
		}
	}

	public static synchronized void startHwyTimer() {
		// Only one highway timer exists. A cancelled Timer cannot take new tasks, so
		// cancelHwyTimer clears the field and the next start builds a fresh one.
		if (hwyTimer == null) {
			TimerTask updateMjrHwyTraffic = new TimerTask() {
				@Override
				public void run() {
					getHwyTraffic();
				}
			};

			hwyTimer = new Timer();
			hwyTimer.schedule(updateMjrHwyTraffic, 0, TAConfigurations.getConfigurations().getInt("MjrHwyMapRefreshRate") * 1000);
		}
	}

	public static synchronized void cancelHwyTimer() {
		if (hwyTimer != null) {
			hwyTimer.cancel();
			hwyTimer = null;
		}
	}

	public interface MjrHwyTrafficListener {
		void mjrHwyTrafficChanged();
	}

	/**
	 * Adding a new listener starts the highway timer; startHwyTimer does nothing if it is already
	 * running. A listener that is already present is ignored.
	 */
	public static void addListener(MjrHwyTrafficListener listener) {
		if (!mjrHwyTrafficListeners.contains(listener)) {
			mjrHwyTrafficListeners.add(listener);

			startHwyTimer();
		}
	}

	public static void removeListener(MjrHwyTrafficListener listener) {
		mjrHwyTrafficListeners.remove(listener);
		
		// When the last listener leaves, highway polling stops.
		if (mjrHwyTrafficListeners.isEmpty())
			cancelHwyTimer();
	}

	/**
	 * Called from timer threads while screens add or remove listeners; the copy-on-write lists
	 * let both happen at once.
	 */
	private static void fireMjrHwyTrafficChanged() {
		for (MjrHwyTrafficListener listener : mjrHwyTrafficListeners) {
			listener.mjrHwyTrafficChanged();
		}
	}

	public interface TrafficListener {
		void trafficChanged();
	}

	public static void addListener(TrafficListener listener) {
		if (!trafficListeners.contains(listener))
			trafficListeners.add(listener);
	}

	public static void removeListener(TrafficListener listener) {
		trafficListeners.remove(listener);
	}

	/**
	 * Called only from the traffic timer task, so listeners run on the timer thread, not the UI
	 * thread.
	 */
	private static void fireTrafficChanged() {
		for (TrafficListener listener : trafficListeners) {
			listener.trafficChanged();
		}
	}

	public interface RouteFinderListener {
		void routeFinderChanged();
	}

	public static void addListener(RouteFinderListener listener) {
		if (!routeFinderListeners.contains(listener))
			routeFinderListeners.add(listener);
	}

	public static void removeListener(RouteFinderListener listener) {
		routeFinderListeners.remove(listener);
	}

	private static void fireRouteFinderChanged() {
		for (RouteFinderListener listener : routeFinderListeners)
			listener.routeFinderChanged();
	}

	public void setTravelTimeMins(int travelTimeMins) {
		this.travelTimeMins = travelTimeMins;
	}

	public int getTravelTimeMins() {
		return travelTimeMins;
	}
}
