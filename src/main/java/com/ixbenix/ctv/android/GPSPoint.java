/*
 * Holds a Point together with a timestamp string and the speed, time and accuracy copied from an
 * Android Location at construction. toString joins latitude, longitude, timestamp and accuracy
 * with "|".
 */
package com.ixbenix.ctv.android;

import android.location.Location;

class GPSPoint {
	
	GPSPoint(Point point, Location location, String timeStamp){
		_point = point;		
		_timeStamp = timeStamp;
		
		// Accuracy stays at the default 0.0 when the location reports none, which toString prints
		// as "0.0".
		if(location.hasAccuracy()) _accuracy = location.getAccuracy();
		_speed = location.getSpeed();
		_time = location.getTime();
	}
	
	public long getTime(){
		return _time;
	}
	
	public Point getPoint(){
		return _point;
	}
	
	public String getTimeStamp(){
		return _timeStamp;
	}
	
	public float getSpeed(){
		return _speed;
	}
	
	public double getAccuracy(){
		return _accuracy;
	}
	
	@Override
	public String toString(){
		return _point.getLat() + "|" + _point.getLog() + "|" + _timeStamp + "|" + Double.toString(getAccuracy());
	}
	
	private Point _point;
	private double _accuracy;
	private String _timeStamp;	
	private float _speed;	
	private long _time;


}
