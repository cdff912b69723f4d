package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Traffic alerts: the traffic poll for the car's position plays the alerts' clips and
 * opens AlertActivity for each; play last alert; the volume slider and keys.
 */
public class TrafficAlertsTest extends AppTest {
	@Test
	public void pollPlaysAlertsAndShowsThem() throws Exception {
		setting("MapRefreshRate", "2");
		final MapActivity map = startApp();
		// Drained so that next(map, AlertActivity.class) below sees only what the poll starts.
		while (shadowOf(map).getNextStartedActivity() != null) {
			// the welcome sequence's screens
		}
		// Replay is off until an alert has been shown.
		assertFalse(map.findViewById(R.id.btn_play_last_alert).isEnabled());
		final int before = clipsPlayed.get();
		// On Main Street, 0.6 km south of the accident and 1 km from the King Street construction.
		gpsFix(44.395, -79.69);
		// Header, accident, construction and footer clips.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly four: a fifth clip before the check would make the wait time out.
				return clipsPlayed.get() == before + 4;
			}
		}, 15000);
		// The poll carries the GPS fix's latitude.
		assertTrue(server.received("get_traffic").get(0).contains("\"lat\":44.395"));
		AlertActivity alert = next(map, AlertActivity.class);
		assertEquals("Construction on King Street\neast of Main Street\n",
				((TextView) alert.findViewById(R.id.AlertTextView)).getText().toString());
		assertEquals(R.drawable.ctvbarrie_android_320x480_orange_320x480, alert.getIntent().getIntExtra("pngResourceId", 0));

		// The alert screen closes itself after 5 s; back on the map, the last alert can be replayed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MapActivity.isPlayLastAlertEnabled;
			}
		}, 10000);
		assertTrue(alert.isFinishing());
		// As Android would, the map pauses under the alert screen and resumes when it closes.
		Instrumentation device = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		device.callActivityOnPause(map);
		device.callActivityOnResume(map);
		assertTrue(map.findViewById(R.id.btn_play_last_alert).isEnabled());
		final int replay = clipsPlayed.get();
		map.findViewById(R.id.btn_play_last_alert).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The replay plays the same four clips again.
				return clipsPlayed.get() == replay + 4;
			}
		}, 10000);
		// The replay opens the alert screen again too.
		assertEquals(AlertActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		// Volume: the slider and the keys set the DTMF stream the clips play on.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) map.findViewById(R.id.sb_volume_rocker);
		volume.setProgress(3);
		// The slider's progress is the DTMF stream's volume, one for one.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_DTMF));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A volume key moves the stream by one step and the slider follows it.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_DTMF));
		assertEquals(4, volume.getProgress());
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Two steps down from 4 give 2.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_DTMF));
		assertEquals(2, volume.getProgress());
	}
}
