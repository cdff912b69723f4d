package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Voice traffic search: the button asks the speech recogniser for a phrase, the phrase
 * goes to get_voice_traffic and the street's alerts are played; a phrase that names no street
 * plays the no-match clip.
 */
public class VoiceSearchTest extends AppTest {
	@Test
	public void spokenStreetPlaysItsTraffic() throws Exception {
		// The no-match clip is set to construction.mp3 so its download can be counted below.
		setting("VoiceSearchNoMatchMp3", "construction.mp3");
		final MapActivity map = startApp();
		// Under Robolectric a clip ends only while the UI thread runs; a clip queued while another
		// plays would make the UI thread wait for it in TAAlerts.playNext forever.
		clipsEnd();
		map.findViewById(R.id.btn_voice_search).performClick();
		clipsEnd();
		IntentForResult asked = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// The recogniser's reply is taken back against request code 2900.
		assertEquals(2900, asked.requestCode);
		// The first press counts one voice search session.
		assertEquals("1", TAConfigurations.getConfigurations().getString("VoiceSearchSessionCount"));

		// Header, the accident on Main Street, footer.
		final int before = clipsPlayed.get();
		// Two candidate phrases; only the first is sent, as order 0.
		say(map, asked.intent, "traffic on main street", "traffic on maine street");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return clipsPlayed.get() == before + 3;
			}
		}, 15000);
		String sent = server.received("get_voice_traffic").get(0);
		// The JSON keys may come in either order.
		assertTrue(sent, sent.contains("\"text\":\"traffic on main street\",\"order\":0")
				|| sent.contains("\"order\":0,\"text\":\"traffic on main street\""));
		// The accident's clip is fetched once.
		assertEquals(1, server.received("accident.mp3").size());
		assertEquals(AlertActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		clipsEnd();
		final int matched = clipsPlayed.get();
		say(map, asked.intent, "hello there");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one clip: the no-match one.
				return clipsPlayed.get() == matched + 1;
			}
		}, 15000);
		assertEquals(2, server.received("get_voice_traffic").size());
		assertEquals(1, server.received("construction.mp3").size());
	}

	private void clipsEnd() throws InterruptedException {
		// Three clips' length at 50 ms a step; 3 * CLIP_MS is taken before the division.
		for (int i = 0; i < 3 * CLIP_MS / 50; i++) {
			step();
		}
	}

	private static void say(MapActivity map, Intent asked, String... phrases) {
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(phrases)));
		shadowOf(map).receiveResult(asked, Activity.RESULT_OK, heard);
	}
}
