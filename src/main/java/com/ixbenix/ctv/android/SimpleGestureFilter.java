package com.ixbenix.ctv.android;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events it is given into swipes (flings) and double taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	/**
	 * A fling counts as a swipe when it covers at least this many dp at this many dp per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private final float density;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The owning activity must pass its touch events here, or no gesture is ever reported.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling can arrive without its down event; no direction can be measured then, so nothing
		// is reported.
		if (e1 == null)
			return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// The thresholds are in dp. At density 2.0 a swipe needs 120 px at 200 px per second.
		float minDistance = SWIPE_MIN_DISTANCE * density;
		float minVelocity = SWIPE_MIN_VELOCITY * density;
		// The longer axis decides the direction; a finger moving leftwards is SWIPE_LEFT.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (Math.abs(dx) < minDistance || Math.abs(velocityX) < minVelocity)
				return false;
			listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		} else {
			if (Math.abs(dy) < minDistance || Math.abs(velocityY) < minVelocity)
				return false;
			// Screen y grows downwards, so a negative dy is an upward swipe.
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
		}
		// Returning true marks the fling as used. Short or slow flings return false.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
