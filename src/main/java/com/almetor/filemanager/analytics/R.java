package com.almetor.filemanager.analytics;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130903111;
        public static final int circleCrop = 2130903121;
        public static final int colorScheme = 2130903136;
        public static final int font = 2130903210;
        public static final int fontProviderAuthority = 2130903212;
        public static final int fontProviderCerts = 2130903213;
        public static final int fontProviderFetchStrategy = 2130903214;
        public static final int fontProviderFetchTimeout = 2130903215;
        public static final int fontProviderPackage = 2130903216;
        public static final int fontProviderQuery = 2130903217;
        public static final int fontStyle = 2130903218;
        public static final int fontWeight = 2130903220;
        public static final int imageAspectRatio = 2130903231;
        public static final int imageAspectRatioAdjust = 2130903232;
        public static final int scopeUris = 2130903358;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034197;
        public static final int common_google_signin_btn_text_dark_default = 2131034198;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034199;
        public static final int common_google_signin_btn_text_dark_focused = 2131034200;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034201;
        public static final int common_google_signin_btn_text_light = 2131034202;
        public static final int common_google_signin_btn_text_light_default = 2131034203;
        public static final int common_google_signin_btn_text_light_disabled = 2131034204;
        public static final int common_google_signin_btn_text_light_focused = 2131034205;
        public static final int common_google_signin_btn_text_light_pressed = 2131034206;
        public static final int common_google_signin_btn_tint = 2131034207;
        public static final int notification_action_color_filter = 2131034243;
        public static final int notification_icon_bg_color = 2131034244;
        public static final int notification_material_background_media_default_color = 2131034245;
        public static final int primary_text_default_material_dark = 2131034252;
        public static final int ripple_material_light = 2131034262;
        public static final int secondary_text_default_material_dark = 2131034263;
        public static final int secondary_text_default_material_light = 2131034264;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099740;
        public static final int compat_button_inset_vertical_material = 2131099741;
        public static final int compat_button_padding_horizontal_material = 2131099742;
        public static final int compat_button_padding_vertical_material = 2131099743;
        public static final int compat_control_corner_material = 2131099744;
        public static final int notification_action_icon_size = 2131099855;
        public static final int notification_action_text_size = 2131099856;
        public static final int notification_big_circle_margin = 2131099857;
        public static final int notification_content_margin_start = 2131099858;
        public static final int notification_large_icon_height = 2131099859;
        public static final int notification_large_icon_width = 2131099860;
        public static final int notification_main_column_padding_top = 2131099861;
        public static final int notification_media_narrow_margin = 2131099862;
        public static final int notification_right_icon_size = 2131099863;
        public static final int notification_right_side_padding_top = 2131099864;
        public static final int notification_small_icon_background_padding = 2131099865;
        public static final int notification_small_icon_size_as_large = 2131099866;
        public static final int notification_subtext_size = 2131099867;
        public static final int notification_top_pad = 2131099868;
        public static final int notification_top_pad_large_text = 2131099869;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131165279;
        public static final int common_google_signin_btn_icon_dark = 2131165280;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165281;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165282;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165283;
        public static final int common_google_signin_btn_icon_disabled = 2131165284;
        public static final int common_google_signin_btn_icon_light = 2131165285;
        public static final int common_google_signin_btn_icon_light_focused = 2131165286;
        public static final int common_google_signin_btn_icon_light_normal = 2131165287;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165288;
        public static final int common_google_signin_btn_text_dark = 2131165289;
        public static final int common_google_signin_btn_text_dark_focused = 2131165290;
        public static final int common_google_signin_btn_text_dark_normal = 2131165291;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165292;
        public static final int common_google_signin_btn_text_disabled = 2131165293;
        public static final int common_google_signin_btn_text_light = 2131165294;
        public static final int common_google_signin_btn_text_light_focused = 2131165295;
        public static final int common_google_signin_btn_text_light_normal = 2131165296;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165297;
        public static final int googleg_disabled_color_18 = 2131165305;
        public static final int googleg_standard_color_18 = 2131165306;
        public static final int notification_action_background = 2131165394;
        public static final int notification_bg = 2131165395;
        public static final int notification_bg_low = 2131165396;
        public static final int notification_bg_low_normal = 2131165397;
        public static final int notification_bg_low_pressed = 2131165398;
        public static final int notification_bg_normal = 2131165399;
        public static final int notification_bg_normal_pressed = 2131165400;
        public static final int notification_icon_background = 2131165401;
        public static final int notification_template_icon_bg = 2131165402;
        public static final int notification_template_icon_low_bg = 2131165403;
        public static final int notification_tile_bg = 2131165404;
        public static final int notify_panel_notification_icon_bg = 2131165405;
    }

    public static final class id {
        public static final int action0 = 2131230728;
        public static final int action_container = 2131230738;
        public static final int action_divider = 2131230744;
        public static final int action_image = 2131230746;
        public static final int action_text = 2131230762;
        public static final int actions = 2131230766;
        public static final int adjust_height = 2131230793;
        public static final int adjust_width = 2131230794;
        public static final int async = 2131230804;
        public static final int auto = 2131230805;
        public static final int blocking = 2131230815;
        public static final int cancel_action = 2131230832;
        public static final int chronometer = 2131230860;
        public static final int dark = 2131230876;
        public static final int end_padder = 2131230895;
        public static final int forever = 2131230918;
        public static final int icon = 2131230927;
        public static final int icon_group = 2131230928;
        public static final int icon_only = 2131230929;
        public static final int info = 2131230934;
        public static final int italic = 2131230944;
        public static final int light = 2131230969;
        public static final int line1 = 2131230971;
        public static final int line3 = 2131230972;
        public static final int media_actions = 2131230982;
        public static final int none = 2131231028;
        public static final int normal = 2131231029;
        public static final int notification_background = 2131231034;
        public static final int notification_main_column = 2131231035;
        public static final int notification_main_column_container = 2131231036;
        public static final int right_icon = 2131231083;
        public static final int right_side = 2131231084;
        public static final int standard = 2131231125;
        public static final int status_bar_latest_event_content = 2131231127;
        public static final int text = 2131231143;
        public static final int text2 = 2131231144;
        public static final int time = 2131231153;
        public static final int title = 2131231156;
        public static final int wide = 2131231172;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int google_play_services_version = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296261;
    }

    public static final class layout {
        public static final int notification_action = 2131361921;
        public static final int notification_action_tombstone = 2131361922;
        public static final int notification_media_action = 2131361923;
        public static final int notification_media_cancel_action = 2131361924;
        public static final int notification_template_big_media = 2131361925;
        public static final int notification_template_big_media_custom = 2131361926;
        public static final int notification_template_big_media_narrow = 2131361927;
        public static final int notification_template_big_media_narrow_custom = 2131361928;
        public static final int notification_template_custom_big = 2131361929;
        public static final int notification_template_icon_group = 2131361930;
        public static final int notification_template_lines_media = 2131361931;
        public static final int notification_template_media = 2131361932;
        public static final int notification_template_media_custom = 2131361933;
        public static final int notification_template_part_chronometer = 2131361934;
        public static final int notification_template_part_time = 2131361935;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131624000;
        public static final int common_google_play_services_enable_text = 2131624001;
        public static final int common_google_play_services_enable_title = 2131624002;
        public static final int common_google_play_services_install_button = 2131624003;
        public static final int common_google_play_services_install_text = 2131624004;
        public static final int common_google_play_services_install_title = 2131624005;
        public static final int common_google_play_services_notification_channel_name = 2131624006;
        public static final int common_google_play_services_notification_ticker = 2131624007;
        public static final int common_google_play_services_unknown_issue = 2131624008;
        public static final int common_google_play_services_unsupported_text = 2131624009;
        public static final int common_google_play_services_update_button = 2131624010;
        public static final int common_google_play_services_update_text = 2131624011;
        public static final int common_google_play_services_update_title = 2131624012;
        public static final int common_google_play_services_updating_text = 2131624013;
        public static final int common_google_play_services_wear_update_text = 2131624014;
        public static final int common_open_on_phone = 2131624015;
        public static final int common_signin_button_text = 2131624016;
        public static final int common_signin_button_text_long = 2131624017;
        public static final int default_web_client_id = 2131624028;
        public static final int firebase_database_url = 2131624069;
        public static final int gcm_defaultSenderId = 2131624070;
        public static final int google_api_key = 2131624071;
        public static final int google_app_id = 2131624072;
        public static final int google_crash_reporting_api_key = 2131624073;
        public static final int google_storage_bucket = 2131624074;
        public static final int project_id = 2131624147;
        public static final int status_bar_notification_info_overflow = 2131624162;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689729;
        public static final int TextAppearance_Compat_Notification_Info = 2131689730;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689731;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689732;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689733;
        public static final int TextAppearance_Compat_Notification_Media = 2131689734;
        public static final int TextAppearance_Compat_Notification_Time = 2131689735;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689736;
        public static final int TextAppearance_Compat_Notification_Title = 2131689737;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689738;
        public static final int Widget_Compat_NotificationActionContainer = 2131689890;
        public static final int Widget_Compat_NotificationActionText = 2131689891;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903210, 2130903218, 2130903219, 2130903220, 2130903437};
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = new int[]{2130903121, 2130903231, 2130903232};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130903111, 2130903136, 2130903358};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

}
