/*
 * Wraps a batch of recorded positions for one route in a route_data object, alongside the route id
 * and app version. Each nested Point is one fix with its time, accuracy and speed.
 */
package com.ixbenix.ctv.android.json;

public class PostRouteDataRequest {
	private Inner route_data = new Inner();

	public Inner getRoute_data() {
		return route_data;
	}

	public void setRoute_data(Inner route_data) {
		this.route_data = route_data;
	}

	/**
	 * Non-static, so a replacement can only be built through an outer instance, as request.new
	 * Inner().
	 */
	public class Inner {
		String route_id;
		String app_version;
		/**
		 * points stays null until set; setPoints stores the array it is given as is.
		 */
		Point[] points;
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
		public Point[] getPoints() {
			return points;
		}
		public void setPoints(Point[] points) {
			this.points = points;
		}
	}

	/**
	 * A static class that is unrelated to com.ixbenix.ctv.android.Point despite sharing its name.
	 * It adds timestamp, accuracy and speed to lat and log.
	 */
	public static class Point {
		double lat;
		double log;
		/**
		 * The timestamp is a String, so its format is whatever the caller writes into it.
		 */
		String timestamp;
		double accuracy;
		/**
		 * speed is a float, while the other numbers here are doubles.
		 */
		float speed;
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
		public String getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
		public double getAccuracy() {
			return accuracy;
		}
		public void setAccuracy(double accuracy) {
			this.accuracy = accuracy;
		}
		public float getSpeed() {
			return speed;
		}
		public void setSpeed(float speed) {
			this.speed = speed;
		}
	}
}
