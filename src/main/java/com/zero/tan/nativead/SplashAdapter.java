/*
 * Connects a splash placement to the shared ad-adapter lifecycle. Starting hands loading to a
 * background service keyed by placement id. The show, render and loaded callbacks each report
 * tracking URLs only when the bean is an AdItem. Rendering also opens the ad's destination,
 * preferring a deep link and keeping the landing URL as its fallback.
 */
package com.zero.tan.nativead;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zero.ta.common.adapter.AdAdapter;
import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.util.Loggers;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.service.SplashAdLoadServer;
import com.zero.tan.utils.AdClickHandler;

public class SplashAdapter extends AdAdapter {
    public SplashAdapter(Context context, ViewGroup adViewGroup, String placementId) {
        super(context, placementId);
    }

    @Override
    public void onStart() {
        // The placement id goes under the "placementId" extra; this adapter makes no ad request
        // itself.
        Intent intent = new Intent(mContext, SplashAdLoadServer.class);
        intent.putExtra("placementId", mPlacementId);
        mContext.startService(intent);
    }

    @Override
    public <T extends IAdBean> void onAdShow(T adBean) {
        super.onAdShow(adBean);
        // instanceof is false for null, so a null bean or any non-AdItem bean gets no impression
        // report and no log.
        if (adBean != null && adBean instanceof AdItem) {
            AdItem adItem = (AdItem) adBean;
            AdTracker.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }
    }

    @Override
    public <T extends IAdBean> void onAdRender(T adBean, InterceptListener listener, int cacheNum, int trackerType) {
        super.onAdRender(adBean, listener, cacheNum, trackerType);
        if (adBean != null && adBean instanceof AdItem) {
            AdItem adItem = (AdItem) adBean;
            // Click URLs are reported only when the list exists. The landing opens either way. The
            // report gets both the bean's own cache count and the caller's cacheNum and
            // trackerType.
            if (adItem.getClkUrlsList() != null) {
                AdTracker.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum(), cacheNum, trackerType);
            }
            openLanding(adItem, listener);
        } else {
            Loggers.tanLogger.warn("开屏广告点击adItem参数异常，adItem:" + adBean);
        }
    }

    @Override
    public <T extends IAdBean> void onAdLoaded(T adBean) {
        super.onAdLoaded(adBean);
        if (adBean != null && adBean instanceof AdItem) {
            AdItem adItem = (AdItem) adBean;
            // Reports the bean's skip URL when the load callback fires; a bean that is not an
            // AdItem is only logged as a warning.
            AdTracker.reportSplashSkip(adItem.getSkipUrl());
        } else {
            Loggers.tanLogger.warn("开屏广告跳过adItem参数异常，adItem:" + adBean);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void openLanding(AdItem adItem, InterceptListener listener) {
        // Returns silently without a bean or context. If neither a deep link nor a landing URL is
        // set, nothing opens.
        if (adItem == null || mContext == null) return;
        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            // A deep link wins, and openWithFallback still receives the landing URL; 0 and 4 are
            // passed as fixed arguments.
            AdClickHandler.openWithFallback(mContext, mPlacementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, listener, adItem.getWebview(), adItem, 4);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdClickHandler.handleLandingUrl(mContext, mPlacementId, adItem.getLanding_url(), listener, adItem.getWebview(), adItem, 4);
        }
    }
}
