/*
 * Holds a route with a profile ID and a name, stored as a Vector of Points plus a
 * latitude/longitude bounding box. recordPoint appends a point only when it lies at least
 * MinimumRecordingDistance from the last stored point. It then updates the box under a lock shared
 * by all instances and notifies TARoutes. The accessors convert the stored degree values into
 * microdegree GeoPoints for drawing on the map.
 */
package com.ixbenix.ctv.android;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.Vector;

/*
 * StoredRouteType is used to represent information of a stored route.
 */
class StoredRouteType implements Serializable {
	/**
	 * The lock is static, so recordPoint updates on every route serialize on this one object.
	 */
	private static Object _lock = new Object();
	private String _profileID;
	private String _name;
	private Vector<Point> _routeDataVector;
	private double _maxLat;
	private double _maxLon;
	private double _minLat;
	private double _minLon;
    /**
     * Read once, when the class is initialized. Its unit is whatever Utilities.getDistance
     * returns.
     */
    private static int MINIMUM_RECORDING_DISTANCE = TAConfigurations.getConfigurations().getInt("MinimumRecordingDistance");

	public StoredRouteType() {
		this._profileID = "";
		this._name = "";
		_routeDataVector = new Vector<Point>();
	}

	public StoredRouteType(String profileId, String name) {
		this._profileID = profileId;
		this._name = name;
		_routeDataVector = new Vector<Point>();
		_maxLat = 0;
		_maxLon = 0;
		_minLat = 0;
		_minLon = 0;
	}

	public StoredRouteType(String profileId, String name, Vector<Point> routeDataVector,
						   double maxLat, double maxLon, double minLat, double minLon) {
		this._profileID = profileId;
		this._name = name;
		// The vector is kept by reference, so later changes the caller makes to it show up in this
		// route.
		_routeDataVector = routeDataVector;
		_maxLat = maxLat;
		_maxLon = maxLon;
		_minLat = minLat;
		_minLon = minLon;
	}

	public String getProfileID() {
		return _profileID;
	}

	public String getName() {
		return _name;
	}

	public void changeName(String name) {
		_name = name;
	}
	public void recordPoint(Point point) {
        Point lastPoint = getLastPoint();
        // Only record points that are different
        boolean pointDifferent = true;
        // The first point is always recorded. After that, with a minimum of 10 and a distance of
        // 4, the point is skipped.
        if ( lastPoint != null ) {
            double dist = Utilities.getDistance(point.getLat(), point.getLog(), lastPoint.getLat(),
                    lastPoint.getLog());

            if ( dist < MINIMUM_RECORDING_DISTANCE ) {
                pointDifferent = false;
            }
        }

        if ( pointDifferent ) {
            synchronized(_lock) {
                // On an empty route the box collapses onto the first point. After that, each axis
                // is only widened.
                if (_routeDataVector.size() == 0) {
                    _maxLat = point.getLat();
                    _maxLon = point.getLog();
                    _minLat = point.getLat();
                    _minLon = point.getLog();
                } else {
                    if (point.getLat() > _maxLat) {
                        _maxLat = point.getLat();
                    } else if (point.getLat() < _minLat) {
                        _minLat = point.getLat();
                    }

                    if (point.getLog() > _maxLon) {
                        _maxLon = point.getLog();
                    } else if (point.getLog() < _minLon) {
                        _minLon = point.getLog();
                    }
                }

                _routeDataVector.addElement(point);
            }
            // Called outside the lock, and only for accepted points.
            TARoutes.firePointRecorded();
        }
	}

	/**
	 * Returns this route on an exact, case-sensitive name match; otherwise it returns null.
	 */
	public StoredRouteType getStoredRouteByName(String routeName) {
		if (!_name.equals(routeName)) {
			return null;
		}

		return this;
	}

	public boolean needDrawPoint()
	{
		return _routeDataVector.size() > 0;
	}

	public GeoPoint[] getPointsAsGeoPoints() {
		GeoPoint[] points;
		int count = _routeDataVector.size();

		if (count > 0) {
			points = new GeoPoint[count];
			for (int i = 0; i < count; ++i) {
				double lat = _routeDataVector.elementAt(i).getLat();
				double lon = _routeDataVector.elementAt(i).getLog();

				// Degrees are scaled by 1E6 and truncated toward zero, so -71.25 becomes
				// -71250000.
				points [i] = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
			}
		} else {
			points = new GeoPoint[0];
		}
		
		return (points);
	}

	/**
	 * firstElement throws on an empty route, so check needDrawPoint before calling this or
	 * getEndPoint.
	 */
	public GeoPoint getStartPoint() {
		return _routeDataVector.firstElement().toGeoPoint();
	}

	public GeoPoint getEndPoint() {
		return _routeDataVector.lastElement().toGeoPoint();
	}

	/**
	 * A route with no recorded points gives (0,0) here and in getMaxPoint.
	 */
	public GeoPoint getMinPoint() {
		return new GeoPoint((int)(_minLat * 1E6), (int)(_minLon * 1E6));
	}

	public GeoPoint getMaxPoint() {
		return new GeoPoint((int)(_maxLat * 1E6), (int)(_maxLon * 1E6));
	}

	/**
	 * Returns null when there are no points, which lets recordPoint accept the first point without
	 * a distance check.
	 */
	public Point getLastPoint() {
		if ( _routeDataVector != null ) {
            if ( !_routeDataVector.isEmpty() ) {
                return _routeDataVector.lastElement();
            }
		}
		return null;
	}
}
