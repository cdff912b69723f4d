package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The map screen: the traffic lines get_traffic gives for the car's position and for the
 * running route, the highway toggle, the car icon turned by the heading, the centre button,
 * double-tap zoom, an incident tap that plays its clip, and the version label.
 */
public class MapScreenTest extends AppTest {
	/** What the map drew: each line as "width#colour", and the bitmaps (the car). */
	static class Drawn extends Canvas {
		/**
		 * This canvas only records what was drawn. Each path becomes "width#colour" with the
		 * stroke width cut to an int, e.g. 5 px at 0xcc00ff00 gives "5#cc00ff00".
		 */
		final List<String> lines = new ArrayList<String>();
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		Drawn() {
			// The backing bitmap gives the canvas a size to draw against.
			super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			lines.add((int) paint.getStrokeWidth() + "#" + Integer.toHexString(paint.getColor()));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			bitmaps.add(bitmap);
		}

		/**
		 * The "#" is matched after the width so that "5" does not count a 55 px line.
		 */
		int count(String width) {
			int n = 0;
			for (String line : lines) {
				n += line.startsWith(width + "#") ? 1 : 0;
			}
			return n;
		}
	}

	@Test
	public void mapDrawsTrafficCarAndIncidents() throws Exception {
		setting("MapRefreshRate", "1");
		setting("Zoom-Android", "11");
		final MapActivity map = startApp();
		final MapView view = (MapView) map.findViewById(R.id.mapView);
		// The incidents must be on the map before the fixes arrive.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StartTest.incidentMarkers(map) == 3;
			}
		}, 20000);
		// Northward on Main Street, south of town (no incident within alert range).
		for (int i = 0; i < 3; i++) {
			gpsFix(44.360 + i * 0.001, -79.69);
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				TrafficState state = TrafficState.getCurrentTrafficState();
				return state != null && state.getPolylines() != null && state.getPolylines().length > 0;
			}
		}, 10000);
		// The first get_traffic request carries the car's latitude.
		assertTrue(server.received("get_traffic").get(0).contains("\"lat\":44.36"));

		Drawn drawn = draw(view);
		assertEquals(drawn.lines.toString(), 3, drawn.count("8"));   // highways (8 px)
		assertTrue(drawn.lines.toString(), drawn.count("5") > 0);    // streets near the car (5 px)
		assertTrue(drawn.lines.contains("5#cc00ff00"));              // Main Street south: moving well
		GeoPoint car = CurrentPosition.getCurrentPointAsGeoPoint();
		// While the centre button is selected, the map stays centred on the car.
		assertEquals(car, view.getMapCenter());
		assertTrue(drawn.bitmaps.get(0).sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.red_n)));

		// The toggle hides only the highway lines, and clicking it again brings all three back.
		map.findViewById(R.id.ToggleButtonHwyTraffic).performClick();
		drawn = draw(view);
		assertEquals(0, drawn.count("8"));
		assertTrue(drawn.count("5") > 0);
		map.findViewById(R.id.ToggleButtonHwyTraffic).performClick();
		assertEquals(3, draw(view).count("8"));

		// A drag moves the map off the car and deselects the centre button; the button brings it back.
		long t = SystemClock.uptimeMillis();
		// A 100 px move spread over timed events makes a drag rather than a tap.
		touch(view, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, t + 20, MotionEvent.ACTION_MOVE, 150, 150);
		touch(view, t + 40, MotionEvent.ACTION_MOVE, 200, 200);
		touch(view, t + 60, MotionEvent.ACTION_UP, 200, 200);
		draw(view);
		assertFalse(map.findViewById(R.id.ImageButtonCenter).isSelected());
		assertNotEquals(car, view.getMapCenter());
		map.findViewById(R.id.ImageButtonCenter).performClick();
		draw(view);
		assertTrue(map.findViewById(R.id.ImageButtonCenter).isSelected());
		assertEquals(car, view.getMapCenter());

		// Double tap zooms in.
		int zoom = view.getZoomLevel();
		t = SystemClock.uptimeMillis();
		// Two taps at the same point 100 ms apart make a double tap.
		touch(view, t, MotionEvent.ACTION_DOWN, 20, 20);
		touch(view, t + 50, MotionEvent.ACTION_UP, 20, 20);
		touch(view, t + 150, MotionEvent.ACTION_DOWN, 20, 20);
		touch(view, t + 200, MotionEvent.ACTION_UP, 20, 20);
		assertEquals(zoom + 1, view.getZoomLevel());

		// A tap on the Highway 900 collision plays its clip.
		step();
		final int clips = clipsPlayed.get();
		// GeoPoint takes microdegrees, so this is 44.43, -79.74.
		android.graphics.Point at = view.getProjection().toPixels(new GeoPoint(44430000, -79740000), null);
		t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(view, t + 50, MotionEvent.ACTION_UP, at.x, at.y);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return clipsPlayed.get() == clips + 1;
			}
		}, 10000);
		// The tapped incident's clip is fetched from the server exactly once.
		assertEquals(1, server.received("accident.mp3").size());

		assertEquals("v1.0", ((TextView) map.findViewById(R.id.versionNo)).getText().toString());

		// A running route: get_traffic names it and gets the route's own lines (6 px); its alerts
		// (the accident is on it) are queued once the tapped clip has ended (see VoiceSearchTest).
		for (int i = 0; i < 3 * CLIP_MS / 50; i++) {
			step();
		}
		TARoutes.activateProfile(new RouteProfile("fav_downtown", "Downtown to Highway 910", true));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return draw(view).count("6") > 0;
			}
		}, 10000);
		// While the route runs, its own lines replace the 5 px street lines.
		assertEquals(0, draw(view).count("5"));
		// The latest get_traffic request names the running route.
		assertTrue(server.received("get_traffic").get(server.received("get_traffic").size() - 1).contains("\"profile_id\":\"fav_downtown\""));
	}

	/**
	 * A fresh canvas on each call means the counts cover that one frame only.
	 */
	private static Drawn draw(MapView view) {
		Drawn drawn = new Drawn();
		view.draw(drawn);
		return drawn;
	}

	private static void touch(MapView view, long time, int action, float x, float y) {
		// Each event is recycled right after dispatch, because obtain takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
