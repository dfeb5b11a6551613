/*
 * Fixed integer resource ids, grouped in nested classes by kind: view ids, other ids and layout
 * ids. The values are literals, not references to a generated resource class. Each one must
 * therefore equal the id that the packaged app assigns to the same name, or a lookup finds a
 * different resource or none.
 */
package com.zero.ta.common;

public final class CommonResourceIds {

    public static final class ViewIds {
        public static final int close_image = 2131230864;
        public static final int interstitial_imageview = 2131230940;
        public static final int interstitial_img = 2131230941;
        public static final int interstitial_webview = 2131230942;
        public static final int main_content = 2131230980;
        public static final int pb_progress = 2131231050;
        public static final int webview = 2131231170;
        public static final int wv_webview = 2131231176;
    }

    public static final class MiscIds {
        public static final int ad_choices = 2131165271;
        public static final int close = 2131165278;
        public static final int interstitial_bg = 2131165310;
        public static final int pg = 2131165407;
        public static final int skip_button = 2131165423;
    }

    public static final class LayoutIds {
        public static final int interstitial_ad_layout = 2131361859;
        public static final int tad_exposure_activity = 2131361953;
    }
}
