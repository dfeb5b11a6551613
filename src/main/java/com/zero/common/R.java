package com.zero.common;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f0e002a;
    }

    public static final class layout {
        public static final int fb_native_ad_view = 0x7f0a003c;
        public static final int google_native_app_install_ad_view = 0x7f0a0040;
        public static final int google_native_app_unified_ad_view = 0x7f0a0041;
        public static final int google_native_content_ad_view = 0x7f0a0042;
    }

    public static final class drawable {
        public static final int ad_choice = 0x7f070056;
    }
}
