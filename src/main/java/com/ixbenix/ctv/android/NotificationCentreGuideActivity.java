/*
 * Shows a single guide screen for the notification centre, which
 * NotificationCentreAddOrEditActivity opens on first use. The done button and the back key both
 * log ClickStream.NOTIFICATIONCENTREGUIDE_DONE through Utilities.addUiEvent and close the screen.
 * Any Throwable from that is passed to GUIUtilities.showError rather than propagated. Window flags
 * keep the screen on and let it show over the lock screen.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class NotificationCentreGuideActivity extends Activity {
	
	private Button doneButton;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        setContentView(R.layout.guide_layout_notification_centre);
        
        doneButton = (Button) findViewById(R.id.btn_done);
        
        doneButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				try
				{
					Utilities.addUiEvent(ClickStream.NOTIFICATIONCENTREGUIDE_DONE);
		        	finish();
			    }
				catch(Throwable t)
			    {
				    GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// By default Activity.onBackPressed already finishes the activity; the UI event is logged
		// after that call.
		super.onBackPressed();
		try
		{
			Utilities.addUiEvent(ClickStream.NOTIFICATIONCENTREGUIDE_DONE);
        	finish();
    	}
	    catch(Throwable t)
	    {
		    GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
		}
	}
}
