/*
 * Builds one data_api request as flat fields: an action, a type, the app version, a route id and a
 * device id, plus a NotificationData in data. data stays null unless it is set.
 */
package com.ixbenix.ctv.android.json;

/**
 * A flat data_api request: action is read, create, update or delete.
 */
public class NotificationsRequest {
	private String action;
	private String type;
	private String appVersion;
	private String routeId;
	private String deviceId;
	/**
	 * The setter stores the NotificationData object it is given, so later changes to that object
	 * show up in this request.
	 */
	private NotificationData data;

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public NotificationData getData() {
		return data;
	}
	public void setData(NotificationData data) {
		this.data = data;
	}
}
