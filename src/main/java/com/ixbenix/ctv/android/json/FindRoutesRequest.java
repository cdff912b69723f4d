/*
 * Holds the body of a find-routes request: one GetFindRoutesRequest wrapped under the key
 * find_routes_request. The caller fills the inner object through the getter. Its fields mix types:
 * route_id, o_add, d_add, o_lat, o_log, d_lat and d_log are Strings, while cl_lat and cl_log are
 * doubles and supp_cands is a boolean.
 */
package com.ixbenix.ctv.android.json;

public class FindRoutesRequest {
	private GetFindRoutesRequest find_routes_request;

	/**
	 * The constructor creates the inner object, so the getter is non-null until a setter replaces
	 * it.
	 */
	public FindRoutesRequest() {
		find_routes_request = new GetFindRoutesRequest();
	}
	
	public void setFind_routes_request(GetFindRoutesRequest find_routes_request) {
		this.find_routes_request = find_routes_request;
	}

	public GetFindRoutesRequest getFind_routes_request() {
		return find_routes_request;
	}
	public class GetFindRoutesRequest {
		String app_version;
		String route_id;
		String o_add;
		String d_add;
		/**
		 * o_lat, o_log, d_lat and d_log are kept as text, so any number formatting is the caller's
		 * choice and is sent unchanged.
		 */
		String o_lat;
		String o_log;
		String d_lat;
		String d_log;
		/**
		 * cl_lat and cl_log are primitives and stay 0.0 when not set, so they are always present
		 * in the output, unlike the String fields, which stay null.
		 */
		double cl_lat;
		double cl_log;
		/**
		 * Defaults to false. Because the getter is isSupp_cands, getter-based mappers read the
		 * property name as supp_cands.
		 */
		boolean supp_cands;
		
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
		public String getO_add() {
			return o_add;
		}
		public void setO_add(String o_add) {
			this.o_add = o_add;
		}
		public String getD_add() {
			return d_add;
		}
		public void setD_add(String d_add) {
			this.d_add = d_add;
		}
		public String getO_lat() {
			return o_lat;
		}
		public void setO_lat(String o_lat) {
			this.o_lat = o_lat;
		}
		public String getO_log() {
			return o_log;
		}
		public void setO_log(String o_log) {
			this.o_log = o_log;
		}
		public String getD_lat() {
			return d_lat;
		}
		public void setD_lat(String d_lat) {
			this.d_lat = d_lat;
		}
		public String getD_log() {
			return d_log;
		}
		public void setD_log(String d_log) {
			this.d_log = d_log;
		}
		public double getCl_lat() {
			return cl_lat;
		}
		public void setCl_lat(double cl_lat) {
			this.cl_lat = cl_lat;
		}
		public double getCl_log() {
			return cl_log;
		}
		public void setCl_log(double cl_log) {
			this.cl_log = cl_log;
		}
		public boolean isSupp_cands() {
			return supp_cands;
		}
		public void setSupp_cands(boolean supp_cands) {
			this.supp_cands = supp_cands;
		}

	}
}
