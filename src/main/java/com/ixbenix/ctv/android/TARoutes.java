package com.ixbenix.ctv.android;

import com.ixbenix.ctv.android.json.AddRouteProfileResponse;
import com.ixbenix.ctv.android.json.EditRouteProfileResponse;
import com.ixbenix.ctv.android.json.Polylines;
import com.ixbenix.ctv.android.json.Routes;

import java.util.Vector;

/**
 * The route store: the route being recorded, the running profile, the profile lists from the
 * server, the stored routes (kept across starts in one object file) and the points of the route
 * picked in the route finder.
 */
public class TARoutes {
	/**
	 * The app-private file holding the stored routes (a Vector of StoredRouteType).
	 */
	private static final String STORED_ROUTES_FILE = "stored_routes";

	/**
	 * Set by everything that changes the server's profiles; the profile getters then fetch the
	 * lists again instead of answering from the cache.
	 */
	public static boolean _needUpdateRouteList = false;
	/**
	 * Set only through runProfile and stopProfileAction here, but writable from anywhere.
	 */
	public static boolean _isFavoriteRouteRunning = false;

	private static boolean _isRouteRecording = false;
	private static boolean _isRunningProfileNeedPoints = false;
	private static String _runningProfileID = null;
	private static String _runningProfileName = "";
	private static StoredRouteType _currentRoute = null;

	// the id the server gave the last profile added, for the stored route made right after
	private static String _newProfileID = null;
	private static String _errorMsg = null;
	private static String _editErrorMsg = null;

	private static Object _profilesLock = new Object();
	private static RouteProfile[] _favoriteProfiles = null;
	private static RouteProfile[] _nonFavoriteProfiles = null;

	private static Object _storedRoutesLock = new Object();
	private static Vector<StoredRouteType> _storedRoutes = null;
	private static Vector<String> _usedDefaultProfileNames = new Vector<String>();

	private static Vector<Point> _selectedRoutePoints = new Vector<Point>();
	private static double _selectedRouteMaxLat;
	private static double _selectedRouteMaxLog;
	private static double _selectedRouteMinLat;
	private static double _selectedRouteMinLog;

	private static Vector<PointRecordedListener> _pointRecordedListeners = new Vector<PointRecordedListener>();
	private static Vector<ProfileNameListener> _profileNameListeners = new Vector<ProfileNameListener>();

	/* Recording */

	public static boolean isRouteRecording() {
		return _isRouteRecording;
	}

	/**
	 * Adds a GPS fix to the route being recorded; the route itself drops fixes too close to its
	 * last point.
	 */
	public static void recordRoute(double lat, double lon) {
		// The local copy keeps the check and the use on one object, even if another thread clears
		// _currentRoute between them.
		StoredRouteType route = _currentRoute;
		if (_isRouteRecording && route != null) {
			// Point takes the longitude first.
			route.recordPoint(new Point(lon, lat));
		}
	}

	/**
	 * Starts recording a new route under the running profile.
	 */
	public static void createNewStoredRoute(String name) throws TAException {
		// With no profile running, the id is null. removeStoredRoute(null) then matches nothing,
		// so no earlier route is replaced.
		StoredRouteType route = new StoredRouteType(_runningProfileID, name);
		synchronized (_storedRoutesLock) {
			// Removing first keeps at most one stored route per profile id.
			removeStoredRoute(_runningProfileID);
			getStoredRoutes().addElement(route);
			saveStoredRoutes();
		}
		// The object just stored is the one that records, so saving writes its points. Points are
		// written only on the next save, such as stopRecordAction.
		_currentRoute = route;
		_isRouteRecording = true;
	}

	/**
	 * Stops recording and stores the recorded points; the recorded route stays the running one.
	 */
	public static void stopRecordAction() throws TAException {
		// Clearing the flag first stops recordRoute adding points while the file is written.
		_isRouteRecording = false;
		synchronized (_storedRoutesLock) {
			saveStoredRoutes();
		}
	}

	public static String getRecordButtonText() {
		return _isRouteRecording ? "Stop recording" : "Record";
	}

	/**
	 * The N of the default name "Route N": the lowest one not used yet.
	 */
	public static int getDefaultIndex() {
		// With "Route 1" and "Route 3" used, this returns 2. Names are compared without case
		// against both the used names and the stored route names.
		int index = 1;
		while (isDefaultNameUsed("Route " + index)) {
			index++;
		}
		return index;
	}

	public static void addUsedDefaultProfileName(String name) {
		if (!_usedDefaultProfileNames.contains(name)) {
			_usedDefaultProfileNames.addElement(name);
		}
	}

	private static boolean isDefaultNameUsed(String name) {
		// toArray iterates a copy, so a name added meanwhile cannot break the loop.
		for (String used : _usedDefaultProfileNames.toArray(new String[0])) {
			if (used.equalsIgnoreCase(name)) {
				return true;
			}
		}
		synchronized (_storedRoutesLock) {
			for (StoredRouteType route : getStoredRoutes()) {
				if (name.equalsIgnoreCase(route.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/* Running profile */

	public static boolean isProfileRunning() {
		return _runningProfileID != null;
	}

	public static String getRunningProfileID() {
		return _runningProfileID;
	}

	public static String getRunningProfileName() {
		return _runningProfileName == null ? "" : _runningProfileName;
	}

	public static boolean is_isFavoriteRouteRunning() {
		return _isFavoriteRouteRunning;
	}

	public static boolean isRunningProfileNeedPoints() {
		return _isRunningProfileNeedPoints;
	}

	/**
	 * The stored route of the running profile (the one being recorded while recording), or null
	 * when none is running or it has no stored route.
	 */
	public static StoredRouteType getCurrentRoute() {
		return _currentRoute;
	}

	/**
	 * Makes a newly added (own, non-favourite) profile the running one.
	 */
	public static void setRunningProfile(String profileId, String name) {
		// A new own profile is never a favourite and always needs points.
		runProfile(profileId, name, false, true);
	}

	public static void activateProfile(RouteProfile profile) {
		runProfile(profile.getProfile_id(), profile.getName(), profile.isIs_favorite(), profile.isNeed_points());
	}

	private static void runProfile(String profileId, String name, boolean isFavorite, boolean needPoints) {
		synchronized (_storedRoutesLock) {
			// Null when the profile has no stored route.
			_currentRoute = findStoredRoute(profileId);
		}
		_runningProfileID = profileId;
		_runningProfileName = name;
		_isFavoriteRouteRunning = isFavorite;
		_isRunningProfileNeedPoints = needPoints;
		// Listeners are told on every run, even when the profile is the same.
		fireProfileNameChanged(getRunningProfileName());
	}

	/**
	 * Stops the running profile, and the recording if one is going on.
	 */
	public static void stopProfileAction() throws TAException {
		// The recording is saved before the profile is cleared.
		if (_isRouteRecording) {
			stopRecordAction();
		}
		_currentRoute = null;
		_runningProfileID = null;
		_runningProfileName = "";
		_isFavoriteRouteRunning = false;
		_isRunningProfileNeedPoints = false;
		fireProfileNameChanged("");
	}

	/* Profiles kept by the server */

	public static AddRouteProfileResponse addProfile(String name, String routeIdOrTime, boolean isAltRoute,
			boolean hidden) throws TAException {
		AddRouteProfileResponse response = ServerDelegate.addProfile(name, routeIdOrTime, isAltRoute, hidden);
		if (!response.hasError()) {
			// After an error, _newProfileID keeps the id of the previous successful add.
			_newProfileID = response.getProfile_Id();
		}
		return response;
	}

	public static void setErrorMsg(String errorMsg) {
		_errorMsg = errorMsg;
	}

	public static RouteProfile[] getFavoriteProfile() throws TAException {
		synchronized (_profilesLock) {
			// The lock keeps two callers from fetching at once. Both then get the same cached
			// arrays, whose profiles setRecentTimes changes.
			updateProfiles();
			return setRecentTimes(_favoriteProfiles);
		}
	}

	public static RouteProfile[] getNonFavoriteProfile() throws TAException {
		synchronized (_profilesLock) {
			updateProfiles();
			return setRecentTimes(_nonFavoriteProfiles);
		}
	}

	private static void updateProfiles() throws TAException {
		// Fetches when flagged or never loaded. A null answer from the server gives empty lists,
		// which count as loaded.
		if (_needUpdateRouteList || _favoriteProfiles == null || _nonFavoriteProfiles == null) {
			RouteProfile[] profiles = ServerDelegate.getRoutesProfiles();
			Vector<RouteProfile> favorites = new Vector<RouteProfile>();
			Vector<RouteProfile> others = new Vector<RouteProfile>();
			if (profiles != null) {
				for (RouteProfile profile : profiles) {
					if (profile.isIs_favorite()) {
						favorites.addElement(profile);
					} else {
						others.addElement(profile);
					}
				}
			}
			_favoriteProfiles = favorites.toArray(new RouteProfile[favorites.size()]);
			_nonFavoriteProfiles = others.toArray(new RouteProfile[others.size()]);
			// Cleared only after a successful fetch. If the fetch throws, the flag and the old
			// lists stay.
			_needUpdateRouteList = false;
		}
	}

	/**
	 * A profile's last use is kept in the setting named after its id (milliseconds).
	 */
	private static RouteProfile[] setRecentTimes(RouteProfile[] profiles) {
		for (RouteProfile profile : profiles) {
			String recentTime = TAConfigurations.getConfigurations().getString(profile.getProfile_id());
			if (recentTime != null) {
				// The value must be a decimal long, or NumberFormatException escapes the getters.
				// Profiles without the setting keep their previous recent time.
				profile.setRecentTime(Long.parseLong(recentTime));
			}
		}
		return profiles;
	}

	/**
	 * False when the server refuses the new name; getEditErrorMsg then tells why.
	 */
	public static boolean renameProfile(String newName, RouteProfile profile) throws TAException {
		EditRouteProfileResponse response = ServerDelegate.renameProfile(newName, profile.getProfile_id());
		// Overwritten by every rename, including successful ones.
		_editErrorMsg = response.getError_msg();
		if (response.hasError()) {
			return false;
		}
		// The local name and the stored route change only after the server accepts.
		profile.changeName(newName);
		synchronized (_storedRoutesLock) {
			StoredRouteType route = findStoredRoute(profile.getProfile_id());
			if (route != null) {
				route.changeName(newName);
				saveStoredRoutes();
			}
		}
		return true;
	}

	public static String getEditErrorMsg() {
		return _editErrorMsg;
	}

	public static void deleteProfile(RouteProfile profile) throws TAException {
		// The server goes first, so if it throws, the stored route stays.
		ServerDelegate.removeProfile(profile.getProfile_id());
		synchronized (_storedRoutesLock) {
			if (removeStoredRoute(profile.getProfile_id())) {
				saveStoredRoutes();
			}
		}
	}

	/* Stored routes */

	/**
	 * Stores a route made of points gathered elsewhere, under the profile just added (or the
	 * running one).
	 */
	public static void createStoredRoute(String name, Vector<Point> points, double maxLat, double maxLog,
			double minLat, double minLog) throws TAException {
		// _newProfileID is not cleared here, so later calls keep using the last added id until
		// another add succeeds.
		String profileId = _newProfileID != null ? _newProfileID : _runningProfileID;
		// The points are copied, so later changes to the caller's vector do not reach the stored
		// route.
		StoredRouteType route = new StoredRouteType(profileId, name, new Vector<Point>(points), maxLat, maxLog,
				minLat, minLog);
		synchronized (_storedRoutesLock) {
			removeStoredRoute(profileId);
			getStoredRoutes().addElement(route);
			saveStoredRoutes();
		}
	}

	public static StoredRouteType getStoredRouteFromList(String name) {
		synchronized (_storedRoutesLock) {
			for (StoredRouteType route : getStoredRoutes()) {
				if (route.getStoredRouteByName(name) != null) {
					return route;
				}
			}
		}
		return null;
	}

	public static boolean isInsideStoredRouteVector(StoredRouteType route) {
		synchronized (_storedRoutesLock) {
			return getStoredRoutes().contains(route);
		}
	}

	public static void removeRouteFromStoredRouteVector(StoredRouteType route) throws TAException {
		synchronized (_storedRoutesLock) {
			getStoredRoutes().removeElement(route);
			saveStoredRoutes();
		}
	}

	/**
	 * Read from the file on first use.
	 */
	@SuppressWarnings("unchecked")
	private static Vector<StoredRouteType> getStoredRoutes() {
		if (_storedRoutes == null) {
			// Anything other than a Vector starts an empty list. The element types are not
			// checked.
			Object stored = Utilities.readObject(STORED_ROUTES_FILE);
			if (stored instanceof Vector) {
				_storedRoutes = (Vector<StoredRouteType>) stored;
			} else {
				_storedRoutes = new Vector<StoredRouteType>();
			}
		}
		return _storedRoutes;
	}

	private static void saveStoredRoutes() throws TAException {
		// Writes the whole list each time. Callers hold _storedRoutesLock.
		Utilities.storeObject(STORED_ROUTES_FILE, getStoredRoutes());
	}

	/**
	 * Callers hold _storedRoutesLock. A null id matches no route.
	 */
	private static StoredRouteType findStoredRoute(String profileId) {
		if (profileId != null) {
			for (StoredRouteType route : getStoredRoutes()) {
				if (profileId.equals(route.getProfileID())) {
					return route;
				}
			}
		}
		return null;
	}

	private static boolean removeStoredRoute(String profileId) {
		StoredRouteType route = findStoredRoute(profileId);
		if (route != null) {
			getStoredRoutes().removeElement(route);
			return true;
		}
		return false;
	}

	/* The route picked in the route finder */

	/**
	 * Takes the points of all the route's lines, in order, and their bounds.
	 */
	public static void populateSelectedRoutePoints(Routes route) {
		Vector<Point> points = new Vector<Point>();
		for (Polylines line : route.getPolylines()) {
			for (Point point : line.getPoints()) {
				// The first point seeds the bounds. A route without points leaves the previous
				// route's bounds in place.
				if (points.isEmpty()) {
					_selectedRouteMaxLat = _selectedRouteMinLat = point.getLat();
					_selectedRouteMaxLog = _selectedRouteMinLog = point.getLog();
				}
				_selectedRouteMaxLat = Math.max(_selectedRouteMaxLat, point.getLat());
				_selectedRouteMinLat = Math.min(_selectedRouteMinLat, point.getLat());
				_selectedRouteMaxLog = Math.max(_selectedRouteMaxLog, point.getLog());
				_selectedRouteMinLog = Math.min(_selectedRouteMinLog, point.getLog());
				points.addElement(point);
			}
		}
		// The new list is assigned only when complete, so readers never see a partial route.
		_selectedRoutePoints = points;
	}

	public static Vector<Point> getSelectedRoutePoints() {
		return _selectedRoutePoints;
	}

	public static double getSelectedRouteMaxLat() {
		return _selectedRouteMaxLat;
	}

	public static double getSelectedRouteMaxLog() {
		return _selectedRouteMaxLog;
	}

	public static double getSelectedRouteMinLat() {
		return _selectedRouteMinLat;
	}

	public static double getSelectedRouteMinLog() {
		return _selectedRouteMinLog;
	}

	/* Listeners */

	public static void addPointRecordedListener(PointRecordedListener listener) {
		// Duplicates are kept here, unlike the profile name listeners.
		_pointRecordedListeners.addElement(listener);
	}

	public static void removePointRecordedListener(PointRecordedListener listener) {
		_pointRecordedListeners.removeElement(listener);
	}

	public static void firePointRecorded() {
		// Iterating a copy lets a listener remove itself while being called.
		for (PointRecordedListener listener : _pointRecordedListeners.toArray(new PointRecordedListener[0])) {
			listener.pointRecorded();
		}
	}

	public static void addProfileNameListener(ProfileNameListener listener) {
		if (!_profileNameListeners.contains(listener)) {
			_profileNameListeners.addElement(listener);
		}
	}

	public static void removeProfileNameListener(ProfileNameListener listener) {
		_profileNameListeners.removeElement(listener);
	}

	private static void fireProfileNameChanged(String newName) {
		for (ProfileNameListener listener : _profileNameListeners.toArray(new ProfileNameListener[0])) {
			listener.nameChanged(newName);
		}
	}
}
