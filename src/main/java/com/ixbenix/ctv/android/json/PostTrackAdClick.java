/*
 * Reports a click on an ad marker, wrapped in a track_ad_click_request object. The inner request
 * matches a Pois entry field for field in id, icon, url, lat and log, and adds the route, profile,
 * device and app version. The wrapper creates its inner object up front, so
 * getTrack_ad_click_request() never starts out null.
 */
package com.ixbenix.ctv.android.json;

public class PostTrackAdClick {
	private Inner track_ad_click_request = new Inner();

	public Inner getTrack_ad_click_request() {
		return track_ad_click_request;
	}

	public void setTrack_ad_click_request(Inner track_ad_click_request) {
		this.track_ad_click_request = track_ad_click_request;
	}

	/**
	 * Non-static, so building a replacement needs an outer instance, as click.new Inner(). Its
	 * fields are package-private, and unset numbers read as 0.0.
	 */
	public class Inner {
		String id;
		String route_id;
		String profile_id;
		String device_id;
		String app_version;
		String icon;
		double lat;
		double log;
		String url;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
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
		public String getDevice_id() {
			return device_id;
		}
		public void setDevice_id(String device_id) {
			this.device_id = device_id;
		}
		public String getApp_version() {
			return app_version;
		}
		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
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
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
