package com.ixbenix.ctv.android.json;

public class MatchedDestinationPoint {
	private double lat;
	private double log;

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
}
