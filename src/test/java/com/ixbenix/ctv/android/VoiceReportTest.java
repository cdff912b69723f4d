package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * The voice report (VoiceRecordingEnabled): recorded from the report screen and uploaded
 * to uploadReportTrafficAudio only when long enough (VoiceRecordMinimumTime: under 25 s of the 30 s
 * left) and loud enough (VoiceRecordMinimumAmplitude on VoiceRecordMinimumSecondsSpeaking * 5 ticks).
 */
@Config(shadows = VoiceReportTest.Microphone.class)
public class VoiceReportTest extends AppTest {
	/** The phone's microphone: hears the given amplitude and leaves a recording file when stopped. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static, as Robolectric makes the shadow itself; the test sets and reads these through
		 * the class.
		 */
		static int amplitude;
		static File recording;
		static final int FILE_BYTES = 4000;

		@Implementation
		protected int getMaxAmplitude() {
			return amplitude;
		}

		@Implementation
		protected void stop() {
			super.stop();
			// The file is made at the recorder's output path, so the app finds a recording to
			// upload or delete.
			recording = new File(getOutputPath());
			try (FileOutputStream out = new FileOutputStream(recording)) {
				// Its size is what the upload's file_size must show: 4000.
				out.write(new byte[FILE_BYTES]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void onlyALongEnoughLoudEnoughRecordingIsUploaded() throws Exception {
		// The spoken descriptions were heard before: only the beep plays. (TAAlerts waits on the UI
		// thread for a playing clip to end, which the device clock here cannot do while it waits.)
		setting("PlayLongVoiceRecordDescriptionCountMax", "0");
		setting("PlayShortVoiceRecordDescriptionCountMax", "0");
		MapActivity map = startApp();

		// Speaking for 6 s, then Send: uploaded as multipart, then deleted.
		File file = record(map, 9000, 6000, true);
		waitUntil(() -> server.received("uploadReportTrafficAudio").size() == 1, 10000);
		String upload = server.received("uploadReportTrafficAudio").get(0);
		assertTrue(upload, upload.contains("\"type\":\"VoiceReport\"") && upload.contains("\"file\":\"" + file.getName() + "\"")
				&& upload.contains("\"file_size\":" + Microphone.FILE_BYTES));
		assertEquals("Voice message sent. Thank you. (file sent)", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> !file.exists(), 5000);

		// Too short (4 s), and too quiet (below 2000) for 6 s: not sent, the file is deleted.
		for (int[] take : new int[][] { { 9000, 4000 }, { 1500, 6000 } }) {
			File dropped = record(map, take[0], take[1], true);
			// Both cases show the same thanks; only "(file NOT sent)" tells them from an upload.
			assertEquals("Voice message sent. Thank you. (file NOT sent)", ShadowToast.getTextOfLatestToast());
			assertFalse(dropped.exists());
		}

		// The 30 s limit stops the recording and asks; Send uploads it.
		record(map, 9000, 30000, false);
		AlertDialog limit = latestDialog();
		assertTrue(shadowOf(limit).getMessage().toString().startsWith("Voice message has reached its max limit."));
		limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The second upload of the test, after the one of 6 s.
		waitUntil(() -> server.received("uploadReportTrafficAudio").size() == 2, 10000);

		// Paused and resumed while recording (a call, say): it records on, and Back closes it.
		record(map, 9000, 1000, false);
		Instrumentation device = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		device.callActivityOnPause(recorder);
		device.callActivityOnResume(recorder);
		// One more second of recording after the resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		recorder.onBackPressed();
		assertTrue(recorder.isFinishing());
	}

	/**
	 * The latest recorder opened by record(), kept for the pause and Back checks.
	 */
	private VoiceRecorderActivity recorder;

	/** Opens the recorder from the map's report button; speaks at the amplitude for ms, then Send. */
	private File record(MapActivity map, int amplitude, long ms, boolean send) throws Exception {
		map.findViewById(R.id.ImageButtonReportTraffic).performClick();
		ReportActivity report = next(map, ReportActivity.class);
		// The report screen's clips must end before the recorder opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the clips playing end
		report.findViewById(R.id.btn_call_to_report).performClick();
		recorder = next(report, VoiceRecorderActivity.class);
		// Set once the recorder is open and before any time passes, so every read while speaking
		// returns it.
		Microphone.amplitude = amplitude;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		if (send) {
			recorder.findViewById(R.id.btn_send).performClick();
		}
		// Set by the latest stop(); when nothing stopped this take, it is an earlier take's file.
		return Microphone.recording;
	}
}
