/*
 * Tells the common ad layer which Tan adapter class handles each ad format: banner, interstitial,
 * native, native view holder, splash and entirety. It also hands the ad source's app id and debug
 * flag to the Tan SDK configuration. setTestMode picks the server environment mode.
 */
package com.zero.tanlibrary.check;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseEntirety;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseSplash;
import com.zero.common.bean.AdSourceConfig;
import com.zero.common.interfacz.IBaseAdSummary;
import com.zero.tan.config.ServerEnv;
import com.zero.tan.config.SdkConfig;
import com.zero.tanlibrary.excuter.TanBanner;
import com.zero.tanlibrary.excuter.TanEntirety;
import com.zero.tanlibrary.excuter.TanInterstitia;
import com.zero.tanlibrary.excuter.TanNative;
import com.zero.tanlibrary.excuter.TanSplash;
import com.zero.tanlibrary.holder.NativeAdViewHolder;

public class ExistsCheck implements IBaseAdSummary {


    @Override
    public void init(@NonNull Context context, AdSourceConfig adSourceConfig) {

        // String.valueOf turns appId, whatever its type, into the text the builder takes. A null
        // adSourceConfig throws NullPointerException here, before SdkConfig.init runs.
        SdkConfig.Config sdkConfig = new SdkConfig.Builder().setAppId(String.valueOf(adSourceConfig.appId)).setDebug(adSourceConfig.isDebug).build();

        SdkConfig.init(sdkConfig);
    }

    @Override
    public Class<? extends BaseBanner> getBannerClass() {
        return TanBanner.class;
    }

    @Override
    public Class<? extends BaseInterstitial> getInterClass() {
        return TanInterstitia.class;
    }

    @Override
    public Class<? extends BaseNative> getNativeClass() {
        return TanNative.class;
    }

    @Override
    public Class<? extends BaseNativeViewHolder> getNativeViewHolderClass() {
        return NativeAdViewHolder.class;
    }

    @Override
    public Class<? extends BaseSplash> getSplashClass() {
        return TanSplash.class;
    }

    @Override
    public Class<? extends BaseEntirety> getEntiretyClass() {
        return TanEntirety.class;
    }

    @Override
    public void setTestMode(boolean isTestMode) {
        // Test mode passes mode 4 to ServerEnv and anything else passes mode 0, so turning test
        // mode off always resets it.
        if (isTestMode) {
            ServerEnv.setAppModle(4);
        } else {
            ServerEnv.setAppModle(0);
        }
    }

    public void check() {

    }

    @Override
    public boolean checkExist() {
        // Always reports this adapter as present.
        return true;
    }

    @Override
    public int getAdSource() {
        // Identifies this adapter to the common layer as ad source 1.
        return 1;
    }
}
