package com.segment.analytics.internal.integrations.googleanalytics;

public final class R {
    public static final class attr {
        public static final int circleCrop = 0x7f010012;
        public static final int imageAspectRatio = 0x7f010011;
        public static final int imageAspectRatioAdjust = 0x7f010010;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0c0019;
        public static final int common_signin_btn_dark_text_default = 0x7f0c001a;
        public static final int common_signin_btn_dark_text_disabled = 0x7f0c001b;
        public static final int common_signin_btn_dark_text_focused = 0x7f0c001c;
        public static final int common_signin_btn_dark_text_pressed = 0x7f0c001d;
        public static final int common_signin_btn_default_background = 0x7f0c001e;
        public static final int common_signin_btn_light_text_default = 0x7f0c001f;
        public static final int common_signin_btn_light_text_disabled = 0x7f0c0020;
        public static final int common_signin_btn_light_text_focused = 0x7f0c0021;
        public static final int common_signin_btn_light_text_pressed = 0x7f0c0022;
        public static final int common_signin_btn_text_dark = 0x7f0c006a;
        public static final int common_signin_btn_text_light = 0x7f0c006b;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0200d4;
        public static final int common_ic_googleplayservices = 0x7f0200d5;
        public static final int common_signin_btn_icon_dark = 0x7f0200d6;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f0200d7;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f0200d8;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f0200d9;
        public static final int common_signin_btn_icon_disabled_light = 0x7f0200da;
        public static final int common_signin_btn_icon_focus_dark = 0x7f0200db;
        public static final int common_signin_btn_icon_focus_light = 0x7f0200dc;
        public static final int common_signin_btn_icon_light = 0x7f0200dd;
        public static final int common_signin_btn_icon_normal_dark = 0x7f0200de;
        public static final int common_signin_btn_icon_normal_light = 0x7f0200df;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f0200e0;
        public static final int common_signin_btn_icon_pressed_light = 0x7f0200e1;
        public static final int common_signin_btn_text_dark = 0x7f0200e2;
        public static final int common_signin_btn_text_disabled_dark = 0x7f0200e3;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f0200e4;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f0200e5;
        public static final int common_signin_btn_text_disabled_light = 0x7f0200e6;
        public static final int common_signin_btn_text_focus_dark = 0x7f0200e7;
        public static final int common_signin_btn_text_focus_light = 0x7f0200e8;
        public static final int common_signin_btn_text_light = 0x7f0200e9;
        public static final int common_signin_btn_text_normal_dark = 0x7f0200ea;
        public static final int common_signin_btn_text_normal_light = 0x7f0200eb;
        public static final int common_signin_btn_text_pressed_dark = 0x7f0200ec;
        public static final int common_signin_btn_text_pressed_light = 0x7f0200ed;
        public static final int ic_plusone_medium_off_client = 0x7f020207;
        public static final int ic_plusone_small_off_client = 0x7f020208;
        public static final int ic_plusone_standard_off_client = 0x7f020209;
        public static final int ic_plusone_tall_off_client = 0x7f02020a;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0d0007;
        public static final int adjust_width = 0x7f0d0008;
        public static final int none = 0x7f0d0009;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0003;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f060002;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f0701d0;
        public static final int auth_google_play_services_client_google_display_name = 0x7f0701d1;
        public static final int common_android_wear_notification_needs_update_text = 0x7f070010;
        public static final int common_android_wear_update_text = 0x7f070011;
        public static final int common_android_wear_update_title = 0x7f070012;
        public static final int common_google_play_services_api_unavailable_text = 0x7f070013;
        public static final int common_google_play_services_enable_button = 0x7f070014;
        public static final int common_google_play_services_enable_text = 0x7f070015;
        public static final int common_google_play_services_enable_title = 0x7f070016;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070017;
        public static final int common_google_play_services_install_button = 0x7f070018;
        public static final int common_google_play_services_install_text_phone = 0x7f070019;
        public static final int common_google_play_services_install_text_tablet = 0x7f07001a;
        public static final int common_google_play_services_install_title = 0x7f07001b;
        public static final int common_google_play_services_invalid_account_text = 0x7f07001c;
        public static final int common_google_play_services_invalid_account_title = 0x7f07001d;
        public static final int common_google_play_services_needs_enabling_title = 0x7f07001e;
        public static final int common_google_play_services_network_error_text = 0x7f07001f;
        public static final int common_google_play_services_network_error_title = 0x7f070020;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f070021;
        public static final int common_google_play_services_notification_ticker = 0x7f070022;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f070023;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f070024;
        public static final int common_google_play_services_unknown_issue = 0x7f070025;
        public static final int common_google_play_services_unsupported_text = 0x7f070026;
        public static final int common_google_play_services_unsupported_title = 0x7f070027;
        public static final int common_google_play_services_update_button = 0x7f070028;
        public static final int common_google_play_services_update_text = 0x7f070029;
        public static final int common_google_play_services_update_title = 0x7f07002a;
        public static final int common_google_play_services_updating_text = 0x7f07002b;
        public static final int common_google_play_services_updating_title = 0x7f07002c;
        public static final int common_open_on_phone = 0x7f07002d;
        public static final int common_signin_button_text = 0x7f07002e;
        public static final int common_signin_button_text_long = 0x7f07002f;
        public static final int dummy_value = 0x7f0701db;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
