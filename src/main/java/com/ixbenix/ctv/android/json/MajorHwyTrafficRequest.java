/*
 * Holds the body of a major-highway traffic request. Its only field is app_version, wrapped under
 * the key get_major_hwy_traffic_request.
 */
package com.ixbenix.ctv.android.json;

public class MajorHwyTrafficRequest {

	private GetMajorHwyTrafficRequest get_major_hwy_traffic_request;

	/**
	 * The constructor creates the inner object, so the getter can be used at once to set
	 * app_version.
	 */
	public MajorHwyTrafficRequest() {
		get_major_hwy_traffic_request = new GetMajorHwyTrafficRequest();
	}

	public void setGet_major_hwy_traffic_request(
			GetMajorHwyTrafficRequest _get_major_hwy_traffic_request) {
		get_major_hwy_traffic_request = _get_major_hwy_traffic_request;
	}

	public GetMajorHwyTrafficRequest getGet_major_hwy_traffic_request() {
		return get_major_hwy_traffic_request;
	}

	public class GetMajorHwyTrafficRequest {
		String app_version;

		public String getApp_version() {
			return app_version;
		}

		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
	}

}
