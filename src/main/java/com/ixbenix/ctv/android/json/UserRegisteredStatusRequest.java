/*
 * Carries the app version and phone id for a registered-status query, nested in a
 * get_user_registered_status_request object that is created with the wrapper.
 */
package com.ixbenix.ctv.android.json;

public class UserRegisteredStatusRequest {
	private GetUserRegisteredStatusRequest get_user_registered_status_request = new GetUserRegisteredStatusRequest();

	public GetUserRegisteredStatusRequest getGet_user_registered_status_request() {
		return get_user_registered_status_request;
	}

	public void setGet_user_registered_status_request(GetUserRegisteredStatusRequest get_user_registered_status_request) {
		this.get_user_registered_status_request = get_user_registered_status_request;
	}

	/**
	 * Non-static, so a replacement is built as request.new GetUserRegisteredStatusRequest(); the
	 * wrapper already holds one, ready to fill.
	 */
	public class GetUserRegisteredStatusRequest {
		String app_version;
		String phone_id;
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
	}
}
