// Stand-in for the old Facebook Android SDK (com.facebook.android): a Facebook session (access token and expiry)
// with the sign-in, dialog and Graph API calls. No network: authorize signs in at once with a new token, a dialog
// completes at once with what it was given, and the Graph API's "me" is one plain account of the stand-in's own.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	/** Lifetime of a token from authorize, in seconds (60 days). */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60;
	private static int posts;
	/** The stand-in's signed-in account, as the Graph API's "me" gives it. */
	private static final String ME = "{\"id\":\"100000000000001\",\"email\":\"barrie.driver@example.com\",\"name\":\"Barrie Driver\","
			+ "\"first_name\":\"Barrie\",\"last_name\":\"Driver\",\"link\":\"https://www.facebook.com/barrie.driver\","
			+ "\"username\":\"barrie.driver\",\"gender\":\"female\",\"locale\":\"en_CA\"}";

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
		// Unlike the SDK, no sign-in screen opens, and the activity and permissions are ignored.
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		listener.onComplete(values);
	}

	/** A Graph API call's JSON: "me" while the session is valid, else an error. */
	public String request(String graphPath) {
		if ("me".equals(graphPath) && isSessionValid())
			return ME;
		return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Not signed in, or no such path: " + graphPath + "\"}}";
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
