package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;

import trafficserver.TrafficServer;

/**
 * Rules of the traffic poll: the coverage box with its message and the server's error reply
 * (no alerts); a failed get_traffic hands the alerts it took back to the next one.
 */
public class TrafficPollRulesTest extends AppTest {
	@Test
	public void coverageErrorReplyAndFailedPoll() throws Exception {
		setting("MapRefreshRate", "2");
		startApp();
		final int clips = clipsPlayed.get();
		gpsFix(44.49, -79.69);   // north of the box (44.30..44.48, -79.80..-79.58)
		assertTrue(CurrentPosition.isOutOfCoverageArea());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				TrafficState state = TrafficState.getCurrentTrafficState();
				return state != null && state.getError() != null;
			}
		}, 10000);
		// Outside the box the server replies with error code "400" and no alerts.
		assertEquals("400", TrafficState.getCurrentTrafficState().getError().getCode());
		assertEquals("You are currently outside the app coverage area.", shadowOf(latestDialog()).getMessage().toString());
		gpsFix(44.47, -79.81);   // west of it
		assertTrue(CurrentPosition.isOutOfCoverageArea());
		// No clip was played while outside the box.
		assertEquals(clips, clipsPlayed.get());

		// Inside, by the accident: its alert plays and its id is due to go up with the next get_traffic.
		gpsFix(44.395, -79.69);
		assertFalse(CurrentPosition.isOutOfCoverageArea());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An alert played, so its identifier is due to go up with the next get_traffic.
				return TAAlerts.getLastAlert() != null;
			}
		}, 10000);
		int port = server.getPort();
		server.stop();
		// Three seconds with no server, so at least one get_traffic fails; the wait is given 5 s
		// to outlast them.
		final long back = System.currentTimeMillis() + 3000;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > back;
			}
		}, 5000);
		// The same port, so the app reaches the new server without change.
		server = TrafficServer.start(port);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.received("get_traffic").size() > 0;
			}
		}, 10000);
		// The first poll the new server sees still carries inc1, handed back by the failed one.
		String asked = server.received("get_traffic").get(0);
		assertTrue(asked, asked.contains("\"alert_identifier\":\"inc1\""));
	}
}
