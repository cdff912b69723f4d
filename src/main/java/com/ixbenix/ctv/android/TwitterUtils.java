package com.ixbenix.ctv.android;

import android.content.SharedPreferences;
import android.net.Uri;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in and tweeting through twitter4j. The app's consumer key and secret are in its
 * twitter4j.properties; the API addresses are twitter4j's own settings (the twitter4j.* system
 * properties). The access token is kept in the SharedPreferences passed in (the default ones).
 * All calls but isAuthenticated use the network and must run off the UI thread.
 */
public class TwitterUtils {

	/**
	 * Where Twitter sends the browser back after the user allowed access; RegistrationActivity
	 * receives it.
	 */
	public static final String CALLBACK_URL = "ctv-oauth://twitter";

	/**
	 * Keys under which the access token, its secret and the screen name are kept in prefs; only
	 * the first two decide isAuthenticated.
	 */
	public static final String OAUTH_TOKEN = "twitter_oauth_token";
	public static final String OAUTH_TOKEN_SECRET = "twitter_oauth_token_secret";
	public static final String SCREEN_NAME = "twitter_screen_name";

	/**
	 * The request token of the sign-in under way, kept until its callback arrives.
	 */
	private static RequestToken requestToken;

	/**
	 * True only when both token and secret are stored; reads prefs alone and makes no network
	 * call.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {
		return prefs.getString(OAUTH_TOKEN, null) != null && prefs.getString(OAUTH_TOKEN_SECRET, null) != null;
	}

	public static void sendTweet(SharedPreferences prefs, String text) throws Exception {
		Twitter twitter = new TwitterFactory().getInstance();
		// The token is read from prefs on every call, so one stored by retrieveAccessToken is used
		// at once; twitter4j errors reach the caller.
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString(OAUTH_TOKEN, ""), prefs.getString(OAUTH_TOKEN_SECRET, "")));
		twitter.updateStatus(text);
	}

	/**
	 * Starts a sign-in: gets a request token for CALLBACK_URL and returns the address of the page
	 * where the user allows access.
	 */
	public static String getAuthorizationURL() throws Exception {
		// Kept static so that the later retrieveAccessToken, run on the callback, can pair with
		// it; a second sign-in replaces it.
		requestToken = new TwitterFactory().getInstance().getOAuthRequestToken(CALLBACK_URL);
		return requestToken.getAuthorizationURL();
	}

	public static boolean isCallback(Uri uri) {
		// A prefix match, so the callback still counts with its query parameters; null is never a
		// callback.
		return uri != null && uri.toString().startsWith(CALLBACK_URL);
	}

	/**
	 * Ends a sign-in: trades the request token and the callback's oauth_verifier for the access
	 * token, stores it with the screen name in prefs, and returns the screen name.
	 */
	public static String retrieveAccessToken(SharedPreferences prefs, Uri callback) throws Exception {
		String verifier = callback.getQueryParameter("oauth_verifier");
		AccessToken accessToken = new TwitterFactory().getInstance().getOAuthAccessToken(requestToken, verifier);
		// Reached only if the exchange succeeded; when it throws, the request token is kept.
		requestToken = null;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(OAUTH_TOKEN, accessToken.getToken());
		editor.putString(OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
		editor.putString(SCREEN_NAME, accessToken.getScreenName());
		// commit writes at once, so isAuthenticated sees the token when this returns.
		editor.commit();
		return accessToken.getScreenName();
	}
}
