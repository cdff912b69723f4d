// Stand-in for the Google Maps v1 add-on (com.google.android.maps): moves and zooms a MapView.
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Sets the zoom (clamped to 1..21) and returns the zoom now in use. */
	public int setZoom(int zoomLevel) {
		return map.setZoomLevel(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		map.setCenterPoint(point);
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once; the library animates the move.
		map.setCenterPoint(point);
	}

	/** Picks the largest zoom whose spans around the current centre hold the given spans. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int z = MapView.MAX_ZOOM;
		while (z > MapView.MIN_ZOOM && (map.latitudeSpanAt(z) < latSpanE6 || map.longitudeSpanAt(z) < lonSpanE6)) {
			z--;
		}
		map.setZoomLevel(z);
	}

	public boolean zoomIn() {
		int z = map.getZoomLevel();
		return map.setZoomLevel(z + 1) != z;
	}

	public boolean zoomOut() {
		int z = map.getZoomLevel();
		return map.setZoomLevel(z - 1) != z;
	}

	/** Zooms in one level keeping the map point under view pixel (x, y) in place. */
	public boolean zoomInFixing(int x, int y) {
		return map.zoomFixing(1, x, y);
	}
}
