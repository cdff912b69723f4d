package com.ixbenix.ctv.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Plain markers (the start and end pins): each item is drawn with the marker, its bottom centre
 * on the item's point. The incident and POI markers add what a tap does.
 */
public class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MarkerOverlay(Drawable defaultMarker, Context context) {
		this(boundCenterBottom(defaultMarker));
	}

	/**
	 * For the markers that set their own bounds.
	 */
	protected MarkerOverlay(Drawable boundMarker) {
		super(boundMarker);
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
}
