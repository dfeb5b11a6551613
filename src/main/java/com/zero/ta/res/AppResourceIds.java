/*
 * Literal resource ids for colors, dimensions, a drawable and the banner styleable attributes,
 * which BannerApi reads.
 */
package com.zero.ta.res;

public final class AppResourceIds {

    public static final class ColorIds {
        public static final int ad_icon_bg = 2131034139;
        public static final int text_color = 2131034275;
    }

    public static final class DimenIds {
        public static final int ad_mark_margin_start = 2131099731;
        public static final int ad_mark_margin_top = 2131099732;
        public static final int ad_mark_padding_hor = 2131099733;
        public static final int ad_mark_padding_ver = 2131099734;
        public static final int skip_text_size = 2131099886;
        public static final int skip_view_height = 2131099887;
        public static final int skip_view_width = 2131099888;
    }

    public static final class DrawableIds {
        public static final int ad_icon = 2131623972;
    }

    /**
     * BannerView is the attribute array passed to obtainStyledAttributes. BannerView_placementId
     * is a position in that array, not an id. With one entry, getIndex returns 0 when placementId
     * is set.
     */
    public static final class StyleableIds {
        public static final int BannerView_placementId = 0;
        public static final int[] BannerView = new int[]{2130903344};
    }
}
