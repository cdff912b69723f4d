/*
 * Drives the map screen from the launcher screen, gives it a GPS fix and waits until the POI
 * polling has put three POI markers on the map. A synthetic tap on one marker is checked to open
 * its web page and to report the click to the server. Closing the activity is then checked to stop
 * both the POI and the highway polling. Requests are read back from the test server that AppTest
 * provides.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * POIs: get_pois for the car's position (every PoisTimeout seconds) gives markers; a tap
 * on one opens its page and reports the click.
 */
public class PoisTest extends AppTest {
	@Test
	public void poiMarkerOpensItsPageAndReportsTheClick() throws Exception {
		// Both polling intervals are set to 1 so that several polls fit within the test's waits.
		setting("PoisTimeout", "1");
		setting("MjrHwyMapRefreshRate", "1");
		// The welcome screen starts the map, so its started intent, awaited for up to 20000 ms, is
		// what builds MapActivity.
		ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class,
				waitForStartedActivity(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 20000)).setup();
		final MapActivity map = screen.get();
		final MapView view = (MapView) map.findViewById(R.id.mapView);
		gpsFix(44.39, -79.69);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return poiMarkers(view) == 3;
			}
		}, 15000);
		// Polling may have sent several get_pois requests, so the last one is the one that carries
		// the fix.
		String asked = server.received("get_pois").get(server.received("get_pois").size() - 1);
		assertTrue(asked, asked.contains("\"lat\":44.39"));

		// GeoPoint takes microdegrees, so 44392000 and -79688000 are 44.392 and -79.688, the
		// marker's position projected to screen pixels.
		android.graphics.Point at = view.getProjection().toPixels(new GeoPoint(44392000, -79688000), null);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// ACTION_DOWN is 0 and ACTION_UP is 1, so the down event has event time t and the up
			// event has t + 50, a 50 ms tap at the same point.
			MotionEvent e = MotionEvent.obtain(t, t + 50 * action, action, at.x, at.y, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		Intent page = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(server.getBaseUrl() + "news.htm", page.getDataString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.received("track_ad_click").size() == 1;
			}
		}, 10000);
		String click = server.received("track_ad_click").get(0);
		assertTrue(click, click.contains("\"id\":\"poi1\"") && click.contains("\"icon\":\"poi_coffee.png\""));

		// Closing the map ends its POI and highway polling.
		screen.pause().stop().destroy();
		// The wait lets requests already in flight land before the counts are taken.
		Thread.sleep(1500);
		int pois = server.received("get_pois").size(), highways = server.received("get_major_hwy_traffic").size();
		// A wait of 2.5 s spans more than one 1-second interval, so unchanged counts show that no
		// poll ran.
		Thread.sleep(2500);
		assertEquals(pois, server.received("get_pois").size());
		assertEquals(highways, server.received("get_major_hwy_traffic").size());
	}

	/**
	 * Counts only MarkerWithBrowserOverlay overlays and ignores every other overlay on the map,
	 * giving 0 when there are none.
	 */
	static int poiMarkers(MapView view) {
		int count = 0;
		for (Overlay overlay : view.getOverlays()) {
			count += overlay instanceof MarkerWithBrowserOverlay ? 1 : 0;
		}
		return count;
	}
}
