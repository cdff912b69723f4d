/*
 * Holds one point of interest: an id, an icon, a url, and a position as lat and log, the same pair
 * of keys Point uses. PostTrackAdClick.Inner repeats these five fields one to one.
 */
package com.ixbenix.ctv.android.json;

public class Pois {
	private String id;
	private String icon;
	private String url;
	private double lat;
	private double log;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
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
}
