/*
 * Builds a settings screen in code for drive mode, push notifications, gas price alerts and city
 * selection, and on the back key compares what WelcomeActivity.mySettings now holds for those keys
 * with snapshots taken in onCreate. For each setting that differs, it logs a ClickStream UI event
 * and writes the new value into TAConfigurations. A changed city also reloads the city
 * configuration, starts a background highway-traffic fetch and sets RESULT_OK before finishing.
 * The optional preferences appear only when their feature flags are on, and the same flags guard
 * the comparisons, so onCreate must run before onKeyDown.
 */
package com.ixbenix.ctv.android;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.WindowManager;

/*
 * SettingsActivity is responsible for displaying the settings screen of the application.
 */
public class SettingsActivity extends PreferenceActivity {
	/**
	 * Snapshots taken in onCreate. onKeyDown acts only when the current preference value differs
	 * from these, so leaving a setting untouched logs and writes nothing.
	 */
	private boolean oldDriveModeSettings;
	private boolean oldPushNotificationSettings;
	private boolean oldGasPriceSettings;
	private CheckBoxPreference pushNotificationCheckboxPref;
	/**
	 * Created only when SelectCityEnable is on and otherwise left null. onKeyDown reads it only
	 * under that same flag.
	 */
	private ListPreference singleCountryListPref;
	private String oldSelectCitySettings;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				try
				{									
					if (WelcomeActivity.mySettings.getBoolean("drive_mode_settings",false) != oldDriveModeSettings)	// drive mode setting changed, log UiEvent
					{
						if (WelcomeActivity.mySettings.getBoolean("drive_mode_settings",true))
						{
							Utilities.addUiEvent(ClickStream.SETTINGS_DRIVEMODE_ON);
							TAConfigurations.getConfigurations().setString("EnableDriveMode", "true");
						}
						else
						{
							Utilities.addUiEvent(ClickStream.SETTINGS_DRIVEMODE_OFF);
							TAConfigurations.getConfigurations().setString("EnableDriveMode", "false");						
						}
					}
					
					// This is the same guard used in onCreate and createPreferenceHierarchy, so
					// the snapshot and checkbox exist whenever this comparison runs. Without
					// braces, the if governs the whole nested if below.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && TAConfigurations.getConfigurations().getBoolean("PushNotificationEnable"))	// push notification supported
						if (WelcomeActivity.mySettings.getBoolean("push_notification_settings2",true) != oldPushNotificationSettings)
						{
							if (WelcomeActivity.mySettings.getBoolean("push_notification_settings2",true))	// push notification previously turned off
							{
								Utilities.addUiEvent(ClickStream.SETTINGS_NOTIFICATIONS_ON);						
								TAConfigurations.getConfigurations().setString("isPushNotificationEnabled", "true");
								// Turning notifications on registers with C2DM and turning them
								// off unregisters, so the registration follows the saved choice.
								TAContext.registerC2DM();
							}
							else																			// push notification previously turned on
							{
								Utilities.addUiEvent(ClickStream.SETTINGS_NOTIFICATIONS_OFF);						
								TAConfigurations.getConfigurations().setString("isPushNotificationEnabled", "false");
								TAContext.unregisterC2DM();
							}
						}
					
					// EnableGasPrice is tested first, so the comparison runs only when the gas
					// price checkbox was actually shown.
					if (TAConfigurations.getConfigurations().getBoolean("EnableGasPrice") && WelcomeActivity.mySettings.getBoolean("gas_price_settings",false) != oldGasPriceSettings)	// gas price setting changed, log UiEvent
					{
						if (WelcomeActivity.mySettings.getBoolean("gas_price_settings",true))
						{
							Utilities.addUiEvent(ClickStream.SETTINGS_GASPRICE_ON);
							TAConfigurations.getConfigurations().setString("isGasPriceEnabled", "true");
						}
						else
						{
							Utilities.addUiEvent(ClickStream.SETTINGS_GASPRICE_OFF);
							TAConfigurations.getConfigurations().setString("isGasPriceEnabled", "false");						
						}
					}
					
					if (TAConfigurations.getConfigurations().getBoolean("SelectCityEnable"))	// select city function enabled in this application version
					{
						// The comparison ignores case, so a value that differs from the snapshot
						// only in letter case counts as unchanged.
						if (!(singleCountryListPref.getValue().equalsIgnoreCase(oldSelectCitySettings)))	// country changed
						{
							Utilities.addUiEvent(ClickStream.SETTINGS_CITY);
							TAConfigurations.setCityConfigurations(singleCountryListPref.getValue(),false);
							
							// get traffic of new location
							Thread getNewTrafficInfo =  new Thread(new Runnable() {
								public void run() {								
									TrafficState.getHwyTraffic(true); 
								}
							});
							getNewTrafficInfo.start();

							// RESULT_OK is set only on a city change, which lets the calling
							// activity tell that case apart.
							setResult(RESULT_OK);
						}	
					}

					// finish sits inside the try, so if any step above throws, the error is shown
					// and the screen stays open.
					finish();
				}
				catch(Throwable t)
				{
					GUIUtilities.showError("Error going to map!", t);
				}
				break;
		}
	
		// Returning false for every key, back included, leaves the event unconsumed, so the
		// framework's default handling still runs.
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Snapshots come from TAConfigurations rather than from the stored preferences, because
		// that is where onKeyDown writes the accepted values.
		oldDriveModeSettings = TAConfigurations.getConfigurations().getBoolean("EnableDriveMode");
		// The push snapshot is taken only under the same condition that later compares it;
		// otherwise it stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && TAConfigurations.getConfigurations().getBoolean("PushNotificationEnable"))	// remember old push notification settings
			oldPushNotificationSettings = TAConfigurations.getConfigurations().getBoolean("isPushNotificationEnabled");
		oldGasPriceSettings = TAConfigurations.getConfigurations().getBoolean("isGasPriceEnabled");

		setPreferenceScreen(createPreferenceHierarchy());
		oldSelectCitySettings = TAConfigurations.getConfigurations().getString("SelectedCity");	// remember old city
		
		// These lines set up framework for Activities created in code
		TAContext.setCurrentActivity(this);
		// These flags keep the screen on and let this activity appear over the lock screen,
		// dismissing the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		// While this activity is in front, the volume keys adjust the DTMF stream.
		this.setVolumeControlStream(AudioManager.STREAM_DTMF);
	}
	
	/*
	 * create initial settings view
	 */
	private PreferenceScreen createPreferenceHierarchy() 
	{
		// Each preference key set below is the same key that onKeyDown reads back from
		// WelcomeActivity.mySettings.
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// Inline preferences
		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle("Settings");
		root.addPreference(inlinePrefCat);
		
		CheckBoxPreference driveModeCheckboxPref = new CheckBoxPreference(this);
		driveModeCheckboxPref.setKey("drive_mode_settings");
		driveModeCheckboxPref.setTitle("Drive Mode");
		driveModeCheckboxPref.setSummary("Enable Drive Mode to conserve battery and bandwidth. The screen will dim and you will have access to commonly used items. You will also continue to hear Traffic Alerts."); 
		// A default value is used only when the key has no stored value yet, so the configuration
		// seeds only the first display.
		driveModeCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnableDriveMode"));
		inlinePrefCat.addPreference(driveModeCheckboxPref);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && TAConfigurations.getConfigurations().getBoolean("PushNotificationEnable"))	// push notification supported
		{
			pushNotificationCheckboxPref = new CheckBoxPreference(this);
			pushNotificationCheckboxPref.setKey("push_notification_settings2");
			pushNotificationCheckboxPref.setTitle("Notifications");
			pushNotificationCheckboxPref.setSummary("Enable broadcast notifications to instantly receive critical area traffic incidents (personal notifications can be set from the Notification button on the map screen)."); 
			pushNotificationCheckboxPref.setDefaultValue(true);
			// Unlike the other checkboxes, setChecked forces this box to the configuration value
			// each time the screen is built, overriding the stored value.
			pushNotificationCheckboxPref.setChecked(TAConfigurations.getConfigurations().getBoolean("isPushNotificationEnabled"));	// update UI based on last saved settings
			inlinePrefCat.addPreference(pushNotificationCheckboxPref);
		}
		
		if (TAConfigurations.getConfigurations().getBoolean("EnableGasPrice"))	// gas price function enabled in this application version
		{
			CheckBoxPreference gasPriceCheckboxPref = new CheckBoxPreference(this);
			gasPriceCheckboxPref.setKey("gas_price_settings");
			gasPriceCheckboxPref.setTitle("Gas Price Alert");
			gasPriceCheckboxPref.setSummary("Enable Gas Price Alert to hear any significant forecast change in gas prices."); 
			gasPriceCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("isGasPriceEnabled"));
			inlinePrefCat.addPreference(gasPriceCheckboxPref);
		}
		
		if (TAConfigurations.getConfigurations().getBoolean("SelectCityEnable"))	// select city function enabled in this application version
		{
			singleCountryListPref = new ListPreference(this);
			singleCountryListPref.setKey("select_city_settings");
			// The same array supplies both labels and values, so the label the user picks is the
			// value that gets stored and compared.
			singleCountryListPref.setEntries(TAConfigurations.getAvailableCities());
			singleCountryListPref.setEntryValues(TAConfigurations.getAvailableCities());
			singleCountryListPref.setDefaultValue(TAConfigurations.getConfigurations().getString("SelectedCity"));
			singleCountryListPref.setTitle("Select City (" + TAConfigurations.getConfigurations().getString("SelectedCity")+")");
			singleCountryListPref.setSummary(TAConfigurations.getAvailableCityDescriptions()); 
			singleCountryListPref.setDialogTitle("Available Cities");
			// The listener only refreshes the title to show the chosen city. Returning true lets
			// the new value be saved.
			singleCountryListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,Object newValue)
				{
					singleCountryListPref.setTitle("Select City (" + newValue.toString() + ")");	// update UI
					return true;
				}
				});
			inlinePrefCat.addPreference(singleCountryListPref);
		}
		
		return root;
	}
}
