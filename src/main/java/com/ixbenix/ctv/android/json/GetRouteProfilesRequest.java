/*
 * Holds the body of a request for the user's route profiles: app_version, phone_id and
 * only_favorites, wrapped under the key get_route_profiles_request.
 */
package com.ixbenix.ctv.android.json;

public class GetRouteProfilesRequest {
	/**
	 * Built eagerly, so callers fill it through getGet_route_profiles_request() without
	 * constructing an Inner.
	 */
	private Inner get_route_profiles_request = new Inner();

	public Inner getGet_route_profiles_request() {
		return get_route_profiles_request;
	}

	public void setGet_route_profiles_request(Inner get_route_profiles_request) {
		this.get_route_profiles_request = get_route_profiles_request;
	}




	public class Inner {
		String app_version;
		String phone_id;
		/**
		 * Kept as a String, so the caller chooses the exact text sent.
		 */
		String only_favorites;
		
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
		public String getOnly_favorites() {
			return only_favorites;
		}
		public void setOnly_favorites(String only_favorites) {
			this.only_favorites = only_favorites;
		}
		
	}
}
