// Stand-in for the map-view balloons library (com.readystatesoftware.maps): told of a single tap on the map.
package com.readystatesoftware.maps;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}
