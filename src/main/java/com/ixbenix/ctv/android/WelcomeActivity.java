/*
 * Startup screen that decides how the app reaches its map screen. onCreate first reads an optional
 * navigation link for a destination and coordinates. If the shared TAContext app context is
 * already set, it goes straight to goToMapActivity. Otherwise it sets up TAContext and the window
 * and, when city selection is on, picks a city from the stored setting, the current position's
 * coverage box or a dialog. Every non-failing path then reaches showSplashScreen, which chains two
 * waits of about three seconds each, switching to a branded image between them. splashFinished
 * then checks internet and location and goToMapActivity hands notification and link data to the
 * next screens.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

public class WelcomeActivity extends Activity
{
    /**
     * Assigned only on the full first-launch path of onCreate; a launch that takes the early
     * return to the map leaves whatever value an earlier launch stored.
     */
    public static SharedPreferences mySettings;
    /**
     * Set from the navigation link in onCreate and read only by goToMapActivity; false when the
     * launch came from anywhere else.
     */
    private boolean                 isFromGoogleMaps;
    private String                  latFromGoogleMaps;
    private String                  logFromGoogleMaps;
    private String                  destFromGoogleMaps;
    /**
     * Holds the config value last resolved by changeSplashImage; the download thread reads this
     * field, not a local copy.
     */
    String                          pngName = "";

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the key, so back does nothing on this screen; every other key
        // returns false without calling the superclass.
        boolean handled = false;

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // Don't allow the back button from here.
            handled = true;
            break;
        }

        return handled;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            // Cleared so a new launch is not handled as if the app were still shutting down.
            if (GUIUtilities.isExitingApp()) {
                GUIUtilities.setExitingApp(false);
            }

            isFromGoogleMaps = false;
            try{
	            Intent intent = getIntent();            
	            Uri data = intent.getData();            
	            // Any missing part (no data URI, no scheme, no "ll" parameter) throws
	            // NullPointerException, which the catch treats as an ordinary launch.
	            // isFromGoogleMaps and the destination are read before the coordinates, so a link
	            // with no "ll" keeps its destination while lat/log stay null.
	            isFromGoogleMaps = data.getScheme().equalsIgnoreCase("google.navigation");          
	            destFromGoogleMaps =  data.getQueryParameter("q");
	            // For ll=45.5,-73.6 this gives lat "45.5" and log "-73.6". A value with no comma
	            // makes index 1 throw ArrayIndexOutOfBoundsException, which the inner catch does
	            // not take, so the outer catch reports a startup error.
	            latFromGoogleMaps = data.getQueryParameter("ll").split(",")[0];
	            logFromGoogleMaps = data.getQueryParameter("ll").split(",")[1];
            }catch(NullPointerException ex){
            	// Not started from a navigation link.
            }

            // This early return skips the window flags, setContentView, TAContext.init and city
            // selection, since those ran on the earlier launch.
            if (TAContext.getAppContext() != null)
            {
                // The activity has been started before. Then go directly to mapactivity.
                goToMapActivity();
                return;
            }
            // Set before any dialog, because selectCity and showGPSSettings build their dialogs on
            // TAContext.getCurrentActivity().
            TAContext.setCurrentActivity(this);
            TAContext.setAppContext(getApplicationContext());
            // Must come before setContentView; Android throws if a window feature is requested
            // after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            
            setContentView(R.layout.layout_welcome);
            // While this screen is showing, the hardware volume keys adjust the DTMF stream.
            setVolumeControlStream(AudioManager.STREAM_DTMF);
            mySettings = PreferenceManager.getDefaultSharedPreferences(this);

            TAContext.init(this.getApplicationContext(), this);
            
            if (TAConfigurations.getConfigurations().getBoolean("SelectCityEnable"))
            {
                if (CurrentPosition.getCurrentPoint() == null)
                {
                    // An empty SelectedCity means no city has been stored, so the user is asked to
                    // pick one.
                    if (!TAConfigurations.getConfigurations().getString("SelectedCity").equalsIgnoreCase(""))
                    {
                        TAConfigurations.setCityConfigurations(TAConfigurations.getConfigurations().getString("SelectedCity"), false);
                        showSplashScreen();
                    }
                    else
                    {
                        selectCity();
                    }
                }
                else
                {
                    // Uses the first configured city whose coverage box holds the position; null
                    // sends the user to the picker.
                    String city = getCityNameBasedOnCurrentLocation(TAConfigurations.getAvailableCities(), CurrentPosition.getCurrentPoint().getLat(), CurrentPosition.getCurrentPoint().getLog());
                    if (city != null)
                    {
                        TAConfigurations.setCityConfigurations(city, false);
                        showSplashScreen();
                    }
                    else
                    {
                        selectCity();
                    }
                }
            }
            else
            {
	            // Push registration follows the stored setting only on this branch and only on API
	            // level 8 (Froyo) or later.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	            //enable/disable push notification according to setting.
		            if (TAConfigurations.getConfigurations().getBoolean("PushNotificationEnable")) {
		                 if (TAConfigurations.getConfigurations().getBoolean("isPushNotificationEnabled")) {
		                    TAContext.registerC2DM();
		                } 
		                else {
		                    TAContext.unregisterC2DM();
		                }
		            }
	            }
	            showSplashScreen();
            }
        }
        catch (Throwable t)
        {
            // Nested so that a failure while showing the error is still logged and never escapes
            // onCreate.
            try
            {
                GUIUtilities.showError("Error starting the application!", t);
            }
            catch (Throwable t2)
            {
                Log.e(TAContext.LOG_TAG, "Error reporting error to user: " + t.getMessage(), t2);
            }
        }

    }

    /**
     * Reads four bounds per city from keys such as "A_Coverage-MinLat" for a city named A. It
     * checks cities in array order, stops at the first match and returns null when none match or
     * the array is empty.
     */
    private String getCityNameBasedOnCurrentLocation(String[] cities, double c_lat, double c_log)
    {
        String cityName = null;

        for (String city : cities)
        {
            double minLat = TAConfigurations.getConfigurations().getDouble(city + "_Coverage-MinLat");
            double maxLat = TAConfigurations.getConfigurations().getDouble(city + "_Coverage-MaxLat");
            double minLog = TAConfigurations.getConfigurations().getDouble(city + "_Coverage-MinLog");
            double maxLog = TAConfigurations.getConfigurations().getDouble(city + "_Coverage-MaxLog");

            if (isLocationInCity(c_lat, c_log, minLat, maxLat, minLog, maxLog))
            {
                cityName = city;
                break;
            }
        }
        return cityName;
    }

    private boolean isLocationInCity(double currentLat, double currentLog, double minLat, double maxLat, double minLog, double maxLog)
    {
        // Minimum bounds are inclusive and maximum bounds exclusive: with minLat 43 and maxLat 44,
        // latitude 43.0 is inside and 44.0 is not, so a point on a shared edge falls in only one
        // box.
        return minLat <= currentLat && currentLat < maxLat && minLog <= currentLog && currentLog < maxLog;
    }

    private void selectCity()
    {
        // Not cancelable, so the only way on is picking a city. The clicked index is looked up in
        // a fresh getAvailableCities() call, so that list must keep the order shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
        builder.setTitle("Select a City");
        builder.setCancelable(false);
        builder.setItems(TAConfigurations.getAvailableCities(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                TAConfigurations.setCityConfigurations(TAConfigurations.getAvailableCities()[item], false);
                showSplashScreen();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void showSplashScreen()
    {
        // Runs once a city configuration is in place and starts the server config update and
        // traffic timers before the splash image is shown.
        TAConfigurations.getConfigurations().updateConfigsFromServer(-1.0, -1.0);
        TrafficState.startTimer();
        TrafficState.initHwyTraffic();            
         
        /* Change Image to SplashScreenPNG from config*/
        changeSplashImage("SplashScreenPNG");

        // Each background step returns a Throwable instead of throwing it, so onPostExecute can
        // report it on the UI thread.
        new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                try
                {
                    // Keep the splash screen up for 3 seconds
                    long timeBeforeInit = System.currentTimeMillis();
                    // The start time is taken just before this line, so elapsed time is near zero
                    // and the sleep is close to the full 3000 ms.
                    long sleepTime = 3000 - (System.currentTimeMillis() - timeBeforeInit);
                    if (sleepTime > 0)
                    {
                        Thread.sleep(sleepTime);
                    }
                }
                catch (InterruptedException ie)
                {
                    // Ignore sleep interrupted.
                }
                catch (Throwable t)
                {
                    return t;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result)
            {
                try
                {
                    try
                    {
                        if (result instanceof Throwable)
                        {
                            GUIUtilities.showError("Error initializing the application!", (Throwable) result, true);
                        }
                        else
                        {
                            /* Change Image to BrandedSplashScreenPNG from config*/
                            String pngKey = "BrandedSplashScreenPNG";
                            // pngKey is replaced only when a day-specific png name exists and is
                            // not empty; otherwise the branded key is used.
                            if(TAContext.getFileNameForCurrentDay("png") != null && !TAContext.getFileNameForCurrentDay("png").equalsIgnoreCase(""))
                            {
                            	pngKey = TAContext.getFileNameForCurrentDay("pngKey");
                            }
                         	changeSplashImage(pngKey);
                           
                            // Started from the first task's onPostExecute, so the two waits run
                            // one after the other, about six seconds in all, before
                            // splashFinished.
                            new AsyncTask<Object, Object, Object>()
                            {
                                @Override
                                protected Object doInBackground(Object... params)
                                {
                                    try
                                    {
                                        // We give more time for branded splash to be displayed
                                        // wait for 3 more secs
                                        Thread.sleep(3000);
                                    }
                                    catch (InterruptedException ie)
                                    {
                                        // Ignore sleep interrupted.
                                    }
                                    catch (Throwable t)
                                    {
                                        return t;
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result)
                                {
                                    // The inner catch reports failures from splashFinished; the
                                    // outer one only logs if reporting itself fails.
                                    try
                                    {
                                        try
                                        {
                                            if (result instanceof Throwable)
                                            {
                                                GUIUtilities.showError("Error showing branded splash screen!", (Throwable) result, true);
                                            }
                                            else
                                            {
                                                splashFinished();
                                            }
                                        }
                                        catch (Throwable t)
                                        {
                                            GUIUtilities.showError("Error showing branded splash screen!", t, true);
                                        }
                                    }
                                    catch (Throwable t)
                                    {
                                        Log.e(TAContext.LOG_TAG, "Error displaying error message!", t);
                                    }
                                }
                            }.execute((Object[]) null);
                        }
                    }
                    catch (Throwable t)
                    {
                        GUIUtilities.showError("Error initializing the application!", t, true);
                    }
                }
                catch (Throwable t)
                {
                    Log.e(TAContext.LOG_TAG, "Error displaying error message!", t);
                }
            }
        }.execute((Object[]) null);
    }
    
    /**
     * Looks for the image in three places in order: a bundled drawable named without its
     * extension, then a file of the full name in the app's files directory, then the default
     * splash while the file downloads. For "splash.png" the drawable looked up is "splash"; the
     * cut is at the first dot, so "a.b.png" looks up "a", and a name starting with a dot is used
     * whole.
     */
    private void changeSplashImage(String imgName){
    	ImageView splashImageView = (ImageView)findViewById(R.id.SplashImageView);
    	pngName = TAConfigurations.getConfigurations().getString(imgName);
    	String brandedPngName = pngName;
    	int extensionIndex = brandedPngName.indexOf('.');
    	if (extensionIndex > 0) {
    		brandedPngName = brandedPngName.substring(0, extensionIndex);
    	}
       	// getIdentifier returns 0 when no drawable of that name exists, which selects the file
       	// branch.
       	int imgID = getResources().getIdentifier(brandedPngName, "drawable", getPackageName());

    	if(imgID != 0)
    	{
    		splashImageView.setImageResource(imgID);
    	}    		
    	else{
    		File file = new File(getFilesDir(), pngName);
    		if(!file.exists())
    		{
    			// The default image stays on screen; a downloaded file is only shown by a later
    			// call that finds it on disk.
    			splashImageView.setImageResource(R.drawable.ctv_splash_screen);
    			// Downloaded on its own thread so the UI thread does not wait on the network.
    			new Thread()
	    		{	    			
	        		@Override
	        		public void run() {
	        			try 
	        			{
	        				InternetUtilities.ensureFileDownloaded(pngName, InternetUtilities.FILE_TYPE.PNG);
	        			}
	        			catch (Throwable ioe)
	                    {
	        				new TAException("Couldn't download splash screen: " + pngName, ioe);
	                    }
	        		}
	        	}.start();	
    		}
    		else
    		{
	    		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	    		splashImageView.setImageBitmap(bitmap);
    		}    		
    	}
    }

    private void splashFinished() throws TAException
    {
        // Internet is checked before location, so with neither available only the connection error
        // is shown.
        if (!InternetUtilities.hasInternetConnectivity())
        {
            GUIUtilities.showError("No Internet Connection. A connection to the internet is required to use the application!", true);
        }
        else if (!TALocationManager.isLoactionOn())
        {
            showGPSSettings();
        }
        else
        {
            goToMapActivity();
        }
    }

    private void showGPSSettings()
    {
        // Both answers open the map. Yes also opens the location settings, started after the map
        // so settings show on top of it.
        AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
        String message = "This application requires your location services to be active. Show location settings?";
        builder.setMessage(message).setTitle("GPS is disabled").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                goToMapActivity();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                goToMapActivity();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void goToMapActivity()
    {
        // Notification extras come from the intent that launched this activity.
        Intent mapIntent = new Intent(TAContext.getCurrentActivity(), MapActivity.class);
        // A profile notification passes five extras; a message-only notification passes just the
        // message. Either way the new screen is kept out of recents.
        if (getIntent().hasExtra("notificationProfileId"))
        {
            mapIntent.putExtra("notificationProfileId", getIntent().getStringExtra("notificationProfileId"));
            mapIntent.putExtra("notificationRouteName", getIntent().getStringExtra("notificationRouteName"));
            mapIntent.putExtra("notificationIsFavourite", getIntent().getBooleanExtra("notificationIsFavourite", false));
            mapIntent.putExtra("notificationTravelTime", getIntent().getStringExtra("notificationTravelTime"));
            mapIntent.putExtra("notificationMessage", getIntent().getStringExtra("notificationMessage"));
            // setFlags replaces any flags already set on mapIntent rather than adding to them.
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        else if (getIntent().hasExtra("notificationMessage"))
        {
            mapIntent.putExtra("notificationMessage", getIntent().getStringExtra("notificationMessage"));
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        mapIntent.putExtra("isFromGoogleMaps", isFromGoogleMaps);
        startActivity(mapIntent);
        
        if(isFromGoogleMaps)
        {
        	// Started after the map activity so the route finder opens on top of it, carrying the
        	// destination and coordinates read in onCreate; the coordinates may be null.
        	Intent routeFinderIntent = new Intent(TAContext.getCurrentActivity(), RouteFinderActivity.class);
        	routeFinderIntent.putExtra("isFromGoogleMaps", isFromGoogleMaps);
        	routeFinderIntent.putExtra("latFromGoogleMaps", latFromGoogleMaps);
        	routeFinderIntent.putExtra("logFromGoogleMaps", logFromGoogleMaps);
        	routeFinderIntent.putExtra("destFromGoogleMaps", destFromGoogleMaps);
        	startActivity(routeFinderIntent);
        }
    }
}
