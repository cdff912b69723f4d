/*
 * Defines the string codes for clickstream events, one per user action, grouped by screen. Each
 * code is "V" plus a two-digit screen group, then a letter and a sequence number. Toggle settings
 * add a trailing A for on and B for off. The class holds only constants.
 */
package com.ixbenix.ctv.android;

public class ClickStream {

	//Signup
    public final static String ANDROID_BACK_BUTTON = "V01B01";
	/**
	 * Shares the V01 group with ANDROID_BACK_BUTTON, which is declared under the same heading.
	 */
	public final static String REGISTRATION_TWITTER = "V01B02";
    public final static String REGISTRATION_FACEBOOK = "V01B03";
    public final static String REGISTRATION_EMAIL = "V01B04";
    public final static String REGISTRATION_LATER = "V01B05";

	//Tutorial
    public final static String TUTORIAL_NEXT = "V03B02";
    /**
     * Declaration order differs from numbering: SKIP is B01, NEXT B02, DONE B03 and PREVIOUS B04.
     */
    public final static String TUTORIAL_SKIP = "V03B01";
    public final static String TUTORIAL_DONE = "V03B03";
    public final static String TUTORIAL_PREVIOUS = "V03B04";
	
	//MapMode
    public final static String MAPMODE_DRIVE = "V04B01";
    /**
     * Map mode codes run from V04B01 to V04B12 with no gaps.
     */
    public final static String MAPMODE_CENTER = "V04B02";
    public final static String MAPMODE_ROUTES = "V04B03";
    public final static String MAPMODE_RECORD = "V04B04";
    public final static String MAPMODE_MENU = "V04B05";
    public final static String MAPMODE_REPORTTRAFFIC = "V04B06";
    public final static String MAPMODE_VOICESEARCH = "V04B07";
    public final static String MAPMODE_CHECKNEWS = "V04B08";
    public final static String MAPMODE_HWYTRAFFIC = "V04B09";
    public final static String MAPMODE_NOTIFICATIONCENTRE = "V04B10";
    public final static String MAPMODE_INCIDENT_ICON = "V04B11";
    public final static String MAPMODE_ICON = "V04B12";

    //ReportTraffic Mode
    public final static String REPORT_ACCIDENT = "V05B01";
    /**
     * Report codes run from V05B01 to V05B09, with the voice-recording ones last.
     */
    public final static String REPORT_CONSTRUCTION = "V05B02";
    public final static String REPORT_SLOWTRAFFIC = "V05B03";
    public final static String REPORT_WRONGALERT = "V05B04";
    public final static String REPORT_CALL = "V05B05";
    public final static String REPORT_DISMISS = "V05B06";
    public final static String REPORT_VOICE_RECORD_START = "V05B07";
    public final static String REPORT_VOICE_RECORD_CANCEL = "V05B08";
    public final static String REPORT_VOICE_RECORD_PROMPT = "V05B09";
	
	//Driving Mode
    public final static String DRIVEMODE_MAP = "V06B01";
    public final static String DRIVEMODE_REPORTTRAFFIC = "V06B02";
    public final static String DRIVEMODE_ROUTES = "V06B03";
    public final static String DRIVEMODE_RECORD = "V06B04";
    public final static String DRIVEMODE_PLAYLASTALERT = "V06B05";
    public final static String DRIVEMODE_VOICESEARCH = "V06B06";
    /**
     * The only code in the class with the letter S, numbered apart from the B codes.
     */
    public final static String DRIVEMODE_SPEAKERVOLUME = "V06S01";
	
	//Saved Routes
    public final static String ROUTES_RECENT = "V07T01";
    /**
     * T codes and B codes keep separate counters within V07, so both V07T01 and V07B01 exist.
     */
    public final static String ROUTES_SAVED = "V07T02";
    public final static String ROUTES_COMMUNITY = "V07T03";
    public final static String ROUTES_RECORD = "V07B01";
    public final static String ROUTES_FINDROUTE = "V07B02";
    public final static String ROUTES_MAP = "V07B03";
	
	//Menu
    public final static String MENU_SETTINGS = "V08B01";
    public final static String MENU_REGISTRATION = "V08B02";
    public final static String MENU_TELLAFRIEND = "V08B03";
    public final static String MENU_FEEDBACK = "V08B04";
    public final static String MENU_TUTORIAL = "V08B05";
    public final static String MENU_TOS = "V08B06";
    public final static String MENU_SELECTCITY = "V08B07";
    public final static String MENU_DONE = "V08B08";
    public final static String MENU_ABOUT = "V08B09";
    /**
     * MENU_EXIT and EXIT both sit in the V08 group, with suffixes 010 and 011.
     */
    public final static String MENU_EXIT = "V08B010";
    public final static String EXIT = "V08B011";

	//Settings
    public final static String SETTINGS_BACK = "V09B01";
    public final static String SETTINGS_DONE = "V09B02";

    /**
     * Each on/off pair shares its base code, here V09T01, and differs only in the final A or B.
     */
    public final static String SETTINGS_DRIVEMODE_ON = "V09T01A";
    public final static String SETTINGS_DRIVEMODE_OFF = "V09T01B";

    public final static String SETTINGS_HWYVIEW_ON = "V09T02A";
    public final static String SETTINGS_HWYVIEW_OFF = "V09T02B";

    public final static String SETTINGS_BLUETOOTH_ON = "V09T03A";
    public final static String SETTINGS_BLUETOOTH_OFF = "V09T03B";

    public final static String SETTINGS_NOTIFICATIONS_ON = "V09T04A";
    public final static String SETTINGS_NOTIFICATIONS_OFF = "V09T04B";

    /**
     * A single code without an A/B suffix, unlike the toggles around it.
     */
    public final static String SETTINGS_CITY = "V09T05";
    
    public final static String SETTINGS_GASPRICE_ON = "V09T06A";
    public final static String SETTINGS_GASPRICE_OFF = "V09T06B";
	
	//GuideMode-Drive
    public final static String DRIVEMODEGUIDE_DONE = "V10T01";
    
	//Notification Centre-GuideMode
    public final static String NOTIFICATIONCENTREGUIDE_DONE = "V10T02";
    
    
    //WhatsNew
    public final static String WHATSNEW_SKIP = "V11T01";
    /**
     * WhatsNew codes use group V11 with T numbering.
     */
    public final static String WHATSNEW_TUTORIAL = "V11T02";
}
