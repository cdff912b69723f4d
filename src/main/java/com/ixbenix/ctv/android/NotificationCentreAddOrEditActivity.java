/*
 * Shows a form for adding or editing a scheduled notification tied to a route profile, with a
 * start time and a set of weekdays. onCreate picks one of three modes from the launching intent: a
 * serialized notification plus isAddingRunningRoute (add for a fixed route), a serialized
 * notification alone (edit), or neither (fresh add). The route name, profile id and favourite flag
 * live in fields that are filled from that notification or from the RoutesActivity result, and the
 * save handler reads them. Save builds a NotificationData, checks it with isValidNotification,
 * sends it through ServerDelegate and returns RESULT_OK with the intent action set to "Create" or
 * "Update"; otherwise it shows showInvalidNotificationDialog.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixbenix.ctv.android.json.NotificationData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationCentreAddOrEditActivity extends Activity {
	
	private Button routeNameButton;
	private TimePicker notificationTimePicker;
	private CheckBox monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox,
		satCheckBox, sunCheckBox;
	/**
	 * Set to "" in onCreate rather than left null, because validation calls equalsIgnoreCase on
	 * the profile id; an empty profile id means no route has been chosen yet.
	 */
	private String routeName, profileId;
	private boolean isFavourite;
	
	@Override
    protected void onResume()
    {
    	super.onResume();
    	// showInvalidNotificationDialog builds its dialog on TAContext.getCurrentActivity(), so it
    	// relies on this registration having run.
    	TAContext.setCurrentActivity(this);   	
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only an OK result replaces the route selection, so a cancelled pick keeps the previous
		// route; the extras are read without a null check on data.
		if(resultCode == RESULT_OK)
		{
			routeName = data.getStringExtra("routeName");
			profileId = data.getStringExtra("profileId");
			isFavourite = data.getBooleanExtra("isFavourite", false);
			routeNameButton.setText(routeName);
		}		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.layout_notification_centre_add_or_edit);
        
        TextView addOrEditTextView = (TextView) findViewById(R.id.txtAddOrEdit);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        Button saveButton = (Button) findViewById(R.id.btn_save);
        routeNameButton = (Button) findViewById(R.id.btn_notification_route_name);
        notificationTimePicker = (TimePicker) findViewById(R.id.tp_notification);
        monCheckBox = (CheckBox) findViewById(R.id.cb_mon);
        tueCheckBox = (CheckBox) findViewById(R.id.cb_tue);
        wedCheckBox = (CheckBox) findViewById(R.id.cb_wed);
        thuCheckBox = (CheckBox) findViewById(R.id.cb_thu);
        friCheckBox = (CheckBox) findViewById(R.id.cb_fri);
        satCheckBox = (CheckBox) findViewById(R.id.cb_sat);
        sunCheckBox = (CheckBox) findViewById(R.id.cb_sun);
        
        routeName = "";
        profileId = "";
        
        cancelButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// When the launcher passes isExiting, cancelling shuts down the whole app instead
				// of returning to the previous screen.
				if(getIntent().getBooleanExtra("isExiting", false))
        			GUIUtilities.exitApp();
        		else
        			finish();
			}
    	});
        
        saveButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// A serialized notification in the intent means edit mode, or add mode for a
				// running route: name, device id and active flag are carried over and only the
				// form fields are replaced; add mode creates it rather than updating it.
				if(getIntent().getSerializableExtra("notificationObject") != null)
				{
					try
					{
						NotificationData notificationSerialized  = (NotificationData) getIntent()
																	.getSerializableExtra("notificationObject");
						NotificationData notification = new NotificationData();
						notification.setAppVersion(TAContext.getAppVersion());
						notification.setName(notificationSerialized.getName());
						notification.setDeviceId(notificationSerialized.getDeviceId());
						notification.setRouteName(routeName);
						notification.setProfileId(profileId);
						notification.setIsFavourite(isFavourite);
						notification.setActive(notificationSerialized.getActive());
						// The start time is stored as zero-padded 24-hour "HH:mm"; for example,
						// hour 7 and minute 5 give "07:05". getCurrentHour returns 0–23 even when
						// the picker shows 12-hour time.
						notification.setStartTime(String.format("%02d", notificationTimePicker.getCurrentHour()) + ":"
													+ String.format("%02d", notificationTimePicker.getCurrentMinute()));
						notification.setMonday(monCheckBox.isChecked());
						notification.setTuesday(tueCheckBox.isChecked());
						notification.setWednesday(wedCheckBox.isChecked());
						notification.setThursday(thuCheckBox.isChecked());
						notification.setFriday(friCheckBox.isChecked());
						notification.setSaturday(satCheckBox.isChecked());
						notification.setSunday(sunCheckBox.isChecked());
						if(isValidNotification(notification))
						{
							// In running-route add mode the carried-over notification is sent as a
							// create, not an update.
							if(getIntent().getBooleanExtra("isAddingRunningRoute", false))
								ServerDelegate.createNotificationsRequest(notification);
							else
								ServerDelegate.updateNotificationRequest(notification);
							
							if(getIntent().getBooleanExtra("isExiting", false))
		        				GUIUtilities.exitApp();
		        			else
		        			{
		        				// The action string tells the caller which request was sent; the
		        				// returned intent is the launching one, extras included.
		        				setResult(RESULT_OK, getIntent().setAction(getIntent().getBooleanExtra("isAddingRunningRoute", false) ? "Create" : "Update"));
		        				finish();
		        			}
						}
						else
							showInvalidNotificationDialog(notification);
						
					}
					catch (TAException e) 
					{
						GUIUtilities.showError("Error saving notification!", e);
					}					
				}
				else
				{
					try
					{
						NotificationData notification  = new NotificationData();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyymmddhhmmss");
						String timestamp = sdf.format(new Date());
						
						notification.setAppVersion(TAContext.getAppVersion());
						// The name joins the route name, the "#schedule-" marker and a timestamp
						// formatted from the current time.
						notification.setName(routeName + "#schedule-" + timestamp);
						notification.setDeviceId(TAContext.getHashedDeviceID());
						notification.setRouteName(routeName);
						notification.setProfileId(profileId);
						notification.setIsFavourite(isFavourite);
						// Newly created notifications always start active, unlike edits, which
						// keep the stored flag.
						notification.setActive(true);
						notification.setStartTime(String.format("%02d", notificationTimePicker.getCurrentHour()) + ":"
													+ String.format("%02d", notificationTimePicker.getCurrentMinute()));
						notification.setMonday(monCheckBox.isChecked());
						notification.setTuesday(tueCheckBox.isChecked());
						notification.setWednesday(wedCheckBox.isChecked());
						notification.setThursday(thuCheckBox.isChecked());
						notification.setFriday(friCheckBox.isChecked());
						notification.setSaturday(satCheckBox.isChecked());
						notification.setSunday(sunCheckBox.isChecked());
						if(isValidNotification(notification))
						{
							ServerDelegate.createNotificationsRequest(notification);
							setResult(RESULT_OK, getIntent().setAction("Create"));
	    					finish();
						}
						else
							showInvalidNotificationDialog(notification);
					}
					catch (TAException e) 
					{
						GUIUtilities.showError("Error creating notification!", e);
					}
				}
			}
    	});
    	
        routeNameButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// isRetrievingRouteProfile asks RoutesActivity for a route; its route name,
				// profile id and favourite flag come back through onActivityResult.
				Intent intent = new Intent(TAContext.getAppContext(), RoutesActivity.class);
				intent.putExtra("isRetrievingRouteProfile", true);
    			startActivityForResult(intent, 1);
			}
    	});
        
        // This check must come before the plain edit branch, because both modes carry a
        // notificationObject and only the isAddingRunningRoute flag tells them apart.
        if(getIntent().getBooleanExtra("isAddingRunningRoute", false) 
        		&& 	getIntent().getSerializableExtra("notificationObject") != null)
		{
			NotificationData notification  = (NotificationData) getIntent().getSerializableExtra("notificationObject");
			addOrEditTextView.setText("Add Notification");
			
			routeName = notification.getRouteName();
			profileId = notification.getProfileId();
			isFavourite = notification.isIsFavourite();
			routeNameButton.setText(routeName);
			// The route is fixed in this mode, so the picker button is disabled; the days default
			// to all seven and the time picker keeps its default time.
			routeNameButton.setEnabled(false);
			
			monCheckBox.setChecked(true);
			tueCheckBox.setChecked(true);
			wedCheckBox.setChecked(true);
			thuCheckBox.setChecked(true);
			friCheckBox.setChecked(true);
			satCheckBox.setChecked(true);
			sunCheckBox.setChecked(true);
		}
        else if(getIntent().getSerializableExtra("notificationObject") != null)
		{
			NotificationData notification  = (NotificationData) getIntent().getSerializableExtra("notificationObject");
			addOrEditTextView.setText("Edit Notification");
			
			routeName = notification.getRouteName();
			profileId = notification.getProfileId();
			isFavourite = notification.isIsFavourite();
			routeNameButton.setText(routeName);
			
			// The stored start time must be "H:M" with numeric parts. For example, "18:30" sets
			// hour 18 and minute 30, while a value without ":" throws
			// ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
			String time = notification.getStartTime();
			// Only edit mode switches to 12-hour display; the hour is still set as a 0–23 value.
			notificationTimePicker.setIs24HourView(false);
			notificationTimePicker.setCurrentHour(Integer.parseInt(time.split(":")[0]));
			notificationTimePicker.setCurrentMinute(Integer.parseInt(time.split(":")[1]));
			
			monCheckBox.setChecked(notification.getMonday());
			tueCheckBox.setChecked(notification.getTuesday());
			wedCheckBox.setChecked(notification.getWednesday());
			thuCheckBox.setChecked(notification.getThursday());
			friCheckBox.setChecked(notification.getFriday());
			satCheckBox.setChecked(notification.getSaturday());
			sunCheckBox.setChecked(notification.getSunday());
		}
        else
        {
        	addOrEditTextView.setText("Add Notification");
        	
        	monCheckBox.setChecked(true);
			tueCheckBox.setChecked(true);
			wedCheckBox.setChecked(true);
			thuCheckBox.setChecked(true);
			friCheckBox.setChecked(true);
			satCheckBox.setChecked(true);
			sunCheckBox.setChecked(true);
        }
        
        // The guide opens only while this configuration value reads true; it is then written as
        // "false", so it shows once.
        if(TAConfigurations.getConfigurations().getBoolean("isFirstStartNotificationCentreGuide"))
		{
        	Intent intent = new Intent(NotificationCentreAddOrEditActivity.this, NotificationCentreGuideActivity.class);
        	startActivity(intent);
        	
        	TAConfigurations.getConfigurations().setString("isFirstStartNotificationCentreGuide", "false");
		}
	}
	
	/**
	 * Chooses the alert text by testing the profile id and the day flags in turn; if no branch
	 * matches, the dialog shows an empty message.
	 */
	private void showInvalidNotificationDialog(NotificationData notification)
	{
		String alertMessage = "";
		
		if(notification.getProfileId().equalsIgnoreCase("") 
				&& (!notification.getMonday() && !notification.getTuesday() && !notification.getWednesday()
						&& !notification.getThursday() && !notification.getFriday()
						 && !notification.getSaturday() && !notification.getSunday()))
		{
			alertMessage = "Please select a route and atleast one day of the week to save notification.";
		}
		else if(notification.getProfileId().equalsIgnoreCase(""))
		{
			alertMessage = "Please select a route to save notification.";
		}
		else if(!notification.getMonday() || !notification.getTuesday() || !notification.getWednesday()
				|| !notification.getThursday() || !notification.getFriday()
				 || !notification.getSaturday() || !notification.getSunday())
		{
			alertMessage = "Please select atleast one day of the week to save notification.";
		}
		
		// The dialog is built on the activity registered in onResume, not on a context passed in.
		AlertDialog.Builder alert = new AlertDialog.Builder(TAContext.getCurrentActivity());
		alert.setTitle("Alert!");
        alert.setMessage(alertMessage);
        alert.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {                     
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                    }
                });                                 
         
        AlertDialog alertDialog = alert.create();

        alertDialog.show();
	}
	
	/**
	 * A notification is valid when its profile id is non-empty and at least one day is set. For
	 * example, a profile id of "" gives false, and a non-empty id with only Friday checked gives
	 * true; a null profile id throws NullPointerException.
	 */
	private boolean isValidNotification(NotificationData notification)
	{
		if(notification.getProfileId().equalsIgnoreCase("") || (!notification.getMonday() 
				&& !notification.getTuesday() && !notification.getWednesday() 
				&& !notification.getThursday() && !notification.getFriday() 
				&& !notification.getSaturday() && !notification.getSunday()))
			return false;
		else
			return true;
	}
}
