// Stand-in for the map-view balloons library (com.readystatesoftware.maps): a MapView that reports a single tap
// that no overlay took (i.e. a tap on the map itself, not on a marker) to its OnSingleTapListener.
package com.readystatesoftware.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class TapControlledMapView extends MapView {
	private OnSingleTapListener singleTapListener;

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TapControlledMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TapControlledMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	/**
	 * Double taps don't zoom here, unlike the library's view.
	 */
	@Override
	protected boolean dispatchTap(MotionEvent e) {
		if (super.dispatchTap(e)) {
			return true;
		}
		return singleTapListener != null && singleTapListener.onSingleTap(e);
	}
}
