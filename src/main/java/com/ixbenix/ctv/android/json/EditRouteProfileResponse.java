package com.ixbenix.ctv.android.json;

public class EditRouteProfileResponse {
	/**
	 * Named as the key sent; null and empty both mean no error.
	 */
	private String error_msg;

	public String getError_msg() {
		return error_msg;
	}
	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	/**
	 * As in AddRouteProfileResponse, an empty error_msg counts as success.
	 */
	public boolean hasError() {
		return error_msg != null && !"".equals(error_msg);
	}
}
