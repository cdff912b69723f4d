package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The welcome sequence at the map's start: the safety warning, the feedback count, the
 * registration prompt, what's new (once), the welcome clip and its played_ad report; at the
 * start where the count has reached AutoFeedbackCounter, the feedback screen.
 */
public class WelcomeSequenceTest extends AppTest {
	@Test
	public void firstMapStartRunsTheWelcomeSequence() throws Exception {
		MapActivity map = startApp();
		TAConfigurations configs = TAConfigurations.getConfigurations();
		assertEquals(1, configs.getInt("AutoFeedbackCount"));

		Dialog safety = ShadowDialog.getLatestDialog();
		assertEquals(configs.getString("StartupWarningDialogText"), ((TextView) safety.findViewById(R.id.txtSafePromptText)).getText().toString());
		// The do-not-show-again box is ticked before agreeing, so ShowStartupWarningDialogAgain
		// turns false and the later start shows no warning.
		safety.findViewById(R.id.cb_do_not_show_again).performClick();
		safety.findViewById(R.id.btn_i_agree).performClick();
		// Lets the work posted by the click run before the dialog and setting are checked.
		step();
		assertFalse(safety.isShowing());
		assertFalse(configs.getBoolean("ShowStartupWarningDialogAgain"));

		assertEquals(names(RegistrationActivity.class, WhatsNewActivity.class), started(map));
		assertTrue(configs.getBoolean("isWhatsNewShown"));

		// Waits up to 5000 ms for one played_ad report and a played clip.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.received("played_ad").size() == 1 && clipsPlayed.get() > 0;
			}
		}, 5000);
		String played = server.received("played_ad").get(0);
		// The report is the assertion message, so a failure shows what was sent.
		assertTrue(played, played.contains("welcome_mute.mp3") && played.contains(TAContext.getHashedDeviceID()));

		// A later start, with the count at the counter: the feedback screen, and no warning or
		// what's new again.
		setting("AutoFeedbackCount", "5");
		for (int ms = 0; ms <= CLIP_MS; ms += 50) {
			step(); // the welcome clip ends before the next start queues another (see SurveyTest.clipsEnd)
		}
		// Counted before the second start; an unchanged count proves no warning or other dialog
		// was shown again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MapActivity again = next(welcome, MapActivity.class);
		assertEquals(names(FeedbackActivity2.class, RegistrationActivity.class), started(again));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	private static List<String> names(Class<?>... screens) {
		List<String> names = new ArrayList<String>();
		for (Class<?> screen : screens) {
			names.add(screen.getName());
		}
		return names;
	}

	/** The screens the activity started, in the order it started them. */
	private static List<String> started(Activity from) {
		List<String> names = new ArrayList<String>();
		// Each intent goes to the front, which reverses the order the shadow hands them out. The
		// loop empties the shadow's queue, so a later call sees only later starts.
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null;) {
			names.add(0, next.getComponent().getClassName());
		}
		return names;
	}
}
