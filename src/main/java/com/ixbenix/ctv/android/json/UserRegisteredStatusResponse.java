package com.ixbenix.ctv.android.json;

/**
 * status is NEW_USER, LATER_USER, REGISTERED or NOTINTERESTED.
 */
public class UserRegisteredStatusResponse {
	/**
	 * A plain string; null or any other value matches none of the four.
	 */
	private String status;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
