/*
 * Registers this ad source with the common framework. init turns the AdSourceConfig into an AdxSdk
 * config and initializes the SDK. The class getters tell the framework which banner, interstitial,
 * native and native view holder types to build, and setTestMode switches ServerConfig between the
 * test and production hosts. Entirety and splash formats are not offered: their getters return
 * null.
 */
package com.zero.adxlibrary.check;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.adx.config.AdxSdk;
import com.zero.adx.config.ServerConfig;
import com.zero.adxlibrary.excuter.AdxBanner;
import com.zero.adxlibrary.excuter.AdxInterstitia;
import com.zero.adxlibrary.excuter.AdxNative;
import com.zero.adxlibrary.holder.NativeAdViewHolder;
import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseEntirety;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseSplash;
import com.zero.common.bean.AdSourceConfig;
import com.zero.common.interfacz.IBaseAdSummary;

public class ExistsCheck implements IBaseAdSummary {

    @Override
    public void init(@NonNull Context application, AdSourceConfig sourceConfig) {
        // The token is checked before the id, so an empty token throws a RuntimeException before a
        // -1 appId is even looked at. A second init keeps the first config, because AdxSdk.init
        // ignores repeat calls.
        AdxSdk.AppConfig appConfig = new AdxSdk.Builder().setAppToken(sourceConfig.token).setAppId(sourceConfig.appId).setDebug(sourceConfig.isDebug).build();
        AdxSdk.init(appConfig);
    }

    @Override
    public Class<? extends BaseBanner> getBannerClass() {
        return AdxBanner.class;
    }

    @Override
    public Class<? extends BaseInterstitial> getInterClass() {
        return AdxInterstitia.class;
    }

    @Override
    public Class<? extends BaseEntirety> getEntiretyClass() {
        // Null tells the caller that this source has no entirety implementation; the same holds
        // for splash below.
        return null;
    }

    @Override
    public Class<? extends BaseNative> getNativeClass() {
        return AdxNative.class;
    }

    @Override
    public Class<? extends BaseSplash> getSplashClass() {
        return null;
    }

    @Override
    public Class<? extends BaseNativeViewHolder> getNativeViewHolderClass() {
        return NativeAdViewHolder.class;
    }

    public void check() {

    }

    @Override
    public boolean checkExist() {
        return true;
    }

    @Override
    public int getAdSource() {
        return 4;
    }

    @Override
    public void setTestMode(boolean isTestMode) {
        // true sets mode 1 (the test host); false sets mode 0 (production). The mode is global, so
        // it affects every later getServerUrl call.
        if (isTestMode) {
            ServerConfig.setAppModle(1);
        } else {
            ServerConfig.setAppModle(0);
        }
    }
}
