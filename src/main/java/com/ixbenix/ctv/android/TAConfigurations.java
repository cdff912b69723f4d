package com.ixbenix.ctv.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixbenix.ctv.android.json.AppConfigResponse;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The app's settings, all kept as text. The defaults ship in assets/configurations.properties;
 * values set here, by the user or by the server, are kept in the "configurations" preferences and
 * win over the defaults across starts.
 */
public class TAConfigurations {
	private static final String DEFAULTS_FILE = "configurations.properties";
	private static final String PREFERENCES_NAME = "configurations";
	/**
	 * Created on first use. The constructor reads TAContext's app context, so setAppContext must
	 * come first.
	 */
	private static TAConfigurations configurations;

	private Properties defaults = new Properties();
	private SharedPreferences values;

	private TAConfigurations() {
		try {
			InputStream in = TAContext.getAppContext().getAssets().open(DEFAULTS_FILE);
			defaults.load(in);
			in.close();
		} catch (Throwable t) {
			Log.e(TAContext.LOG_TAG, "Couldn't read the default configurations!", t);
		}
		values = TAContext.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized TAConfigurations getConfigurations() {
		if (configurations == null) {
			configurations = new TAConfigurations();
		}
		return configurations;
	}

	/**
	 * Null when the key has neither a stored nor a default value.
	 */
	public String getString(String key) {
		return values.getString(key, defaults.getProperty(key));
	}

	/**
	 * Throws NullPointerException for an absent key, which some callers catch.
	 */
	public boolean getBoolean(String key) {
		// Only "true", in any case, is true: "TRUE" gives true and "yes" gives false.
		return getString(key).equalsIgnoreCase("true");
	}

	public int getInt(String key) {
		// Surrounding spaces are allowed. Text that is not a number throws NumberFormatException.
		return Integer.parseInt(getString(key).trim());
	}

	public double getDouble(String key) {
		return Double.parseDouble(getString(key).trim());
	}

	public void setString(String key, String value) {
		// commit writes the preference file before returning.
		values.edit().putString(key, value).commit();
	}

	/**
	 * keys and newValues are paired by index, and newValues must be at least as long as keys. All
	 * pairs are written in one commit.
	 */
	public void setStrings(String[] keys, String[] newValues) {
		SharedPreferences.Editor editor = values.edit();
		for (int i = 0; i < keys.length; i++) {
			editor.putString(keys[i], newValues[i]);
		}
		editor.commit();
	}

	/**
	 * Asks the server for its settings on a thread of its own, as it is called on the UI thread;
	 * a value with several parts is kept joined by commas. A failure keeps the current values.
	 */
	public void updateConfigsFromServer(final double lat, final double lon) {
		new Thread() {
			@Override
			public void run() {
				try {
					AppConfigResponse response = ServerDelegate.getParameterFromServer(lat, lon);
					// A response without settings leaves every value as it was.
					if (response.getSettings() == null) {
						return;
					}
					String[] keys = new String[response.getSettings().length];
					String[] newValues = new String[keys.length];
					for (int i = 0; i < keys.length; i++) {
						keys[i] = response.getSettings()[i].getSettingID();
						newValues[i] = joinValues(response.getSettings()[i].getValues());
					}
					setStrings(keys, newValues);
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Couldn't update the configurations from the server!", t);
				}
			}
		}.start();
	}

	/**
	 * {"a","b","c"} gives "a,b,c"; null or no parts give an empty value.
	 */
	private static String joinValues(String[] parts) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; parts != null && i < parts.length; i++) {
			joined.append(i == 0 ? "" : ",").append(parts[i]);
		}
		return joined.toString();
	}

	/**
	 * The cities of "AvailableCities", in the order they are listed there.
	 */
	public static String[] getAvailableCities() {
		// split drops trailing empty entries: "A,B," gives {"A","B"}. An absent key throws
		// NullPointerException.
		return getConfigurations().getString("AvailableCities").split(",");
	}

	public static String getAvailableCityDescriptions() {
		return getConfigurations().getString("AvailableCityDescriptions");
	}

	/**
	 * Makes the city's own values (keys "<city>_<key>") the current ones and records the city as
	 * SelectedCity; with updateFromServer the server is then asked for the city's settings.
	 */
	public static void setCityConfigurations(String city, boolean updateFromServer) {
		TAConfigurations configs = getConfigurations();
		String prefix = city + "_";
		// Keys come from both the defaults and the stored values, so a city key from either source
		// is found. getString still prefers the stored value.
		Set<String> keys = new HashSet<String>(configs.defaults.stringPropertyNames());
		keys.addAll(configs.values.getAll().keySet());
		for (String key : keys) {
			if (key != null && key.startsWith(prefix)) {
				// With city "X", "X_CityLat" is copied to "CityLat". A key the city does not
				// define keeps its earlier value, even one from another city.
				configs.setString(key.substring(prefix.length()), configs.getString(key));
			}
		}
		configs.setString("SelectedCity", city);
		if (updateFromServer) {
			// Read after the copy, so a city's own CityLat and CityLon are the ones sent.
			configs.updateConfigsFromServer(configs.getDouble("CityLat"), configs.getDouble("CityLon"));
		}
	}
}
