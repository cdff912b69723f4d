package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Surveys: a new user is asked at the map's start to join; Later, Not interested (with a
 * reason from the server's list) and Join go to PostUserActionRequest; a member is offered the
 * survey screen on the way out.
 */
public class SurveyTest extends AppTest {
	@Test
	public void newUserAnswersTheSurveyDialogAndIsOfferedTheSurveyOnExit() throws Exception {
		setting("isSurveyEnabled", "true");
		MapActivity map = startApp();
		// The registration status and the master options are each asked exactly once at the map's
		// start.
		assertEquals(1, server.received("GetUserRegisteredStatus").size());
		assertEquals(1, server.received("GetMasterOptionRequest").size());

		surveyDialog().findViewById(R.id.btnLater).performClick();
		waitForAction("\"LATER\"");

		// Opened again from the launcher, the map asks again; this time the user is not interested.
		map = relaunch();
		Dialog ask = surveyDialog();
		ask.findViewById(R.id.btnNotInterested).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The reasons list is an AlertDialog and the survey dialog is not, so this waits
				// for the list to replace it.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		}, 5000);
		AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Reason", shadowOf(reasons).getTitle().toString());
		assertFalse(ask.isShowing());
		// The reasons come from the server's list; item 1 is sent as notinterestedreason "2".
		assertEquals("Too many alerts", shadowOf(reasons).getItems()[1].toString());
		shadowOf(reasons).clickOnItem(1);
		waitForAction("\"notinterestedreason\":\"2\"");
		// get(1) is the second action posted, the first being LATER.
		assertTrue(server.received("PostUserActionRequest").get(1).contains("NOTINTERESTED"));

		map = relaunch();
		Dialog join = surveyDialog();
		// Join queues its two clips from a thread of its own: the map's start clip ends first.
		clipsEnd();
		join.findViewById(R.id.btnJoin).performClick();
		waitForAction("\"JOIN\"");
		// After JOIN the user is REGISTERED, which is what makes the way out offer the survey
		// screen.
		assertEquals("REGISTERED", TAContext.getUser_status());

		// Leaving: the exit question, then the survey screen for this device.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
		Dialog fill = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) fill.findViewById(R.id.surveytext)).getText().toString().startsWith("Fill out"));
		fill.findViewById(R.id.btnYes).performClick();
		RegistrationSurveyActivity survey = next(map, RegistrationSurveyActivity.class);
		WebView page = (WebView) survey.findViewById(R.id.webView1);
		// The page is the server's base URL, then survey_web/, the hashed device id and ".htm".
		assertEquals(server.getBaseUrl() + "survey_web/" + TAContext.getHashedDeviceID() + ".htm", shadowOf(page).getLastLoadedUrl());
	}

	private Dialog surveyDialog() throws InterruptedException {
		// A step first, so the survey dialog has been shown and is the latest.
		step();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Participate in the MTO Survey to help plan better transportation systems?",
				((TextView) dialog.findViewById(R.id.surveytext)).getText().toString());
		return dialog;
	}

	private void waitForAction(final String part) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (String body : server.received("PostUserActionRequest")) {
					// Any body counts, since the earlier actions' bodies stay in the received
					// list.
					if (body.contains(part)) {
						return true;
					}
				}
				return false;
			}
		}, 5000);
	}

	/**
	 * Runs the UI thread until the clip playing has ended: under Robolectric a clip ends only when
	 * the UI thread runs, and TAAlerts waits for the player (holding its queue) when a new clip
	 * comes while one plays.
	 */
	private void clipsEnd() throws InterruptedException {
		// One step per 50 ms of a clip's length: CLIP_MS / 50 + 1 steps in all.
		for (int ms = 0; ms <= CLIP_MS; ms += 50) {
			step();
		}
	}

	/** The launcher again while the app runs: WelcomeActivity goes straight to a new map screen. */
	private MapActivity relaunch() throws Exception {
		// The playing clip ends first, so the new map's start clip is not queued behind it.
		clipsEnd();
		return next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MapActivity.class);
	}
}
