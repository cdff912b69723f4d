/*
 * Holds the body of a request to rename a route profile: app_version, phone_id, the target
 * profile_id and the new_name. All four are wrapped under the key edit_route_profile_request.
 */
package com.ixbenix.ctv.android.json;

public class EditRouteProfileRequest {
	/**
	 * Built eagerly, so callers fill the fields through getEdit_route_profile_request() rather
	 * than constructing an Inner.
	 */
	private Inner edit_route_profile_request = new Inner();

	public Inner getEdit_route_profile_request() {
		return edit_route_profile_request;
	}

	public void setEdit_route_profile_request(Inner edit_route_profile_request) {
		this.edit_route_profile_request = edit_route_profile_request;
	}

	public class Inner {
		String app_version;
		String phone_id;
		String profile_id;
		/**
		 * Carries the replacement name; nothing here checks it for null or empty before it is
		 * sent.
		 */
		String new_name;
		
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
		public String getNew_name() {
			return new_name;
		}
		public void setNew_name(String new_name) {
			this.new_name = new_name;
		}
		
	}
}
