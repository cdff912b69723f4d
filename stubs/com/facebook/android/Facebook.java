// Stand-in for the old Facebook Android SDK (com.facebook.android): a Facebook session (access token and expiry)
// with the sign-in and dialog calls. No network: authorize signs in at once with a new token, and a dialog completes
// at once with what it was given.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	/** Lifetime of a token from authorize, in seconds (60 days). */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60;
	private static int posts;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Expiry in milliseconds since the epoch; 0 means the token does not expire. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Signs in: sets a new token and expiry and completes with "access_token" and "expires_in" (seconds). */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		listener.onComplete(values);
	}

	/** Completes with the given params; a "feed" dialog adds the new post's "post_id". */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle(parameters);
		if ("feed".equals(action)) {
			synchronized (Facebook.class) {
				values.putString("post_id", appId + "_" + (++posts));
			}
		}
		listener.onComplete(values);
	}
}
