/*
 * Shared logic behind the native ad manager: loading, readiness checks, rendering into a caller's
 * container, and releasing what was rendered. Each entry point returns early when isSdkEnabled is
 * false and otherwise delegates loader work to the inherited adManager. Rendering arrives through
 * the takeNativeAd callback, builds a TAdNativeView from the loader's first wrapper, and records
 * both the info and the view in instance lists. handleEvent later destroys the loader and releases
 * every recorded view and info.
 */
package com.transsion.sspadsdk.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.sspadsdk.R;
import com.transsion.sspadsdk.ads.AdInteractionListener;
import com.transsion.sspadsdk.ads.AdListener;
import com.transsion.sspadsdk.ads.AdManager;
import com.transsion.sspadsdk.ads.AdViewLoader;
import com.transsion.sspadsdk.ads.NativeAdWrapper2;
import com.transsion.sspadsdk.athena.AdEventReporter;
import com.transsion.sspadsdk.util.AdConfigUtil;
import com.transsion.sspadsdk.util.LogUtil;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.mediation.ad.view.TAdNativeView;
import com.zero.mediation.ad.view.TIconView;
import com.zero.mediation.ad.view.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdLoaderBase extends AdViewLoader {

    public final static String TAG = "d";

    /**
     * These lists hold every info and view rendered by this instance, across all ad ids, until
     * releaseAds empties them.
     */
    private List<TAdNativeInfo> adInfos = new ArrayList<>();
    private List<TAdNativeView> adViews = new ArrayList<>();

    private Context context;

    NativeAdLoaderBase(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    void loadInternal(int adId,AdListener listener) {

        if (!isSdkEnabled())
            return;

        adManager.loadNativeAd(adId,listener);
    }

    /**
     * A non-null listener is registered with the manager for this ad id before the ad is taken;
     * rendering happens only when the manager invokes onAdLoaded.
     */
    void inflateAd(ViewGroup container, int adId,AdListener listener) {

        if (!isSdkEnabled())
            return;

        if (listener!=null) {
            adManager.setNativeAdListener(adId,listener);
        }
        adManager.takeNativeAd(new AdManager.NativeAdLoadCallback() {
            @Override
            public void onAdLoaded(NativeAdLoader adLoader) {
                renderAd(adLoader,container,adId);
            }
        },adId);
    }

    boolean isAdReady(int adId) {

        if (!isSdkEnabled())
            return false;

        boolean ready = adManager.canShowNativeAd(adId);
        return ready;
    }

    private void renderAd(NativeAdLoader adLoader, ViewGroup container, int adId) {

        if (!isSdkEnabled())
            return;

        // Click and show callbacks report scene-level events under the same adId, e.g. adId 1001
        // sends action "1001_sspAdClick" or "1001_sspAdShow".
        adLoader.setAdInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtil.debug(TAG, "pmAdClick: " + adId+ "_pmAdClick");
                AdEventReporter.reportNativeScenesClick(adId, adId+ "_sspAdClick");
            }

            @Override
            public void onAdShown() {
                LogUtil.debug(TAG, "pmAdShow: " + adId+ "_pmAdShow");
                AdEventReporter.reportNativeScenesShow(adId, adId+ "_sspAdShow");
            }
        });

        // Assumes adInfos holds at least one wrapper, as canShow leaves it when it returns true;
        // an empty list throws here.
        NativeAdWrapper2 nativeAdWrapper = adLoader.getAdInfos().get(0);
        // Marking the wrapper reported stops canShow from reusing it and lets releaseAd free it;
        // clearing the load flag makes canShow return false afterwards.
        adLoader.getAdInfos().get(0).setReported(true);
        adLoader.setLoadSuccess(false);
        TAdNativeInfo nativeGatherAdInfo = nativeAdWrapper.getNativeInfo();
        // Without an info nothing is shown and the container is left untouched.
        if (nativeGatherAdInfo == null) {
            LogUtil.debug(TAG, "inflateView layoutType  = " + adId + "_inflateAd_" + " ;usedAdInfo = " + nativeGatherAdInfo);
            return;
        } else {
            adInfos.add(nativeGatherAdInfo);
        }

        final TAdNativeView adView = new TAdNativeView(context);
        adViews.add(adView);
        // Existing children of the container are removed so only this ad view remains, and the
        // container is made visible in case it was hidden.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(adView);
        LogUtil.debug(TAG, "inflateView layoutType  = " + adId + "_inflateAd_" + nativeGatherAdInfo.getSource() + "nativeAdInfo.isUsed() = " + nativeAdWrapper.isReported() + " ;usedAdInfo = " + nativeGatherAdInfo);

        // The show report uses the info's source as status; adId 1001 with source 3 gives action
        // "1001_inflateAd_3".
        AdEventReporter.reportNativeShow(adId, nativeGatherAdInfo.getSource(), adId + "_inflateAd_" + nativeGatherAdInfo.getSource());
        // The layout comes from the ad id's configuration, and the binder maps the icon, title,
        // body, media and call-to-action slots to the ids in that layout.
        int layoutId = AdConfigUtil.getLayoutId(adId);
        adView.addNativeAdView(nativeGatherAdInfo,
                new ViewBinder.Builder(layoutId)
                        .iconId(R.id.native_icon_view)
                        .titleId(R.id.native_ad_title)
                        .bodyId(R.id.native_ad_body)
                        .mediaId(R.id.native_ad_media)
                        .callToActionId(R.id.native_ad_call_to_action)
                        .build());

        TIconView iconView = (TIconView) adView.findViewById(R.id.native_icon_view);
        // The icon is hidden when the info reports it invalid; a layout without the icon view is
        // left as is.
        if (iconView!=null) {
            if (nativeGatherAdInfo.isIconValid()) {
                iconView.setVisibility(View.VISIBLE);
            }else {
                iconView.setVisibility(View.GONE);
            }
        }
        TextView closeView = (TextView) adView.findViewById(R.id.close_ad);
        // The close button hides only the ad view, not the container, and notifies the loader's
        // current load listener through onClickToClose.
        if (closeView != null) {

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(TAG,"click close ad");
                    adView.setVisibility(View.GONE);
                    adLoader.getLoadListener().onClickToClose(adId);
                }
            });
        }
    }

    /**
     * 通过广告id获取加载器
     * @param adId 广告位id
     */
    NativeAdLoader getLoader(int adId) {
        return adManager.getNativeAdLoaderById(adId);
    }

    /**
     * 释放 所有广告
     * @param adId 加载器id
     */
    @Override
    protected void handleEvent(int adId) {
        releaseAds(adId);
    }



    private void releaseAds(int adId) {

        // The loader is destroyed first, then every recorded view and info is released, whichever
        // adId was passed.
        adManager.destroyNativeAdLoader(adId);

        if (adViews.size()>0) {
            for (int i = 0; i < adViews.size(); i++) {
                TAdNativeView adView = adViews.get(i);
                ViewGroup adViewParent = (ViewGroup) adView.getParent();
                if (adViewParent != null) {
                    // removeAllViews clears the whole parent container, including any other
                    // children the caller added.
                    adViewParent.removeAllViews();
                }
                adView.release(); //广告view资源释放
            }
            adViews.clear();
        }
        if (adInfos.size()>0) {
            for (int i=0; i<adInfos.size();i++) {
                TAdNativeInfo adInfo = adInfos.get(i);
                if (adInfo!=null) {
                    // Each info is unregistered from its view before release; null entries are
                    // skipped.
                    adInfo.unregisterView();
                    adInfo.release();
                }
            }
            adInfos.clear();
        }
    }
}
