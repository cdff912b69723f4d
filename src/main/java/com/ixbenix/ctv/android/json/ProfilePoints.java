package com.ixbenix.ctv.android.json;

/**
 * One point of a running profile sent with get_traffic; built (lat, lon), unlike Point.
 */
public class ProfilePoints {
	private double lat;
	/**
	 * Named lon, unlike the log of Point and the other requests, so the key sent is lon.
	 */
	private double lon;

	public ProfilePoints(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
}
