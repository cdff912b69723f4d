package com.ixbenix.ctv.android;

/**
 * Holds a setting id and its list of values. The array is stored as passed, not copied.
 */
public class UserSetting
{
	private String settingID;
	private String[] values;
	
	/**
	 * For Jackson, which reads the settings of get_app_config into this class.
	 */
	public UserSetting()
	{
	}

	public UserSetting(String settingID, String[] values)
	{
		this.settingID = settingID;
		this.values = values;
	}

	public String getSettingID() {
		return settingID;
	}

	public void setSettingID(String settingID) {
		this.settingID = settingID;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
}
