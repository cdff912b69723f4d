/*
 * Lets the user enter a start and an end address (typed, autocompleted from a cached list, or
 * taken from a contact's postal address), asks the server for candidate routes, and draws them on
 * a map with incident icons, route balloons and start and end pins. A press of Find checks the
 * input and then runs two threads in turn: the first makes a request and either reports an error,
 * offers a "Did you mean?" address dialog, or draws the routes; the second makes a follow-up
 * request and draws the result or starts a timer. The timer polls the server on its own thread
 * until traffic is loaded. findRoutesResponse is shared: worker threads replace it, while
 * drawMarkers and the PathOverlay draw pass read it on the UI thread. PathOverlay draws each
 * route's polylines shifted sideways by a configured pixel offset, plus highway lines that it
 * rebuilds only after a touch gesture ends.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.ixbenix.ctv.android.json.FindRoutesResponse;
import com.ixbenix.ctv.android.json.Incidents;
import com.ixbenix.ctv.android.json.Mp3;
import com.ixbenix.ctv.android.json.Polylines;
import com.ixbenix.ctv.android.json.Routes;
import com.readystatesoftware.maps.OnSingleTapListener;
import com.readystatesoftware.maps.TapControlledMapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Registered as the text watcher of both address fields; its three TextWatcher callbacks near the
 * end of the class have empty bodies.
 */
public class RouteFinderActivity extends MapActivity implements TextWatcher {
	protected Thread routeFinderThread;
	protected Thread loadTrafficThread;
	/**
	 * Built on each Find press from the hashed device id, "|" and the route time, and sent with
	 * every request for that search, timer polls included.
	 */
	protected String routeId;
	protected String startAddress;
	protected String endAddress;
	/**
	 * Current position as decimal strings, or the coordinates from the launching intent when there
	 * is no fix; null when neither is available.
	 */
	protected String startLat;
	protected String startLog;
	/**
	 * Read by PathOverlay: the route whose index equals this value is drawn fully opaque and the
	 * others at alpha 0x88.
	 */
	public static int selectedRoute;
	/**
	 * Flipped by each swap press; it is copied to isSwapOn only when Find is pressed, so a swap
	 * after a search does not change the search already running.
	 */
	protected boolean swapToggle;
	protected int shortestRouteTime;
	protected boolean isSwapOn;
	private PathOverlay pathOverlay;
	/**
	 * The most recent route overlay built by drawMarkers; the single-tap listener and
	 * clearMapOverlays hide its balloons.
	 */
	MarkerWithRouteOverlay routeOverlay;
	Drawable drawable;
	List<Overlay> mapOverlays;
	InputMethodManager imm;
	TapControlledMapView mapView;
	
	/**
	 * These request codes travel through the contact picker and come back in onActivityResult,
	 * where they decide which field receives the address.
	 */
	private static final int CONTACT_PICKER_RESULT_FOR_START_ADDRESS = 1001;
	private static final int CONTACT_PICKER_RESULT_FOR_END_ADDRESS = 1002;
	
	/**
	 * The CachedAddresses setting split on ':', shown as autocomplete suggestions in both address
	 * fields.
	 */
	private String[] cachedAddresses;
	private ArrayAdapter<String> arrayAdapter;
	private AutoCompleteTextView startTextView;
	private AutoCompleteTextView endTextView;
	 
	@Override
	public void onResume() {
	    // The current activity is recorded first because showCandidateAddressList builds its
	    // dialog on TAContext.getCurrentActivity().
	    TAContext.setCurrentActivity(this);
	    super.onResume();
	}
	
	protected LinearLayout showLoading;
	protected TextView loadingTextView;
	
	@Override
	public void finish() {
	    // Cancelling the timer before closing stops a pending onFinish from starting one more poll
	    // thread.
	    loadTrafficTimer.cancel();
	    super.finish();
	}
	
	/**
	 * Null until the first reply; it is then replaced by each server reply on a worker thread, and
	 * PathOverlay.draw checks it for null before drawing route lines.
	 */
	protected FindRoutesResponse findRoutesResponse;
	protected boolean isFindButtonPressed = false;
	protected Thread initialRouteFinderSearchThread;
	/**
	 * Set to true while a new search runs and back to false by drawMarkers on an initial press, so
	 * highway lines stay hidden between the two.
	 */
	protected boolean hideHwyLines = false;
	/**
	 * When true, the next highway draw rebuilds the cached highway paths and then clears the flag;
	 * it is set when a gesture ends and after each new search.
	 */
	protected boolean createAllHwyPaths = true;
	protected boolean createAllAltRoutePaths = true;
	
	/**
	 * True when the addresses came from the "Did you mean?" dialog; routeFinderThread then draws
	 * pins and recenters, because the first thread returned without drawing.
	 */
	protected boolean isFromCandidateAddressList;
	private CountDownTimer loadTrafficTimer;

	/**
	 * Reads the postal address of the picked contact: the contact id is the last path segment of
	 * the returned URI, the StructuredPostal rows for that id are queried, and the first row's
	 * DATA column is taken. The field is updated in finally, so after a failed query the field is
	 * set to "" and the toast appears. For example, a contact with no postal rows makes
	 * moveToFirst false, leaves the address as "", clears the field and shows the toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == Activity.RESULT_OK) {
	    	Cursor cursor = null;
	        String address = "";
	        try {
	            Uri result = data.getData();
	            Log.v("contacttag", "Got a contact result: " + result.toString());
	            String id = result.getLastPathSegment();
	            cursor = getContentResolver().query(CommonDataKinds.StructuredPostal.CONTENT_URI,
	                    null,
	                    CommonDataKinds.StructuredPostal.CONTACT_ID + "=?",
	                    new String[]{ id },
	                    null);
	            int addressIdx = cursor.getColumnIndex(CommonDataKinds.StructuredPostal.DATA);
	            if (cursor.moveToFirst()) {
	                address = cursor.getString(addressIdx);
	                Log.v("contacttag", "Got address: " + address);
	                
	            } else {
	            	Log.w("contacttag", "No results");
	            }
	        } catch (Exception e) {
	        	Log.e("contacttag", "Failed to get address data", e);
	        } finally {	
	        	if (cursor != null) {
	                cursor.close();
	            }
	        	// Any other request code leaves both fields unchanged, but the empty-address toast
	        	// can still appear.
	        	switch (requestCode) {
		            case CONTACT_PICKER_RESULT_FOR_START_ADDRESS:
		            	startTextView.setText(address);
		            	break;
		            case CONTACT_PICKER_RESULT_FOR_END_ADDRESS:
		            	endTextView.setText(address);
		            	break;
	            }
	        	if (address.length() == 0) {
	                Toast.makeText(RouteFinderActivity.this, "No address found for contact.", Toast.LENGTH_LONG).show();
	            }
	        }
	
	    } else {
	        Log.w("contacttag", "Warning: activity result not ok");
	    }
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While this screen is in front, the volume keys control the DTMF stream.
		this.setVolumeControlStream(AudioManager.STREAM_DTMF);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Dismiss the keyguard
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Show while locked
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		setContentView(R.layout.layout_route_finder);
		showLoading = (LinearLayout) this.findViewById(R.id.loading);
		loadingTextView = (TextView) this.findViewById(R.id.txt_loading);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    mapView = (TapControlledMapView) findViewById(R.id.mapView);
	    mapView.setBuiltInZoomControls(false);
	    // A single tap on the map closes every balloon opened on the last route overlay.
	    mapView.setOnSingleTapListener(new OnSingleTapListener() {
			
			@Override
			public boolean onSingleTap(MotionEvent e) {
			    if (routeOverlay != null) {
			        routeOverlay.hideAllBalloons();
			    }
			    return true;
			}
		});
		mapView.getController().setZoom(TAConfigurations.getConfigurations().getInt("Zoom-Android"));
	    // GeoPoint takes microdegrees, so the configured degrees are multiplied by 1E6; for
	    // example, 43.65 becomes 43650000.
	    mapView.getController().setCenter(new GeoPoint((int) (TAConfigurations.getConfigurations().getDouble("CityLat") * 1E6), (int) (TAConfigurations.getConfigurations().getDouble("CityLon")*1E6)));
	    mapOverlays = mapView.getOverlays();
	    // Created once; because clearMapOverlays removes every overlay, this overlay is added back
	    // here and again in drawMarkers.
	    pathOverlay = this.new PathOverlay(mapView, mapView.getProjection());
	    
		startTextView = ((AutoCompleteTextView) findViewById(R.id.txt_start));
		endTextView = ((AutoCompleteTextView) findViewById(R.id.txt_end));
	    try {
		    // If the setting is null, split throws the NullPointerException caught below, and the
		    // fields get neither an adapter nor a watcher. The list is copied into an ArrayList
		    // because the adapter's clear and addAll in cacheAddresses would fail on the
		    // fixed-size list that Arrays.asList returns.
		    cachedAddresses = TAConfigurations.getConfigurations().getString("CachedAddresses").split(":");
		    arrayAdapter = new ArrayAdapter<String>(RouteFinderActivity.this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(Arrays.asList(cachedAddresses)));
		    startTextView.addTextChangedListener(this);
		    startTextView.setAdapter(arrayAdapter);
		    endTextView.addTextChangedListener(this);
		    endTextView.setAdapter(arrayAdapter);
	    }catch(NullPointerException e) { 
	    	//if there's nothing in CachedAddresses
	    }
	    
	    if (!mapOverlays.contains(pathOverlay)) {
	    	mapOverlays.add(pathOverlay);
	    }
	    
	    // The delay is RouteFinderLoadTrafficDelay seconds times 1000, or 10000 ms when unset; for
	    // example, a value of 5 gives 5000 ms. Each run fires onFinish once, and repeat polling
	    // comes from onFinish starting the timer again.
	    this.loadTrafficTimer = new CountDownTimer((TAConfigurations.getConfigurations().getString("RouteFinderLoadTrafficDelay") == null) ? 10000 : TAConfigurations.getConfigurations().getInt("RouteFinderLoadTrafficDelay") * 1000, 1000) {

		     public void onTick(long millisUntilFinished) {
		    	 //do nothing
		     }

		     public void onFinish() {
		    	 // onFinish runs on the main thread where the timer was created, so the blocking
		    	 // server call runs on a new thread for each expiry.
		    	 RouteFinderActivity.this.loadTrafficThread = new Thread() {
		    		 @Override
		    		 public void run() {
		    			 try {
		    				 // The server is asked again only while the held response lacks
		    				 // traffic. An error code ends polling, because the timer is not
		    				 // restarted on that path.
		    				 if(!RouteFinderActivity.this.findRoutesResponse.getTrafficLoaded()) {
			    				 RouteFinderActivity.this.findRoutesResponse = ServerDelegate.getRouteFinderResponseFromServer(RouteFinderActivity.this.routeId, RouteFinderActivity.this.startAddress, RouteFinderActivity.this.isSwapOn, RouteFinderActivity.this.startLat, RouteFinderActivity.this.startLog, RouteFinderActivity.this.endAddress);
				    			 if (!RouteFinderActivity.this.findRoutesResponse.getErrorCode().equalsIgnoreCase("")) {
								    	RouteFinderActivity.this.showLoading(false, "");
								        GUIUtilities.showError(RouteFinderActivity.this.findRoutesResponse.getErrorMessage());
								        return;
								    }
		    				 }
			    			// Both branches redraw the incident and route markers without pins or
			    			// recentering. Only the branch without traffic restarts the timer, so
			    			// polls repeat every delay until traffic arrives or the activity is
			    			// finishing.
			    			if(RouteFinderActivity.this.findRoutesResponse.getTrafficLoaded()) {
			    				GUIUtilities.showText("Traffic loaded.", Toast.LENGTH_SHORT);
		    				RouteFinderActivity.this.showLoading(false, "");
					    		
			    				RouteFinderActivity.this.drawMarkers(false, true, true, false);
			    				RouteFinderActivity.this.mapView.postInvalidate();
					    	} else {
					    		RouteFinderActivity.this.drawMarkers(false, true, true, false);
					    		RouteFinderActivity.this.mapView.postInvalidate();
					    		if (!RouteFinderActivity.this.isFinishing())
					    			RouteFinderActivity.this.loadTrafficTimer.start();//tick again until traffic loaded
					    	}
		    			 } catch (TAException e) {
		    				 // A server failure stops polling and hides the loading banner.
		    				 RouteFinderActivity.this.loadTrafficTimer.cancel();
		    				 RouteFinderActivity.this.showLoading(false, "");
		    				 GUIUtilities.showError("Oops. We had an issue getting a response from our server. Please try again later.");
		    			 }
		    		 }
		    	 };
		    	 RouteFinderActivity.this.loadTrafficThread.start();
		     }
		};
	    
	    
	    
		
		findViewById(R.id.btn_map).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns result code 12 to the caller; finish also cancels the traffic timer.
				RouteFinderActivity.this.setResult(12);
				RouteFinderActivity.this.finish();
			}
		});
		
		findViewById(R.id.btn_contact_picker_start).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RouteFinderActivity.this.doLaunchContactPicker(v, CONTACT_PICKER_RESULT_FOR_START_ADDRESS);
			}
		});
		
		findViewById(R.id.btn_contact_picker_end).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RouteFinderActivity.this.doLaunchContactPicker(v, CONTACT_PICKER_RESULT_FOR_END_ADDRESS);
			}
		});
		
		
		swapToggle = false;
		// Swaps the two field texts and their hints; the hints show which end stands for the
		// current location under the new toggle value.
		findViewById(R.id.btn_swap).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempStartAddress = startTextView.getText().toString();
				String tempEndAddress = endTextView.getText().toString();
				startTextView.setText(tempEndAddress);
				endTextView.setText(tempStartAddress);
				if (swapToggle) {
					swapToggle = false;
					startTextView.setHint("Start: Current Location");
					endTextView.setHint("End: Street, City");
				} else {
					swapToggle = true;
					startTextView.setHint("Start: Street, City");
					endTextView.setHint("End: Current Location");
				}
			}
		});
		
		isSwapOn = false;
		findViewById(R.id.btn_find).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isSwapOn = swapToggle;
				isFindButtonPressed = true;
				imm.hideSoftInputFromWindow(startTextView.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(endTextView.getWindowToken(),0);

				// Each press builds a fresh route id, so polls and follow-up requests belong to
				// this search only.
				RouteFinderActivity.this.routeId = TAContext.getHashedDeviceID()+"|"+TAContext.getRouteTime();
				RouteFinderActivity.this.startAddress = startTextView.getText().toString();
				RouteFinderActivity.this.endAddress = endTextView.getText().toString();
				
				startTextView.clearFocus();
				endTextView.clearFocus();
				
				// Both values come from the same current point, so both are null when there is no
				// fix.
				startLat = (CurrentPosition.getCurrentPoint() == null ? null : Double.toString((CurrentPosition.getCurrentPoint().getLat())));
				startLog = (CurrentPosition.getCurrentPoint() !=null ? Double.toString((CurrentPosition.getCurrentPoint().getLog())) : null);
				// When the intent says it comes from the map app, the coordinates it carries are
				// used as the start position in place of a missing fix.
				if((startLat == null || startLog == null) && getIntent().getBooleanExtra("isFromGoogleMaps", false)) {
					startLat = getIntent().getStringExtra("latFromGoogleMaps");
					startLog = getIntent().getStringExtra("logFromGoogleMaps");
				}
				
				// Stops polling for the previous search before a new one begins.
				RouteFinderActivity.this.loadTrafficTimer.cancel();
				
				// With swap on, the end is the current location, so a start address is required,
				// and a blank end is allowed only when a position is known; without swap the rules
				// are mirrored. For example, swap off, end "Main St", blank start and no fix gives
				// the GPS error and no request.
				if(isSwapOn) {
					if(startAddress.equalsIgnoreCase("")) {
						showLoading(false, "");
						GUIUtilities.showError("Please enter a starting address.");
						return;
					}
					if(endAddress.equalsIgnoreCase("") && (startLat == null || startLog == null)) {
						showLoading(false, "");
						GUIUtilities.showError("Your current location cannot be found, please input a destination address for now or wait for a GPS fix");
						return;
					}
				} else {
					if(endAddress.equalsIgnoreCase("")) {
						showLoading(false, "");
						GUIUtilities.showError("Please enter a destination address.");
						return;
					}
					if (startAddress.equalsIgnoreCase("") && (startLat == null || startLog == null)) {
						showLoading(false, "");
						GUIUtilities.showError("Your current location cannot be found, please input a starting address for now or wait for a GPS fix");
						return;
					}
				}
				// Old markers are cleared and highway lines hidden until drawMarkers, on an
				// initial press, turns them back on.
				clearMapOverlays();
				hideHwyLines = true;
				mapView.invalidate();
				RouteFinderActivity.this.isFromCandidateAddressList = false;
				// The first request passes false as its last argument. It either reports an error,
				// opens the address dialog (which starts routeFinderThread later), or caches the
				// addresses, draws everything and starts routeFinderThread itself.
				// routeFinderThread is assigned below before this thread is started, so the
				// reference is already set when run reaches it.
				initialRouteFinderSearchThread = new Thread() {
					public void run() {
						try {
							showLoading(true, "Loading routes...");
							findRoutesResponse = ServerDelegate.getRouteFinderResponseFromServer(RouteFinderActivity.this.routeId,
									startAddress, RouteFinderActivity.this.isSwapOn, RouteFinderActivity.this.startLat, RouteFinderActivity.this.startLog, endAddress, false);
							
							if (!findRoutesResponse.getErrorCode().equalsIgnoreCase("")) {
								showLoading(false, "");
								GUIUtilities.showError(findRoutesResponse.getErrorMessage());
							} else if (findRoutesResponse.getCandidateOriginAddresses().length > 0
									&& findRoutesResponse.getCandidateDestinationAddresses().length > 0) {
								
								showCandidateAddressList(findRoutesResponse.getCandidateOriginAddresses(), findRoutesResponse.getCandidateDestinationAddresses());
							} else if (findRoutesResponse.getCandidateOriginAddresses().length > 0) {
								
								showCandidateAddressList(findRoutesResponse.getCandidateOriginAddresses(), null);
							} else if (findRoutesResponse.getCandidateDestinationAddresses().length > 0) {
								
								showCandidateAddressList(null, findRoutesResponse.getCandidateDestinationAddresses());
							} else {
								
								//save addresses to local storage
								cacheAddresses(startAddress, endAddress);
								
								showLoading(true, "Select routes or wait for travel time...");
								drawMarkers(true, true, true, true);
								mapView.postInvalidate();
								// A Thread can be started only once, and this thread is created
								// anew on each Find press.
								routeFinderThread.start();
							}
						} catch (TAException e) {
							showLoading(false, "");
							GUIUtilities.showError("Oops. We had an issue getting a response from our server. Please try again later.");
						}
					}
				};

				// The follow-up request passes true as its last argument and reads the
				// startAddress and endAddress fields, which the candidate dialog may have replaced
				// with the chosen entries.
				routeFinderThread = new Thread() {
					public void run() {
						try {
							findRoutesResponse = ServerDelegate.getRouteFinderResponseFromServer(
									RouteFinderActivity.this.routeId, 
									RouteFinderActivity.this.startAddress, 
									RouteFinderActivity.this.isSwapOn, 
									RouteFinderActivity.this.startLat, 
									RouteFinderActivity.this.startLog, 
									RouteFinderActivity.this.endAddress, true);
							if (!findRoutesResponse.getErrorCode().equalsIgnoreCase("")) {
								showLoading(false, "");
								GUIUtilities.showError(findRoutesResponse.getErrorMessage());
							} else if (findRoutesResponse.getTrafficLoaded()) {
								showLoading(false, "");
								GUIUtilities.showText("Traffic loaded.", Toast.LENGTH_SHORT);
								if (isFromCandidateAddressList) {
									drawMarkers(true,true, true, true);
								} else {
									drawMarkers(false,true, true, false);
								}
								mapView.postInvalidate();
							} else {
								// Without traffic the banner stays up, and the timer keeps polling
								// until traffic arrives; the candidate path still draws now
								// because nothing was drawn before.
								showLoading(true, "Select routes or wait for travel time...");
								if (isFromCandidateAddressList) {
									drawMarkers(true,true, true, true);
									mapView.postInvalidate();
								}
								if (!isFinishing())
									loadTrafficTimer.start();//tick until traffic loaded
							}
						} catch (Throwable e) {
							showLoading(false, "");
							GUIUtilities
									.showError("Oops. We had an issue getting a response from our server. Please try again later.");
						}
					}
				};
				initialRouteFinderSearchThread.start();// initial call to the server
			}
		});
		// Launched with a destination: the end field is filled and Find is pressed by code, after
		// all listeners are set so the click reaches its handler.
		if (getIntent().getBooleanExtra("isFromGoogleMaps", false)) {
			endTextView.setText(getIntent().getStringExtra("destFromGoogleMaps"));
			findViewById(R.id.btn_find).performClick();
		}
		
	}
	
	/**
	 * Worker threads call this, so the change is posted to the UI thread; the text is set only
	 * when the banner is shown.
	 */
	private void showLoading(final boolean isShown, final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(isShown) {
					RouteFinderActivity.this.loadingTextView.setText(text);
					RouteFinderActivity.this.showLoading.setVisibility(View.VISIBLE);
				} else {
					RouteFinderActivity.this.showLoading.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Does nothing until a route overlay exists; after that it removes every overlay, pathOverlay
	 * included, which drawMarkers adds back.
	 */
	private void clearMapOverlays() {
		if(!mapOverlays.isEmpty() && routeOverlay != null) {
			routeOverlay.hideAllBalloons();
			mapOverlays.clear();
		}
	}
	
	/**
	 * The extension is removed before the name lookup: "accident.png" becomes "accident", while
	 * ".png" (dot at index 0) stays unchanged. An identifier of 0 means no drawable has that name,
	 * so the generic icon is used.
	 */
	private Drawable getIncidentImage(String pngName) {
		int pngNameResourceId;
		String resourceName = pngName;
		Drawable image;
		int dotIndex = pngName.indexOf('.');
		if (dotIndex > 0) {
			resourceName = resourceName.substring(0, dotIndex);
		}
		pngNameResourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
		
		if(pngNameResourceId != 0){
			image = getResources().getDrawable(getResources().getIdentifier(resourceName, "drawable", getPackageName()));
		} else {
			image = getResources().getDrawable(R.drawable.otherissues_icon);
		}
		return image;
	}
	
	/**
	 * The flags choose what is drawn: recentering and balloon choice for an initial press,
	 * incident icons, route markers, and start and end pins. It runs on the UI thread because it
	 * changes the overlay list.
	 */
	private void drawMarkers(final boolean isInitialButtonPress, final boolean isDrawIncidentMarker, final boolean isDrawRouteMarker, final boolean isDrawStartEndPins) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (!mapOverlays.contains(pathOverlay)) {
					mapOverlays.add(pathOverlay);
				}
				// A redraw replaces the incident and route markers drawn before, and their balloons.
				if (isDrawRouteMarker && routeOverlay != null)
					routeOverlay.hideAllBalloons();
				// Old incident or route overlays are removed only for the kinds being redrawn; the
				// loop walks a copied array so that removing from the list does not disturb the
				// iteration.
				for (Overlay overlay : mapOverlays.toArray(new Overlay[0])) {
					if ((isDrawIncidentMarker && overlay instanceof MarkerWithAudioOverlay) || (isDrawRouteMarker && overlay instanceof MarkerWithRouteOverlay))
						mapOverlays.remove(overlay);
				}

				// Labels the balloons "Route 1", "Route 2" and so on, in the order the response
				// lists the routes.
				int routeCount = 1;
				
				boolean isFirstRouteAfterTrafficLoaded = true;
				boolean isFirstRouteBeforeTrafficLoaded = true;
				int shortestTravelTime = 0;
				double shortestDistance = 0.0;
			
				// Each route gets its own route overlay and one overlay per incident.
				for (Routes route : (findRoutesResponse.getRoutes())) {
					//Create icon overlays for incidents
					if(isDrawIncidentMarker) {
						for (Incidents incident : route.getIncidents()) {
							drawable = getIncidentImage(incident.getIcon());
							Mp3[] incidentMp3s = incident.getMp3();
							MarkerWithAudioOverlay incidentOverlay = new MarkerWithAudioOverlay(
									drawable, RouteFinderActivity.this, incidentMp3s);
							GeoPoint incidentPoint = new GeoPoint((int) (incident.getLocation().getLat()*1e6),
							(int) (incident.getLocation().getLog()*1e6));
							OverlayItem incidentOverlayItem = new OverlayItem(incidentPoint, null, null);
							incidentOverlay.addOverlay(incidentOverlayItem);
							mapOverlays.add(incidentOverlay);
						}
					}
					
					//Create route overlay object
					if (isDrawRouteMarker) {
						// marker2 marks routes whose times include traffic, and marker marks
						// routes without it.
						if(findRoutesResponse.getTrafficLoaded()) {
							drawable = getResources().getDrawable(R.drawable.marker2);
						} else {
							drawable = getResources().getDrawable(R.drawable.marker);
						}
						routeOverlay = new MarkerWithRouteOverlay(drawable, mapView, route,
								findRoutesResponse.getMatchedOriginAddress(), findRoutesResponse.getMatchedDestinationAddress(), isSwapOn, routeCount);
						routeOverlay.setShowClose(true);
						routeOverlay.setShowDisclosure(true);
						routeOverlay.setSnapToCenter(false);

						GeoPoint point = new GeoPoint((int) (route.getAnnotationGeoPoint().getLat()*1e6),
								(int) (route.getAnnotationGeoPoint().getLog()*1e6));
						
						// An avoid reason takes the place of the time. From 1 to 59 minutes the
						// label is "N min"; 60 and over splits into hours and minutes, so 135
						// gives "2 hr 15 min"; 0 or less stays "--".
						String t = "--";
						if(!route.getAvoidReason().equalsIgnoreCase("")) {
							t = route.getAvoidReason();
						} else if(route.getTravelTimeMins() >= 1 && route.getTravelTimeMins() < 60) {
							t = Integer.toString(route.getTravelTimeMins())+" min";
						} else if(route.getTravelTimeMins() >= 60) {
							int hr = route.getTravelTimeMins()/60;
							int min = route.getTravelTimeMins()%60;
							t = Integer.toString(hr)+" hr " +Integer.toString(min)+" min";
						}
						
						OverlayItem overlayItem;
						// Metric lengths of 1 km or more are shown as km, and shorter ones in
						// metres, so 0.45 km gives "450 m". Imperial multiplies by 0.621371: 2 km
						// gives "1.24 mi", and 0.5 km gives 0.31 mi, below 1, so
						// round(0.5*3280.84) = 1640 ft.
						if (TAConfigurations.getConfigurations().getBoolean("MetricSystemEnabled")) {
							overlayItem = new OverlayItem(point, "Route "
									+ Integer.toString(routeCount++), "Travel time: " + t + "\nDistance: "
									+ ((route.getLengthKM() >= 1) ? route.getLengthKM() + " km" : Math.round(route.getLengthKM() * 1000) + " m"));
						} else {
							overlayItem = new OverlayItem(point, "Route "
									+ Integer.toString(routeCount++), "Travel time: " + t + "\nDistance: "
									+ (((route.getLengthKM() * 0.621371) >= 1) ? String.format("%.2f",(route.getLengthKM() * 0.621371)) + " mi" : Math.round(route.getLengthKM() * 3280.84) + " ft"));
						}
						
						routeOverlay.addOverlay(overlayItem);
					}
					
					// Before traffic, on an initial press, the shortest route's balloon is opened:
					// the first route is tapped, and any later route that is strictly shorter taps
					// its own overlay, so a tie keeps the earlier route.
					if(isInitialButtonPress) {
						if (!findRoutesResponse.getTrafficLoaded()) {
							if(isFirstRouteBeforeTrafficLoaded) {
								isFirstRouteBeforeTrafficLoaded = false;
								shortestDistance = route.getLengthKM();
								routeOverlay.onTap(0);
							}
							if(route.getLengthKM() < shortestDistance) {
								shortestDistance = route.getLengthKM();
								routeOverlay.onTap(0);
							}
						}
					}
					
					// With traffic, the route with the least travel time is opened whatever the
					// press; for example, times 30, 25 and 25 open route 1, then route 2, and
					// leave route 3 closed.
					if (findRoutesResponse.getTrafficLoaded()) {
						if(isFirstRouteAfterTrafficLoaded) {
							isFirstRouteAfterTrafficLoaded = false;
							shortestTravelTime = route.getTravelTimeMins();
							routeOverlay.onTap(0);
						}
						if(route.getTravelTimeMins() < shortestTravelTime) {
							shortestTravelTime = route.getTravelTimeMins();
							routeOverlay.onTap(0);
						}
					}
					
					mapOverlays.add(routeOverlay);
				}
				
				//Add starting pin icon
				if(isDrawStartEndPins) {
					drawable = getResources().getDrawable(R.drawable.startpin);
					MarkerOverlay startAndEndOverlay = new MarkerOverlay(drawable, RouteFinderActivity.this);
					GeoPoint startPoint = new GeoPoint((int) (findRoutesResponse.getMatchedOriginPoint().getLat()*1e6),
							(int) (findRoutesResponse.getMatchedOriginPoint().getLog()*1e6));
					OverlayItem startOverlayItem = new OverlayItem(startPoint, null, null);
					startAndEndOverlay.addOverlay(startOverlayItem);
					mapOverlays.add(startAndEndOverlay);
					
					//Add ending pin icon
					drawable = getResources().getDrawable(R.drawable.endpin);
					MarkerOverlay endPinOverlay = new MarkerOverlay(drawable, RouteFinderActivity.this);
					GeoPoint endPoint = new GeoPoint((int) (findRoutesResponse.getMatchedDestinationPoint().getLat()*1e6),
							(int) (findRoutesResponse.getMatchedDestinationPoint().getLog()*1e6));
					OverlayItem endOverlayItem = new OverlayItem(endPoint, null, null);
					endPinOverlay.addOverlay(endOverlayItem);
					mapOverlays.add(endPinOverlay);
				}
				
				// Check for button press
				if(isInitialButtonPress) {
					
					// Get centered geo-points
					GeoPoint gp = Utilities.getCenterGeoPointForRoute(
						findRoutesResponse.getMatchedOriginPoint().getLat(),
						findRoutesResponse.getMatchedOriginPoint().getLog(),
						findRoutesResponse.getMatchedDestinationPoint().getLat(),
						findRoutesResponse.getMatchedDestinationPoint().getLog());
					mapView.getController().setCenter(gp);
					
					// Redraw lines, highway lines again too
					hideHwyLines = false;
					createAllHwyPaths = true;
					createAllAltRoutePaths = true;
					
					// Zoom to fit the route
					int spanLat = (int) (Math.abs(findRoutesResponse.getMatchedOriginPoint().getLat() - findRoutesResponse.getMatchedDestinationPoint().getLat()) * 1e6);
					int spanLog = (int) (Math.abs(findRoutesResponse.getMatchedOriginPoint().getLog() - findRoutesResponse.getMatchedDestinationPoint().getLog()) * 1e6);
					mapView.getController().zoomToSpan(spanLat, spanLog);
				}
			}
		});
	}
	
	/**
	 * Each dialog lists only one side: origin when it is given, otherwise destination. Picking an
	 * origin stores and caches it, then either chains a destination dialog or marks the dialog
	 * path and starts routeFinderThread. If both lists are null, the dialog shows only its title.
	 */
	private void showCandidateAddressList(final String[] originAddressList, final String[] destinationAddressList) {

		RouteFinderActivity.this.runOnUiThread(new Runnable() {

			public void run() {

				Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
				builder.setTitle("Did you mean?");
				
				if(originAddressList != null) {//origin
					builder.setItems(originAddressList, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							
							startAddress = originAddressList[item];
							
							//save addresses to local storage
							cacheAddresses(startAddress, endAddress);
							
							startTextView.setText(startAddress);

							if (destinationAddressList != null) {

								showCandidateAddressList(null, destinationAddressList);

							} else {

								isFromCandidateAddressList = true;
								routeFinderThread.start();
								
							}
						}
					});
					
				} else if(destinationAddressList != null) {//destination
					builder.setItems(destinationAddressList, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {

							endAddress = destinationAddressList[item];
							
							//save addresses to local storage
							cacheAddresses(startAddress, endAddress);
							
							endTextView.setText(endAddress);
							isFromCandidateAddressList = true;
							routeFinderThread.start();
						}
					});
				}
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Keeps the cache as a colon-terminated list, with the newest address moved to the end. For
	 * example, "A:B:" plus "A": the contains check succeeds, ":A:B:" with ":A:" replaced becomes
	 * ":B:", the first character is dropped to give "B:", and the append gives "B:A:". Empty
	 * addresses are skipped, and the replace only removes an exact entry between colons.
	 */
	private void cacheAddresses(String startAddress, String endAddress) {
		if (!"".equals(startAddress)) {
			if(TAConfigurations.getConfigurations().getString("CachedAddresses").contains(startAddress)) {
				TAConfigurations.getConfigurations().setString("CachedAddresses", (":"+TAConfigurations.getConfigurations().getString("CachedAddresses")).replace(":"+startAddress+":", ":").substring(1));
			}
			TAConfigurations.getConfigurations().setString("CachedAddresses", TAConfigurations.getConfigurations().getString("CachedAddresses")+startAddress+":");
		}
		if (!"".equals(endAddress)) {
			if(TAConfigurations.getConfigurations().getString("CachedAddresses").contains(endAddress)) {
				TAConfigurations.getConfigurations().setString("CachedAddresses", (":"+TAConfigurations.getConfigurations().getString("CachedAddresses")).replace(":"+endAddress+":", ":").substring(1));
			}
			TAConfigurations.getConfigurations().setString("CachedAddresses", TAConfigurations.getConfigurations().getString("CachedAddresses")+endAddress+":");
		}
		//refresh auto-complete dropdown list
		cachedAddresses = TAConfigurations.getConfigurations().getString("CachedAddresses").split(":");
		// The adapter is shared by both fields and is changed on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				arrayAdapter.clear();
				arrayAdapter.addAll(cachedAddresses);
				arrayAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Path overlay class used to draw the alternate route lines and highway
	 * lines on the map. User interaction is tracked directly so that highway
	 * paths are only rebuilt when needed.
	 */
	class PathOverlay extends Overlay {

		/**
		 * Serializes draw passes while path arrays and the saved center are in use.
		 */
		Object drawLock = new Object();

		Bitmap carBitmap;

		/**
		 * Cached highway paths, one entry per highway line, kept between draws until
		 * createAllHwyPaths asks for a rebuild.
		 */
		private Path[] paths;
		/**
		 * Read once in the constructor from TrafficState; index i matches paths[i].
		 */
		Polyline[] hwyLines;
		/**
		 * Per-route polylines, rebuilt on every draw from the current response.
		 */
		Polylines[][] lines;

		MapView map;
		Projection projection;
		Paint paint;
		float oldX;
		float oldY;
		float newX;
		float newY;
		/**
		 * Set by any gesture and cleared on ACTION_UP; highway lines are not drawn while it is
		 * true.
		 */
		protected boolean isUserInteractingWithMap = false;

		/**
		 * Invalidates the map for any message, and logs failures rather than letting them
		 * propagate.
		 */
		Handler mapUpdaterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					map.invalidate();
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error invalidating map.", t);
				}
			}
		};

		/**
		 * The gestures mark the map as being used; a double tap also zooms in one level, keeping
		 * the tapped pixel in place.
		 */
		private GestureDetector gDetector = new GestureDetector(
			RouteFinderActivity.this, new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				boolean ret = false;
				try {
					PathOverlay.this.isUserInteractingWithMap = true;
					map.getController().zoomInFixing((int) event.getX(), (int) event.getY());
					if (event.getAction() == MotionEvent.ACTION_UP) {
						createAllHwyPaths = true;
						createAllAltRoutePaths = true;
					}
					ret = super.onDoubleTap(event);
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error handling double taps.", t);
				}
				return ret;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				boolean ret = false;
				try {
					PathOverlay.this.isUserInteractingWithMap = true;
					if (e1.getAction() == MotionEvent.ACTION_UP) {
						createAllHwyPaths = true;
						createAllAltRoutePaths = true;
					}
					ret = super.onScroll(e1, e2, distanceX, distanceY);
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error handling scrolling.", t);
				}
				return ret;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean ret = false;
				try {
					PathOverlay.this.isUserInteractingWithMap = true;
					if (e1.getAction() == MotionEvent.ACTION_UP) {
						createAllHwyPaths = true;
						createAllAltRoutePaths = true;
					}
					ret = super.onFling(e1, e2, velocityX, velocityY);
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error handling scrolling.", t);
				}
				return ret;
			}
			
		});

		private GeoPoint pathsMapCenter;
		double _lonDiffPerPixel;
		double _latDiffPerPixel;

		// Initialize param for drawing.
		public PathOverlay(MapView _map, Projection _projection) {
			map = _map;
			projection = _projection;
			hwyLines = TrafficState.getCurrentMjrHwyPolylines();

			this.paint = new Paint();
			this.paint.setDither(true);
			this.paint.setColor(Color.RED); 
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeJoin(Paint.Join.ROUND);
			this.paint.setStrokeCap(Paint.Cap.ROUND);
			this.paint.setStrokeWidth(2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			boolean handled = false;
			try {
				// The gesture detector sees the event before the ACTION_UP check, so a fling
				// reported on the lift is handled before the interaction is marked finished. The
				// detector's result is returned as the handled value.
				super.onTouchEvent(e, mapView);
				// A fling is reported on the lift, so the gestures are seen before the lift ends
				// the interaction.
				handled = gDetector.onTouchEvent(e);
				if (e.getAction() == MotionEvent.ACTION_UP) {
					createAllHwyPaths = true;
					createAllAltRoutePaths = true;
					isUserInteractingWithMap = false;
				}
			} catch (Throwable t) {
				Log.e(TAContext.LOG_TAG, "Error handling touch event.", t);
			}
			return handled;
		}

		@Override
		public void draw(Canvas canvas, MapView mapv, boolean shadow) {
			super.draw(canvas, mapv, shadow);
			if (!shadow) {
				try {
					synchronized (drawLock) {
						GeoPoint currentPosition = CurrentPosition.getCurrentPointAsGeoPoint();
						if (currentPosition != null) {
							pathsMapCenter = map.getMapCenter();
						}
						saveCurrentMapState();
						if(findRoutesResponse != null) {
							drawAltRouteLines(canvas);
						}

						if (!hideHwyLines) {
							if (!isUserInteractingWithMap) {
								drawHwyLines(canvas);
							}
						}
					}
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error drawing the map.", t);
				}
			}
		}

		/**
		 * The transparency, from 0 to 1, becomes the alpha byte: 0.5 gives 127, which is shifted
		 * into the top 8 bits and ORed with the line color. paths[i] pairs with hwyLines[i].
		 */
		private void drawHwyLines(Canvas canvas) {
			if (createAllHwyPaths) {
				paths = createPaths(hwyLines);
				createAllHwyPaths = false;
			}

			if (paths != null) {
				for (int i = 0; i < paths.length; i++) {
					if (paths[i] != null) {
						Polyline line = hwyLines[i];
						paint.setStrokeWidth(line.getWidth());
						int color = line.getColor();
						int alpha = (int) (line.getTransparency() * 255);
						color |= alpha << 24;
						paint.setColor(color);
						canvas.drawPath(paths[i], paint);
					}
				}
			}
		}

		/**
		 * Each route's paths are built in an AsyncTask, and get() waits for them, so they are
		 * ready before drawing continues. An interrupt or task failure leaves that route's paths
		 * null, and the route is skipped. The selected route uses alpha 255, the others 0x88
		 * (136).
		 */
		private void drawAltRouteLines(Canvas canvas) {
			lines = new Polylines[findRoutesResponse.getRoutes().length][];
			for (int i=0; i<findRoutesResponse.getRoutes().length; i++) {
				lines[i] = findRoutesResponse.getRoutes()[i].getPolylines();
				// The route's own paths; the paths field keeps the highway paths.
				Path[] paths = null;

				try {
					paths = new CreateAltRoutePathsTask().execute(lines[i]).get();
				} catch (InterruptedException | ExecutionException e) {
					//NO OP
				}
				
				if (paths != null) {
					for (int j = 0; j < paths.length; j++) {
						if (paths[j] != null) {
							Polylines line = lines[i][j];
							paint.setStrokeWidth(line.getWidth());
							int color = line.getColor();
							int alpha = (i == RouteFinderActivity.selectedRoute) ? (255) : (0x88);
							color |= alpha << 24;
							paint.setColor(color);
							
							canvas.drawPath(paths[j], paint);
						}
					}
				}
			}
		}

		/**
		 * Runs createPaths for one route's polylines and returns one path slot per polyline.
		 */
		private class CreateAltRoutePathsTask extends AsyncTask<Polylines, Void, Path[]> {

		     protected Path[] doInBackground(Polylines... line) {
		    	 return createPaths(line);
		     }

		}

		
		
		@SuppressWarnings("unused")
		private void drawCurrentLocation(Canvas canvas, GeoPoint currentPosition)
				throws TAException {
		}
		
		private void saveCurrentMapState() {
			pathsMapCenter = map.getMapCenter();
		}
		
		/**
		 * Builds the paths for the given highway lines. Only lines with a
		 * point inside the visible map area get a path; their points are
		 * offset before being projected to pixels.
		 * 
		 * @param _lines
		 * @return the created paths, one entry per line
		 */
		private Path[] createPaths(Polyline[] _lines) {
			Path[] _createdPath;

			// Calculate the rectangular bounds to determine which lines to draw
			int latSpan = map.getLatitudeSpan();
			int lonSpan = map.getLongitudeSpan();
			GeoPoint minPoint = new GeoPoint(
				pathsMapCenter.getLatitudeE6() - (latSpan / 2),
				pathsMapCenter.getLongitudeE6() - (lonSpan / 2));
			GeoPoint maxPoint = new GeoPoint(
				pathsMapCenter.getLatitudeE6() + (latSpan / 2),
				pathsMapCenter.getLongitudeE6() + (lonSpan / 2));

			if (_lines != null) {
				_createdPath = new Path[_lines.length];

				// Buffer the line offset constants
				calculateDiffPerPixel();

				// Determine the new line offsets for all needed segments
				for (int i = 0; i < _lines.length; i++) {
					Polyline line = _lines[i];
					GeoPoint[] points = line.getGeoPoints();
					Path path = createPath(points, minPoint, maxPoint, true);
					if (path != null) {
						_createdPath[i] = path;
					}
				}
			} else {
				_createdPath = new Path[0];
			}

			return _createdPath;
		}
		
		/**
		 * Same steps as the Polyline version, for the route polylines from the server response;
		 * the slot order follows the input array.
		 */
		private Path[] createPaths(Polylines[] _lines) {
			Path[] _createdPath;

			// Calculate the rectangular bounds to determine which lines to draw
			int latSpan = map.getLatitudeSpan();
			int lonSpan = map.getLongitudeSpan();
			GeoPoint minPoint = new GeoPoint(
				pathsMapCenter.getLatitudeE6() - (latSpan / 2),
				pathsMapCenter.getLongitudeE6() - (lonSpan / 2));
			GeoPoint maxPoint = new GeoPoint(
				pathsMapCenter.getLatitudeE6() + (latSpan / 2),
				pathsMapCenter.getLongitudeE6() + (lonSpan / 2));

			if (_lines != null) {
				_createdPath = new Path[_lines.length];

				// Buffer the line offset constants
				calculateDiffPerPixel();

				// Determine the new line offsets for all needed segments
				for (int i = 0; i < _lines.length; i++) {
					Polylines line = _lines[i];
					GeoPoint[] points = line.getGeoPoints();
					Path path = createPath(points, minPoint, maxPoint, true);
					if (path != null) {
						_createdPath[i] = path;
					}
				}
			} else {
				_createdPath = new Path[0];
			}

			return _createdPath;
		}
		
		/**
		 * Creates a Path object from a set of geopoints, or null if there are
		 * fewer than two points or none lies inside the given bounds.
		 */
		private Path createPath(GeoPoint[] points, GeoPoint minPoint, GeoPoint maxPoint, boolean adjustPoints) {
			Path path = null;
			if (points != null && points.length >= 2) {
				if (arePointsInRect(points, minPoint, maxPoint)) {
					GeoPoint[] adjustedPoints = points;
					if (adjustPoints) {
						adjustedPoints = calculatePointsNewPosition(points);
					}
					path = new Path();
					GeoPoint originPoint = adjustedPoints[0];
					Point originP = new Point();
					Point nextP = new Point();
					projection.toPixels(originPoint, originP);
					path.moveTo(originP.x, originP.y);
					for (int j = 1; j < adjustedPoints.length; j++) {
						GeoPoint nextPoint = adjustedPoints[j];
						projection.toPixels(nextPoint, nextP);
						path.lineTo(nextP.x, nextP.y);
					}
				}
			}
			return path;
		}

		/**
		 * Returns true as soon as any one point lies strictly inside the box; a line with every
		 * point outside, even one crossing the view, gets no path.
		 */
		private boolean arePointsInRect(GeoPoint[] _points, GeoPoint _minPoint, GeoPoint _maxPoint) {
			if (_points != null) {
				for (int i = 0; i < _points.length; i++) {
					if (_points[i].getLatitudeE6() > _minPoint.getLatitudeE6()
							&& _points[i].getLatitudeE6() < _maxPoint.getLatitudeE6()
							&& _points[i].getLongitudeE6() > _minPoint.getLongitudeE6()
							&& _points[i].getLongitudeE6() < _maxPoint.getLongitudeE6()) {

						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Each point is shifted according to its segment to the next point; the last point reuses
		 * the shift of the segment before it. If |slope| > 1 the segment is steep: it moves 1 lon
		 * unit sideways and 2 lat units vertically; otherwise 1 lat unit and 2 lon units. A zero
		 * deltaX keeps the previous slope, which starts at 100 (steep). For example, a point whose
		 * next point is 0.01 deg east and 0.002 deg north has slope 0.2, so it moves down by one
		 * lat unit and right by two lon units.
		 */
		public GeoPoint[] calculatePointsNewPosition(GeoPoint[] _points) {
			GeoPoint[] polyPoint;
			int coorSize = _points.length;
			polyPoint = new GeoPoint[coorSize];

			double slope = 100;
			double changeX = 0;
			double changeY = 0;
			for (int i = 0; i < coorSize; i++) {
				if (i < coorSize - 1) {
					double deltaX = (_points[i].getLongitudeE6() - _points[i + 1].getLongitudeE6()) / 1e6;
					double deltaY = (_points[i].getLatitudeE6() - _points[i + 1].getLatitudeE6()) / 1e6;
					if (deltaX != 0) {
						slope = deltaY / deltaX;
					}
					if (slope > 1 || slope < -1) { //steep line
						if (deltaY > 0) { //shift the line to left
							changeX = -1.0 * getLonDiff();
						} else if (deltaY < 0) { //shift the line to right
							changeX = 1.0 * getLonDiff();
						}
						if (deltaX > 0) { //shift the line up
							changeY = 2.0 * getLatDiff();
						} else if (deltaX < 0) { //shift the line down
							changeY = -2.0 * getLatDiff();
						}
					} else { //flat line
						if (deltaX > 0) { //shift the line up
							changeY = 1.0 * getLatDiff();
						} else if (deltaX < 0) { //shift the line down
							changeY = -1.0 * getLatDiff();
						}
						if (deltaY > 0) { //shift the line to left
							changeX = -2.0 * getLonDiff();
						} else if (deltaY < 0) { //shift the line to right
							changeX = 2.0 * getLonDiff();
						}
					}
				}
				polyPoint[i] = new GeoPoint(_points[i].getLatitudeE6()
						+ (int) (changeY * 1e6), _points[i].getLongitudeE6()
						+ (int) (changeX * 1e6));
			}
			return polyPoint;
		}

		/**
		 * Buffer calculation for line offset which corresponds to the map zoom.
		 * This calculation needs to happen before computing the adjusted points
		 * of any line.
		 */
		private void calculateDiffPerPixel() {
			_lonDiffPerPixel = Math.abs(map.getLongitudeSpan() / 1e6 / map.getWidth());
			_latDiffPerPixel = Math.abs(map.getLatitudeSpan() / 1e6 / map.getHeight());
		}

		/**
		 * Converts the configured lineOffset, taken as a pixel count and used as its absolute
		 * value, into degrees; a lineOffset of 3 gives three pixels' worth of latitude.
		 */
		private double getLatDiff() {
			return _latDiffPerPixel
					* Math.abs(TAConfigurations.getConfigurations().getDouble("lineOffset"));
		}

		private double getLonDiff() {
			return _lonDiffPerPixel
					* Math.abs(TAConfigurations.getConfigurations().getDouble("lineOffset"));
		}
		
	}//end of class PathOverlay
	
	
	@Override
	public void afterTextChanged(Editable s) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	
	
	/**
	 * Opens the system contact list; the request code returns with the result to onActivityResult
	 * to choose the field.
	 */
	public void doLaunchContactPicker(View view, int requestCode)
	{
	    Intent contactPickerIntent =
	            new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, requestCode);
	}
	
}
