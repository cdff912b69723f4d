/*
 * Carries one scheduled route notification as plain fields: the app version, a name, the device,
 * the route and profile, whether it is a favourite and whether it is active, a start time, and one
 * flag per weekday. NotificationsRequest holds one of these in its data field. Each String stays
 * null and each boolean false until its setter runs.
 */
package com.ixbenix.ctv.android.json;

import java.io.Serializable;

/**
 * One scheduled route notification, kept by the server's data_api; Serializable so that it can travel
 * in an Intent extra.
 */
public class NotificationData implements Serializable {
	private String appVersion;
	private String name;
	private String deviceId;
	private String routeName;
	private String profileId;
	/**
	 * The getter for this flag is isIsFavourite, not isFavourite, so callers must use that exact
	 * name.
	 */
	private boolean isFavourite;
	private boolean active;
	/**
	 * startTime is a plain String; nothing here checks its format, so the caller and the server
	 * must agree on it.
	 */
	private String startTime;
	/**
	 * The seven day flags are independent of each other; if all of them are false, no day is set
	 * at all.
	 */
	private boolean monday;
	private boolean tuesday;
	private boolean wednesday;
	private boolean thursday;
	private boolean friday;
	private boolean saturday;
	private boolean sunday;

	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public boolean isIsFavourite() {
		return isFavourite;
	}
	public void setIsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}
	/**
	 * A boolean getter with the get prefix, unlike isIsFavourite above; the weekday getters below
	 * follow the same pattern.
	 */
	public boolean getActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public boolean getMonday() {
		return monday;
	}
	public void setMonday(boolean monday) {
		this.monday = monday;
	}
	public boolean getTuesday() {
		return tuesday;
	}
	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
	}
	public boolean getWednesday() {
		return wednesday;
	}
	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
	}
	public boolean getThursday() {
		return thursday;
	}
	public void setThursday(boolean thursday) {
		this.thursday = thursday;
	}
	public boolean getFriday() {
		return friday;
	}
	public void setFriday(boolean friday) {
		this.friday = friday;
	}
	public boolean getSaturday() {
		return saturday;
	}
	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
	}
	public boolean getSunday() {
		return sunday;
	}
	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}
}
