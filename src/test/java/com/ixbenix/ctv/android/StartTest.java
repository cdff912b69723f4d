/*
 * Runs the start from launcher to map and waits up to 20 s for at least one incident marker on the
 * map view. It prints a summary of the screen, then checks the route text, the version, the
 * highway lines, the hidden drive-mode view and a single get_app_config request. describe,
 * incidentMarkers and text are static package-level helpers, so other tests in the package can use
 * them.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The start: launcher, splash, checks, then the map. It is also the README's start
 * command, which prints what the map screen shows.
 */
public class StartTest extends AppTest {
	@Test
	public void launcherOpensTheMapScreenWithItsTraffic() throws Exception {
		final MapActivity map = startApp();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return incidentMarkers(map) > 0;
			}
		}, 20000);

		String shown = describe(map);
		System.out.println(shown);
		assertEquals("No route selected", text(map, R.id.TextViewRouteDescription));
		assertEquals("v1.0", text(map, R.id.versionNo));
		assertTrue(shown, TrafficState.getCurrentMjrHwyPolylines().length > 0);
		assertEquals(View.GONE, map.findViewById(R.id.driveModeON).getVisibility());
		assertEquals(1, server.received("get_app_config").size());
	}

	/**
	 * Builds the multi-line text the test prints; missing highway lines or a missing traffic state
	 * count as 0 rather than failing.
	 */
	static String describe(MapActivity map) {
		StringBuilder shown = new StringBuilder("Map screen\n");
		shown.append("  route:     ").append(text(map, R.id.TextViewRouteDescription)).append('\n');
		// Newlines in the status are flattened so each entry stays on one line.
		shown.append("  status:    ").append(text(map, R.id.tv_eta_status).replace('\n', ' ')).append('\n');
		shown.append("  mode:      ").append(map.findViewById(R.id.driveModeON).getVisibility() == View.VISIBLE ? "drive" : "map").append('\n');
		Polyline[] lines = TrafficState.getCurrentMjrHwyPolylines();
		shown.append("  highway traffic lines: ").append(lines == null ? 0 : lines.length);
		for (int i = 0; lines != null && i < lines.length; i++) {
			// Masking drops the alpha byte, so a colour of 0xFFFF0000 prints as #FF0000.
			shown.append(String.format(" #%06X", lines[i].getColor() & 0xFFFFFF));
		}
		shown.append('\n');
		TrafficState state = TrafficState.getCurrentTrafficState();
		shown.append("  route traffic lines:   ").append(state == null || state.getPolylines() == null ? 0 : state.getPolylines().length).append('\n');
		shown.append("  incidents: ").append(incidentMarkers(map)).append('\n');
		shown.append("  version:   ").append(text(map, R.id.versionNo));
		return shown.toString();
	}

	static int incidentMarkers(MapActivity map) {
		int count = 0;
		for (Overlay overlay : ((MapView) map.findViewById(R.id.mapView)).getOverlays()) {
			// Only MarkerWithAudioOverlay instances count; other overlays on the map are ignored.
			if (overlay instanceof MarkerWithAudioOverlay) {
				count++;
			}
		}
		return count;
	}

	static String text(MapActivity map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}
}
