/*
 * Describes one route offer: an id, a travel time as an int, a length as a double, an avoid
 * reason, an annotation Point, and arrays of incidents and polylines.
 */
package com.ixbenix.ctv.android.json;

import com.ixbenix.ctv.android.Point;

/**
 * One route that find_routes offers between the matched origin and destination.
 */
public class Routes {
	private String id;
	/**
	 * travelTimeMins is an int, so it can only hold whole units.
	 */
	private int travelTimeMins;
	private double lengthKM;
	private String avoidReason;
	private Point annotationGeoPoint;
	/**
	 * Both arrays stay null until set, so code that loops over incidents or polylines must check
	 * for null first.
	 */
	private Incidents[] incidents;
	private Polylines[] polylines;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTravelTimeMins() {
		return travelTimeMins;
	}
	public void setTravelTimeMins(int travelTimeMins) {
		this.travelTimeMins = travelTimeMins;
	}
	public double getLengthKM() {
		return lengthKM;
	}
	public void setLengthKM(double lengthKM) {
		this.lengthKM = lengthKM;
	}
	public String getAvoidReason() {
		return avoidReason;
	}
	public void setAvoidReason(String avoidReason) {
		this.avoidReason = avoidReason;
	}
	public Point getAnnotationGeoPoint() {
		return annotationGeoPoint;
	}
	public void setAnnotationGeoPoint(Point annotationGeoPoint) {
		this.annotationGeoPoint = annotationGeoPoint;
	}
	public Incidents[] getIncidents() {
		return incidents;
	}
	public void setIncidents(Incidents[] incidents) {
		this.incidents = incidents;
	}
	public Polylines[] getPolylines() {
		return polylines;
	}
	public void setPolylines(Polylines[] polylines) {
		this.polylines = polylines;
	}
}
