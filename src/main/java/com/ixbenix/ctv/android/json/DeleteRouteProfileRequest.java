/*
 * Holds the body of a request to delete a route profile: app_version, phone_id and profile_id
 * inside one inner object. The getter spells the wrapper key delete_route_profiles_request,
 * plural, so that is the key written out.
 */
package com.ixbenix.ctv.android.json;

public class DeleteRouteProfileRequest {
	/**
	 * Built eagerly so getDelete_route_profiles_request() can be filled straight away; replacing
	 * it needs an Inner made from an instance of this class.
	 */
	private Inner delete_route_profiles_request = new Inner();

	public Inner getDelete_route_profiles_request() {
		return delete_route_profiles_request;
	}

	public void setDelete_route_profiles_request(
			Inner delete_route_profiles_request) {
		this.delete_route_profiles_request = delete_route_profiles_request;
	}

	public class Inner {
		String app_version;
		String phone_id;
		String profile_id;
		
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
		public String getProfile_id() {
			return profile_id;
		}
		public void setProfile_id(String profile_id) {
			this.profile_id = profile_id;
		}
		
	}
}
