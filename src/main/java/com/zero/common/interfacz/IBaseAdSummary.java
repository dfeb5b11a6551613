/*
 * Contract that each ad source implements. It is initialised with a Context and its
 * AdSourceConfig, reports its source id, and offers a presence check and a test-mode switch. It
 * also returns the implementation class for each ad format, such as interstitial, splash, native,
 * entirety and banner, so callers can create them.
 */
package com.zero.common.interfacz;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.common.base.BaseBanner;
import com.zero.common.base.BaseEntirety;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.base.BaseNative;
import com.zero.common.base.BaseNativeViewHolder;
import com.zero.common.base.BaseSplash;
import com.zero.common.bean.AdSourceConfig;

public interface IBaseAdSummary {

    void init(@NonNull Context context, AdSourceConfig adSourceConfig);

    Class<? extends BaseInterstitial> getInterClass();

    Class<? extends BaseSplash> getSplashClass();

    Class<? extends BaseNativeViewHolder> getNativeViewHolderClass();

    Class<? extends BaseNative> getNativeClass();

    Class<? extends BaseEntirety> getEntiretyClass();

    Class<? extends BaseBanner> getBannerClass();

    boolean checkExist();

    int getAdSource();

    void setTestMode(boolean isTestMode);
}
