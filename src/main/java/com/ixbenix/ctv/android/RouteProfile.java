/*
 * Holds one route profile: its id, display name, favorite flag, a need_points flag and a
 * recent-use time. Both constructors set recentTime to -1, marking it unset. compareTo orders
 * profiles by that time, newest first.
 */
package com.ixbenix.ctv.android;

public class RouteProfile implements Comparable<RouteProfile> {


	private String profile_id;

	private String name;

	private boolean is_favorite;
	
	private boolean need_points;
	
	private long recentTime;

	public RouteProfile() {
		setRecentTime(-1);
	}

	public RouteProfile(String profileID, String _name, boolean isFavorite) {
		this.profile_id = profileID;
		this.name = _name;
		this.is_favorite = isFavorite;
		// need_points starts as the inverse of isFavorite; later calls to setIs_favorite do not
		// change it.
		if (isFavorite == false)
			this.need_points = true;
		else
			this.need_points = false;
		setRecentTime(-1);
	}

	public void changeName(String _name) {
		this.name = _name;
	}

	@Override
	public String toString() {
		// Produces id|name|true or id|name|false; need_points and recentTime are left out.
		return profile_id + "|" + name + "|"
				+ (is_favorite ? "true" : "false");
	}

	public String getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	public long getRecentTime() {
		return recentTime;
	}

	public void setRecentTime(long datetime) {
		this.recentTime = datetime;
	}

	@Override
	public int compareTo(RouteProfile o) {
		// Descending order by time: comparing 200 with 100 returns -1, so 200 sorts first, and an
		// unset -1 sorts after any non-negative time.
		if (this.getRecentTime() == o.getRecentTime())
			return 0;
		return this.getRecentTime() < o.getRecentTime() ? 1 : (this
				.getRecentTime() > o.getRecentTime() ? -1 : 0);
	}

	public void setNeed_points(boolean need_points) {
		this.need_points = need_points;
	}

	public boolean isNeed_points() {
		return need_points;
	}

}
