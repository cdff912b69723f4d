/*
 * Shows a drive-mode guide screen whose toggle starts from the stored "drive_mode_settings" flag.
 * On Done or Back, it logs a click event, writes the toggle state both to that shared preference
 * and to the "EnableDriveMode" configuration string, and then closes. The window is set to stay on
 * and to appear over the lock screen.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ToggleButton;

public class DriveModeGuideActivity extends Activity {

	private Button doneButton;
	private ToggleButton autoDriveModeToggleButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	setContentView(R.layout.guide_layout_drive_mode);

		doneButton = (Button) findViewById(R.id.btn_done);
		autoDriveModeToggleButton = (ToggleButton) findViewById(R.id.tb_auto_drive_mode);
		// Reads the settings object held statically by WelcomeActivity, so the toggle shows off
		// when the key has never been saved.
		autoDriveModeToggleButton.setChecked(WelcomeActivity.mySettings.getBoolean("drive_mode_settings", false));
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Utilities.addUiEvent(ClickStream.DRIVEMODEGUIDE_DONE);
					autoDriveModeToggleButton.isChecked();							
		    		WelcomeActivity.mySettings.edit().putBoolean("drive_mode_settings", autoDriveModeToggleButton.isChecked()).commit();
		    		// Stored as the text "true" or "false" through Boolean.toString, while the
		    		// preference above keeps the same value as a boolean.
		    		TAConfigurations.getConfigurations().setString("EnableDriveMode", Boolean.toString(autoDriveModeToggleButton.isChecked()));
					DriveModeGuideActivity.this.finish();
				}
				catch(Throwable t){
					GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
            	}		
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		// The default back handling runs first, and the rest of this method still runs in the same
		// call, so the toggle state is saved the same way as with the Done button.
		super.onBackPressed();
		try{
			Utilities.addUiEvent(ClickStream.DRIVEMODEGUIDE_DONE);
			WelcomeActivity.mySettings.edit().putBoolean("drive_mode_settings", autoDriveModeToggleButton.isChecked()).commit();
			TAConfigurations.getConfigurations().setString("EnableDriveMode", Boolean.toString(autoDriveModeToggleButton.isChecked()));			
			finish();
		}
		catch(Throwable t){
			GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
    	}		
	}
}
