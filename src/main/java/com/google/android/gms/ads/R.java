package com.google.android.gms.ads;

public final class R {
    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar};
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131427407;
    }

    public static final class string {
        public static final int accept = 2131099918;
        public static final int common_android_wear_notification_needs_update_text = 2131099648;
        public static final int common_android_wear_update_text = 2131099649;
        public static final int common_android_wear_update_title = 2131099650;
        public static final int common_google_play_services_enable_button = 2131099651;
        public static final int common_google_play_services_enable_text = 2131099652;
        public static final int common_google_play_services_enable_title = 2131099653;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099654;
        public static final int common_google_play_services_install_button = 2131099655;
        public static final int common_google_play_services_install_text_phone = 2131099656;
        public static final int common_google_play_services_install_text_tablet = 2131099657;
        public static final int common_google_play_services_install_title = 2131099658;
        public static final int common_google_play_services_invalid_account_text = 2131099659;
        public static final int common_google_play_services_invalid_account_title = 2131099660;
        public static final int common_google_play_services_needs_enabling_title = 2131099661;
        public static final int common_google_play_services_network_error_text = 2131099662;
        public static final int common_google_play_services_network_error_title = 2131099663;
        public static final int common_google_play_services_notification_needs_installation_title = 2131099664;
        public static final int common_google_play_services_notification_needs_update_title = 2131099665;
        public static final int common_google_play_services_notification_ticker = 2131099666;
        public static final int common_google_play_services_sign_in_failed_text = 2131099667;
        public static final int common_google_play_services_sign_in_failed_title = 2131099668;
        public static final int common_google_play_services_unknown_issue = 2131099669;
        public static final int common_google_play_services_unsupported_text = 2131099670;
        public static final int common_google_play_services_unsupported_title = 2131099671;
        public static final int common_google_play_services_update_button = 2131099672;
        public static final int common_google_play_services_update_text = 2131099673;
        public static final int common_google_play_services_update_title = 2131099674;
        public static final int common_open_on_phone = 2131099675;
        public static final int common_signin_button_text = 2131099676;
        public static final int common_signin_button_text_long = 2131099677;
        public static final int commono_google_play_services_api_unavailable_text = 2131099678;
        public static final int create_calendar_message = 2131099929;
        public static final int create_calendar_title = 2131099930;
        public static final int decline = 2131099931;
        public static final int store_picture_message = 2131099952;
        public static final int store_picture_title = 2131099953;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034112;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361793;
    }

    public static final class id {
        public static final int adjust_height = 2131558406;
        public static final int adjust_width = 2131558407;
        public static final int hybrid = 2131558409;
        public static final int none = 2131558408;
        public static final int normal = 2131558410;
        public static final int satellite = 2131558411;
        public static final int terrain = 2131558412;
        public static final int wrap_content = 2131558421;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837663;
        public static final int common_ic_googleplayservices = 2130837664;
        public static final int common_signin_btn_icon_dark = 2130837665;
        public static final int common_signin_btn_icon_disabled_dark = 2130837666;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837667;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837668;
        public static final int common_signin_btn_icon_disabled_light = 2130837669;
        public static final int common_signin_btn_icon_focus_dark = 2130837670;
        public static final int common_signin_btn_icon_focus_light = 2130837671;
        public static final int common_signin_btn_icon_light = 2130837672;
        public static final int common_signin_btn_icon_normal_dark = 2130837673;
        public static final int common_signin_btn_icon_normal_light = 2130837674;
        public static final int common_signin_btn_icon_pressed_dark = 2130837675;
        public static final int common_signin_btn_icon_pressed_light = 2130837676;
        public static final int common_signin_btn_text_dark = 2130837677;
        public static final int common_signin_btn_text_disabled_dark = 2130837678;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837679;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837680;
        public static final int common_signin_btn_text_disabled_light = 2130837681;
        public static final int common_signin_btn_text_focus_dark = 2130837682;
        public static final int common_signin_btn_text_focus_light = 2130837683;
        public static final int common_signin_btn_text_light = 2130837684;
        public static final int common_signin_btn_text_normal_dark = 2130837685;
        public static final int common_signin_btn_text_normal_light = 2130837686;
        public static final int common_signin_btn_text_pressed_dark = 2130837687;
        public static final int common_signin_btn_text_pressed_light = 2130837688;
        public static final int ic_plusone_medium_off_client = 2130837698;
        public static final int ic_plusone_small_off_client = 2130837699;
        public static final int ic_plusone_standard_off_client = 2130837700;
        public static final int ic_plusone_tall_off_client = 2130837701;
        public static final int powered_by_google_dark = 2130837704;
        public static final int powered_by_google_light = 2130837705;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492881;
        public static final int common_signin_btn_dark_text_default = 2131492882;
        public static final int common_signin_btn_dark_text_disabled = 2131492883;
        public static final int common_signin_btn_dark_text_focused = 2131492884;
        public static final int common_signin_btn_dark_text_pressed = 2131492885;
        public static final int common_signin_btn_default_background = 2131492886;
        public static final int common_signin_btn_light_text_default = 2131492887;
        public static final int common_signin_btn_light_text_disabled = 2131492888;
        public static final int common_signin_btn_light_text_focused = 2131492889;
        public static final int common_signin_btn_light_text_pressed = 2131492890;
        public static final int common_signin_btn_text_dark = 2131492895;
        public static final int common_signin_btn_text_light = 2131492896;
    }

    public static final class attr {
        public static final int adSize = 2130771974;
        public static final int adSizes = 2130771975;
        public static final int adUnitId = 2130771976;
        public static final int cameraBearing = 2130771981;
        public static final int cameraTargetLat = 2130771982;
        public static final int cameraTargetLng = 2130771983;
        public static final int cameraTilt = 2130771984;
        public static final int cameraZoom = 2130771985;
        public static final int circleCrop = 2130771979;
        public static final int imageAspectRatio = 2130771978;
        public static final int imageAspectRatioAdjust = 2130771977;
        public static final int liteMode = 2130771986;
        public static final int mapType = 2130771980;
        public static final int uiCompass = 2130771987;
        public static final int uiMapToolbar = 2130771995;
        public static final int uiRotateGestures = 2130771988;
        public static final int uiScrollGestures = 2130771989;
        public static final int uiTiltGestures = 2130771990;
        public static final int uiZoomControls = 2130771991;
        public static final int uiZoomGestures = 2130771992;
        public static final int useViewLifecycle = 2130771993;
        public static final int zOrderOnTop = 2130771994;
    }
}
