package com.ixbenix.ctv.android;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

/**
 * A position in degrees. It is built (longitude, latitude) and read by Jackson as {"lat","log"}.
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;
	private double lat;
	private double log;

	public Point() {
	}

	public Point(double log, double lat) {
		this.log = log;
		this.lat = lat;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLog() {
		return log;
	}

	public void setLog(double log) {
		this.log = log;
	}

	public GeoPoint toGeoPoint() {
		return new GeoPoint((int) (lat * 1E6), (int) (log * 1E6));
	}
}
