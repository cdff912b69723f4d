package com.ixbenix.ctv.android;

/**
 * Wrapper class holding all resource ids within the project.
 */
public final class R {

    /**
     * Wrapper class holding color values
     */
    public static final class color {
        /**
         * Button, legend and loading colors
         */
        public static final int btn_font = 0x7f070006;
        public static final int btn_font_selected = 0x7f070007;
        public static final int btn_font_selected_toggle = 0x7f070008;
        public static final int btn_border = 0x7f070009;
        public static final int btn_border_selected = 0x7f07000a;
        public static final int btn_gradient1 = 0x7f07000d;
        public static final int btn_gradient2 = 0x7f07000c;
        public static final int btn_gradient3 = 0x7f07000b;
        public static final int btn_transparent_gradient1 = 0x7f070010;
        public static final int btn_transparent_gradient2 = 0x7f07000f;
        public static final int btn_transparent_gradient3 = 0x7f07000e;
        public static final int btn_transparent_gradient1_selected = 0x7f070016;
        public static final int btn_transparent_gradient2_selected = 0x7f070015;
        public static final int btn_transparent_gradient3_selected = 0x7f070014;
        public static final int btn_gradient3_selected = 0x7f070011;
        public static final int btn_gradient2_selected = 0x7f070012;
        public static final int btn_gradient1_selected = 0x7f070013;
        public static final int legend_bg = 0x7f070018;
        public static final int legend_font = 0x7f070017;
        public static final int btn_border_disabled = 0x7f07001a;
        public static final int btn_font_disabled = 0x7f070019;
        public static final int btn_gradient3_disabled = 0x7f07001b;
        public static final int btn_gradient2_disabled = 0x7f07001c;
        public static final int btn_gradient1_disabled = 0x7f07001d;
        public static final int btn_twitter_gradient3 = 0x7f07001e;
        public static final int btn_twitter_gradient2 = 0x7f07001f;
        public static final int btn_twitter_gradient1 = 0x7f070020;
        public static final int btn_facebook_gradient3 = 0x7f070021;
        public static final int btn_facebook_gradient2 = 0x7f070022;
        public static final int btn_facebook_gradient1 = 0x7f070023;
        public static final int loading_bg = 0x7f070024;

        /**
         * Header Colors
         */
        public static final int header_top1_gradient = 0x7f070001;
        public static final int header_top2_gradient = 0x7f070000;
        public static final int header_font = 0x7f070002;

        /**
         * Footer Colors
         */
        public static final int footer_bottom1_gradient = 0x7f070004;
        public static final int footer_bottom2_gradient = 0x7f070003;
        public static final int footer_font = 0x7f070005;
    }

    /**
     * Wrapper class holding attribute resource values
     */
    public static final class attr {
    }

    /**
     * Wrapper class holding dimensions values
     */
    public static final class dimen {
        public static final int alert_font_size = 0x7f080000;
    }

    /**
     * Wrapper class holding drawable resource values
     */
    public static final class drawable {
        public static final int balloon_overlay_bg_selector = 0x7f020006;
        public static final int balloon_overlay_close = 0x7f020007;
        public static final int balloon_overlay_focused = 0x7f020008;
        public static final int balloon_overlay_unfocused = 0x7f020009;
        public static final int active_green = 0x7f020003;
        public static final int balloon_disclosure = 0x7f020005;
        public static final int icon = 0x7f020032;
        public static final int startpin = 0x7f020060;
        public static final int endpin = 0x7f02001c;
        public static final int marker = 0x7f020038;
        public static final int marker2 = 0x7f020039;
        public static final int routepin = 0x7f020056;
        public static final int rounded_transparent_button = 0x7f020055;
        public static final int close = 0x7f02000a;
        public static final int whatsnew = 0x7f02006b;
        public static final int red_n = 0x7f020040;
        public static final int red_ne = 0x7f020041;
        public static final int red_e = 0x7f02003f;
        public static final int red_se = 0x7f020048;
        public static final int red_s = 0x7f020047;
        public static final int red_sw = 0x7f02004c;
        public static final int red_w = 0x7f02004e;
        public static final int red_nw = 0x7f020045;
        public static final int rounded_button = 0x7f020054;
        public static final int otherissues_icon = 0x7f02003b;
        public static final int accident_icon = 0x7f020001;
        public static final int construction_icon = 0x7f02000c;
        public static final int mcdonalds_icon = 0x7f02003a;
        public static final int report_button_accident_icon = 0x7f02004f;
        public static final int report_button_construction_icon = 0x7f020050;
        public static final int report_button_phone_icon = 0x7f020051;
        public static final int report_button_slow_traffic_icon = 0x7f020052;
        public static final int report_button_wrong_alert_icon = 0x7f020053;
        public static final int userreport_icon_v2 = 0x7f020063;
        public static final int legend = 0x7f020033;
        public static final int red_nnw = 0x7f020044;
        public static final int red_nww = 0x7f020046;
        public static final int red_see = 0x7f020049;
        public static final int red_sse = 0x7f02004a;
        public static final int red_nne = 0x7f020043;
        public static final int red_nee = 0x7f020042;
        public static final int red_ssw = 0x7f02004b;
        public static final int red_sww = 0x7f02004d;
        public static final int ic_forward_arrow = 0x7f020027;
        public static final int slide1 = 0x7f020058;
        public static final int slide2 = 0x7f020059;
        public static final int slide3 = 0x7f02005a;
        public static final int slide4 = 0x7f02005b;
        public static final int slide5 = 0x7f02005c;
        public static final int drive_mode_bg_720x1280 = 0x7f02001b;
        public static final int ic_watch_tutorial = 0x7f020031;
        public static final int header_bg = 0x7f020022;
        public static final int background_fill = 0x7f020004;
        public static final int footer_bg = 0x7f02001f;
        public static final int ic_addressbook = 0x7f020023;
        public static final int progress_fill = 0x7f02003e;
        public static final int ic_find = 0x7f020026;
        public static final int ic_exit = 0x7f020024;
        public static final int ic_feedback = 0x7f020025;
        public static final int ic_registration = 0x7f02002c;
        public static final int ic_search_traffic = 0x7f02002d;
        public static final int ic_settings = 0x7f02002e;
        public static final int ic_swap = 0x7f02002f;
        public static final int ic_tell_a_friend = 0x7f020030;
        public static final int ic_menu_exit = 0x7f020028;
        public static final int ic_menu_info_details = 0x7f020029;
        public static final int ic_menu_mylocation = 0x7f02002a;
        public static final int ic_menu_mylocation_selected = 0x7f02002b;
        public static final int map_button_center_icon = 0x7f020037;
        public static final int login_email = 0x7f020034;
        public static final int login_facebook = 0x7f020035;
        public static final int login_twitter = 0x7f020036;
        public static final int facebook_button = 0x7f02001d;
        public static final int facebook_icon = 0x7f02001e;
        public static final int twitter_button = 0x7f020062;
        public static final int top_status_bar_logo = 0x7f020061;
        public static final int volume_rocker_slider = 0x7f02006a;
        public static final int ctvbarrie_android_320x480_green_320x480 = 0x7f02000f;
        public static final int ctvbarrie_android_320x480_orange_320x480 = 0x7f020010;
        public static final int ctvbarrie_android_320x480_red_320x480 = 0x7f020011;
        public static final int ctvbarrie_android_480x800_green_480x800 = 0x7f020012;
        public static final int ctvbarrie_android_480x800_red_480x800 = 0x7f020014;
        public static final int ctvbarrie_android_540x960_green_540x960 = 0x7f020015;
        public static final int ctvbarrie_android_480x800_orange_480x800 = 0x7f020013;
        public static final int wrong_alert_black = 0x7f02006c;
        public static final int phone_black = 0x7f02003c;
        public static final int slow_traffic_black = 0x7f02005d;
        public static final int accident_black = 0x7f020000;
        public static final int construction_black = 0x7f02000b;
        public static final int wrong_alert_white = 0x7f02006d;
        public static final int phone_white = 0x7f02003d;
        public static final int slow_traffic_white = 0x7f02005e;
        public static final int accident_white = 0x7f020002;
        public static final int construction_white = 0x7f02000d;
        public static final int ctvbarrie_android_540x960_orange_540x960 = 0x7f020016;
        public static final int ctvbarrie_android_540x960_red_540x960 = 0x7f020017;
        public static final int ctvbarrie_android_720x1280_green_720x1280 = 0x7f020018;
        public static final int ctvbarrie_android_720x1280_orange_720x1280 = 0x7f020019;
        public static final int ctvbarrie_android_720x1280_red_720x1280 = 0x7f02001a;
        public static final int ctv_splash_screen = 0x7f02000e;
        public static final int voice_frequency = 0x7f020064;
        public static final int voice_frequency1 = 0x7f020065;
        public static final int voice_frequency2 = 0x7f020066;
        public static final int voice_frequency3 = 0x7f020067;
        public static final int voice_frequency4 = 0x7f020068;
        public static final int voice_frequency5 = 0x7f020069;
        public static final int squared_button = 0x7f02005f;
        public static final int guide_drivemode = 0x7f020020;
        public static final int guide_notification = 0x7f020021;
        public static final int settings = 0x7f020057;
    }

    /**
     * Wrapper class holding anim resource values
     */
    public static final class anim {
        public static final int fadein = 0x7f040000;
        public static final int fadeout = 0x7f040001;
    }

    /**
     * Wrapper class holding string resource values
     */
    public static final class string {
        public static final int mi_exit = 0x7f090007;
        public static final int mi_feedback = 0x7f090003;
        public static final int mi_tell_friend = 0x7f090001;
        public static final int mi_about = 0x7f090004;
        public static final int mi_settings = 0x7f090005;
        public static final int mi_terms_of_service = 0x7f090006;
        public static final int mi_tutorial = 0x7f090008;
        public static final int mi_registration = 0x7f090000;
        public static final int mi_watch_tutorial = 0x7f090002;
        public static final int mi_voice_record = 0x7f090009;
    }

    /**
     * Wrapper class holding menu resource values
     */
    public static final class menu {
        public static final int main_menu = 0x7f0a0002;
        public static final int community_route_menu = 0x7f0a0000;
        public static final int context_route_menu = 0x7f0a0001;
        public static final int recorded_route_menu = 0x7f0a0003;
    }

    /**
     * Wrapper class holding layout resource values
     */
    public static final class layout {
        public static final int balloon_overlay = 0x7f030000;
        public static final int custom_dialog_route_finder_candidate_address_layout = 0x7f030001;
        public static final int custom_safety_prompt_dialog_layout = 0x7f030002;
        public static final int error = 0x7f030003;
        public static final int guide_layout_drive_mode = 0x7f030004;
        public static final int guide_layout_notification_centre = 0x7f030005;
        public static final int layout_alert = 0x7f030006;
        public static final int layout_browser_intent = 0x7f030007;
        public static final int layout_feedback = 0x7f030008;
        public static final int layout_feedback2 = 0x7f030009;
        public static final int layout_map_and_drivemode = 0x7f03000a;
        public static final int layout_newsfeed = 0x7f03000b;
        public static final int layout_notification_centre = 0x7f03000c;
        public static final int layout_notification_centre_add_or_edit = 0x7f03000d;
        public static final int layout_registration = 0x7f03000e;
        public static final int layout_report = 0x7f03000f;
        public static final int layout_route_finder = 0x7f030010;
        public static final int layout_routes = 0x7f030011;
        public static final int layout_tutorial = 0x7f030012;
        public static final int layout_voice_record = 0x7f030013;
        public static final int layout_welcome = 0x7f030014;
        public static final int layout_whats_new = 0x7f030015;
        public static final int notification_centre_listview_item_row = 0x7f030016;
        public static final int routes = 0x7f030017;
        public static final int routes_children = 0x7f030018;
        public static final int routes_groups = 0x7f030019;
        public static final int survey_dialog = 0x7f03001a;
        public static final int survey_register_dialog = 0x7f03001b;
        public static final int tabs_bg = 0x7f03001c;
    }

    /**
     * Wrapper class holding raw resource values
     */
    public static final class raw {
        public static final int polylines = 0x7f050000;
        public static final int polylines2 = 0x7f050001;
        public static final int traffic_state = 0x7f050002;
    }

    /**
     * Wrapper class holding id resource values
     */
    public static final class id {
        public static final int ScrollView01 = 0x7f060008;
        public static final int lvAddress = 0x7f060007;
        public static final int balloon_main_layout = 0x7f060002;
        public static final int balloon_inner_layout = 0x7f060000;
        public static final int balloon_close = 0x7f060001;
        public static final int balloon_item_title = 0x7f060003;
        public static final int balloon_item_snippet = 0x7f060004;
        public static final int txtTitle = 0x7f060006;
        public static final int balloon_disclosure = 0x7f060005;
        public static final int content = 0x7f060019;
        public static final int btn_map = 0x7f060018;
        public static final int webView1 = 0x7f06001a;
        public static final int textView2 = 0x7f06001b;
        public static final int btn_like = 0x7f06001c;
        public static final int btn_problem = 0x7f06001d;
        public static final int txt_feedback_desc = 0x7f06001e;
        public static final int btn_rate = 0x7f06001f;
        public static final int btn_share_via_twitter = 0x7f060020;
        public static final int btn_share_via_facebook = 0x7f060021;
        public static final int btn_send_email = 0x7f060022;
        public static final int btn_routes = 0x7f060023;
        public static final int btn_map_mode = 0x7f060024;
        public static final int TextViewRouteDescription = 0x7f060025;
        public static final int tv_eta_status = 0x7f060027;
        public static final int btn_drive_mode = 0x7f060029;
        public static final int btn_play_last_alert = 0x7f06002a;
        public static final int btn_voice_search = 0x7f06002b;
        public static final int mapView = 0x7f06002d;
        public static final int ImageButtonMyRoutes = 0x7f060034;
        public static final int ToggleButtonHwyTraffic = 0x7f060036;
        public static final int versionNo = 0x7f060037;
        public static final int LinearLayoutLegend = 0x7f060038;
        public static final int legend = 0x7f060032;
        public static final int txt1 = 0x7f060039;
        public static final int txt2 = 0x7f06003b;
        public static final int tp_notification = 0x7f060041;
        public static final int btn_notification_route_name = 0x7f060040;
        public static final int tableLayout1 = 0x7f060042;
        public static final int tableRow1 = 0x7f060043;
        public static final int cb_mon = 0x7f060044;
        public static final int cb_tue = 0x7f060045;
        public static final int cb_wed = 0x7f060046;
        public static final int cb_thu = 0x7f060047;
        public static final int cb_fri = 0x7f060048;
        public static final int cb_sat = 0x7f060049;
        public static final int cb_sun = 0x7f06004a;
        public static final int tv_mon = 0x7f06004c;
        public static final int tv_tue = 0x7f06004d;
        public static final int tv_wed = 0x7f06004e;
        public static final int tv_thu = 0x7f06004f;
        public static final int tv_fri = 0x7f060050;
        public static final int tv_sat = 0x7f060051;
        public static final int tv_sun = 0x7f060052;
        public static final int tableRow2 = 0x7f06004b;
        public static final int btn_add_notification = 0x7f06003c;
        public static final int btn_cancel = 0x7f06003d;
        public static final int btn_save = 0x7f06003e;
        public static final int txtAddOrEdit = 0x7f06003f;
        public static final int btn_next = 0x7f06006e;
        public static final int iv_voice_frequency = 0x7f060073;
        public static final int tv_timer_description = 0x7f060074;
        public static final int tv_timer = 0x7f060075;
        public static final int cb_notification_enabled = 0x7f060078;
        public static final int notification_content = 0x7f060079;
        public static final int tv_notification_route_name = 0x7f06007a;
        public static final int tv_notification_days_enabled = 0x7f06007b;
        public static final int tv_notification_time_enabled = 0x7f06007c;
        public static final int imageView1 = 0x7f060013;
        public static final int edit_route = 0x7f06008c;
        public static final int delete_route = 0x7f06008d;
        public static final int btnYes = 0x7f060085;
        public static final int btnLater = 0x7f060084;
        public static final int tv_report_appreciation_text = 0x7f06005d;
        public static final int btn_dismiss = 0x7f06005e;
        public static final int btnJoin = 0x7f060087;
        public static final int btnNotInterested = 0x7f060088;
        public static final int mi_registration = 0x7f06008e;
        public static final int mi_tell_friend = 0x7f06008f;
        public static final int mi_settings = 0x7f060090;
        public static final int mi_feedback = 0x7f060091;
        public static final int mi_terms_of_service = 0x7f060094;
        public static final int mi_tutorial = 0x7f060093;
        public static final int mi_exit = 0x7f060092;
        public static final int txtSafePromptText = 0x7f060009;
        public static final int cb_do_not_show_again = 0x7f06000a;
        public static final int btn_i_agree = 0x7f06000b;
        public static final int btn_terms_of_service = 0x7f06000c;
        public static final int error = 0x7f06000d;
        public static final int error_text = 0x7f06000e;
        public static final int header = 0x7f06000f;
        public static final int ImageViewIcon = 0x7f060010;
        public static final int textView1 = 0x7f060011;
        public static final int btn_done = 0x7f060012;
        public static final int tb_auto_drive_mode = 0x7f060014;
        public static final int AlertImageView = 0x7f060015;
        public static final int AlertTextView = 0x7f060016;
        public static final int sb_volume_rocker = 0x7f060017;
        public static final int driveModeON = 0x7f060026;
        public static final int btn_report_traffic = 0x7f060028;
        public static final int footer = 0x7f06002c;
        public static final int LinearLayoutReportTraffic = 0x7f06002e;
        public static final int ImageButtonReportTraffic = 0x7f06002f;
        public static final int ImageButtonCheckNews = 0x7f060030;
        public static final int ImageButtonVoiceSearch = 0x7f060031;
        public static final int ImageButtonCenter = 0x7f060033;
        public static final int btn_record_in_map = 0x7f060035;
        public static final int lv_notifications = 0x7f06003a;
        public static final int btn_register_later = 0x7f060053;
        public static final int btn_login_twitter = 0x7f060054;
        public static final int btn_login_facebook = 0x7f060055;
        public static final int btn_email = 0x7f060056;
        public static final int report_buttons = 0x7f060057;
        public static final int btn_accident = 0x7f060058;
        public static final int btn_construction = 0x7f060059;
        public static final int btn_slow_traffic = 0x7f06005a;
        public static final int btn_wrong_alert = 0x7f06005b;
        public static final int btn_call_to_report = 0x7f06005c;
        public static final int LinearLayoutTop = 0x7f06005f;
        public static final int txt_start = 0x7f060060;
        public static final int btn_find = 0x7f060061;
        public static final int btn_swap = 0x7f060062;
        public static final int txt_end = 0x7f060063;
        public static final int btn_contact_picker_start = 0x7f060064;
        public static final int btn_contact_picker_end = 0x7f060065;
        public static final int loading = 0x7f060066;
        public static final int pb_loading = 0x7f060067;
        public static final int txt_loading = 0x7f060068;
        public static final int linearLayout1 = 0x7f060069;
        public static final int btn_record_in_routes = 0x7f06006a;
        public static final int btn_find_route = 0x7f06006b;
        public static final int btn_prev = 0x7f06006c;
        public static final int btn_skip = 0x7f06006d;
        public static final int tv_intro = 0x7f06006f;
        public static final int iv_slides = 0x7f060070;
        public static final int rg_tutorial_slides = 0x7f060071;
        public static final int btn_send = 0x7f060072;
        public static final int SplashImageView = 0x7f060076;
        public static final int btn_tutorial = 0x7f060077;
        public static final int LinearLayoutRoutes = 0x7f06007d;
        public static final int ListViewRoutes = 0x7f06007e;
        public static final int LinearLayout01 = 0x7f06007f;
        public static final int tvChild = 0x7f060080;
        public static final int LinearLayout02 = 0x7f060081;
        public static final int ImageActivateStatus = 0x7f060082;
        public static final int surveytext = 0x7f060083;
        public static final int surveywarning = 0x7f060086;
        public static final int tabsLayout = 0x7f060089;
        public static final int tabsText = 0x7f06008a;
        public static final int activate_route = 0x7f06008b;
    }
}
