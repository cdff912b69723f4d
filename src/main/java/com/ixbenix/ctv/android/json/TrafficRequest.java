/*
 * Wraps one traffic query in a get_traffic_request object: the route and profile, a position as
 * lat and log, option flags, the running profile's points, the alerts already played, and a list
 * of queries. Options, Alert, PlayedAlert and Query each hold one or two fields and sit in arrays
 * on Inner. Every array stays null until it is set.
 */
package com.ixbenix.ctv.android.json;

/**
 * Used for get_traffic and get_voice_traffic. The entry classes are non-static, so they are built
 * with request.new X().
 */
public class TrafficRequest {
	/**
	 * Created together with the request, so getGet_traffic_request() returns an object ready to
	 * fill without a null check.
	 */
	private Inner get_traffic_request = new Inner();

	public Inner getGet_traffic_request() {
		return get_traffic_request;
	}

	public void setGet_traffic_request(Inner get_traffic_request) {
		this.get_traffic_request = get_traffic_request;
	}

	public class Inner {
		String route_id;
		String app_version;
		double lat;
		double log;
		Options[] options;
		String profile_id;
		/**
		 * ProfilePoints is a separate top-level class built through its own constructor, so it
		 * needs no outer instance, unlike the entry classes here.
		 */
		ProfilePoints[] profile_points;
		/**
		 * played_alerts holds Alert entries, each with an alert_identifier, while
		 * all_played_alerts holds PlayedAlert entries, each with an id; the two arrays use
		 * different entry types.
		 */
		Alert[] played_alerts;
		PlayedAlert[] all_played_alerts;
		/**
		 * q is the field name exactly as it stands; each Query pairs a text with an int order.
		 */
		Query[] q;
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
		public Options[] getOptions() {
			return options;
		}
		public void setOptions(Options[] options) {
			this.options = options;
		}
		public String getProfile_id() {
			return profile_id;
		}
		public void setProfile_id(String profile_id) {
			this.profile_id = profile_id;
		}
		public ProfilePoints[] getProfile_points() {
			return profile_points;
		}
		public void setProfile_points(ProfilePoints[] profile_points) {
			this.profile_points = profile_points;
		}
		public Alert[] getPlayed_alerts() {
			return played_alerts;
		}
		public void setPlayed_alerts(Alert[] played_alerts) {
			this.played_alerts = played_alerts;
		}
		public PlayedAlert[] getAll_played_alerts() {
			return all_played_alerts;
		}
		public void setAll_played_alerts(PlayedAlert[] all_played_alerts) {
			this.all_played_alerts = all_played_alerts;
		}
		public Query[] getQ() {
			return q;
		}
		public void setQ(Query[] q) {
			this.q = q;
		}
	}

	/**
	 * gas_prices reads false on an Options entry that is built but never set.
	 */
	public class Options {
		boolean gas_prices;
		public boolean getGas_prices() {
			return gas_prices;
		}
		public void setGas_prices(boolean gas_prices) {
			this.gas_prices = gas_prices;
		}
	}

	public class Alert {
		String alert_identifier;
		public String getAlert_identifier() {
			return alert_identifier;
		}
		public void setAlert_identifier(String alert_identifier) {
			this.alert_identifier = alert_identifier;
		}
	}

	public class PlayedAlert {
		String id;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	}

	public class Query {
		String text;
		/**
		 * order reads 0 when unset; nothing here keeps the orders unique or sorted, so callers
		 * have to set them.
		 */
		int order;
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
	}
}
