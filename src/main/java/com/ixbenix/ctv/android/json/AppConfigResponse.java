package com.ixbenix.ctv.android.json;

import com.ixbenix.ctv.android.UserSetting;

/**
 * The settings that get_app_config sends, each a key with its values.
 */
public class AppConfigResponse {
	/**
	 * Stays null until set, as when the reply has no settings.
	 */
	private UserSetting[] settings;

	public UserSetting[] getSettings() {
		return settings;
	}
	public void setSettings(UserSetting[] settings) {
		this.settings = settings;
	}
}
