/*
 * Holds the body of a played-ad report: app_version, phone_id, latitude, longitude, mp3 and png,
 * wrapped under the key played_ad_request.
 */
package com.ixbenix.ctv.android.json;

public class PlayedAdRequest {
	/**
	 * Built eagerly so getPlayed_ad_request() returns an object ready to fill.
	 */
	private Inner played_ad_request = new Inner();

	public void setPlayed_ad_request(Inner played_ad_request) {
		this.played_ad_request = played_ad_request;
	}

	public Inner getPlayed_ad_request() {
		return played_ad_request;
	}

	public class Inner {
		String app_version;
		String phone_id;
		/**
		 * latitude and longitude are primitive doubles that default to 0.0, so they are always
		 * written even when never set.
		 */
		double latitude;
		double longitude;
		/**
		 * mp3 and png are plain Strings with no format check here.
		 */
		String mp3;
		String png;
		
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
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		public String getMp3() {
			return mp3;
		}
		public void setMp3(String mp3) {
			this.mp3 = mp3;
		}
		public String getPng() {
			return png;
		}
		public void setPng(String png) {
			this.png = png;
		}
	}
}
