/*
 * Pairs a native ad with the icon to show for it: the constructor takes the ad's own icon drawable
 * when it has one, and otherwise a bundled fallback drawable from the resources.
 */
package com.transsion.advertisement.third.trassion.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.transsion.advertisement.R;
import com.transsion.sspadsdk.ads.NativeAdWrapper2;

public class AdIconHolder
{
    private NativeAdWrapper2 ad;

    private Drawable drawable;

    public AdIconHolder(Context context, NativeAdWrapper2 ad)
    {
        this.ad = ad;

        if (ad.getIconDrawable() != null)
        {
            drawable = ad.getIconDrawable();
        } else
        {
            drawable = context.getDrawable(R.drawable.add_game_mode);
        }
    }

    public NativeAdWrapper2 getAd()
    {
        return ad;
    }
}
