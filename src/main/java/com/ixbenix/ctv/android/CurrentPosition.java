/*
 * Keeps recent GPS fixes in a static ring buffer and answers position, speed, accuracy, direction,
 * coverage and freshness queries from it. init sizes the buffer and registers a TALocationManager
 * listener, so it must run before any fix arrives. updatePoint stores each fix, recomputes the
 * direction and passes the coordinates to route recording or the unrecorded-point list. It also
 * posts the whole buffer to the server each time the buffer fills. Until the first fix, the
 * getters return null, NaN or -1.
 */
package com.ixbenix.ctv.android;

import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CurrentPosition {

	/* for default point */
	private static double _lat = 22.30416;
	private static double _lon = 114.25233;
	/**
	 * Formats fix times in GMT. The time zone is set in the static block below, which runs after
	 * this initializer because static initializers run in source order.
	 */
	private static SimpleDateFormat _df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS");
	
	
	public static double getDefaultLat() {
		return _lat;
	}
	public static double getDefaultLon() {
		return _lon;
	}
	
	public static Point getDefaultPoint() {
		return new Point(_lon, _lat);
	}
	
	/**
	 * _pointCount is the index of the newest fix; _totalPointCount counts all fixes since init.
	 */
	private static int _bufferSize, _pointCount, _totalPointCount;
	private static GPSPoint[] _gpsBuffer;
	private static String _timeStamp;
	
	
	public static Point getCurrentPoint(){
		if (_totalPointCount < 1)
			return null;
		return _gpsBuffer[_pointCount].getPoint();
	}
	
	public static Point getAccurateCurrentPoint() {
		if(_totalPointCount < 1 || _gpsBuffer[_pointCount].getAccuracy() > TAConfigurations.getConfigurations().getInt("GpsAccuracy"))
			return null;
		return _gpsBuffer[_pointCount].getPoint();
	}

	public static GeoPoint getCurrentPointAsGeoPoint(){
		Point p = getCurrentPoint();
		
		// Converts degrees to integer micro-degrees, e.g. 43.5 becomes 43500000; the cast
		// truncates toward zero.
		return (p == null ? null : new GeoPoint((int)(p.getLat() * 1E6), (int)(p.getLog() * 1E6)));
	}	
	
	public static Point getPreviousPoint(){
		if (_totalPointCount < 2)
			return null;
		int previous;
		// Wraps to the last slot, e.g. buffer size 5 with the newest fix at 0 gives 4. Index 0
		// with two or more fixes means the buffer has wrapped, so that slot holds data.
		if (_pointCount == 0)
			previous = _bufferSize - 1;
		else{
			previous = _pointCount - 1;
		}
		return _gpsBuffer[previous].getPoint();
	}
	
	public static Point getAccuratePreviousPoint() {
		Point previousPoint = null;
		if(_totalPointCount >= 2) {
			if (_pointCount == 0){
				if(_gpsBuffer[_bufferSize - 1].getAccuracy() <= TAConfigurations.getConfigurations().getInt("GpsAccuracy"))
					previousPoint = _gpsBuffer[_bufferSize - 1].getPoint();
			}
			else {
				if(_gpsBuffer[_pointCount - 1].getAccuracy() <= TAConfigurations.getConfigurations().getInt("GpsAccuracy"))
					previousPoint = _gpsBuffer[_pointCount - 1].getPoint();
			}
		}
		return previousPoint;
	}
	
	public static void init(int bufferSize) {
		_bufferSize = bufferSize;
		_pointCount = 0;
		_totalPointCount = 0;
		_gpsBuffer = new GPSPoint[_bufferSize];

		TALocationManager manager = TALocationManager.getInstance();
		TALocationManager.TALocationListener listener = new TALocationManager.TALocationListener() {
			public void locationUpdated(Location _newLocation) {
				try {
					Log.d("debug", "updating point...");
					CurrentPosition.updatePoint(_newLocation);
				} catch (Throwable tr) {
					Log.e(TAContext.LOG_TAG, "Error updating location", tr);
				}
			}
		};
		manager.addListener(listener);
	}
	
	public static float getCurrentSpeed(){		
		if (_totalPointCount < 1)
			return Float.NaN;
		
		return _gpsBuffer[_pointCount].getSpeed();
	}
	
	public static GPSPoint getCurrentGPSPoint(){
		if (_totalPointCount < 1)
			return null;
		return _gpsBuffer[_pointCount];
	}
	
	public static double getAccuracy() {
		if(getCurrentGPSPoint() != null) {
			return getCurrentGPSPoint().getAccuracy();
		}
		return -1;
	}
	
	public static int getTotalPointCount() {
		return _totalPointCount;
	}
	public static void updatePoint(Location location) {
		_timeStamp = _df.format(new Date(location.getTime()));
		
		_totalPointCount++;
		// With buffer size 10, fixes 1 to 10 fill slots 0 to 9 and fix 11 overwrites slot 0.
		_pointCount = (_totalPointCount - 1) % _bufferSize;
		_gpsBuffer[_pointCount] = new GPSPoint(new Point(location.getLongitude(), location.getLatitude()), location, _timeStamp);
		
		oldDirection = currentDirection;
		// The previous point is null on the first fix; the old direction is passed in with the two
		// points.
		currentDirection = Utilities.calculateDirection(getCurrentPoint(), getPreviousPoint(), oldDirection);
		
		if(TARoutes.isRouteRecording()) {
			TARoutes.recordRoute(location.getLatitude(), location.getLongitude());
		} else {
			TAContext.addUnrecordedPoint(location.getLatitude(), location.getLongitude());
		}
		
		// With size 10 this is true after fixes 10, 20 and so on, when slots 0 to 9 hold the last
		// ten fixes in order. A failing post is only logged.
		if((_totalPointCount % _bufferSize) == 0 && _totalPointCount > 0){
			try{
				ServerDelegate.postRouteData(_gpsBuffer);
			}catch(Throwable tr){
				Log.e(TAContext.LOG_TAG, "Error sending route information to server. " +
						"If the problem persist, please ensure your device is connected to the Internet " +
						"and restart the application.", tr);
			}
		}
	}

	public static boolean isOutOfCoverageArea() {
		boolean isOutOfCoverageArea = false;
		// maxLog is set at declaration because the fallback branch does not assign it. Whenever a
		// config read throws, maxLog keeps this initial value while the other three bounds take
		// the fallback values.
		double minLat, minLog, maxLat, maxLog = -78.52478;
		TAConfigurations configs = TAConfigurations.getConfigurations();
		try {
			minLat = configs.getDouble("Coverage-MinLat");
			minLog = configs.getDouble("Coverage-MinLog");
			maxLat = configs.getDouble("Coverage-MaxLat");
			maxLog = configs.getDouble("Coverage-MaxLog");
		} catch(NumberFormatException nfe) {
			minLat = 42.69253;
			minLog = -80.697327;
			maxLat = 45.706179;
		}
		Point currentPoint = CurrentPosition.getCurrentPoint();
		// The bounds are exclusive, so a point exactly on an edge counts as out of coverage.
		if(currentPoint.getLog() > minLog && currentPoint.getLat() > minLat
				&& currentPoint.getLog() < maxLog && currentPoint.getLat() < maxLat){
			isOutOfCoverageArea = false;
		} else {
			isOutOfCoverageArea = true;
		}
		return isOutOfCoverageArea;
	}
	
	private static int oldDirection = -1;
	
	private static int currentDirection = -1;
	static {
		_df.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	public static int getCurrentDirection() {
		return currentDirection;
	}
	
	public static boolean isValid() {
		GPSPoint currentPoint = getCurrentGPSPoint();
		if(currentPoint == null) {
			return false;
		} else {
			long currentTime = System.currentTimeMillis();
			long pointTime = currentPoint.getTime();
			
			long latency = currentTime - pointTime;
			// PointExpirySec is in seconds: 30 gives 30000 ms, and a fix 31 seconds old is then no
			// longer valid.
			long pointExpiry = TAConfigurations.getConfigurations().getInt("PointExpirySec") * 1000;
			
			if(latency > pointExpiry) {
				return false;
			} else {
				return true;
			}
		}
	}
}
