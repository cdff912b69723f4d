/*
 * Holds one user interface event: an element id, a sequence number, a latitude and longitude, and
 * a timestamp string. TrackEventRequest carries an ArrayList of these.
 */
package com.ixbenix.ctv.android.json;

public class UI_Events {
	private String ui_id;
	/**
	 * seq_no reads 0 unless set, and nothing here assigns it, so callers number the events
	 * themselves.
	 */
	private int seq_no;
	private double latitude;
	private double longitude;
	private String timestamp;

	public String getUi_id() {
		return ui_id;
	}
	public void setUi_id(String ui_id) {
		this.ui_id = ui_id;
	}
	public int getSeq_no() {
		return seq_no;
	}
	public void setSeq_no(int seq_no) {
		this.seq_no = seq_no;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
