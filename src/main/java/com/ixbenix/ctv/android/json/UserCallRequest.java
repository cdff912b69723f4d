/*
 * Wraps one user call in a user_call_request object with the app version, phone id, a position as
 * lat and log, an email, a route, an int rep_id and the alerts already played. Its Alert is a
 * separate class from TrafficRequest.Alert, although both hold one alert_identifier, so entries
 * cannot be shared between the two requests' arrays.
 */
package com.ixbenix.ctv.android.json;

public class UserCallRequest {
	private Inner user_call_request = new Inner();

	public Inner getUser_call_request() {
		return user_call_request;
	}

	public void setUser_call_request(Inner user_call_request) {
		this.user_call_request = user_call_request;
	}

	public class Inner {
		String app_version;
		String phone_id;
		double lat;
		double log;
		String email;
		String route_id;
		/**
		 * Reads 0 when never set.
		 */
		int rep_id;
		/**
		 * Stays null until set; setPlayed_alerts stores the array it is given.
		 */
		Alert[] played_alerts;
		public String getApp_version() {
			return app_version;
		}
		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
		public String getPhone_id() {
			return phone_id;
		}
		public void setPhone_id(String phone_id) {
			this.phone_id = phone_id;
		}
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}
		public double getLog() {
			return log;
		}
		public void setLog(double log) {
			this.log = log;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getRoute_id() {
			return route_id;
		}
		public void setRoute_id(String route_id) {
			this.route_id = route_id;
		}
		public int getRep_id() {
			return rep_id;
		}
		public void setRep_id(int rep_id) {
			this.rep_id = rep_id;
		}
		public Alert[] getPlayed_alerts() {
			return played_alerts;
		}
		public void setPlayed_alerts(Alert[] played_alerts) {
			this.played_alerts = played_alerts;
		}
	}

	/**
	 * Non-static like Inner, so each Alert is built from a request instance, as call.new Alert().
	 */
	public class Alert {
		String alert_identifier;
		public String getAlert_identifier() {
			return alert_identifier;
		}
		public void setAlert_identifier(String alert_identifier) {
			this.alert_identifier = alert_identifier;
		}
	}
}
