// Stand-in for the Google Maps v1 add-on (com.google.android.maps): something a MapView draws over the map and
// offers touches and taps to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	/** Called twice per frame: first with shadow true, then with shadow false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true to consume the event. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** Returns true when the tap was handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
