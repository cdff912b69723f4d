/*
 * Wraps a point-of-interest query in one get_poi_request object holding the app version, device, a
 * position as lat and log, and the route and profile ids. The wrapper is created with an empty
 * inner request, so callers fill it through getGet_poi_request() and need no null check.
 */
package com.ixbenix.ctv.android.json;

public class PoisRequest {
	private GetPoisRequest get_poi_request = new GetPoisRequest();

	public GetPoisRequest getGet_poi_request() {
		return get_poi_request;
	}

	public void setGet_poi_request(GetPoisRequest get_poi_request) {
		this.get_poi_request = get_poi_request;
	}

	/**
	 * Non-static, so a replacement is built as request.new GetPoisRequest(). Its fields are
	 * package-private, and any field left unset stays null or 0.0.
	 */
	public class GetPoisRequest {
		String app_version;
		String device_id;
		double lat;
		double log;
		String route_id;
		String profile_id;
		public String getApp_version() {
			return app_version;
		}
		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
		public String getDevice_id() {
			return device_id;
		}
		public void setDevice_id(String device_id) {
			this.device_id = device_id;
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
		public String getRoute_id() {
			return route_id;
		}
		public void setRoute_id(String route_id) {
			this.route_id = route_id;
		}
		public String getProfile_id() {
			return profile_id;
		}
		public void setProfile_id(String profile_id) {
			this.profile_id = profile_id;
		}
	}
}
