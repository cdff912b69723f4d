// Stand-in for the old Facebook Android SDK (com.facebook.android): runs requests for a Facebook session.
package com.facebook.android;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	/**
	 * Unlike the SDK's runner, this one has no request methods.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}
}
