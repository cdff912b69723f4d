package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration from the map's menu by e-mail (with its input check), Twitter, Facebook
 * or later; and the menu's tell a friend and terms of service.
 */
public class RegistrationTest extends AppTest {
	private MapActivity map;

	@Test
	public void registersByEmailTwitterAndFacebook() throws Exception {
		map = startApp();
		// Emptying the queue here means later lookups return only the intents the menu starts.
		while (shadowOf(map).getNextStartedActivity() != null) {
			// the welcome sequence's screens (registration prompt, what's new) are left aside
		}

		// E-mail: an address without "@" is refused; a good one is registered.
		RegistrationActivity registration = open().get();
		registration.findViewById(R.id.btn_email).performClick();
		email("driver.example.com");
		assertEquals("Please enter a valid e-mail address.", ((TextView) shadowOf(latestDialog()).getView().findViewById(R.id.error_text)).getText().toString());
		assertEquals("false", TAConfigurations.getConfigurations().getString("isRegistered"));
		// A fresh prompt is opened for the second address.
		registration.findViewById(R.id.btn_email).performClick();
		// The surrounding spaces are trimmed: the request holds the bare address.
		email(" driver@example.com ");
		waitUntil(() -> registration.isFinishing(), 10000);
		assertEquals("Thank you for registering!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.received("add_user_info").size());
		assertTrue(server.received("add_user_info").get(0).contains("\"email\":\"driver@example.com\""));
		assertEquals("true", TAConfigurations.getConfigurations().getString("isRegistered"));

		// Twitter: the browser shows the stand-in's authorization page and comes back to the app.
		ActivityController<RegistrationActivity> twitter = open();
		twitter.get().findViewById(R.id.btn_login_twitter).performClick();
		// newIntent stands for the browser handing the callback back to the app.
		twitter.newIntent(twitterCallback(twitter.get()));
		// The app's own consumer key (twitter4j.properties) signs the sign-in.
		assertTrue(server.received("oauth/request_token").get(0).contains("oauth_consumer_key=ctv-consumer-key"));
		// The Twitter account is the second registration sent.
		waitUntil(() -> server.received("add_user_info").size() == 2, 10000);
		assertTrue(server.received("add_user_info").get(1).contains("\"twitter_username\":\"barrie_driver\""));
		waitUntil(() -> twitter.get().isFinishing(), 5000);

		// Facebook: the signed-in account is registered; the session is kept for the sharing screens.
		RegistrationActivity facebook = open().get();
		facebook.findViewById(R.id.btn_login_facebook).performClick();
		// Both the third request and the screen's closing are awaited, as either may come first.
		waitUntil(() -> server.received("add_user_info").size() == 3 && facebook.isFinishing(), 10000);
		assertTrue(server.received("add_user_info").get(2).contains("\"facebook_id\":\"100000000000001\""));
		assertNotNull(app.getSharedPreferences("fb", Context.MODE_PRIVATE).getString("access_token", null));

		RegistrationActivity later = open().get();
		later.findViewById(R.id.btn_register_later).performClick();
		assertTrue(later.isFinishing());
		// "Later" sends nothing: the count stays at the three earlier registrations.
		assertEquals(3, server.received("add_user_info").size());

		shadowOf(map).clickMenuItem(R.id.mi_tell_friend);
		// The started intent wraps the share intent in EXTRA_INTENT.
		Intent share = ((Intent) waitForStartedActivity(map, 1000).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.ixbenix.ctv.android"));
		shadowOf(map).clickMenuItem(R.id.mi_terms_of_service);
		Intent terms = waitForStartedActivity(map, 1000);
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(server.getBaseUrl() + "terms.htm", terms.getDataString());
	}

	/**
	 * Fails unless the menu handles the item and starts RegistrationActivity; setup() runs its
	 * lifecycle up to resumed.
	 */
	private ActivityController<RegistrationActivity> open() throws Exception {
		assertTrue(shadowOf(map).clickMenuItem(R.id.mi_registration));
		Intent intent = waitForStartedActivity(map, 1000);
		assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegistrationActivity.class, intent).setup();
	}

	private void email(String address) throws Exception {
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(address);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the app handle the answer before the caller checks the result.
		step();
	}
}
