/*
 * Loads and shows one banner for a scene through a single TBannerAd, made lazily on the first
 * load. loadAd records the scene id and listener, skips when a load is pending or done, and starts
 * the request. showAd needs a loaded ad for the same id, puts it in a fresh WrapTadView and uses
 * it up. releaseAd drops the TBannerAd, so the next load makes a new one.
 */
package com.transsion.sspadsdk.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.sspadsdk.ads.AdListener;
import com.transsion.sspadsdk.ads.AdLoader;
import com.transsion.sspadsdk.athena.AdEventReporter;
import com.transsion.sspadsdk.util.LogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.mediation.ad.TBannerAd;

/**
 * Owns one TBannerAd for the pool's slot, created on the first load, and shows it in a container.
 */
public class BannerAdLoader extends AdLoader {

    private static final String TAG = "ssp_ad_BannerAdLoader";

    private TBannerAd bannerAd;

    public BannerAdLoader(Context context, int adId, String slotId) {
        super(context, adId, slotId);
    }

    @Override
    protected void startLoad() {
        bannerAd.setRequestBody(buildRequestBody(this));
    }

    public void loadAd(int adId, AdListener listener) {
        this.adId = adId;
        // The request is reported before the loaded and loading checks, so repeated calls are all
        // counted.
        AdEventReporter.reportBannerLoad(context, adId, adId + "_request_bannerAd");
        adListener = listener != null ? listener : DEFAULT_LISTENER;
        // A finished load is reported to the listener again; a pending one returns silently, with
        // the new listener already in place.
        if (loaded || loading) {
            if (loaded) {
                adListener.onAllianceLoad(adId);
            }
            return;
        }
        loading = true;
        if (bannerAd == null) {
            bannerAd = new TBannerAd(context, slotId, 0);
        }
        startLoad();
        bannerAd.loadAd();
    }

    public boolean canShow(int adId) {
        return loaded && bannerAd != null && adId == this.adId;
    }

    public void showAd(ViewGroup container, int adId, AdListener listener) {
        if (!canShow(adId)) {
            LogUtil.debug(TAG, "showAd adId = " + adId + " no banner ready");
            return;
        }
        if (listener != null) {
            adListener = listener;
        }
        WrapTadView wrapView = new WrapTadView(context);
        // The container shows only this banner: earlier views are removed, and a hidden container
        // is made visible.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(wrapView);
        bannerAd.show(wrapView);
        // Each loaded ad is shown once; another show needs a new load.
        loaded = false;
        AdEventReporter.reportBannerShow(adId, adId + "_showBannerAd");
    }

    public void releaseAd() {
        if (bannerAd != null) {
            bannerAd.clearCurrentAd();
            bannerAd = null;
        }
        loaded = false;
        loading = false;
        resetAdListener();
    }
}
