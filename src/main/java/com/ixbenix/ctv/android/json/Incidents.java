/*
 * Holds one incident along a route as plain fields with getters and setters: an icon, an array of
 * Mp3 clips and a location Point. Routes keeps an array of these.
 */
package com.ixbenix.ctv.android.json;

import com.ixbenix.ctv.android.Point;

public class Incidents {
	private String icon;
	private Mp3[] mp3;
	private Point location;

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Mp3[] getMp3() {
		return mp3;
	}
	public void setMp3(Mp3[] mp3) {
		this.mp3 = mp3;
	}
	public Point getLocation() {
		return location;
	}
	public void setLocation(Point location) {
		this.location = location;
	}
}
