package com.ixbenix.ctv.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;


/**
 * A POI icon, centred on the POI; a tap opens the POI's page in the browser and reports the
 * click to the server.
 */
public class MarkerWithBrowserOverlay extends MarkerOverlay {
	private Context context;
	private String id;
	private String icon;
	private String url;

	public MarkerWithBrowserOverlay(Drawable defaultMarker, Context context, String id, String icon, String url) {
		super(boundCenter(defaultMarker));
		this.context = context;
		this.id = id;
		this.icon = icon;
		this.url = url;
	}

	@Override
	protected boolean onTap(int index) {
		Utilities.addUiEvent(ClickStream.MAPMODE_ICON);
		new Thread() {
			@Override
			public void run() {
				try {
					ServerDelegate.postTrackAdClick(id, icon, url);
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error reporting the ad click.", t);
				}
			}
		}.start();
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
