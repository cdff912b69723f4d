/*
 * Holds the body of an app-config request: an outer object with one GetAppConfigRequest carrying
 * app_version, phone_id, latitude and longitude. Getter-based serialization writes it under the
 * single key get_app_config_request.
 */
package com.ixbenix.ctv.android.json;

public class AppConfigRequest {
	private GetAppConfigRequest get_app_config_request;

	/**
	 * The constructor builds the inner object, so the getter returns null only if a caller has
	 * passed null to the setter.
	 */
	public AppConfigRequest() {
		get_app_config_request = new GetAppConfigRequest();
	}
	
	public void setGet_app_config_request(
			GetAppConfigRequest get_app_config_request) {
		this.get_app_config_request = get_app_config_request;
	}

	public GetAppConfigRequest getGet_app_config_request() {
		return get_app_config_request;
	}
	public class GetAppConfigRequest {
		String app_version;
		String phone_id;
		/**
		 * latitude and longitude are primitives and stay 0.0 if never set, so an unset position
		 * looks the same as a real 0.0.
		 */
		double latitude;
		double longitude;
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
	}
}
