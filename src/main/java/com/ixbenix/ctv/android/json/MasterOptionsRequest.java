/*
 * Holds the body of a master-options request: app_version, phone_id and optiontype inside one
 * object under the key get_master_options_request. The caller fills the inner object through the
 * getter, because the constructor already creates it.
 */
package com.ixbenix.ctv.android.json;

public class MasterOptionsRequest {

	private GetMasterOptionsRequest get_master_options_request;

	public MasterOptionsRequest() {
		get_master_options_request = new GetMasterOptionsRequest();
	}

	public void setGet_master_options_request(
			GetMasterOptionsRequest _get_master_options_request) {
		get_master_options_request = _get_master_options_request;
	}

	public GetMasterOptionsRequest getGet_master_options_request() {
		return get_master_options_request;
	}

	public class GetMasterOptionsRequest {
		String app_version;
		String phone_id;
		/**
		 * The option type travels as free text. The getter name getOptiontype gives the property
		 * name optiontype, all lower case.
		 */
		String optiontype;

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
		
		public String getOptiontype() {
			return optiontype;
		}

		public void setOptiontype(String optiontype) {
			this.optiontype = optiontype;
		}
	}

}
