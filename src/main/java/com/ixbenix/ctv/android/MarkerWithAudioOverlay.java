package com.ixbenix.ctv.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixbenix.ctv.android.json.Mp3;

/**
 * An incident icon, centred on the incident; a tap plays the incident's clips.
 */
public class MarkerWithAudioOverlay extends MarkerOverlay {
	private Mp3[] mp3s;

	public MarkerWithAudioOverlay(Drawable defaultMarker, Context context, Mp3[] mp3s) {
		super(boundCenter(defaultMarker));
		this.mp3s = mp3s;
	}

	@Override
	protected boolean onTap(int index) {
		Utilities.addUiEvent(ClickStream.MAPMODE_INCIDENT_ICON);
		// The clips may have to be downloaded first, so they are queued off the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					TAAlerts.processMp3s(mp3s);
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error playing incident clips.", t);
				}
			}
		}.start();
		return true;
	}
}
