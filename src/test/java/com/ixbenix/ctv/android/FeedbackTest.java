package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback from the map's menu: a problem is e-mailed; "like" leads to rating, e-mail and
 * sharing on Facebook and on Twitter (signing in with Twitter first when not signed in).
 */
public class FeedbackTest extends AppTest {
	@Test
	public void feedbackRatesMailsAndShares() throws Exception {
		MapActivity map = startApp();
		// This drains the queue so that next() finds the FeedbackActivity rather than a welcome
		// screen.
		while (shadowOf(map).getNextStartedActivity() != null) {
			// the welcome sequence's screens (registration prompt, what's new) are left aside
		}
		shadowOf(map).clickMenuItem(R.id.mi_feedback);
		FeedbackActivity feedback = next(map, FeedbackActivity.class);
		feedback.findViewById(R.id.btn_problem).performClick();
		assertMail(waitForStartedActivity(feedback, 1000));

		feedback.findViewById(R.id.btn_like).performClick();
		ActivityController<FeedbackActivity2> screen = open(feedback, FeedbackActivity2.class);
		FeedbackActivity2 feedback2 = screen.get();
		feedback2.findViewById(R.id.btn_rate).performClick();
		Intent rate = waitForStartedActivity(feedback2, 1000);
		assertEquals("market://details?id=com.ixbenix.ctv.android", rate.getDataString());
		// Rating alone marks HasProvidedFeedback.
		assertEquals("true", TAConfigurations.getConfigurations().getString("HasProvidedFeedback"));
		feedback2.findViewById(R.id.btn_send_email).performClick();
		assertMail(waitForStartedActivity(feedback2, 1000));

		feedback2.findViewById(R.id.btn_share_via_facebook).performClick();
		step();
		assertEquals("Post sent!", ShadowToast.getTextOfLatestToast());

		// Not signed in with Twitter: the sign-in runs first (the browser comes back to the app's
		// callback), then the tweet dialog opens on the feedback screen.
		feedback2.findViewById(R.id.btn_share_via_twitter).performClick();
		// The feedback screen is paused and stopped as Android would do while the sign-in screen
		// covers it. It is restarted below so the tweet dialog opens on it again.
		screen.pause().stop();
		ActivityController<RegistrationActivity> registration = open(feedback2, RegistrationActivity.class);
		// The callback arrives as a new intent, the way the browser's return does.
		registration.newIntent(twitterCallback(registration.get()));
		waitUntil(() -> registration.get().isFinishing(), 10000);
		// The sign-in sends the Twitter user name to the server with add_user_info.
		assertTrue(server.received("add_user_info").get(0).contains("\"twitter_username\":\"barrie_driver\""));
		screen.restart().resume();
		tweet(feedback2, "Tweet one");

		// Signed in: the dialog opens at once.
		feedback2.findViewById(R.id.btn_share_via_twitter).performClick();
		tweet(feedback2, "Tweet two");
		// Two tweets give two statuses/update calls. The second one went out without another
		// sign-in.
		assertEquals(2, server.received("statuses/update").size());
	}

	private void tweet(FeedbackActivity2 feedback2, String text) throws Exception {
		AlertDialog dialog = latestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertTrue(input.getText().toString().startsWith("CTV Traffic gives me personalized audio traffic"));
		input.setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Posting finishes off the main thread, so the test waits for the server first and then
		// for the toast.
		waitUntil(() -> server.received("statuses/update").contains(text), 10000);
		waitUntil(() -> "Tweet sent!".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/**
	 * The chooser wraps an ACTION_SEND whose first EXTRA_EMAIL address is the feedback address.
	 */
	private static void assertMail(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** The screen the activity asked for, built as Android would, with its controller. */
	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) throws Exception {
		// The started intent must name the expected screen. Building from that same intent hands
		// the screen its extras.
		Intent intent = waitForStartedActivity(from, 10000);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}
}
