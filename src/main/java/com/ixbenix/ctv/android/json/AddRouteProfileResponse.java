/*
 * Holds the reply to adding a route profile: the new profile_Id, or an error_msg when the call
 * failed.
 */
package com.ixbenix.ctv.android.json;

public class AddRouteProfileResponse {
	private String error_msg;
	private String profile_Id;

	public String getProfile_Id() {
		return profile_Id;
	}

	public void setProfile_Id(String profile_Id) {
		this.profile_Id = profile_Id;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
	
	/**
	 * True only when error_msg is non-null and not empty. For example, null and "" give false,
	 * while " " gives true.
	 */
	public boolean hasError() {
		return error_msg != null && !"".equals(error_msg);
	}
}
