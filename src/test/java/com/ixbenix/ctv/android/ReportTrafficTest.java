/*
 * Opens the report screen from the map four times, presses a different report button each time and
 * waits for each report_from_user request. It then switches the map to drive mode, reports from
 * that pane and presses call to report, which with voice recording off dials a fixed number with
 * the speakerphone on and sends a fifth report. Timer threads present before the reports are
 * compared with those alive at the end.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The report screen's four reports and, with voice recording off, the call to report. */
public class ReportTrafficTest extends AppTest {
	@Test
	public void reportsReachTheServerAndCallToReportDials() throws Exception {
		// With voice recording off, call to report places a call instead of recording.
		setting("VoiceRecordingEnabled", "false");
		setting("isFirstStartDriveModeGuide", "false");
		final MapActivity map = startApp();
		// The snapshot of Timer threads at start serves as the baseline for the final check.
		final Set<Thread> timers = timers();

		// Button i is expected to send rep_id i + 2: accident 2, construction 3, slow traffic 4,
		// wrong alert 5.
		int[] buttons = { R.id.btn_accident, R.id.btn_construction, R.id.btn_slow_traffic, R.id.btn_wrong_alert };
		for (int i = 0; i < buttons.length; i++) {
			map.findViewById(R.id.ImageButtonReportTraffic).performClick();
			ReportActivity report = next(map, ReportActivity.class);
			report.findViewById(buttons[i]).performClick();
			assertEquals("Thank you for your report!", ((TextView) report.findViewById(R.id.tv_report_appreciation_text)).getText().toString());
			// After a report the buttons are hidden and only the thank-you text stays.
			assertEquals(View.GONE, report.findViewById(R.id.report_buttons).getVisibility());
			// The lambda needs an effectively final copy of the expected count, since i changes.
			final int sent = i + 1;
			waitUntil(() -> server.received("report_from_user").size() == sent, 10000);
			assertTrue(server.received("report_from_user").get(i), server.received("report_from_user").get(i).contains("\"rep_id\":" + (i + 2)));
		}

		// In drive mode the report button is on the drive-mode pane; the call goes to the built-in number.
		map.findViewById(R.id.btn_map_mode).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.driveModeON).getVisibility());
		map.findViewById(R.id.btn_report_traffic).performClick();
		ReportActivity report = next(map, ReportActivity.class);
		report.findViewById(R.id.btn_call_to_report).performClick();
		Intent call = waitForStartedActivity(report, 5000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:15550100000", call.getDataString());
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		assertTrue(report.isFinishing());
		waitUntil(() -> server.received("report_from_user").size() == 5, 10000);
		// The call report is the fifth request and carries rep_id 1.
		assertTrue(server.received("report_from_user").get(4).contains("\"rep_id\":1"));
		// The report screens' timers end once they have closed their screens.
		waitUntil(() -> timers.containsAll(timers()), 10000);
	}

	/** The java.util.Timer threads alive. */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer-N by default, so this prefix selects them.
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}
}
