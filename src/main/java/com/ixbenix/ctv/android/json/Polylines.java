/*
 * Holds one polyline from a reply: its points plus a display string that setDisplay splits into
 * color, width and transparency. getGeoPoints turns the points into map GeoPoints once and keeps
 * them for later calls.
 */
package com.ixbenix.ctv.android.json;

import com.google.android.maps.GeoPoint;
import com.ixbenix.ctv.android.Point;

public class Polylines {
	private String display;
	private Point[] points;
	int color;
	int width;
	float transparency;
	
	/**
	 * A cache filled by getGeoPoints. It is never cleared, so it keeps the points that were
	 * present on the first call.
	 */
	GeoPoint[] geoPoints;

	public String getDisplay() {
		return display;
	}

	/**
	 * Expects three parts split by "|". For example, "0xFF0000|5|0.5" gives color "0xFF0000",
	 * whose first two characters are dropped before reading "FF0000" as hex, 16711680, then width
	 * 5 and transparency 0.5f. If there is no "|", substring(0, -1) throws. A null value throws at
	 * indexOf. Any further "|" goes into the transparency text and makes parseFloat fail.
	 */
	public void setDisplay(String _display) {
		display = _display;
		int sepIndex = display.indexOf("|");
		String color = display.substring(0, sepIndex);
		String widthAndTransparency = display.substring(sepIndex + 1);
		sepIndex = widthAndTransparency.indexOf("|");
		String width = widthAndTransparency.substring(0, sepIndex);
		String tranparency = widthAndTransparency.substring(sepIndex + 1);
		// Integer.parseInt in base 16 only accepts values up to 7FFFFFFF, so an eight-digit color
		// such as FFFF0000 throws NumberFormatException.
		this.setColor(Integer.parseInt(color.substring(2), 16));
		this.setWidth(Integer.parseInt(width));
		this.setTransparency(Float.parseFloat(tranparency));
	}

	public Point[] getPoints() {
		return points;
	}

	public void setPoints(Point[] points) {
		this.points = points;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}
	
	/**
	 * Builds the array only on the first call when points is non-null. If points is null, it
	 * returns null.
	 */
	public GeoPoint[] getGeoPoints() {
		if (geoPoints == null && points != null) {
			geoPoints = new GeoPoint[points.length];
			for (int i = 0; i < points.length; i++) {
				// GeoPoint takes microdegrees, so each coordinate is multiplied by 1e6 and cast to
				// int, which truncates toward zero. For example, 37.7749 becomes 37774900.
				geoPoints[i] = new GeoPoint((int)(points[i].getLat() * 1e6), (int)(points[i].getLog() * 1e6));
			}
		}
		
		return geoPoints;
	}
	
}
