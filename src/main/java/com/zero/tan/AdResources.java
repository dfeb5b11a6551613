/*
 * Groups fixed integer identifiers into two nested holders, one for named strings and one for
 * named dimensions, so other code can refer to them by constant name. Nothing here is computed or
 * changed at run time.
 */
package com.zero.tan;

public final class AdResources {

    /**
     * Each value is a static final int, so Java inlines it into every class that reads it;
     * changing a value needs those classes rebuilt.
     */
    public static final class Strings {

        public static final int app_name = 0x7f0e002a;

        public static final int valid_url = 0x7f0e0107;
    }

    /**
     * Names are grouped by the view they size: ad mark, countdown view, native icon and skip view.
     */
    public static final class Dimens {

        public static final int ad_mark_margin_start = 0x7f060053;

        public static final int ad_mark_margin_top = 0x7f060054;

        public static final int ad_mark_padding_hor = 0x7f060055;

        public static final int ad_mark_padding_ver = 0x7f060056;

        public static final int count_time_view_height = 0x7f060063;

        public static final int count_time_view_image_margin_start = 0x7f060064;

        public static final int count_time_view_margin_right = 0x7f060065;

        public static final int count_time_view_margin_top = 0x7f060066;

        public static final int count_time_view_text_margin_start = 0x7f060067;

        public static final int count_time_view_text_size = 0x7f060068;

        public static final int count_time_view_width = 0x7f060069;

        public static final int native_ad_icon = 0x7f0600cd;

        public static final int skip_text_size = 0x7f0600ee;

        public static final int skip_view_height = 0x7f0600ef;

        public static final int skip_view_width = 0x7f0600f0;
    }
}
