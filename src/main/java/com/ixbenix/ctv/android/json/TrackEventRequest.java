package com.ixbenix.ctv.android.json;

import java.util.ArrayList;

/**
 * The click stream sent on exit: a flat object, not wrapped in a request key.
 */
public class TrackEventRequest {
	private String route_id;
	private String app_version;
	/**
	 * An ArrayList rather than an array as elsewhere, so events can be appended; null until set.
	 */
	private ArrayList<UI_Events> ui_events;

	public String getRoute_id() {
		return route_id;
	}
	public void setRoute_id(String route_id) {
		this.route_id = route_id;
	}
	public String getApp_version() {
		return app_version;
	}
	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
	public ArrayList<UI_Events> getUi_events() {
		return ui_events;
	}
	public void setUi_events(ArrayList<UI_Events> ui_events) {
		this.ui_events = ui_events;
	}
}
