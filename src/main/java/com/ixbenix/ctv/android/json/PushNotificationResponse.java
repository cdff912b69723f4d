/*
 * Holds the contents of a push notification: message, shortMessage, timeout, profileId,
 * travelTime, routeName and an isFavourite flag.
 */
package com.ixbenix.ctv.android.json;

public class PushNotificationResponse {

	private String message;
	private String shortMessage;
	/**
	 * timeout and travelTime are kept as Strings. Nothing here parses them, so callers convert
	 * them when they need numbers.
	 */
	private String timeout;
	private String profileId;
	private String travelTime;
	private String routeName;
	/**
	 * Defaults to false. setIsFavourite and getIsFavourite give the property the name isFavourite.
	 */
	private boolean isFavourite;

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String _timeout) {
		this.timeout = _timeout;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String _message) {
		this.message = _message;
	}

	public void setShortMessage(String _shortMessage) {
		this.shortMessage = _shortMessage;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setProfileId(String _profileId) {
		this.profileId = _profileId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setTravelTime(String _travelTime) {
		this.travelTime = _travelTime;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public void setRouteName(String _routeName) {
		this.routeName = _routeName;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setIsFavourite(boolean _isFavourite) {
		this.isFavourite = _isFavourite;
	}

	public boolean getIsFavourite() {
		return isFavourite;
	}

}
