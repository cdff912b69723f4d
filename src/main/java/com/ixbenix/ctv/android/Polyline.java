/*
 * Holds one map line: its Point array, style values parsed from a display string, and a GeoPoint
 * array built from the points on demand. setDisplay keeps the raw string and fills color, width
 * and transparency from it. getGeoPoints converts the points to integer microdegrees on its first
 * non-null call and caches the result.
 */
package com.ixbenix.ctv.android;

import com.google.android.maps.GeoPoint;

public class Polyline 
{	
	GeoPoint[] geoPoints;
	int color;
	int width;
	float transparency;
	
	private String display;
	
	// display has the form "<0x-prefixed hex color>|<width>|<transparency>"
	public void setDisplay(String display)
    {
    	this.display = display;    	
    	String widthAndTransparency;
    	
    	// Only the first two "|" split the string, and everything after the second one becomes the
    	// transparency; if a separator is missing, indexOf returns -1 and substring throws
    	// StringIndexOutOfBoundsException.
    	int sepIndex = display.indexOf("|");
    	String color = display.substring(0, sepIndex);
    	widthAndTransparency = display.substring(sepIndex+1);
    	
    	sepIndex = widthAndTransparency.indexOf("|");
    	String width = widthAndTransparency.substring(0, sepIndex);
    	String tranparency = widthAndTransparency.substring(sepIndex+1);
    	
		// The first two characters (the "0x" prefix) are dropped and the rest is parsed as hex.
		// For example, "0xFF0000|3|0.5" gives color 16711680, width 3 and transparency 0.5. Eight
		// hex digits above 7FFFFFFF throw NumberFormatException.
		this.setColor(Integer.parseInt(color.substring(2), 16));
		this.setWidth(Integer.parseInt(width));
		this.setTransparency(Float.parseFloat(tranparency));
    }
    
    public String getDisplay()
    {
    	return this.display;
    }
	
	private Point[] points;
	
	public void setPoints(Point[] points)
    {
    	this.points = points;
    }
    
    public Point[] getPoints()
    {
    	return this.points;
    }
	
	public GeoPoint[] getGeoPoints()
	{
		// The array is built once and cached; a later setPoints call does not rebuild it, and the
		// method returns null while no points are set.
		if(geoPoints == null && points != null)
		{
			geoPoints = new GeoPoint[points.length];
			for(int i = 0; i < points.length; i++)
			{
				// Degrees are scaled by one million and truncated toward zero; for example,
				// latitude 51.5074 becomes 51507400.
				geoPoints[i] = new GeoPoint((int)(points[i].getLat() * 1E6), 
										(int)(points[i].getLog() * 1E6));
			}
		}
		
		return geoPoints;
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
}
