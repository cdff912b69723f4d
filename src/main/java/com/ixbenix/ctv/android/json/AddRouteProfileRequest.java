/*
 * Holds the body of an add-route-profile request: an outer object with one Inner instance carrying
 * app_version, phone_id, name, route_id and hidden. A getter-based mapper such as the Jackson one
 * in JSONSerializer writes this as one top-level key, add_route_profile_request, that wraps those
 * five values.
 */
package com.ixbenix.ctv.android.json;

public class AddRouteProfileRequest {
	/**
	 * Created when the object is built, so callers can fill it through
	 * getAdd_route_profile_request() at once; Inner is a non-static inner class and needs an
	 * enclosing instance to exist.
	 */
	private Inner add_route_profile_request = new Inner();

	public Inner getAdd_route_profile_request() {
		return add_route_profile_request;
	}

	public void setAdd_route_profile_request(Inner add_route_profile_request) {
		this.add_route_profile_request = add_route_profile_request;
	}

	public class Inner {
		String app_version;
		String phone_id;
		String name;
		String route_id;
		/**
		 * A primitive, so it stays false unless setHidden is called.
		 */
		boolean hidden;
		public String getApp_version() {
			return app_version;
		}
		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
		public String getPhone_id() {
			return phone_id;
		}
		public void setPhone_id(String phone_id) {
			this.phone_id = phone_id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getRoute_id() {
			return route_id;
		}
		public void setRoute_id(String route_id) {
			this.route_id = route_id;
		}
		public boolean getHidden() {
			return hidden;
		}
		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}
		
	}
}
