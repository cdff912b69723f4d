/*
 * Holds the reply listing route profiles as an array of RouteProfile, which stays null if the
 * reply has no profiles property.
 */
package com.ixbenix.ctv.android.json;

import com.ixbenix.ctv.android.RouteProfile;

public class GetRouteProfilesResponse {
	private RouteProfile[] profiles;

	public RouteProfile[] getProfiles() {
		return profiles;
	}

	public void setProfiles(RouteProfile[] profiles) {
		this.profiles = profiles;
	}
}
