package com.ixbenix.ctv.android;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.ixbenix.ctv.android.json.Routes;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

/**
 * The marker of one route found by the route finder. A tap opens its balloon and makes it the
 * selected route (drawn opaque); a tap on the open balloon offers to save the route.
 */
public class MarkerWithRouteOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Routes route;
	private String matchedOriginAddress;
	private String matchedDestinationAddress;
	private int routeNumber;

	/**
	 * routeNumber counts from 1, in the order of the find_routes answer. The matched addresses
	 * are already in travel order whichever way the search was swapped, so isSwapOn is not
	 * needed for the name offered.
	 */
	public MarkerWithRouteOverlay(Drawable defaultMarker, MapView mapView, Routes route,
			String matchedOriginAddress, String matchedDestinationAddress, boolean isSwapOn, int routeNumber) {
		super(boundCenterBottom(defaultMarker), mapView);
		this.route = route;
		this.matchedOriginAddress = matchedOriginAddress;
		this.matchedDestinationAddress = matchedDestinationAddress;
		this.routeNumber = routeNumber;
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
	public boolean onTap(int index) {
		// RouteFinderActivity compares selectedRoute with the 0-based index of the route.
		RouteFinderActivity.selectedRoute = routeNumber - 1;
		boolean result = super.onTap(index);
		getMapView().invalidate();
		return result;
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		GUIUtilities.saveAltRoute(null, route, matchedOriginAddress + " to " + matchedDestinationAddress, true);
		return true;
	}
}
