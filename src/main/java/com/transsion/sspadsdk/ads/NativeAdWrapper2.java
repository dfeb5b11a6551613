/*
 * Wraps one native ad info, caches its title and icon drawable at construction, and tracks whether
 * the ad has been reported. release frees and clears the underlying info, but the cached title and
 * icon stay readable.
 */
package com.transsion.sspadsdk.ads;

import android.graphics.drawable.Drawable;

import com.zero.common.bean.TAdNativeInfo;

/*******************************************************************************
 * Description: NativeAdInfo wrapper
 *
 *
 *******************************************************************************/
public class NativeAdWrapper2{
    private String title;
    private Drawable icon;
    private boolean reported = false;
    private TAdNativeInfo mNativeInfo;

    public NativeAdWrapper2(final TAdNativeInfo nativeAd) {
        mNativeInfo = nativeAd;
        bindInfo(mNativeInfo);
    }


    private void bindInfo(TAdNativeInfo nativeAd) {
        // A null info, or one without an icon, leaves icon null; title is also null for a null
        // info.
        if (nativeAd != null && nativeAd.getIcon() != null) {
            icon = nativeAd.getIcon().getDrawable();
        }
        title = nativeAd != null ? nativeAd.getTitle() : null;
        // Every binding starts unreported.
        reported = false;
    }



    /**
     * TAdNativeInfo
     *
     * @return the wrapped native info, or null after release
     */
    public TAdNativeInfo getNativeInfo() {
        return mNativeInfo;
    }

    /**
     * The null check means repeated calls release the underlying info only once.
     */
    public void release() {
        if (mNativeInfo != null) {
            mNativeInfo.release();
            mNativeInfo = null;
        }
    }

    public Drawable getIconDrawable() {
        return icon;
    }

    /**
     * Whether this ad has been marked as reported.
     *
     * @return
     */
    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }


}
