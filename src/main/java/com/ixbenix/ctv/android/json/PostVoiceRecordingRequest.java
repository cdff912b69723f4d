/*
 * Holds the fields of one voice report: the file name, device, a type, a position, the app
 * version, a route and an int report id. Unlike the other requests here, it names the position
 * latitude and longitude rather than lat and log.
 */
package com.ixbenix.ctv.android.json;

/**
 * The voice report's fields, sent as the parts of a multipart upload beside the recording.
 */
public class PostVoiceRecordingRequest {
	private Inner request = new Inner();

	public Inner getRequest() {
		return request;
	}

	public void setRequest(Inner request) {
		this.request = request;
	}

	/**
	 * Non-static, and the wrapper already builds one, so callers usually fill getRequest() in
	 * place rather than calling report.new Inner().
	 */
	public class Inner {
		String filename;
		/**
		 * The field names mix camelCase (deviceId) with snake_case (app_version) and run-together
		 * lowercase (routeid); each stays written exactly as it is.
		 */
		String deviceId;
		String type;
		double latitude;
		double longitude;
		String app_version;
		String routeid;
		/**
		 * reportid is an int and reads 0 when never set, while routeid, a String, reads null.
		 */
		int reportid;
		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
		public String getDeviceId() {
			return deviceId;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		public String getApp_version() {
			return app_version;
		}
		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
		public String getRouteid() {
			return routeid;
		}
		public void setRouteid(String routeid) {
			this.routeid = routeid;
		}
		public int getReportid() {
			return reportid;
		}
		public void setReportid(int reportid) {
			this.reportid = reportid;
		}
	}
}
