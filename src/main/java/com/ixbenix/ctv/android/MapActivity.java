/*
 * Runs the main map screen: a MapView with one custom overlay that draws traffic-state lines,
 * major-highway lines, the stored route, start and end pins and a car icon, plus separate marker
 * overlays for incidents and points of interest. The static TrafficState, TARoutes and
 * TALocationManager report changes through listeners registered in onCreate and in the overlay's
 * constructor, and onDestroy removes them. Those callbacks do not touch views directly: they
 * change overlay fields under a lock and hand UI work to Handlers or runOnUiThread. Drawing caches
 * screen-pixel Paths and rebuilds them only when zoom settles, the view moves or rotates, or an
 * enforce flag is set. The screen also switches between map mode and drive mode after an idle
 * countdown, rotates travel-time text on a timer, and runs exit prompts, survey dialogs and a
 * voice search that queries a server and queues audio clips.
 */
package com.ixbenix.ctv.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.android.Facebook;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.ixbenix.ctv.android.json.Incidents;
import com.ixbenix.ctv.android.json.JSONSerializer;
import com.ixbenix.ctv.android.json.MasterOptionsResponse;
import com.ixbenix.ctv.android.json.Mp3;
import com.ixbenix.ctv.android.json.NotificationData;
import com.ixbenix.ctv.android.json.Pois;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the maps library's MapActivity by its fully qualified name, because this class has the
 * same simple name.
 */
public class MapActivity extends com.google.android.maps.MapActivity {
	
	/**
	 * The single overlay that draws all line work on the map. Each drawn item is held twice: as
	 * geographic data (Polyline or GeoPoint arrays) and as cached Paths in screen pixels. The
	 * cached Paths are valid only for the map center, zoom level and display orientation saved
	 * when they were built.
	 */
	class PathOverlay extends Overlay {
		
		/**
		 * Shared by every draw method. Each method sets width, color and path effect before
		 * drawing, so no method may rely on the values another one left behind.
		 */
		Paint paint;
		/**
		 * Parallel to lines: paths[i] is the pixel path for lines[i]. An entry is null when that
		 * line has fewer than two points or no point inside the visible rectangle.
		 */
		private Path[] paths;
		/**
		 * Map center, zoom and display orientation saved by saveCurrentMapState on each draw.
		 * needToCreateAllPaths compares the live map against these values to decide whether the
		 * cached paths are stale.
		 */
		private GeoPoint pathsMapCenter;
		private int pathsZoomLevel;
		private int pathsDeviceOrientation;
		/**
		 * Major-highway polylines taken from TrafficState. The highway listener replaces this
		 * array under drawLock.
		 */
		Polyline[] lines;
		/**
		 * Polylines of the current traffic state. trafficStatePaths is parallel to it in the same
		 * way that paths is parallel to lines.
		 */
		Polyline[] trafficStateLines;
		private Path[] trafficStatePaths;
		/**
		 * Taken once in the constructor from map.getProjection() and reused for every pixel
		 * conversion afterwards.
		 */
		Projection projection;
		MapView map;
		
		/**
		 * Guards the line arrays and path caches. The listener callbacks replace these fields
		 * while draw reads them, and both sides hold this lock.
		 */
		Object drawLock;
		
		/**
		 * Pin positions for a running favourite route, set only by updateRouteStartEnd. The
		 * profile-name listener sets both back to null, which hides the pins until the next
		 * traffic update.
		 */
		GeoPoint favRouteStart;
		GeoPoint favRouteEnd;
		/**
		 * A null value means the path must be rebuilt, or that no part of the route falls inside
		 * the visible rectangle.
		 */
		private Path storedRoutePath;
		StoredRouteType storedRoute;
		GeoPoint[] storedRoutePoints;
		/**
		 * Null until updateCarBitmap first runs; drawCar skips the car while it is null.
		 */
		Bitmap carBitmap;		
		float newX;
		float newY;
		float oldX;
		float oldY;
		
		/**
		 * Created in the constructor, which runs from onCreate, so its messages are handled on the
		 * UI thread. Any message sent to it invalidates the map; the message number is ignored.
		 */
		Handler mapUpdaterHandler;
		/**
		 * Reloads the current route from TARoutes whenever a point is recorded, then invalidates
		 * the map so the route is redrawn.
		 */
		Handler pointRecordedHandler;
		
		/**
		 * The pending 500 ms delay that follows a zoom change. Each new zoom change cancels the
		 * previous task, so the rebuild happens only once the zoom level has stopped changing.
		 */
		private AsyncTask<Object, Object, Object> zoomRefresherTask;
		
		/**
		 * True from ACTION_DOWN until ACTION_UP, and set again during scrolls. While it is true,
		 * draw skips the highway lines.
		 */
		protected boolean isUserInteractingWithMap = false;
		private GestureDetector gDetector;
		private Bitmap startBitmap;
		private Bitmap endBitmap;
		
		/**
		 * Posts the fit-to-route step so that the map controller is called from this handler's
		 * thread and not from the caller's thread.
		 */
		private Handler setStoreRouteBoundingBoxHandler;
		
		/**
		 * One-shot rebuild requests. Each needToCreate* method clears its own flag on the next
		 * check that reads it, so a rebuild is forced exactly once.
		 */
		private boolean enforceCreatePathsNextTime = false;
		private boolean enforceCreateTrafficStatePathsNextTime = false;
		private boolean enforceCreateStoredRoutePathNextTime = false;
		
		// Kept so that onDestroy can remove them.
		TrafficState.TrafficListener trafficListener;
		PointRecordedListener pointRecordedListener;
		
		/**
		 * Runs when the highway traffic changes. Under drawLock it swaps in the new polylines and
		 * forces a path rebuild. It then rebuilds the overlay list on the UI thread and asks the
		 * handler to invalidate the map.
		 */
		TrafficState.MjrHwyTrafficListener mjrHwyTrafficListener = new TrafficState.MjrHwyTrafficListener() {
			@Override
			public void mjrHwyTrafficChanged() {
				try {
					synchronized (PathOverlay.this.drawLock) {
						PathOverlay.this.lines = TrafficState.getCurrentMjrHwyPolylines();
						PathOverlay.this.enforceCreatePathsNextTime = true;
						MapActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clearing the list removes every incident and POI marker together
								// with the path overlay. The path overlay is added back first, so
								// the markers added after it come later in the list.
								mapOverlays.clear();
								try {
									mapOverlays.add(pathOverlay);
								} catch (NullPointerException e) {
									Log.e(TAContext.LOG_TAG,
											"error inside for loop when retreiving TrafficState.getCurrentIncidents()");
								}
								// Incident and POI markers are added again only when data for them
								// exists, so a null value leaves the map without those markers.
								if (TrafficState.getCurrentIncidents() != null) {
									drawIncidents(TrafficState.getCurrentIncidents());
								}
								if (pois != null) {
									drawPois(pois);
								}
							}
						});
						// Sent while still inside the lock. The invalidate itself runs later, on
						// the UI thread.
						PathOverlay.this.mapUpdaterHandler.sendEmptyMessage(1);
					}
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error handling a change in HWY traffic.", t);
				}
			}
		};
		
		/**
		 * Creates the handlers first, so that every listener registered afterwards finds them in
		 * place. Loads the current line data so that the first draw has something to show,
		 * registers the listeners, and decodes the pin bitmaps. _map must not be null.
		 */
		public PathOverlay(final MapView _map, Projection _projection) {
			this.drawLock = new Object();
			
			// Any exception from invalidate is only logged, so a failed refresh never reaches the
			// message loop.
			this.mapUpdaterHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						map.invalidate();
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error invalidating map.", t);
					}
				}
			};

			// If the current route still needs drawing, it is loaded together with its points.
			// Otherwise the route, its points and its path are all dropped, and draw then skips
			// the route.
			this.pointRecordedHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						StoredRouteType currentRoute = TARoutes.getCurrentRoute();
						// Cleared in both branches so that the next draw rebuilds the route path
						// from the new points.
						storedRoutePath = null;
						if (currentRoute != null && currentRoute.needDrawPoint()) {
							storedRoute = currentRoute;
							storedRoutePoints = storedRoute.getPointsAsGeoPoints();
						} else {
							storedRoute = null;
							storedRoutePoints = null;
							storedRoutePath = null;
						}
						
						map.invalidate();
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error handling point recorded.", t);
					}
				}
			};			

			// Fits the map to the stored route's bounding box. It does nothing if the route has
			// been cleared since the message was sent.
			this.setStoreRouteBoundingBoxHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if (storedRoute != null) {
							setBoundingBox(storedRoute.getMinPoint(), storedRoute.getMaxPoint());
						}
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error setting bound box.", t);
					}
				}
			};
			
			// Double tap zooms in while keeping the tapped pixel fixed on screen. Any scroll turns
			// automatic recentering off.
			this.gDetector = new GestureDetector(MapActivity.this, new GestureDetector.SimpleOnGestureListener() {
				
				@Override
				public boolean onDoubleTap(MotionEvent event) {
					boolean onDoubleTap;
					try {
						// The touch point is truncated to whole pixels for zoomInFixing.
						map.getController().zoomInFixing((int)event.getX(), (int)event.getY());
						onDoubleTap = super.onDoubleTap(event);
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error handling double taps.", t);
						onDoubleTap = false;
					}
					return onDoubleTap;
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					boolean onScroll = false;
					try {
						// Dragging the map means the user wants to look elsewhere, so recentering
						// on the car stops and the center button is shown as unselected until the
						// user presses it again.
						userRequestedRecenter = false;
						findViewById(R.id.ImageButtonCenter).setSelected(userRequestedRecenter);
						PathOverlay.this.isUserInteractingWithMap = true;
						onScroll = super.onScroll(e1, e2, distanceX, distanceY);
					}catch(Throwable t){
						Log.e(TAContext.LOG_TAG,"Error handling scrolling.",t);
					}
					return onScroll;
				}
			});
			
			this.map = _map;
			this.projection = _projection;

			
			// The red color set here is only a starting value; every draw method sets its own
			// color.
			this.paint = new Paint();
			paint.setDither(true);
			paint.setColor(0xFFFF0000);  // color for the path lines
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(2);
			
			// A snapshot of the current lines, so the first draw does not wait for a listener to
			// fire.
			this.lines = TrafficState.getCurrentMjrHwyPolylines();

			// The traffic state may not exist yet. In that case the traffic-state lines stay null
			// until trafficChanged runs.
			if (TrafficState.getCurrentTrafficState() != null) {
				this.trafficStateLines = TrafficState.getCurrentTrafficState().getPolylines();
				this.updateRouteStartEnd();
			}			
			
			// Registered only after all fields are set, because a callback may arrive at once and
			// uses the handlers and lock.
			TrafficState.addListener(mjrHwyTrafficListener);
			// Runs when the traffic state changes. It recomputes the travel-time texts on the UI
			// thread, then under drawLock takes the new polylines and favourite-route pins, forces
			// a rebuild of the traffic-state paths, and invalidates the map.
			TrafficState.addListener(trafficListener = new TrafficState.TrafficListener() {
				@Override
				public void trafficChanged() {
					
					try {
						
						synchronized (drawLock) {
							
							//update ETA
							MapActivity.this.runOnUiThread(new Runnable() {
								
								// Synchronizes on the Runnable object itself. Each callback
								// creates a new Runnable, so separate calls do not block one
								// another.
								@Override
								public synchronized void run() {
									
									try {
										// Travel-time text is produced only when the
										// TravelTimeMinsEnabled flag is on and a profile is
										// running. With no profile running it asks the user to
										// select a route.
										if(TAConfigurations.getConfigurations().getBoolean("TravelTimeMinsEnabled")){
											if(TARoutes.isProfileRunning()){
												// The POI timer task exists only when PoisEnabled
												// was true in onCreate, so this same flag guards the
												// call.
												if(TAConfigurations.getConfigurations().getBoolean("PoisEnabled"))
													poisTimerTask.run();
												// Three negative values have special meanings: -1
												// shows not on the selected route, -2 shows arrived,
												// -3 shows wait. Each of them hides the rotating
												// travel-time text. Every other value is a number of
												// minutes.
												int minutes = TrafficState.getCurrentTrafficState().getTravelTimeMins();
												
												if(minutes==-1){
													isShowEta=false;
													((TextView) findViewById(R.id.tv_eta_status)).setText("Not on selected route\ntravel time unavailable");
												}
												else if(minutes==-2){ 
													isShowEta=false;
													((TextView) findViewById(R.id.tv_eta_status)).setText("You have arrived\nat your Destination");
													// The arrival message replaces the route description
													// only in map mode, when the drive-mode view is
													// hidden.
													if(!findViewById(R.id.driveModeON).isShown())
														((TextView) findViewById(R.id.TextViewRouteDescription)).setText("Arrived at your destination");
												}
												else if(minutes==-3){
													isShowEta=false;
													((TextView) findViewById(R.id.tv_eta_status)).setText("Please wait for\ntravel time");
												}
												else{
													// For example, 135 minutes gives hrs 2 and mins 15,
													// which shows "2 hr 15 min". A value of 45 shows "45
													// min", and 0 shows "Less than 1 min".
													int hrs = minutes / 60;
													int mins = minutes % 60;
													
													timeRemaining="";
													if(hrs<1)
														timeRemaining="Time remaining:\n"+(minutes>=1 ? minutes+" min" : "Less than 1 min");
													else 
														timeRemaining="Time remaining:\n"+hrs+" hr "+mins+ " min";
													
													arrivalTime="";
													// Arrival is the current time plus the remaining
													// minutes, printed on a 12-hour clock with AM/PM.
													// For example, 5:10 PM plus 135 minutes gives 7:25
													// PM.
													Calendar cal=Calendar.getInstance();
													cal.add(Calendar.MINUTE, minutes);
													Date date=cal.getTime();
													arrivalTime="Arrival time:\n"+new SimpleDateFormat("h:mm aa").format(date);
													
													// Lets the 8-second etaTimer start rotating
													// timeRemaining and arrivalTime into the labels.
													isShowEta=true;
												}
											} else {
												isShowEta=false;
												((TextView) findViewById(R.id.tv_eta_status)).setText("Select route for\ntravel time");
											}
										}
										
									} catch (NullPointerException npe) {
										Log.e(TAContext.LOG_TAG, "Error retrieving travelTimeMins", npe);
									}
								}
							});
							
							//end update ETA
							
							PathOverlay.this.trafficStateLines = TrafficState.getCurrentTrafficState().getPolylines();
							// Updates the favourite-route pins; the method itself checks whether a
							// favourite route is running.
							PathOverlay.this.updateRouteStartEnd();
							// The traffic-state lines are new, so the cached pixel paths built
							// from the old lines must be rebuilt on the next draw.
							enforceCreateTrafficStatePathsNextTime = true;
							mapUpdaterHandler.sendEmptyMessage(1);
						}
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error processing traffic state change.", t);
					}
				}
			});
			// Forwards each recorded point to pointRecordedHandler, so the route reload and
			// invalidate run on the handler's thread.
			TARoutes.addPointRecordedListener(pointRecordedListener = new PointRecordedListener() {
				@Override
				public void pointRecorded() {
					try {
						pointRecordedHandler.sendEmptyMessage(1);						
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error handling point recorded.", t);
					}
				}
			});
			
			//Bitmap stuff
			Resources resources = MapActivity.this.getResources();
			// Decoded once and shared by the favourite-route pins and the stored-route pins. Both
			// draw methods skip pins unless both bitmaps decoded.
			this.startBitmap = BitmapFactory.decodeResource(resources, R.drawable.startpin);
			this.endBitmap = BitmapFactory.decodeResource(resources, R.drawable.endpin);
		}
		
		/**
		 * Acts only while a favourite route is running and a traffic state exists. Otherwise the
		 * pin fields keep their previous values. Start and end are read inside one lock on the
		 * traffic state so they stay a pair.
		 */
		public void updateRouteStartEnd() {
			if (TARoutes.is_isFavoriteRouteRunning()) {
				TrafficState trafficState = TrafficState.getCurrentTrafficState();
				if (trafficState != null) {
					synchronized(trafficState) {
						this.favRouteStart = trafficState.getCommunityRouteStart();
						this.favRouteEnd = trafficState.getCommunityRouteEnd();
					}
				}
			}
		}
		
		/**
		 * Reloads the current route from TARoutes. If changeUIHistory is true, it also turns
		 * recentering off, stores that choice in the saved activity State, and fits the map to the
		 * route. onResume passes false; the profile-name listener passes true.
		 */
		public void updateStoredRoute(final boolean changeUIHistory) {
			try {
				StoredRouteType currentRoute = TARoutes.getCurrentRoute();
				// Always cleared, so the next draw rebuilds the route path from whatever points
				// are loaded now.
				storedRoutePath = null;
				if(currentRoute != null && currentRoute.needDrawPoint()){
					this.storedRoute = currentRoute;
					this.storedRoutePoints = this.storedRoute.getPointsAsGeoPoints();
					
					if(changeUIHistory) {
						// need to update user history for re-centering
						userRequestedRecenter = false;
						findViewById(R.id.ImageButtonCenter).setSelected(userRequestedRecenter);
						State state = TAContext.getMapActivityState();
						if(state != null){
							state.userRequestedRecenter = userRequestedRecenter;
						}
						// The fit goes through a handler. It therefore runs after the route fields
						// above are set.
						this.setStoreRouteBoundingBoxHandler.sendEmptyMessage(1);
					}
				} else {
					this.storedRoute = null;
					this.storedRoutePoints = null;
					this.storedRoutePath = null;
				}
				
				// Triggers a redraw in both branches, so a cleared route disappears from the
				// screen.
				this.mapUpdaterHandler.sendEmptyMessage(1);
			} catch (Throwable t) {
				Log.e(TAContext.LOG_TAG,"Error updating stored route.", t);
			}
		}
		
		/**
		 * Centers on the midpoint of the box and zooms to its span. For example, min (43000000,
		 * -79500000) and max (43200000, -79300000) give spans of 200000 and a center of (43100000,
		 * -79400000). The resulting center and zoom are copied into the saved State when one
		 * exists.
		 */
		private void setBoundingBox(GeoPoint minPoint, GeoPoint maxPoint) {
			int requiredLatSpan = maxPoint.getLatitudeE6() - minPoint.getLatitudeE6();
			int requiredLonSpan = maxPoint.getLongitudeE6() - minPoint.getLongitudeE6();
			map.getController().setCenter(new GeoPoint(minPoint.getLatitudeE6()+(requiredLatSpan/2),
					minPoint.getLongitudeE6()+(requiredLonSpan/2)));
			map.getController().zoomToSpan(requiredLatSpan, requiredLonSpan);

			State state = TAContext.getMapActivityState();
			if (state != null) {
				state.mapCenter = map.getMapCenter();
				state.zoomLevel = map.getZoomLevel();
			}
		}

        /**
         * Every touch restarts the drive-mode countdown. ACTION_DOWN blocks the highway lines.
         * ACTION_UP forces all three path caches to rebuild for the position where the finger
         * lifted. The return value comes from the gesture detector, which handles double-tap zoom
         * and scroll.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        	boolean onTouchEvent = false;
        	try {
	        	// The superclass result is not used; only the gesture detector's answer is
	        	// returned.
	        	super.onTouchEvent(e, mapView);
	        	// Restarting the countdown on each touch means drive mode starts only after the
	        	// configured time has passed with no touch.
	        	driveModeTimer.start();
	            if(e.getAction()==MotionEvent.ACTION_UP){
	            	isUserInteractingWithMap = false;
	            	// user finished with interaction, need to redraw
	            	this.enforceCreatePathsNextTime = true;
	            	this.enforceCreateTrafficStatePathsNextTime = true;
	            	this.enforceCreateStoredRoutePathNextTime = true;
	            }
	            if(e.getAction()==MotionEvent.ACTION_DOWN){
	            	// need to block the redraw until user finished with interaction
	            	isUserInteractingWithMap=true;
	            }
	            // Handles double tap zoom and scrolling
	    		onTouchEvent = this.gDetector.onTouchEvent(e);
        	} catch (Throwable t) {
        		Log.e(TAContext.LOG_TAG,"Error handling touch event.", t);
        	}
    		return onTouchEvent;
        }
		
        /**
         * Reads the current direction code, picks one of the 16 heading images by index, and
         * decodes a new bitmap on every call. It is called from the location listener on each
         * location update, then invalidates the map so the car is drawn with the new image.
         */
        public void updateCarBitmap() {
    		Resources resources = MapActivity.this.getResources();
    		int carDirection = CurrentPosition.getCurrentDirection();
    		// The codes listed below map to fixed indexes, for example 8 to index 0 (red_n) and 2
    		// to index 8 (red_s). Any code not listed uses index 10, the same image as code 3.
    		switch(carDirection) {
    			case 1:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[6]);
    				break;    		
    			case 2:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[8]);
    				break;
    			case 3:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[10]);
    				break;
    			case 4:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[4]);
    				break;
    			case 6:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[12]);
    				break;
    			case 7: 
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[2]);
    				break;
    			case 8:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[0]);
    				break;
    			case 9:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[14]);
    				break;
    			case 14:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[5]);
    				break;
    			case 21:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[7]);
    				break;
    			case 23:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[9]);
    				break;
    			case 36:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[11]);
    				break;
    			case 74:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[3]);
    				break;
    			case 87:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[1]);
    				break;
    			case 89:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[15]);
    				break;
    			case 96:
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[13]);
    				break;
    			default: // Unknown direction
    				this.carBitmap = BitmapFactory.decodeResource(resources, CAR_IMAGES_IDS[10]);
    		}
    		this.mapUpdaterHandler.sendEmptyMessage(1);
        }
        
		/**
		 * Work happens only in the non-shadow pass. Order within a frame: decide whether to
		 * rebuild, recenter if asked, save the map state, then draw traffic-state lines, highway
		 * lines, the car and the stored route, each on top of the one before.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapv, boolean shadow) {
			super.draw(canvas, mapv, shadow);
			if (!shadow) {
				try {
					synchronized (this.drawLock) {
						// Don't draw anything if in drive mode
						if(!findViewById(R.id.driveModeON).isShown()){
							// Must run before saveCurrentMapState, because it compares the live
							// map against the values saved on the previous frame.
							boolean createAllPaths = needToCreateAllPaths();
							
							// Check if we should re-center
							GeoPoint currentPosition = CurrentPosition.getCurrentPointAsGeoPoint();
							// Recenters only when the user asked for it and the map is not already
							// centered on the car. Moving the view makes every cached path stale.
							if (currentPosition != null && this.shouldRecenter(currentPosition)) {
								map.getController().setCenter(currentPosition);
								// The rebuilt paths use pathsMapCenter to define the visible
								// rectangle, so it must hold the new center before they are built.
								this.pathsMapCenter = map.getMapCenter();
								
								createAllPaths = true;
							}
							
							// Saved after the comparison, so the next frame compares against this
							// frame's view.
							this.saveCurrentMapState();			
							
							// Draw traffic state lines
							this.drawTrafficStateLines(canvas, createAllPaths);
							
							// Draw HwyTraffic lines if toggle is on Hwytraffic lines			
							if ((TrafficState.getCurrentMjrHwyPolylines() != null) && 
									hwyTrafficOn && !isUserInteractingWithMap) {
								this.drawLines(canvas, createAllPaths);
							}
							
							// Draw the car
							this.drawCar(canvas, currentPosition);
							
							// Draw stored route
							this.drawStoredRoute(canvas, createAllPaths);
						}
					}
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error drawing the map.", t);
				}
			}
		}
		
		/**
		 * The visible rectangle comes from pathsMapCenter and the current span. The route is built
		 * without the sideways offset used for traffic lines. It is drawn as a dashed blue line,
		 * and start and end pins are added. The end pin is left out while a route is being
		 * recorded.
		 */
		private void drawStoredRoute(Canvas canvas, boolean createAllPaths){
			if (this.storedRoute != null) {
				if (createAllPaths || this.needToCreateStoredRoutePath()){
					int latSpan = map.getLatitudeSpan();
					int lonSpan = map.getLongitudeSpan();
					// For example, a center latitude of 43000000 with a latitude span of 100000
					// gives a rectangle from 42950000 to 43050000.
					GeoPoint minPoint = new GeoPoint(
							pathsMapCenter.getLatitudeE6()-latSpan/2, 
							pathsMapCenter.getLongitudeE6()-lonSpan/2);
					GeoPoint maxPoint = new GeoPoint(
							pathsMapCenter.getLatitudeE6()+latSpan/2, 
							pathsMapCenter.getLongitudeE6()+lonSpan/2);
					
					this.storedRoutePath = this.createPath(this.storedRoutePoints, minPoint, maxPoint, false);
				} 
				
				if (this.storedRoutePath != null) {
					paint.setStrokeWidth(3);
					paint.setPathEffect(new DashPathEffect(new float [] { 10, 10 }, 0));
					paint.setColor(0xff0000ff);
					canvas.drawPath(this.storedRoutePath, paint);
					// The dash effect is removed here, because the shared paint would otherwise
					// make the next frame's traffic and highway lines dashed.
					paint.setPathEffect(null);
				}
				
				if (this.startBitmap != null && this.endBitmap != null) {
					android.graphics.Point point = new android.graphics.Point();
					projection.toPixels(storedRoute.getStartPoint(),point);
					// Pins are anchored at their bottom center on the point. A 20x32 pin at pixel
					// (100,200) is drawn with its top-left corner at (90,168).
					float left = point.x - (this.startBitmap.getWidth()/2);
					float top = point.y - this.startBitmap.getHeight(); 
					canvas.drawBitmap(this.startBitmap, left, top, null);
					
					if (!TARoutes.isRouteRecording()) {
						projection.toPixels(storedRoute.getEndPoint(),point);
						left = point.x - (this.endBitmap.getWidth()/2);
						top = point.y - this.endBitmap.getHeight(); 
						canvas.drawBitmap(this.endBitmap, left, top, null);
					}
				}
			}
		}
		
		private void drawCar(Canvas canvas, GeoPoint currentPosition) throws TAException {
			if (this.carBitmap != null && currentPosition != null) {
				// Paint car centered on its position
				android.graphics.Point screenCarCenter = new android.graphics.Point();
				projection.toPixels(currentPosition,screenCarCenter);
				// The car is centered on its position. A 40x40 bitmap at pixel (100,200) is drawn
				// with its top-left corner at (80,180).
				float left = screenCarCenter.x - (this.carBitmap.getWidth()/2);
				float top = screenCarCenter.y - (this.carBitmap.getHeight()/2); 
				canvas.drawBitmap(this.carBitmap, left, top, null);
			}
		}
		
		/**
		 * Returns true only when the user asked for recentering and the map center differs from
		 * the location. Recenter off gives false. Recenter on with the map already at the location
		 * gives false. Recenter on with the map elsewhere gives true.
		 */
		private boolean shouldRecenter(GeoPoint currentLocation) throws TAException {
			// If the user explicitly asked for recentering, we should re-center unless we are at the center already
			boolean shouldRecenter = !(
					userRequestedRecenter
					&& map.getMapCenter().equals(currentLocation));							
			shouldRecenter = shouldRecenter && userRequestedRecenter;
			return shouldRecenter;
		}
		
		/**
		 * Rebuilds the highway paths when asked to or when forced, then draws each non-null path
		 * with the width, color and transparency of the polyline at the same index. The paths must
		 * therefore come from the same lines array that is indexed here.
		 */
		private void drawLines(Canvas canvas, boolean createAllPaths){						
						
			// Calculate paths if we have enforce check, requested check or our path is empty;
			// Draw the path and not shadow
			if (createAllPaths || this.needToCreatePaths()){
				this.paths = this.createPaths(this.lines);
			}
			
			if (this.paths != null) {
				for(int i = 0; i < this.paths.length; i++) {
					if (this.paths[i] != null) {
						
						Polyline line = this.lines[i];
						
						paint.setStrokeWidth((float)line.getWidth());
						int color = line.getColor();
						// Transparency runs from 0 to 1 and is scaled into the top byte. For
						// example, 0.5 gives 127, so color 0xFF0000 becomes 0x7FFF0000. The OR
						// assumes the color has no alpha bits of its own.
						int alpha = (int)(line.getTransparency() * 255);
						int colorWithAlpha = alpha << 24 | color;
						paint.setColor(colorWithAlpha); 
		
						canvas.drawPath(this.paths[i], paint);
					}
				}
			}		
		}
		
		/**
		 * Same drawing scheme as drawLines but for the traffic-state lines, followed by the
		 * favourite-route pins. Those pins need both bitmaps and both positions.
		 */
		private void drawTrafficStateLines(Canvas canvas, boolean createAllPaths) {
			if (createAllPaths || this.needToCreateTrafficStatePaths()){
				this.trafficStatePaths = this.createPaths(this.trafficStateLines);
			}
			
			if (this.trafficStatePaths != null) {
				for(int i = 0; i < this.trafficStatePaths.length; i++) {
					if (this.trafficStatePaths[i] != null) {
						
						Polyline line = this.trafficStateLines[i];
						
						paint.setStrokeWidth((float)line.getWidth());
						int color = line.getColor();
						int alpha = (int)(line.getTransparency() * 255);
						int colorWithAlpha = alpha << 24 | color;
						paint.setColor(colorWithAlpha); 
		
						canvas.drawPath(this.trafficStatePaths[i], paint);
					}					
				}
			}
			
			// Draw route Start/End for fav route
			if (this.startBitmap != null && this.endBitmap != null && this.favRouteStart != null && this.favRouteEnd != null) {
				android.graphics.Point point = new android.graphics.Point();
				projection.toPixels(this.favRouteStart,point);
				float left = point.x - (this.startBitmap.getWidth()/2);
				float top = point.y - this.startBitmap.getHeight(); 
				canvas.drawBitmap(this.startBitmap, left, top, null);
				
				// Don't draw end if recording a route
				if (!TARoutes.isRouteRecording()) {
					projection.toPixels(this.favRouteEnd,point);
					left = point.x - (this.endBitmap.getWidth()/2);
					top = point.y - this.endBitmap.getHeight(); 
					canvas.drawBitmap(this.endBitmap, left, top, null);
				}			
			}
		}
		
		/**
		 * Records the view the paths were just checked against. needToCreateAllPaths compares the
		 * next frame to these values, and the path builders use pathsMapCenter.
		 */
		private void saveCurrentMapState() {
			// Save current state of the map
			pathsMapCenter = map.getMapCenter();
			pathsZoomLevel = map.getZoomLevel();				
			Display d = ((WindowManager) MapActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();								
			pathsDeviceOrientation = d.getOrientation();	
		}
		
		/**
		 * Builds one Path per polyline, using a visible rectangle centered on pathsMapCenter. A
		 * null input gives an empty, non-null array, so no rebuild happens again until one is
		 * forced.
		 */
		private Path[] createPaths(Polyline[] _lines) {
			
			int latSpan = map.getLatitudeSpan();
			int lonSpan = map.getLongitudeSpan();
			GeoPoint minPoint = new GeoPoint(
							pathsMapCenter.getLatitudeE6()-latSpan/2, 
							pathsMapCenter.getLongitudeE6()-lonSpan/2);
			GeoPoint maxPoint = new GeoPoint(
							pathsMapCenter.getLatitudeE6()+latSpan/2, 
							pathsMapCenter.getLongitudeE6()+lonSpan/2);							
							
			Path[] _createdPath;
			if(_lines!=null){
				_createdPath=new Path[_lines.length];
				// Pixel-to-degree factors are computed before the loop so the sideways offsets
				// match the current zoom.
				this.calculateDiffPerPixel();
				for(int i = 0; i < _lines.length; i++){
					
					Polyline line = _lines[i];				
					GeoPoint[] points = line.getGeoPoints();
					Path path = this.createPath(points, minPoint, maxPoint, true);
					_createdPath[i] = path;
					
				}
			}
			else 
				_createdPath= new Path[0];

			return _createdPath;
		}
		
		/**
		 * Returns null when there are fewer than two points, or when no point lies strictly inside
		 * the rectangle. If even one point is inside, the whole line is built. With adjustPoints
		 * true, every point is first shifted sideways.
		 */
		private Path createPath(GeoPoint[] points, GeoPoint minPoint, GeoPoint maxPoint, boolean adjustPoints) {
			Path path = null;
			
			if(points != null && points.length >= 2) {
				if(arePointsInRect(points,minPoint,maxPoint)) {
					
					GeoPoint[] adjustedPoints = points;
					if (adjustPoints) {
						adjustedPoints = this.calculatePointsNewPosition(points);
					}
					
					path = new Path();
									
					android.graphics.Point originP = new android.graphics.Point();
					android.graphics.Point nextP = new android.graphics.Point();
					// The path starts at the first point and joins each later point with a
					// straight segment, in array order.
					projection.toPixels(adjustedPoints[0], originP);
					path.moveTo(originP.x,originP.y);
					
					for(int j = 1; j < adjustedPoints.length; j++){					
						projection.toPixels(adjustedPoints[j],nextP);
						path.lineTo(nextP.x,nextP.y);
					}
				}
			}
						
			return path;
		}
				
		/**
		 * Returns true as soon as one point lies strictly inside the rectangle. A point exactly on
		 * an edge counts as outside, and a null array gives false.
		 */
		private boolean arePointsInRect(GeoPoint[] _points, GeoPoint _minPoint, GeoPoint _maxPoint){
			if(_points!=null){
				for(int i=0; i<_points.length;i++){
					if(		_points[i].getLatitudeE6()>_minPoint.getLatitudeE6()
							&&
							_points[i].getLatitudeE6()<_maxPoint.getLatitudeE6()
							&&
							_points[i].getLongitudeE6()>_minPoint.getLongitudeE6()
							&&
							_points[i].getLongitudeE6()<_maxPoint.getLongitudeE6())
						return true;
				}
			}
			return false;
		}
				
		/**
		 * Returns true, and clears the flag, when a rebuild was forced; otherwise returns true
		 * only if no highway paths exist yet. The next two methods follow the same rule for their
		 * own caches.
		 */
		private boolean needToCreatePaths() {
			boolean needToCreatePath = true;
			
			if (enforceCreatePathsNextTime) {
				// check if we have a enforce check
				enforceCreatePathsNextTime = false;
			} else {
				// check if we need to create a path (if we already have one no need)
				if (paths != null) {
					needToCreatePath = false;
				}
			}
								
			return needToCreatePath;
		}
		
		private boolean needToCreateTrafficStatePaths() {
			boolean needToCreatePath = true;
			
			if (enforceCreateTrafficStatePathsNextTime) {
				// check if we have a enforce check
				enforceCreateTrafficStatePathsNextTime = false;
			} else {
				// check if we need to create a path (if we already have one no need)
				if (trafficStatePaths != null) {
					needToCreatePath = false;
				}
			}
								
			return needToCreatePath;
		}
		
		private boolean needToCreateStoredRoutePath() {
			boolean needToCreatePath = true;
			
			if (enforceCreateStoredRoutePathNextTime) {
				// check if we have a enforce check
				enforceCreateStoredRoutePathNextTime= false;
			} else {
				// check if we need to create a path (if we already have one no need)
				if (storedRoutePath != null) {
					needToCreatePath = false;
				}
			}
								
			return needToCreatePath;
		}
		
		/**
		 * A zoom change starts a 500 ms delay and returns false, so the old paths stay for this
		 * frame. Because the new zoom is saved right afterwards, later frames see no change and
		 * the rebuild comes from the flags the delay sets. A moved center or new orientation
		 * returns true. A pending highway-toggle press is consumed and returns true.
		 */
		private boolean needToCreateAllPaths() {
			boolean needToCreate = true;
			
			if (!(pathsZoomLevel == map.getZoomLevel()) ) {
				// zoom changed: re-create the paths once the zoom has settled
				if (this.zoomRefresherTask != null) {
					// cancel(true) interrupts the sleeping task, and a cancelled AsyncTask skips
					// onPostExecute. Quick successive zooms therefore delay the rebuild instead of
					// stacking rebuilds.
					this.zoomRefresherTask.cancel(true);
				}
				this.zoomRefresherTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... objects) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {							
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Object o) {
						try {
							super.onPostExecute(o);
							enforceCreatePathsNextTime = true;
							enforceCreateTrafficStatePathsNextTime = true;
							enforceCreateStoredRoutePathNextTime = true;
							map.invalidate();
						} catch (Throwable t) {
							Log.e(TAContext.LOG_TAG,"Error updating map for zoom.", t);
						}
					}
				};
				// draw runs on the UI thread, which AsyncTask.execute requires.
				this.zoomRefresherTask.execute();
				needToCreate = false;
			} else if (!map.getMapCenter().equals(pathsMapCenter) || 
					!(pathsDeviceOrientation == ((WindowManager) MapActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation() )) {
				// map center or device orientation changed
				needToCreate = true;
			} else if(MapActivity.this.hwyTrafficPressed){
				MapActivity.this.hwyTrafficPressed = false;
				needToCreate = true;
			} else {
				// Stuff didn't change - no need to draw
				needToCreate = false;
			}			
			return needToCreate;
		}
		
		/**
		 * Offsets the points of a line sideways, depending on the line's direction,
		 * by the configured line offset.
		 * 
		 * @param _points
		 * @return the offset points
		 */
		public GeoPoint[] calculatePointsNewPosition(GeoPoint[] _points) {
			
			  // Offsets carry over from segment to segment: a zero delta leaves that offset at its
			  // previous value. A segment with deltaX of 0 reuses the previous slope, whose
			  // starting value of 100 counts as steep.
			  double offsetX=0d, offsetY=0d;
			  double slope = 100;
			  
			  int coorSize = _points.length;
			  GeoPoint[] polyPoint = new GeoPoint[coorSize];

		        // Each point is moved by the offset of the segment that starts at it. The last
		        // point has no next point, so it reuses the offset of the last segment.
		        for (int i = 0; i < coorSize; i++) {
		          if (i < coorSize - 1) {
		            double deltaX = (_points[i].getLongitudeE6()-_points[i+1].getLongitudeE6()) / 1000000.0;
		            double deltaY = (_points[i].getLatitudeE6()-_points[i+1].getLatitudeE6()) / 1000000.0;
		            if (deltaX != 0)
		                    slope = (deltaY / deltaX);
		            // Steep segments (|slope| > 1) move 1 offset unit in longitude and 2 units in
		            // latitude. Shallow segments move 1 unit in latitude and 2 units in longitude.
		            // The signs follow the direction of the segment.
		            if (slope > 1 || slope < -1) {
		            	if (deltaY > 0.0)
		                    offsetX = -1.0 * getLonDiff();
		                else if (deltaY < 0.0)
		                    offsetX = 1.0 * getLonDiff();
		                if (deltaX > 0.0)
		                    offsetY = 2.0 * getLatDiff();
		                else if (deltaX < 0.0)
		                    offsetY = -2.0 * getLatDiff();
		            } else {
		                // Example: from (43000000, -79000000) to (43000000, -79010000), deltaX is
		                // 0.01 and deltaY is 0. The slope is 0, so offsetY becomes one latDiff.
		                // With 0.0001 degrees per pixel and lineOffset 3, the latitude grows by
		                // 300.
		                if (deltaX > 0.0)
		                    offsetY = 1.0 * getLatDiff();
		                else if (deltaX < 0.0)
		                    offsetY = -1.0 * getLatDiff();
		                if (deltaY > 0.0)
		                    offsetX = -2.0 * getLonDiff();
		                else if (deltaY < 0.0)
		                    offsetX = 2.0 * getLonDiff();
		            }    
		          }
		          // Degrees are turned back into E6 units, and the int cast truncates any
		          // fractional part.
		          polyPoint[i] = new GeoPoint(  // set the offset points
		        		  _points[i].getLatitudeE6()+(int)(offsetY*1000000),
		        		  _points[i].getLongitudeE6()+(int)(offsetX*1000000)
		                                  );

		        } 
		 return polyPoint;
	}
        
// *****************************************************************************
		double _lonDiffPerPixel;
		/**
		 * Degrees per screen pixel, refreshed by calculateDiffPerPixel before each batch of paths
		 * is built.
		 */
		double _latDiffPerPixel;
		
		/**
		 * For example, a longitude span of 200000 E6 (0.2 degrees) across 480 pixels gives about
		 * 0.000417 degrees per pixel. A map that has not been laid out yet has width 0, and the
		 * division then gives infinity.
		 */
		private void calculateDiffPerPixel(){
			// degrees of longitude/latitude covered by one screen pixel
			_lonDiffPerPixel = Math.abs(map.getLongitudeSpan() / 1000000.0 / map.getWidth());
			_latDiffPerPixel = Math.abs(map.getLatitudeSpan() / 1000000.0 / map.getHeight());
		};

		/**
		 * Converts the configured lineOffset from pixels into degrees of latitude. The sign of
		 * lineOffset is ignored, and the value is read again on every call.
		 */
		private double getLatDiff(){
			return _latDiffPerPixel * Math.abs(TAConfigurations.getConfigurations().getDouble("lineOffset"));
		};
		
		/**
		 * The longitude counterpart of getLatDiff, using _lonDiffPerPixel.
		 */
		private double getLonDiff(){
			return _lonDiffPerPixel * Math.abs(TAConfigurations.getConfigurations().getDouble("lineOffset"));
		};
		
// *****************************************************************************		
		
	}
	
	/**
	 * Sets the clear flag; scheduled 60 seconds after a voice search result.
	 */
	class ClearSearchedTrafficPaths extends TimerTask {
		@Override 
		public void run() {
			// Only sets the flag. runVoiceSearchResults resets it to false before scheduling this
			// task.
			clear = true;
		}
	};
	
	/**
	 * A snapshot of the view kept across pauses. onPause fills a new one for TAContext, and
	 * setBoundingBox and updateStoredRoute update the stored one.
	 */
	class State {
		GeoPoint mapCenter;
		boolean userRequestedRecenter;
		int zoomLevel;
		boolean hwyTrafficOn;
	}

	/**
	 * Kept so that onDestroy can remove it from TALocationManager.
	 */
	private TALocationManager.TALocationListener locationListener;
	// Map related stuff    
	private MapView map;
	/**
	 * The MapView's own overlay list, not a copy. The POI refresh and the highway listener clear
	 * it and add the path overlay back first.
	 */
	public List<Overlay> mapOverlays;	
	private PathOverlay pathOverlay;
	public MarkerWithAudioOverlay incidentOverlay;
	public MarkerWithBrowserOverlay poiOverlay;
	/**
	 * Starts true, so the map follows the car until the user scrolls or a route view turns it off.
	 */
	boolean userRequestedRecenter = true;
	/**
	 * Mirrors the highway toggle button; draw reads it to decide whether highway lines are shown.
	 */
	boolean hwyTrafficOn = true;
	
    public static boolean hasRecordedRoute = false;

    public static boolean isPromptComplete = false;
	
	ProfileNameListener profileNameListener = null;
	
	/**
	 * The last POIs fetched. A failed fetch keeps the previous array.
	 */
	private Pois[] pois;
	private TimerTask poisTimerTask;
	private java.util.Timer etaTimer, poisTimer;

	/**
	 * Created in onCreate and used by touch, button, resume, pause and mode-switch code, all of
	 * which assume it exists.
	 */
	public static CountDownTimer driveModeTimer;
	/**
	 * In milliseconds; see its assignment in onCreate.
	 */
	int driveModeTimeout;
	
	double prevLat = 0;
	double prevLon = 0;
	int roadMilesCounter = 0;
	
	int i=0;
	/**
	 * Written by the traffic listener and shown in turn by the 8-second etaTimer.
	 */
	private String timeRemaining;
	private String arrivalTime;
	
	AlertDialog alert = null;
	
	/**
	 * TrafficState object depicting the results of a
	 * search request via voice recognition.
	 */
	TrafficState searchedTrafficState = null;	
	public GeoPoint searchedTrafficStart;
	public GeoPoint searchedTrafficEnd;
	public boolean clearSearchedTrafficState;
	/**
	 * Set to true 60 seconds after a successful voice search; runVoiceSearchResults sets it back
	 * to false before scheduling that.
	 */
	boolean clear = false;
	protected boolean isSearchingTrafficClipPlayed = false;
	
	// code used for starting voice record/search
	private static final int REQUEST_CODE = 2900;
		
	/**
	 * Limits the instructions clip to once per activity instance. The persisted session count caps
	 * it at three sessions overall.
	 */
	private boolean isVoiceSearchInstructionsClipPlayed = false;
	
	/**
	 * Log of voice search input and output.
	 */
	public static String voiceSearchLog = "";
	/**
	 * Copied into the play-last-alert button on resume, but only while that button is disabled.
	 */
	public static boolean isPlayLastAlertEnabled = false;
	
	public static ActivityManager manager;
	
	/**
	 * A one-shot request set when the highway toggle is turned on. needToCreateAllPaths consumes
	 * it and forces a full rebuild.
	 */
	protected boolean hwyTrafficPressed = false;
	
	private SharedPreferences prefs;
	private SharedPreferences mPrefs;
	private SeekBar volumeSeekbar=null;
	private AudioManager audioManager=null;
	public boolean hwyFlag = true;
	
	   //Facebook Class Declaration
    Facebook facebook;
    public static final String AUTH = "authentication"; 
	
	/**
	 * Sixteen heading images in clockwise order starting from north. updateCarBitmap chooses among
	 * them by index.
	 */
	private static final int[] CAR_IMAGES_IDS = new int[] {
		R.drawable.red_n,
		R.drawable.red_nne,
		R.drawable.red_ne,
		R.drawable.red_nee,
		R.drawable.red_e,
		R.drawable.red_see,
		R.drawable.red_se,
		R.drawable.red_sse,
		R.drawable.red_s,
		R.drawable.red_ssw,
		R.drawable.red_sw,
		R.drawable.red_sww,
		R.drawable.red_w,
		R.drawable.red_nww,
		R.drawable.red_nw,
		R.drawable.red_nnw
	};
	
	/**
	 * True only when timeRemaining and arrivalTime hold a real estimate; the etaTimer rotates
	 * texts only then.
	 */
	private boolean isShowEta= false;
	private ProgressDialog progressDialog;
	/**
	 * Set by the progress dialog's Cancel button. runVoiceSearchResults checks it after the server
	 * call and before each retry.
	 */
	private boolean cancelSearch;
	public static boolean isActivatingRoute = false;
	
	/**
	 * Static so that other screens can reach this button. Its label switches between recording
	 * text and Notifications.
	 */
	public static Button recordButtonInMap;
	private static EditText logTextView;
	public static boolean cityChanged = false;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Volume keys change the DTMF stream by one step and copy the new level to the seek bar. The
	 * search key starts voice search when it is enabled, and back goes through exitApp with
	 * confirmation. These keys return true; every other key returns false without calling the
	 * superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHandeled = false;
        switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
            audioManager.setStreamVolume(
                    AudioManager.STREAM_DTMF,
                    audioManager.getStreamVolume(AudioManager.STREAM_DTMF)+1,
                    0);
            // Reads the level back from AudioManager so the seek bar shows what the system
            // actually set.
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
            keyHandeled = true;
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        keyHandeled = true;
            audioManager.setStreamVolume(
                    AudioManager.STREAM_DTMF,
                    audioManager.getStreamVolume(AudioManager.STREAM_DTMF)-1,
                    0);
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
            break;
        case KeyEvent.KEYCODE_SEARCH:
        keyHandeled = true;
            if (TAConfigurations.getConfigurations().getBoolean("isVoiceSearchEnabled")) {
				startVoiceRecognitionActivity();
			}
            break;
        case KeyEvent.KEYCODE_BACK:
        	Utilities.addUiEvent(ClickStream.MENU_EXIT);
        	keyHandeled = true;
        	exitApp(true);
        	break;
        default:
        		break;
        }
        return keyHandeled;
    }
	
	/**
	 * Request code 1616 is the one onActivityResult matches to reset the map when settings return
	 * OK.
	 */
	public void goToSettings() {
		Intent intent = new Intent();
		intent.setClassName(getBaseContext(), SettingsActivity.class.getName());
		startActivityForResult(intent, 1616);
	}
	
	/**
	 * Prompts are chosen in order. With 100 or more unrecorded points it offers to save.
	 * Otherwise, if those points span more than 1000 by Utilities.getDistance (first to last
	 * point), it offers to save. Otherwise it asks for confirmation if confirm is true, and if not
	 * it exits at once. The last two paths stop any running recording first.
	 */
	public void exitApp(boolean confirm) {
	try{
		  // The count is checked first, so the distance is only computed for smaller, non-empty
		  // point lists.
		  if(TAContext.getUnrecordedPoints().size()>=100){
	    	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	   builder.setMessage("Do you want to save your last route before exiting?")
	    	   .setCancelable(false)
	    	   .setPositiveButton("Save", new DialogInterface.OnClickListener() {
	    		// Save only sets the pre-recorded route name to null and does not exit.
	    		public void onClick(DialogInterface dialog, int id) {
	    		 //save the profile in routes
	    			GUIUtilities.setPreRecordedRouteName(null);
	    		 }
	    		})
	    	   .setNeutralButton("Don't Save", new DialogInterface.OnClickListener() {
		    		// In this first prompt, Don't Save shows the exit survey to registered users
		    		// when surveys are enabled; everyone else exits directly.
		    		public void onClick(DialogInterface dialog, int id) {
			      	try {
			      	/*Congestion survey */	
	      			if (TAContext.getUser_status()!=null && TAConfigurations.getConfigurations().getBoolean("isSurveyEnabled") && TAContext.getUser_status().equalsIgnoreCase("REGISTERED") )
			      		showFillSurveyDialog();
			      	else 
	      		 		GUIUtilities.exitApp();
			      	/* end Congestion survey */	
			      	}catch (Throwable t) {
						GUIUtilities.showError("Error exiting the app!",t);
					} 	
		    		 }
		    		})
		    	   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    		//cancel
	    			}
	    		});
	    	   AlertDialog alert = builder.create();
	    	   alert.show();
	          }else if(!TAContext.getUnrecordedPoints().isEmpty()&& 
	        		    Utilities.getDistance(TAContext.getUnrecordedPoints().get(0).getLat(), TAContext.getUnrecordedPoints().get(0).getLog(),TAContext.getUnrecordedPoints().lastElement().getLat(),TAContext.getUnrecordedPoints().lastElement().getLog())>1000.0){
	        	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	   builder.setMessage("Do you want to save your last route before exiting?")
	        	   .setCancelable(false)
	        	   .setPositiveButton("Save", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        		 //save the profile in routes
	        			GUIUtilities.setPreRecordedRouteName(null);
	        		 }
	        		})
	        	   .setNeutralButton("Don't Save", new DialogInterface.OnClickListener() {
			    		// In the distance-based prompt, Don't Save exits directly without checking
			    		// for the survey.
			    		public void onClick(DialogInterface dialog, int id) {
			      	try {
						GUIUtilities.exitApp();
			      	}catch (Throwable t) {
						GUIUtilities.showError("Error exiting the app!",t);
					} 	
			    		 }
			    		})
			    	   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
	        		//cancel
	        			}
	        		});
	        	   AlertDialog alert = builder.create();
	        	   alert.show();
	          }else if(confirm){
	           AlertDialog.Builder builder = new AlertDialog.Builder(this);
	           builder.setMessage("Do you want to exit the application?")
	       	   .setCancelable(false)
	       	   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	       		public void onClick(DialogInterface dialog, int id) {
	       			
	       		try {
			      // A running recording is stopped before exit. A failure there is shown, but the
			      // exit still goes ahead.
			      if(TARoutes.isRouteRecording()){
			    	  try {
						TARoutes.stopRecordAction();
					} catch (Throwable tae) {
						GUIUtilities.showError("Error stopping old recording!",tae);
					}
			      }    		 
		      /*Congestion survey */	
      			if (TAConfigurations.getConfigurations().getBoolean("isSurveyEnabled") && TAContext.getUser_status()!=null && TAContext.getUser_status().equalsIgnoreCase("REGISTERED") )
			      		showFillSurveyDialog();
			      	else 
	      		 		GUIUtilities.exitApp();
			      	/* end Congestion survey */	
			      	}catch (Throwable t) {
						GUIUtilities.showError("Error exiting the app!",t);
					} 	
	       		 }
	       		})
	       	   .setNegativeButton("No", new DialogInterface.OnClickListener() {
	       		public void onClick(DialogInterface dialog, int id) {
	       		//cancel
	       			}
	       		});
	       	   AlertDialog alert = builder.create();
	       	   alert.show();
	          }else{
	        	  try {
					if(TARoutes.isRouteRecording()){
						try {
							TARoutes.stopRecordAction();
						} catch (Throwable tae) {
							GUIUtilities.showError("Error stopping old recording!",tae);
						}
					}
					GUIUtilities.exitApp();
				} catch (Throwable t) {
					GUIUtilities.showError("Error exiting the app!",t);
				} 
            }
		 }catch (Throwable t) {
				GUIUtilities.showError("Error exiting app!",t);
			}
	}	
	
	/**
	 * Makes this the current activity and refreshes the volume bar, route label, travel-time label
	 * and voice-search buttons. It forces the traffic paths to rebuild, reloads the stored route
	 * without moving the map, and restarts the drive-mode countdown. Any exception is shown as an
	 * error.
	 */
	@Override	
	protected void onResume() {
		try{ 
		super.onResume();
		TAContext.setCurrentActivity(this);
		TAContext.mainScreenStarted();
		// Re-reads the stream level so the seek bar matches the current volume.
		volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
		String profileName = TARoutes.getRunningProfileName();
		
		TextView routeDescriptionTextView = (TextView)findViewById(R.id.TextViewRouteDescription);
		routeDescriptionTextView.setSingleLine();
		routeDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
		
		// Assumes getRunningProfileName never returns null; an empty name means no route.
		if(profileName.equalsIgnoreCase(""))
			routeDescriptionTextView.setText("No route selected");
		else
			routeDescriptionTextView.setText(profileName);
		
		if(!TAConfigurations.getConfigurations().getBoolean("TravelTimeMinsEnabled"))
			((TextView) findViewById(R.id.tv_eta_status)).setText("Drive Mode");
		
		if(TAConfigurations.getConfigurations().getBoolean("isVoiceSearchEnabled")){
			findViewById(R.id.ImageButtonVoiceSearch).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_voice_search).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ImageButtonVoiceSearch).setVisibility(View.GONE);
			findViewById(R.id.btn_voice_search).setVisibility(View.GONE);
		}

		
		// A static one-shot flag: it is cleared here and forces map mode once.
		if(AlertActivity.isAlertRed){
			AlertActivity.isAlertRed = false;
			forceMapMode();
		}
		
		// Listener updates may have arrived while the screen was not in front, so the traffic
		// paths are rebuilt on the next draw.
		pathOverlay.enforceCreateTrafficStatePathsNextTime = true;
		
		pathOverlay.updateStoredRoute(false);

		// This only turns the button on from the static flag; an enabled button is left as it is.
		if(!findViewById(R.id.btn_play_last_alert).isEnabled())
			findViewById(R.id.btn_play_last_alert).setEnabled(isPlayLastAlertEnabled);
		
		// The record button doubles as a Notifications button when personal push notifications are
		// enabled, and its click handler follows the same flag.
		if (TAConfigurations.getConfigurations().getBoolean("PersonalPushNotificationEnable"))
			recordButtonInMap.setText("Notifications");
		else
			recordButtonInMap.setText(TARoutes.getRecordButtonText());
		
		driveModeTimer.start();
	}catch (Throwable t) {
		GUIUtilities.showError("Error resuming activity.", t);
	}
	}

	/**
	 * Static and built on TAContext's current activity. Yes opens the exit-questions registration
	 * survey; Later exits the app.
	 */
	public static void showFillSurveyDialog(){
	  	 final Dialog dialog = new Dialog(TAContext.getCurrentActivity());
	     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     dialog.setContentView(R.layout.survey_dialog);
	 	 TextView text = (TextView) dialog.findViewById(R.id.surveytext);
	 	 text.setText("Fill out the MTO Registration/trip questions before exiting (takes 2 minutes)?");
	 	 Button dialogButtonYes = (Button) dialog.findViewById(R.id.btnYes); 
	 	 dialogButtonYes.setOnClickListener(new OnClickListener() {
	 			 @Override
	 			 public void onClick(View arg0) {
	 				 //Go to registration screen
	 				Intent i = new Intent(TAContext.getAppContext(), RegistrationSurveyActivity.class);
		    	    i.putExtra("target", TAVolatileActivityParams.SURVEY_EXIT_APP_QUESTIONS);
			   		TAContext.getCurrentActivity().startActivity(i);
	 			 }
	 	 });
	 	 
	 	 Button dialogButtonLater = (Button) dialog.findViewById(R.id.btnLater); 
	 	 dialogButtonLater.setOnClickListener(new OnClickListener() {
	 			 @Override
	 			 public void onClick(View arg0) {
	 		      	try {
						GUIUtilities.exitApp();
					} catch (Throwable t) {
						GUIUtilities.showError("Error exiting the app!", t);
					} 	
	 			 }
	 	 });
	 	 
	 	 TextView textWarn = (TextView) dialog.findViewById(R.id.surveywarning);
	 	 textWarn.setText("WARNING: Ensure you are not driving when filling out this survey.");
	 	 dialog.show();
	}

	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { // this is called whenever the menu pops up
		Utilities.addUiEvent(ClickStream.MAPMODE_MENU);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean created = false;
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);
			created = true;
		} catch (Throwable t) {
			GUIUtilities.showError("Error creating options menu.",t);
		}
		return created;
	}

	/**
	 * Exit and settings are handled here. Tutorial is opened and then also passed to
	 * MenuItemsHandler. Feedback is checked in its own if, so after opening FeedbackActivity it
	 * also reaches the else branch and MenuItemsHandler. Items MenuItemsHandler does not take go
	 * to the superclass. The default result is true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		try {
			if(item.getItemId()==R.id.mi_feedback){
				Utilities.addUiEvent(ClickStream.MENU_FEEDBACK);
				Intent fb = new Intent(TAContext.getAppContext(),FeedbackActivity.class);
				startActivity(fb);
			}
			if (item.getItemId() == R.id.mi_exit) {
				Utilities.addUiEvent(ClickStream.MENU_EXIT);
				exitApp(true);
			} else if (item.getItemId()==R.id.mi_settings) {
				Utilities.addUiEvent(ClickStream.MENU_SETTINGS);
				goToSettings();
			} else {
				if (item.getItemId()==R.id.mi_tutorial) {
					Utilities.addUiEvent(ClickStream.MENU_TUTORIAL);
					showTutorial();
				}
				if(!MenuItemsHandler.onOptionsItemSelected(item)){
					handled = super.onOptionsItemSelected(item);			
				}
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error handling menu item.",t);
			handled = false;
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			
			super.onCreate(savedInstanceState);
			
			// Without an app context the activity hands over to WelcomeActivity and finishes. The
			// return also skips the version label and notification handling below the try.
			if(TAContext.getAppContext() == null){
				Intent intent = new Intent();
		  		intent.setClassName(getBaseContext(), WelcomeActivity.class.getName());
		  		startActivity(intent);
		  		this.finish();
		  		return;
			}
			
			TAContext.setCurrentActivity(this);
			
			// Window features must be requested before setContentView. The flags keep the screen
			// on and show the activity over the lock screen.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			
			setContentView(R.layout.layout_map_and_drivemode);
					// Restores any saved access token and expiry for the Facebook SDK object from
					// the "fb" preferences. A value of 0 means no expiry was stored.
					facebook = new Facebook(TAConfigurations.getConfigurations().getString("FacebookAppId"));
					prefs = PreferenceManager.getDefaultSharedPreferences(this);  
					
					//SharedPreferences for Facebook authorization
					mPrefs = getSharedPreferences("fb",Context.MODE_PRIVATE);
			        
					 String access_token = mPrefs.getString("access_token", null);
				       long expires = mPrefs.getLong("access_expires", 0);
				       
				       if(access_token != null) {
				            facebook.setAccessToken(access_token);
				        }
				        if(expires != 0) {
				            facebook.setAccessExpires(expires);
				        }
					
			TALocationManager locationManager = TALocationManager.getInstance();
			// Registered before pathOverlay exists (it is created further down), hence the null
			// check. Each location update redraws the car with a new heading image.
			this.locationListener = new TALocationManager.TALocationListener() {
				
				@Override
				public void locationUpdated(Location _newLocation) {
					if(pathOverlay != null){
						pathOverlay.updateCarBitmap();
					}
				}
			};
			locationManager.addListener(this.locationListener);
			
			TAConfigurations configs = TAConfigurations.getConfigurations();

			manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			
			// Hardware volume keys control the same DTMF stream that onKeyDown and the seek bar
			// adjust.
			this.setVolumeControlStream(AudioManager.STREAM_DTMF);
			initVolumeControls();

		    final TextView routeDescription = (TextView) findViewById(R.id.TextViewRouteDescription);
		    final TextView etaStatus = (TextView)findViewById(R.id.tv_eta_status);
		    // Created on the UI thread so the profile-name listener can update the labels from any
		    // thread. Names longer than 26 characters are cut to 26 plus "..."; in that branch the
		    // travel-time label is not changed.
		    final Handler routeDescriptionUpdaterHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						String profileName = TARoutes.getRunningProfileName();
						if(profileName.length()>26)
							routeDescription.setText(profileName.substring(0,26)+"...");
						else if(profileName.equalsIgnoreCase("")){
							routeDescription.setText("No route selected");
							if(TAConfigurations.getConfigurations().getBoolean("TravelTimeMinsEnabled"))
								etaStatus.setText("Select route for\ntravel time");
							else
								etaStatus.setText("Drive Mode");
						}
						else{
							routeDescription.setText(profileName); 
							if(TAConfigurations.getConfigurations().getBoolean("TravelTimeMinsEnabled"))
								etaStatus.setText("Please wait for\ntravel Time");
							else
								etaStatus.setText("Drive Mode");
						}
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error updating route description.", t);
					}
				}
			};
		    
			// On a profile change it refreshes the labels, reloads and fits the stored route, and
			// drops the traffic-state lines and favourite pins until the next traffic update. It
			// then forces those paths to rebuild.
			profileNameListener = new ProfileNameListener() {
				@Override
				public void nameChanged(String _newName) {
					try {
						routeDescriptionUpdaterHandler.sendEmptyMessage(1);
						// When profile name is updated need to re-create community routes
						pathOverlay.updateStoredRoute(true);
						pathOverlay.trafficStateLines = null;
						pathOverlay.trafficStatePaths = null;
						pathOverlay.favRouteStart = null;
						pathOverlay.favRouteEnd = null;
						pathOverlay.enforceCreateTrafficStatePathsNextTime = true;
					} catch (Throwable t) {
						Log.e(TAContext.LOG_TAG, "Error updating profile name.", t);
					}
				}
			};

			TARoutes.addProfileNameListener(profileNameListener);
			
			map = (MapView) findViewById(R.id.mapView);
			map.setBuiltInZoomControls(true);
			// Zoom comes from configuration. The start center is the last position saved by
			// onPause, converted from degrees to E6 units.
			map.getController().setZoom( configs.getInt("Zoom-Android") );
			
			map.getController().setCenter(new GeoPoint(
					(int)(configs.getDouble("LastLat")*1E6), 
					(int)(configs.getDouble("LastLon")*1E6)));
			
			// Created after the map's zoom and center are set; the projection taken here is the
			// one used for all drawing.
			pathOverlay = new PathOverlay(map,map.getProjection());
			
			mapOverlays = map.getOverlays();
			mapOverlays.add(pathOverlay);
			

			
			// Update See in case of userRequestedRecenter
			findViewById(R.id.ImageButtonCenter).setSelected(userRequestedRecenter);
			
			
			recordButtonInMap =(Button) findViewById(R.id.btn_record_in_map);

			// DriveModeTimeout is in seconds, so "30" gives 30000 ms. When the key is absent, the
			// default is 60000 ms.
			driveModeTimeout = TAConfigurations.getConfigurations().getString("DriveModeTimeout")==null ? 60000 : TAConfigurations.getConfigurations().getInt("DriveModeTimeout")*1000;
			// Ticks do nothing. On finish it switches to drive mode only if EnableDriveMode is
			// set. Touches and map-mode actions restart it; pause and entering drive mode cancel
			// it.
			driveModeTimer = new CountDownTimer(driveModeTimeout, 1000) {
				
				public void onTick(long millisUntilFinished) {
				}
				
				public void onFinish() {
					if(TAConfigurations.getConfigurations().getBoolean("EnableDriveMode")){
					forceDriveMode();	
					}	
				}
			}; 
			
			
			// Fires every 8 seconds on a timer thread and posts the label changes to the UI
			// thread. It acts only when travel time is enabled, a profile runs and isShowEta is
			// true.
			etaTimer = new java.util.Timer();
			etaTimer.scheduleAtFixedRate(new TimerTask() {
				
				private boolean isRotateTimeRemaining=true;
				private boolean isRotateProfileName=true;
				
				@Override
				public synchronized void run() {

					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(TAConfigurations.getConfigurations().getBoolean("TravelTimeMinsEnabled")) 
								if(TARoutes.isProfileRunning() && isShowEta){
									// The status label alternates between remaining time and
									// arrival time. In map mode the description label cycles every
									// four ticks: remaining time, profile name, remaining time,
									// arrival time. In drive mode the description label shows the
									// profile name.
									if(isRotateTimeRemaining){
										((TextView) findViewById(R.id.tv_eta_status)).setText(timeRemaining);
										if(!findViewById(R.id.driveModeON).isShown())
											((TextView) findViewById(R.id.TextViewRouteDescription)).setText(timeRemaining);
										else
											((TextView) findViewById(R.id.TextViewRouteDescription)).setText(TARoutes.getRunningProfileName());
										isRotateTimeRemaining = false;
									}
									else {
										((TextView) findViewById(R.id.tv_eta_status)).setText(arrivalTime);
										if(!findViewById(R.id.driveModeON).isShown()){
											if(isRotateProfileName){
												((TextView) findViewById(R.id.TextViewRouteDescription)).setText(TARoutes.getRunningProfileName());
												isRotateProfileName=false;
											}
											else{
												((TextView) findViewById(R.id.TextViewRouteDescription)).setText(arrivalTime);
												isRotateProfileName=true;
											}
										}else
											((TextView) findViewById(R.id.TextViewRouteDescription)).setText(TARoutes.getRunningProfileName());
										isRotateTimeRemaining = true;
									}
								}
							}
					});
					
				}
			}, 0, 8000);
			
			// The POI timer exists only when POIs are enabled; the traffic listener also calls its
			// task directly.
			if(TAConfigurations.getConfigurations().getBoolean("PoisEnabled")){
			poisTimer = new java.util.Timer();
			poisTimerTask = new TimerTask() {
				
				@Override
				public synchronized void run() {
					
					// Fetches in the background, then on the UI thread rebuilds the overlay list:
					// the path overlay first, then incidents, then POIs.
					new AsyncTask<Object, Object, Object>() {
						
						@Override
						protected Object doInBackground(Object... objects) {

							try {
								// A failed fetch is printed, and pois keeps its previous value,
								// which is redrawn.
								pois = ServerDelegate.getPoisResponse().getPois();
							} catch (TAException e) {
								e.printStackTrace();
							}
													
							return null;
						}
						
						protected void onPostExecute(Object o) {	
							try{							
								mapOverlays.clear();
								try{
									mapOverlays.add(pathOverlay);
								}
								catch(NullPointerException npe){
									Log.e(TAContext.LOG_TAG, npe.toString());
								}
								if(TrafficState.getCurrentIncidents() != null){
									drawIncidents(TrafficState.getCurrentIncidents());
								}
								if(pois != null){ 
								    drawPois(pois);
								}
							}catch(Throwable t) {}
						}
						
					} .execute();					
				}
			};
			// Starts at once and repeats every PoisTimeout seconds; 120 gives 120000 ms. Timer
			// requires the period to be positive.
			poisTimer.scheduleAtFixedRate(poisTimerTask, 0, TAConfigurations.getConfigurations().getInt("PoisTimeout")*1000);
			
 			}
			
			// The button shown in map mode switches to drive mode; forceDriveMode then hides it.
			findViewById(R.id.btn_map_mode).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.MAPMODE_DRIVE);
					forceDriveMode();					
				}
			});

	
			// The button shown in drive mode returns to map mode.
			findViewById(R.id.btn_drive_mode).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.MAPMODE_DRIVE);
					forceMapMode();
				}
			});
			
			findViewById(R.id.btn_report_traffic).setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {	
					Utilities.addUiEvent(ClickStream.MAPMODE_REPORTTRAFFIC); 
					startReportTraffic(); 
				} 
			});
			
			findViewById(R.id.btn_voice_search).setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.DRIVEMODE_VOICESEARCH);
					startVoiceRecognitionActivity();						
				} 
			});
			
			findViewById(R.id.btn_play_last_alert).setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					try{
						Utilities.addUiEvent(ClickStream.DRIVEMODE_PLAYLASTALERT);
						// The stored last alert is processed again and replayed.
						TrafficState.Alerts lastAlert = TAAlerts.getLastAlert();
						if( TAAlerts.getLastAlert().toString()!= null ){
							TAAlerts.processAlerts(lastAlert, true,false);
						}
					} catch (Throwable t) {
						GUIUtilities.showError("Error playing last alert!",t);
					}
				} 
			});
			
			findViewById(R.id.btn_routes).setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.MAPMODE_ROUTES);
					startRoutes();
				} 
			});
			
			findViewById(R.id.ImageButtonReportTraffic).setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {	
					Utilities.addUiEvent(ClickStream.DRIVEMODE_REPORTTRAFFIC);
					startReportTraffic(); 
				} 
			});
			
			// Hidden unless enabled. Its label comes from configuration, and a click opens the
			// news feed.
			Button optionalButton = (Button)findViewById(R.id.ImageButtonCheckNews);
			if(!TAConfigurations.getConfigurations().getBoolean("isOptionalButtonEnabled"))
				optionalButton.setVisibility(View.GONE);
			else{
				optionalButton.setText(TAConfigurations.getConfigurations().getString("optionalButtonText"));
			
				optionalButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Utilities.addUiEvent(ClickStream.MAPMODE_CHECKNEWS);
						Intent intent = new Intent(TAContext.getAppContext(), NewsFeedActivity.class);
						startActivity(intent);
					}
				});
			}
			
			findViewById(R.id.ImageButtonVoiceSearch).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.MAPMODE_VOICESEARCH);
					startVoiceRecognitionActivity();						
				}
			});
			
			// Turns recentering back on and requests a redraw; the next draw moves the map to the
			// car.
			findViewById(R.id.ImageButtonCenter).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				try{
					Utilities.addUiEvent(ClickStream.MAPMODE_CENTER);
					driveModeTimer.start(); 
					userRequestedRecenter = true;
					
					findViewById(R.id.ImageButtonCenter).setSelected(userRequestedRecenter);
					pathOverlay.mapUpdaterHandler.sendEmptyMessage(1);
				   } catch (Throwable t) {
						GUIUtilities.showError("Error centering map!",t);
					}
				}
			});
			
			// Opens the notification centre when push notifications are enabled, otherwise starts
			// or stops recording.
			recordButtonInMap.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {	
					if (TAConfigurations.getConfigurations().getBoolean("PersonalPushNotificationEnable")) {
						Utilities.addUiEvent(ClickStream.MAPMODE_NOTIFICATIONCENTRE);
						Intent intent = new Intent(TAContext.getAppContext(), NotificationCentreActivity.class);
		        		startActivity(intent);
					}
					else {
						Utilities.addUiEvent(ClickStream.MAPMODE_RECORD);
						startRecording();
					}
				} 
			});
			
			((ToggleButton) findViewById(R.id.ToggleButtonHwyTraffic)).setChecked(hwyTrafficOn);
			// Reads the toggle's new state. Turning it on sets the one-shot flag, so the next draw
			// rebuilds all paths even if the view has not moved.
			findViewById(R.id.ToggleButtonHwyTraffic).setOnClickListener(new OnClickListener() {
				public void onClick(View v){
				    try {
				    	Utilities.addUiEvent(ClickStream.MAPMODE_HWYTRAFFIC);
				    	driveModeTimer.start();
						hwyTrafficOn = ((ToggleButton) v).isChecked();  
						// force refresh at menu history
						if(hwyTrafficOn){
							hwyTrafficPressed = true;    
						}
						
						map.invalidate();
					} catch (Throwable t) {
						GUIUtilities.showError("Error toggling HWY traffic!",t);
					}
				}
			});
			
			findViewById(R.id.ImageButtonMyRoutes).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.DRIVEMODE_ROUTES);
					startRoutes();
				}
			});
			
			// NEW_USER and LATER_USER users get the registration dialog and a clip. REGISTERED
			// users hear a clip and then the welcome dialogs. Any other status gets only the
			// welcome dialogs. Launches from a notification skip the welcome dialogs.
			if (TAConfigurations.getConfigurations().getBoolean("isSurveyEnabled") && TAContext.getUser_status()!=null)
			{
				if(TAContext.getUser_status().equalsIgnoreCase("NEW_USER") || TAContext.getUser_status().equalsIgnoreCase("LATER_USER"))
				{
					  try {
						  	String _mp3Name = null;
		        			// A missing or empty clip name falls back to welcome_mute.mp3. The
		        			// other clip lookups in this class use the same rule.
		        			if(TAConfigurations.getConfigurations().getString("RegisteringPurposeMp3") == null || TAConfigurations.getConfigurations().getString("RegisteringPurposeMp3").equals("")){
		        				_mp3Name = "welcome_mute.mp3";
		        			}else{
		        				_mp3Name = TAConfigurations.getConfigurations().getString("RegisteringPurposeMp3");
		        			}
			       			try {
			       				TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
							} catch (TAException e) {
								e.printStackTrace();
							}
	
	
						    final Dialog dialog = new Dialog(TAContext.getCurrentActivity());
						    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						    dialog.setContentView(R.layout.survey_register_dialog);
				    		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    		TextView text = (TextView) dialog.findViewById(R.id.surveytext);
							text.setText("Participate in the MTO Survey to help plan better transportation systems?");
							Button btnJoin = (Button) dialog.findViewById(R.id.btnJoin);  
							Button btnLater = (Button) dialog.findViewById(R.id.btnLater);
							Button btnNotInterested = (Button) dialog.findViewById(R.id.btnNotInterested);
							// The status becomes REGISTERED at once on the UI thread, and an info
							// alert is shown. The background thread queues two clips, sends JOIN
							// to the server, and dismisses the dialog.
							btnJoin.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Thread submitUserActionThread = new Thread() {
			        					   public void run() {
					 					       try {			    											    
												   String _mp3Name = null;
				        					if(TAConfigurations.getConfigurations().getString("SurveyWelcomeMp3") == null || TAConfigurations.getConfigurations().getString("SurveyWelcomeMp3").equals("")){
				        						_mp3Name = "welcome_mute.mp3";
				        					}else {
				        						_mp3Name =	TAConfigurations.getConfigurations().getString("SurveyWelcomeMp3");
				        					}
				        					String _mp3Name2 = null;
				        					if(TAConfigurations.getConfigurations().getString("SurveyWelcome2Mp3") == null || TAConfigurations.getConfigurations().getString("SurveyWelcome2Mp3").equals("")){
				        						_mp3Name2 = "welcome_mute.mp3";
				        					}else {
				        						_mp3Name2 =	TAConfigurations.getConfigurations().getString("SurveyWelcome2Mp3");
				        					}
				        					try {
				        						    TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
				        				       	TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name2));
												} catch (TAException e) {
												e.printStackTrace();
												}
											ServerDelegate.submitUserActionToServer("JOIN", null);
											dialog.dismiss();
											} catch (TAException e) {
												Log.e(TAContext.LOG_TAG, "Error submitting user action", e);
											}
										}
									};
									submitUserActionThread.start();  
									TAContext.setUser_status("REGISTERED");
									builder.setMessage("Survey registration will be presented at the end of your trip before you exit the application")
    	   							.setCancelable(false)
    	   							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	   							public void onClick(DialogInterface dialog, int id) {
    	   							//do nothing
    		    					 }
    	   							});
									AlertDialog alert = builder.create();
									alert.show();
								} 
							});
							// Sends LATER on a background thread and dismisses the dialog; the
							// status is not changed here.
							btnLater.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
			    					Thread submitUserActionThread = new Thread() {
			        					   public void run() {
					 					       try {			    											    
											ServerDelegate.submitUserActionToServer("LATER", null);    
											dialog.dismiss();
					 					       } catch (TAException e) {
												Log.e(TAContext.LOG_TAG, "Error submitting user action", e);
											}
										}
			    					};
			    					submitUserActionThread.start(); 
								} 
							});
	
							// If there are reason options, the picker is shown on the UI thread
							// and replaces this dialog. Otherwise NOTINTERESTED is sent with no
							// option id.
							btnNotInterested.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Thread submitUserActionThread = new Thread() {
			        					   public void run() {
					 					       try {			    											    
					 					    	MasterOptionsResponse.Get_master_options_response.Options[] response =TAContext.getOptions();
												if(response.length>0){
													final MasterOptionsResponse.Get_master_options_response.Options[] reasons = response;
													// Dialogs are shown on the UI thread; the reasons replace this dialog.
													runOnUiThread(new Runnable() {
														public void run() {
															dialog.dismiss();
															openNotInterestedReasonDialog(reasons);
														}
													});
												}else{
													ServerDelegate.submitUserActionToServer("NOTINTERESTED", null);    
													dialog.dismiss();
												}
					 					       } catch (TAException e) {
												Log.e(TAContext.LOG_TAG, "Error submitting user action", e);
											}
										}
			    					};
			    					submitUserActionThread.start(); 
								}
							});
			  	  			dialog.show();
					} catch (Throwable t) {
							GUIUtilities.showError("Error showing survey!",t);
					} 
				} else {
					if (TAContext.getUser_status().equalsIgnoreCase("REGISTERED"))
					{
	        			String _mp3Name = null;
	        			if(TAConfigurations.getConfigurations().getString("RegisteredForSurveyMp3") == null || TAConfigurations.getConfigurations().getString("RegisteredForSurveyMp3").equals("")){
	        				_mp3Name = "welcome_mute.mp3";			        				
	        			}else {
	        				_mp3Name =	TAConfigurations.getConfigurations().getString("RegisteredForSurveyMp3");
	        			}
		       			try {
		       				TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
						} catch (TAException e) {
							e.printStackTrace();
						}
					} 
					
					if(!getIntent().hasExtra("notificationProfileId") && !getIntent().hasExtra("notificationMessage"))
						openWelcomeDialogs();
				}
			}
			else
			{  
				
				if(!getIntent().hasExtra("notificationProfileId") && !getIntent().hasExtra("notificationMessage"))
					openWelcomeDialogs();
					
			}
			

		} catch (Throwable t) {
			GUIUtilities.showError("Error creating MapActivity.",t);
		}	
		((TextView) findViewById(R.id.versionNo)).setText("v"+TAContext.getAppVersionNumberOnly());
		
		// Runs after the setup block even if it threw. A profile id in the intent means a route
		// notification; its travel time is shown unless the extra holds the literal text "null".
		if(getIntent().hasExtra("notificationProfileId")){

			AlertDialog.Builder notificationAlert = new AlertDialog.Builder(this);
			notificationAlert.setTitle("Traffic Alert!");
			notificationAlert.setMessage(getIntent().getStringExtra("notificationMessage")+(getIntent().getStringExtra("notificationTravelTime").equalsIgnoreCase("null")?"":"\n\nTravel time: "+getIntent().getStringExtra("notificationTravelTime")));
			notificationAlert.setPositiveButton("View Route", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// View Route stops any running profile or recording, activates the notified
					// profile, and stores the activation time under the profile id key. It turns
					// recentering and the highway toggle off; performClick runs the toggle's own
					// listener. It then fits the map to the route.
					RouteProfile profile = new RouteProfile(getIntent().getStringExtra("notificationProfileId"),getIntent().getStringExtra("notificationRouteName"),getIntent().getBooleanExtra("notificationIsFavourite", false));
					try{
						if(TARoutes.isProfileRunning()) TARoutes.stopProfileAction();
						if(TARoutes.isRouteRecording()) TARoutes.stopRecordAction();
						TARoutes.activateProfile(profile);
						Date d = new Date();
						TAConfigurations.getConfigurations().setString(profile.getProfile_id(), Long.toString(d.getTime()));
						TARoutes._needUpdateRouteList = true; 
						
						userRequestedRecenter = false;		
						findViewById(R.id.ImageButtonCenter).setSelected(userRequestedRecenter);
						
						if (((ToggleButton) MapActivity.this.findViewById(R.id.ToggleButtonHwyTraffic)).isChecked())
							((ToggleButton) MapActivity.this.findViewById(R.id.ToggleButtonHwyTraffic)).performClick();
						try{
							// Centers between the route's start and end and zooms to their span
							// plus one extra level out. If the route or its points are missing,
							// the map falls back to the city center at the highway zoom.
							GeoPoint gp = Utilities.getCenterGeoPointForRoute(TARoutes.getCurrentRoute().getStartPoint().getLatitudeE6()/1E6, TARoutes.getCurrentRoute().getStartPoint().getLongitudeE6()/1E6, TARoutes.getCurrentRoute().getEndPoint().getLatitudeE6()/1E6, TARoutes.getCurrentRoute().getEndPoint().getLongitudeE6()/1E6);
							map.getController().setCenter(gp);
							int spanLat = Math.abs(TARoutes.getCurrentRoute().getStartPoint().getLatitudeE6() - TARoutes.getCurrentRoute().getEndPoint().getLatitudeE6()) ;
							int spanLog=Math.abs(TARoutes.getCurrentRoute().getStartPoint().getLongitudeE6() - TARoutes.getCurrentRoute().getEndPoint().getLongitudeE6());
							map.getController().zoomToSpan(spanLat,spanLog);
							map.getController().zoomOut();
						}
						catch(NullPointerException e){
							map.getController().setZoom(TAConfigurations.getConfigurations().getInt("Zoom-MjrHwy"));
							map.getController().setCenter(new GeoPoint(
									(int)(TAConfigurations.getConfigurations().getDouble("CityLat")*1E6),
									(int)(TAConfigurations.getConfigurations().getDouble("CityLon")*1E6)));
						}
						map.invalidate();
											
						
					}catch(TAException e){
						GUIUtilities.showError("Error activating route!", e);
					}
				}
			});
			notificationAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			notificationAlert.create().show();

		}
		else if(getIntent().hasExtra("notificationMessage")){
			AlertDialog.Builder notificationAlert = new AlertDialog.Builder(this);
			notificationAlert.setTitle("Traffic Alert!");
			notificationAlert.setMessage(getIntent().getStringExtra("notificationMessage"));
			notificationAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			notificationAlert.create().show();
		}
	}

	/**
	 * Skipped entirely when launched with the isFromGoogleMaps extra. Otherwise it may open
	 * feedback, the startup warning, registration and what's-new screens, then queues a welcome
	 * clip.
	 */
	private void openWelcomeDialogs() {
		if(!getIntent().getBooleanExtra("isFromGoogleMaps", false)) {
			// Feedback opens when auto-show is on, no feedback has been given and the launch count
			// equals the counter. Otherwise the count goes up by one. Once equal, the count stops
			// growing, so feedback keeps opening until HasProvidedFeedback is set.
			if(TAConfigurations.getConfigurations().getBoolean("AutoShowFeedback") && TAConfigurations.getConfigurations().getBoolean("HasProvidedFeedback")==false && TAConfigurations.getConfigurations().getInt("AutoFeedbackCount") == TAConfigurations.getConfigurations().getInt("AutoFeedbackCounter")) {
				Intent i = new Intent(TAContext.getAppContext(), FeedbackActivity2.class);
				startActivity(i);
			}else{
				int count=TAConfigurations.getConfigurations().getInt("AutoFeedbackCount")+1;
				TAConfigurations.getConfigurations().setString("AutoFeedbackCount", Integer.toString(count));
			}
			
			if (TAConfigurations.getConfigurations().getBoolean("StartupWarningDialogEnabled") && 
					TAConfigurations.getConfigurations().getBoolean("ShowStartupWarningDialogAgain")){
				showStartupWarningDialog();
			}

			/* If the app is not registered, show the registration screen. */
	        try {
					if(!TAConfigurations.getConfigurations().getBoolean("isRegistered")) {
				                MenuItemsHandler.showRegistrationScreen();
	        		}						
			}catch(NullPointerException e){ }		
			 
			 /*  Display WHATS NEW screen once. */
	        if(!TAConfigurations.getConfigurations().getBoolean("isWhatsNewShown")) {
	        	showWhatsNew();
	        	TAConfigurations.getConfigurations().setString("isWhatsNewShown", "true");
	        }
			 
	        String _mp3Name = "";
			
			 // A clip set for the current day takes priority. Otherwise a configured WelcomeMp3 is
			 // used, and its playing is reported to the server.
			 if( TAContext.getFileNameForCurrentDay("mp3")!=null && !TAContext.getFileNameForCurrentDay("mp3").equalsIgnoreCase("")){
				 _mp3Name = TAContext.getFileNameForCurrentDay("mp3");
			 }
			 else if(!TAConfigurations.getConfigurations().getString("WelcomeMp3").equals("")){
				 _mp3Name = TAConfigurations.getConfigurations().getString("WelcomeMp3");
				 try {ServerDelegate.postPlayAdRequest(_mp3Name,null);} catch (TAException e) {
				 }
			 } 
			 try {
				TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
			} catch (TAException e) {
				e.printStackTrace();
			}
		      } 
	}

	/**
	 * Cannot be dismissed by back or outside taps. Agree closes it, and with the checkbox ticked
	 * stores "false" so it never shows again. The terms button opens the configured URL in a
	 * browser.
	 */
	private void showStartupWarningDialog() {
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_safety_prompt_dialog_layout);
        dialog.setCancelable(false);
        TextView text = (TextView) dialog.findViewById(R.id.txtSafePromptText);
        text.setText(TAConfigurations.getConfigurations().getString("StartupWarningDialogText"));
        final CheckBox doNotShowMeAgainCheckBox = (CheckBox) dialog.findViewById(R.id.cb_do_not_show_again);
        Button iAgreeButton = (Button) dialog.findViewById(R.id.btn_i_agree);
        iAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(doNotShowMeAgainCheckBox.isChecked()){
					TAConfigurations.getConfigurations().setString("ShowStartupWarningDialogAgain", "false");
				}
				dialog.dismiss();
			}
		});
        
        Button tosButton = (Button) dialog.findViewById(R.id.btn_terms_of_service);
        tosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TAConfigurations.getConfigurations().getString("terms_url")));				
				startActivity(browserIntent);	
			}
		});

        dialog.show();
	}

	/**
	 * Each POI gets its own marker overlay holding one item; poiOverlay ends up as the last one.
	 * Degrees are converted to E6. Callers clear mapOverlays first, or markers would pile up.
	 */
	private synchronized void drawPois(Pois[] _pois) {
		for(int i = 0; i < _pois.length; i++){
			try{
				Drawable drawable = getIconImage(_pois[i].getIcon(),"mcdonalds");
				poiOverlay = new MarkerWithBrowserOverlay(drawable,this,_pois[i].getId(), _pois[i].getIcon(),_pois[i].getUrl());
                GeoPoint poiPoint = new GeoPoint((int)(_pois[i].getLat()*1E6), (int)(_pois[i].getLog()*1E6));
                OverlayItem overlayitem = new OverlayItem(poiPoint, null, null);
                poiOverlay.addOverlay(overlayitem);  
                mapOverlays.add(poiOverlay);
			}catch(ConcurrentModificationException cme){
				Log.e(TAContext.LOG_TAG, "error trying to drawIncidents()", cme);
			}
		}
	}
	
	/**
	 * Same scheme as drawPois, with audio markers carrying each incident's clips. An error inside
	 * one item is logged and the loop goes on to the next.
	 */
	private synchronized void drawIncidents(Incidents[] _incidents) {
		try{
			for(int i = 0; i < _incidents.length; i++){
				try{
					
					Drawable drawable = getIconImage(_incidents[i].getIcon(),"incident");
					Mp3[] incidentMp3s = _incidents[i].getMp3();
					incidentOverlay = new MarkerWithAudioOverlay(drawable,this, incidentMp3s);
				    GeoPoint incidentPoint = new GeoPoint((int)(_incidents[i].getLocation().getLat()*1E6),(int)(_incidents[i].getLocation().getLog()*1E6));
				    
				    OverlayItem overlayitem = new OverlayItem(incidentPoint, null, null);
				    incidentOverlay.addOverlay(overlayitem);
					mapOverlays.add(incidentOverlay);
				} catch(ConcurrentModificationException e){					
					Log.e(TAContext.LOG_TAG, "error trying to drawIncidents()");
				}
			}
		}catch(Exception e){
			Log.e(TAContext.LOG_TAG, "error inside for loop when retreiving TrafficState.getCurrentIncidents()");
		}
	}
	
	/**
	 * Strips everything from the first dot on ("crash.png" becomes "crash"); a name that starts
	 * with a dot is kept whole. A bundled drawable wins. Otherwise a downloaded file is decoded.
	 * If neither exists, a fallback icon for the type is used and a download starts, so a later
	 * refresh finds the file.
	 */
	private Drawable getIconImage(final String pngName, String type) {
		Drawable image=null;
		
		// Getting image resource id
		String resourceName = pngName;
		//check if the new png is exists locally.
		int pngNameResourceId = 0;
		int dotIndex = pngName.indexOf('.');
		if (dotIndex > 0) {
			resourceName = resourceName.substring(0,dotIndex);
		}
		// getIdentifier returns 0 when no resource has that name.
		pngNameResourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
		
		if(pngNameResourceId != 0){
			image = getResources().getDrawable(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
		} else {
			final File downloadedFile = new File(getFilesDir(), pngName);
			if(!downloadedFile.exists()){
				// Only the incident and POI types have fallback icons; any other type returns null
				// here.
				if(type.equalsIgnoreCase("incident")){
					image = getResources().getDrawable(R.drawable.otherissues_icon);
				}
				else if(type.equalsIgnoreCase("mcdonalds")) image = getResources().getDrawable(R.drawable.mcdonalds_icon);
				new Thread() { 
					@Override
					public void run() {
						try {
							InternetUtilities.ensureFileDownloaded(pngName, InternetUtilities.FILE_TYPE.PNG);
						} catch (Throwable ioe) {
							new TAException("Couldn't download splash screen: "+pngName, ioe);
						}
					}
				}.start();
			}
			else{//downloadedFile exists. Get drawable from downloadedFile file from internal storage
				try{
					Bitmap bitmap = BitmapFactory.decodeFile(downloadedFile.getAbsolutePath());
					image = new BitmapDrawable(getResources(), bitmap);
				}catch(Exception e){
					if(type.equalsIgnoreCase("incident")){
						image = getResources().getDrawable(R.drawable.otherissues_icon);
					}else if(type.equalsIgnoreCase("mcdonalds")) image = getResources().getDrawable(R.drawable.mcdonalds_icon);
				}
			}
		}
		return image;
	}
	
	private void showWhatsNew(){
		Intent intent = new Intent(TAContext.getAppContext(), WhatsNewActivity.class);
		startActivity(intent);
	}

	private void showTutorial(){
		Intent intent = new Intent(TAContext.getAppContext(), TutorialActivity.class);
		startActivity(intent);
	}
	
	private void showVoiceRecord(){
		Intent intent = new Intent(TAContext.getAppContext(), VoiceRecorderActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Lists each option's text in response order. The tapped index selects the option id that is
	 * sent with NOTINTERESTED on a background thread.
	 */
	private void openNotInterestedReasonDialog(final MasterOptionsResponse.Get_master_options_response.Options[] response) {
		final CharSequence[] items = new CharSequence[response.length];
        for(int i = 0; i<response.length; i++)  items[i] = response[i].getPhone();
		  new AlertDialog.Builder(this)
		  .setTitle("Reason")
		  .setItems(items, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialoginterface, final int i) {
		    Thread submitUserActionThread = new Thread() {
			   public void run() {
				   try {			    											    
					  ServerDelegate.submitUserActionToServer("NOTINTERESTED", response[i].getOptionid());
				   } catch (TAException e) {
					  Log.e(TAContext.LOG_TAG, "Error submitting user action", e);
				   }
			   }
		    };
		    submitUserActionThread.start();
			}
		  })
		  .show();	  
	}

	/**
	 * The seek bar range is 0 to the DTMF stream maximum, and dragging sets the volume
	 * immediately. It must run after setContentView and before onKeyDown or onResume, which use
	 * both fields.
	 */
	public void initVolumeControls() { 
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.sb_volume_rocker);
			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					Utilities.addUiEvent(ClickStream.DRIVEMODE_SPEAKERVOLUME);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					audioManager.setStreamVolume(AudioManager.STREAM_DTMF, progress, 0);					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the drive-mode view and hides map content and footer. Since draw checks the drive-mode
	 * view, the overlay stops drawing. The guide opens once, and the countdown is cancelled so it
	 * cannot fire again.
	 */
	private void forceDriveMode() {
		// Check if there is a route so we can update the description
		String profileName = TARoutes.getRunningProfileName();
		if(profileName.equalsIgnoreCase(""))
			((TextView)findViewById(R.id.TextViewRouteDescription)).setText("No route selected");
		else
			((TextView)findViewById(R.id.TextViewRouteDescription)).setText(TARoutes.getRunningProfileName());
		
		if(TAConfigurations.getConfigurations().getBoolean("isFirstStartDriveModeGuide")){
			Intent intent = new Intent(this, DriveModeGuideActivity.class);
			startActivity(intent);
			TAConfigurations.getConfigurations().setString("isFirstStartDriveModeGuide", "false");
		}
		
		findViewById(R.id.btn_map_mode).setVisibility(View.GONE);
		findViewById(R.id.btn_routes).setVisibility(View.VISIBLE); 
		findViewById(R.id.driveModeON).setVisibility(View.VISIBLE);
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.footer).setVisibility(View.GONE);
		if(TARoutes.isProfileRunning())
			((TextView)findViewById(R.id.TextViewRouteDescription)).setText(TARoutes.getRunningProfileName());

		driveModeTimer.cancel();
	}
	
	/**
	 * The inverse of forceDriveMode. It also restarts the countdown, so drive mode can return
	 * after the idle time.
	 */
	private void forceMapMode() {
		findViewById(R.id.btn_map_mode).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_routes).setVisibility(View.GONE); 
		findViewById(R.id.driveModeON).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		findViewById(R.id.footer).setVisibility(View.VISIBLE);
		
		if(TARoutes.isProfileRunning())
			((TextView)findViewById(R.id.TextViewRouteDescription)).setText(TARoutes.getRunningProfileName());
		driveModeTimer.start();
	}
	
	private void startReportTraffic() {
		try{
			Intent intent = new Intent(TAContext.getAppContext(), ReportActivity.class);
			startActivity(intent);
		}catch(Throwable t) {
			GUIUtilities.showError("Error initiating Report Activity!",t);
		}
	}
	
	private void startRoutes() {
		try{
			Intent intent = new Intent();
			intent.setClassName(MapActivity.this.getBaseContext(), RoutesActivity.class.getName());
			// Request code 1. onActivityResult acts on the routes result codes without checking
			// the request code.
			startActivityForResult(intent, 1);
		}catch(Throwable t) {
			GUIUtilities.showError("Error going to routes screen!",t);
		}
	}
	
	private void startRecording() {
		try {
			GUIUtilities.recordClicked(recordButtonInMap, RoutesActivity.recordButtonInRoutes, null);
		} catch (Throwable t) {
			GUIUtilities.showError("Error executing record/stop!",t);
		}
	}
	

	/**
	 * Cancels the countdown while the screen is away and stores the last position as strings for
	 * the next onCreate. It then saves a State snapshot of the view in TAContext.
	 */
	@Override
	protected void onPause() {
		try {
			super.onPause();
			
			driveModeTimer.cancel();

			Point currentLocation = CurrentPosition.getCurrentPoint();
			if(currentLocation != null) {
				TAConfigurations.getConfigurations().setStrings(
					new String[] {	"LastLat", "LastLon" }, 
					new String[] { "" + currentLocation.getLat(), "" + currentLocation.getLog() });
			}
			
			State state = new State();
			state.mapCenter = map.getMapCenter();
			state.userRequestedRecenter = userRequestedRecenter;
			state.zoomLevel = map.getZoomLevel();
			state.hwyTrafficOn = hwyTrafficOn;
			
			TAContext.setMapActivityState(state);
		} catch (Throwable t) {
			GUIUtilities.showError("Error pausing activity.");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		TAContext.mainScreenStopped();
	}

	/**
	 * Removes every listener this activity and its overlay registered and cancels both timers. The
	 * static classes would otherwise keep calling into the destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			if(this.profileNameListener!=null)
				TARoutes.removeProfileNameListener(this.profileNameListener);
			if(this.locationListener!=null)
				TALocationManager.getInstance().removeListener(this.locationListener);
			TrafficState.removeListener(pathOverlay.mjrHwyTrafficListener);
			TrafficState.removeListener(pathOverlay.trafficListener);
			TARoutes.removePointRecordedListener(pathOverlay.pointRecordedListener);
			etaTimer.cancel();
			if(poisTimer!=null)
				poisTimer.cancel();
		} catch (Throwable e) {
			Log.e(TAContext.LOG_TAG, "Error destroying activity.");
		}
	}
	
	// ******************************************************************************
	// run voice recognition 
	// ******************************************************************************
	private void startVoiceRecognitionActivity() { 
		// For the first three sessions overall, and once per activity, it queues the instructions
		// clip and stores the raised count. It then blocks the calling thread for 3.5 seconds
		// before the recognizer opens. For example, a stored count of 2 plays the clip and stores
		// 3; later sessions skip it.
		int voiceSearchCounter = TAConfigurations.getConfigurations().getInt("VoiceSearchSessionCount");
		if(!isVoiceSearchInstructionsClipPlayed && voiceSearchCounter<3){
			String _mp3Name = null;
			if(TAConfigurations.getConfigurations().getString("VoiceSearchInstructionsMp3") == null || TAConfigurations.getConfigurations().getString("VoiceSearchInstructionsMp3").equals("")){
				_mp3Name = "welcome_mute.mp3";			        				
			}else {
				_mp3Name =	TAConfigurations.getConfigurations().getString("VoiceSearchInstructionsMp3");
			}
			try {
			
				TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
			
				isVoiceSearchInstructionsClipPlayed = true;
				voiceSearchCounter++;
				TAConfigurations.getConfigurations().setString("VoiceSearchSessionCount", Integer.toString(voiceSearchCounter));
			} catch (TAException e) {
				e.printStackTrace();
			}
			
			try {
				Thread.sleep(3500);
			} catch (InterruptedException e) {
				// ignore interruption
			}
		}
		// The recognizer's result comes back to onActivityResult with REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// LANGUAGE MODEL – The language model that is used by the 
		// voice recognizer to determine the results. The voice recognizer can either use the “free_form”
		// (which asks the remote server for any results of any length), or “web_search” which is tailored
		// for short phrases, such as web search terms
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		
		// Optional text prompt to show to the user when asking them to speak
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Say: [Direction] and [Street Name]");

		startActivityForResult(intent, REQUEST_CODE);
		// Resets the per-search state: the 503 clip may play again, and a new progress dialog is
		// created for the result.
		isSearchingTrafficClipPlayed = false;
		progressDialog = null;
}
	
	/**
	 * Handles three cases: voice results start a background search; route results may move the map
	 * and offer a push notification; an OK from settings recenters on the city.
	 */
	protected void onActivityResult(int requestCode, final int resultCode,final Intent data) {
		// Find Me via voice search
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {			
			final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			
			// Created only once per search, since startVoiceRecognitionActivity sets the field to
			// null. Cancel dismisses it and sets cancelSearch.
			if(progressDialog==null){
				progressDialog = new ProgressDialog(MapActivity.this);
				progressDialog.setMessage("Searching traffic. Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						cancelSearch=true;
					} 
				});
				progressDialog.show();
			}
			
			(new Thread(new Runnable() {
					@Override
					public void run() {
						// The search runs on its own thread because runVoiceSearchResults blocks
						// on the server and may sleep between retries.
						cancelSearch = false;
						runVoiceSearchResults(matches);
					}
			})).start();			
			
		} else if (resultCode == RoutesActivity.ROUTES_RECORD || resultCode == RoutesActivity.ROUTES_ACTIVATE) { 
			// Activation turns recentering and the highway toggle off and fits the map to the
			// route's start and end. If the route is missing, it falls back to the city center and
			// highway zoom, then switches to map mode.
			if (resultCode == RoutesActivity.ROUTES_ACTIVATE) {
				userRequestedRecenter = false;		
				findViewById(R.id.ImageButtonCenter).setSelected(userRequestedRecenter);
				if (((ToggleButton) this.findViewById(R.id.ToggleButtonHwyTraffic)).isChecked())
					((ToggleButton) this.findViewById(R.id.ToggleButtonHwyTraffic)).performClick();
				
				try{
					GeoPoint gp = Utilities.getCenterGeoPointForRoute(TARoutes.getCurrentRoute().getStartPoint().getLatitudeE6()/1E6, TARoutes.getCurrentRoute().getStartPoint().getLongitudeE6()/1E6, TARoutes.getCurrentRoute().getEndPoint().getLatitudeE6()/1E6, TARoutes.getCurrentRoute().getEndPoint().getLongitudeE6()/1E6);
					map.getController().setCenter(gp);
					int spanLat = Math.abs(TARoutes.getCurrentRoute().getStartPoint().getLatitudeE6() - TARoutes.getCurrentRoute().getEndPoint().getLatitudeE6()) ;
					int spanLog=Math.abs(TARoutes.getCurrentRoute().getStartPoint().getLongitudeE6() - TARoutes.getCurrentRoute().getEndPoint().getLongitudeE6());
					map.getController().zoomToSpan(spanLat,spanLog);
				}
				catch(NullPointerException e){
					map.getController().setZoom(TAConfigurations.getConfigurations().getInt("Zoom-MjrHwy"));
					map.getController().setCenter(new GeoPoint(
							(int)(TAConfigurations.getConfigurations().getDouble("CityLat")*1E6),
							(int)(TAConfigurations.getConfigurations().getDouble("CityLon")*1E6)));
				}
				map.invalidate();
				
				this.forceMapMode();
			}
			
			//Prompt for notification here
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		// Offered once per profile, using the "prompt-" plus profile id key. If that lookup
    		// throws NullPointerException, the prompt is still shown and the key stored.
    		alert.setTitle("Attention");
    		alert.setMessage("Would you like to couple this route with a personalized push notification?");
    		alert.setCancelable(false);
    		alert.setNegativeButton("No",
  				new DialogInterface.OnClickListener() {
  				public void onClick(DialogInterface dialog, int which) {
  					dialog.dismiss();
  				}
  				});
	
    		alert.setPositiveButton("Yes",
    				new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					Intent intent = new Intent(TAContext.getAppContext(), NotificationCentreAddOrEditActivity.class);
    					NotificationData notification = new NotificationData();
    		        	// The name is the profile name, then "#schedule-", then a 14-digit
    		        	// timestamp from year to seconds, which keeps names for the same route
    		        	// distinct.
    		        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    		        	String timestamp = sdf.format(new java.util.Date());
    		        	notification.setAppVersion(TAContext.getAppVersion());
    		        	notification.setName(TARoutes.getRunningProfileName()+"#schedule-"+timestamp);
    		        	notification.setDeviceId(TAContext.getHashedDeviceID());
    		        	notification.setRouteName(TARoutes.getRunningProfileName());
    		        	notification.setProfileId(TARoutes.getRunningProfileID());
    		        	notification.setActive(true);
    		        	intent.putExtra("notificationObject", notification);
    		        	intent.putExtra("isAddingRunningRoute", true);
    					startActivity(intent);
    				}
    				});
    		try{
    		if(!TAConfigurations.getConfigurations().getBoolean("prompt-"+TARoutes.getRunningProfileID())){
	    		alert.create().show();
	    		TAConfigurations.getConfigurations().setString("prompt-"+TARoutes.getRunningProfileID(), "true");
	    	}
    		}catch(NullPointerException e){
    			alert.create().show();
	    		TAConfigurations.getConfigurations().setString("prompt-"+TARoutes.getRunningProfileID(), "true");
    		}
		}else if (resultCode == RESULT_OK && requestCode == 1616){
			// Recentering map upon back to map
			userRequestedRecenter = false;		
			findViewById(R.id.ImageButtonCenter).setSelected(userRequestedRecenter);
			// Set the Map's Center
			map.getController().setZoom(TAConfigurations.getConfigurations().getInt("Zoom-MjrHwy"));
			map.getController().setCenter(new GeoPoint(
					(int)(TAConfigurations.getConfigurations().getDouble("CityLat")*1E6),
					(int)(TAConfigurations.getConfigurations().getDouble("CityLon")*1E6)));
			map.invalidate();
			this.forceMapMode();
		}
	}
	
	/**
	 * Runs on a worker thread. It sends the position, or -1,-1 without a valid fix, and the spoken
	 * matches to the server. A failure, an unparseable reply or a no-match case dismisses the
	 * progress dialog and queues the no-match clip. A cancelled search returns silently. A reply
	 * with no error logs and plays the alerts. An error code of "503" plays its error alert once,
	 * waits 5 seconds, and calls this method again unless cancelled.
	 */
	protected synchronized void runVoiceSearchResults(final ArrayList<String> matches) {
		String responseString;
		try {
			if(CurrentPosition.isValid()){
				responseString = ServerDelegate.getTrafficFromSearch(CurrentPosition.getCurrentPoint().getLat(),CurrentPosition.getCurrentPoint().getLog(),matches);
			}else{
				responseString = ServerDelegate.getTrafficFromSearch(-1,-1,matches);
			}
		} catch (Throwable t) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String _mp3Name = null;
			if(TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3") == null || TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3").equals("")){
				_mp3Name = "welcome_mute.mp3";			        				
			}else {
				_mp3Name =	TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3");
			}
			try {
			    TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
			} catch (TAException e) {
				e.printStackTrace();
			}
			Log.e(TAContext.LOG_TAG,
					"Error getting traffic via voice search!", t);
			return;
		}
		if (cancelSearch) {
			return;
		}
		
		// A null or empty reply falls through without further action.
		if (responseString != null && !"".equals(responseString)) {
			try {
    			searchedTrafficState = (TrafficState) JSONSerializer.readObject(responseString, TrafficState.class);
    		} catch (TAException e) {
    			if (progressDialog.isShowing()) {
    				progressDialog.dismiss();
    			}
    			String _mp3Name = null;
				if(TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3") == null || TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3").equals("")){
					_mp3Name = "welcome_mute.mp3";			        				
				}else {
					_mp3Name =	TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3");
				}
    			try {
    			    TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
				} catch (TAException tae) {
					tae.printStackTrace();
				}
    			return;	
    		}
			TrafficState.Alerts alerts = searchedTrafficState.getAlerts();
			TrafficState.Error errors = searchedTrafficState.getError();
	    			    	
			
			// Results are acted on only while the app is in the foreground and no phone call is in
			// progress.
			if (TAContext.isInForground() && ((TelephonyManager)TAContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				if(errors == null){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
		    		
		    		// Record the recognized input and the returned mp3 data in the log
		    		voiceSearchLog += "INPUT\n==========\n";
		    		// Logs at most the first four matches, for example "(0) north main (1) north
		    		// maine ".
		    		for (int i = 0; i < matches.size() && i < 4; i++) {
		    			voiceSearchLog += "(" + i + ") " + matches.get(i)+ " ";
		    		}
		    		
    					voiceSearchLog += "\n";
    					voiceSearchLog += "OUTPUT\n==========\n";
		    		
		    		// Splits the raw reply on the quoted mp3 key. The pieces after the first,
		    		// second and third keys are logged; the third is cut at the quoted id key. A
		    		// reply with two mp3 keys gives three pieces, and pieces 1 and 2 are logged
		    		// whole.
		    		String[] dataStrings = responseString.split("\"mp3\"");
		    		
    					// Logs what follows the first three "mp3" keys, the third up to its "id".
    					for (int i = 1; i < dataStrings.length && i < 4; i++)
    						voiceSearchLog += (i < 3 ? dataStrings[i] : dataStrings[i].split("\"id\"")[0]);
    					voiceSearchLog += "\n\n";
		    		
		    		// processAlerts returns false when nothing was played, and the no-match clip
		    		// is queued instead.
		    		if (!TAAlerts.processAlerts(alerts, true,false)) {
		    			String _mp3Name = null;
						if(TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3") == null || TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3").equals("")){
							_mp3Name = "welcome_mute.mp3";			        				
						}else {
							_mp3Name =	TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3");
						}
						try {
						    TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
						} catch (TAException e) {
							e.printStackTrace();
						}
		    		}
		    		// Sets clear back to false and schedules ClearSearchedTrafficPaths to set it
		    		// true after 60 seconds.
		    		this.clear = false;
					Timer clearSearchedPath = new Timer();
					clearSearchedPath.schedule(new ClearSearchedTrafficPaths(), 1*60*1000);
				} else if(errors.getCode().equalsIgnoreCase("404")){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String _mp3Name = null;
					if(TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3") == null || TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3").equals("")){
						_mp3Name = "welcome_mute.mp3";			        				
					}else {
						_mp3Name =	TAConfigurations.getConfigurations().getString("VoiceSearchNoMatchMp3");
					}
					try {
					    TAAlerts.addClipToClipsStack(TAAlerts.getAlert(_mp3Name));
					} catch (TAException e) {
						e.printStackTrace();
					}
					
				} else if(errors.getCode().equalsIgnoreCase("503")){
					// Only the first 503 reply of a search plays the error alert; retries stay
					// silent.
					if (!this.isSearchingTrafficClipPlayed) {
						this.isSearchingTrafficClipPlayed=true;
		                TAAlerts.processErrorAlerts(errors);
		                
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// ignore interruption
					}
					// Rechecked after the wait so a Cancel pressed during the 5 seconds stops
					// further retries.
					if (!cancelSearch) {
						this.runVoiceSearchResults(matches);
					}
				}
			}
		}
	} 
}
