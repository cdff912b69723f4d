package com.ixbenix.ctv.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * A POI icon, centred on the POI; a tap opens the POI's page in the browser and reports the
 * click to the server.
 */
public class MarkerWithBrowserOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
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

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		Utilities.addUiEvent("V04B12");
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
