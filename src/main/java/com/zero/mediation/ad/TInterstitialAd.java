/*
 * Binds BaseAd2's generic slot logic to interstitials: the slot accepts only ad type 2 and loads
 * through an InterstitialCacheHandler. show then takes the handler's result and displays it.
 */
package com.zero.mediation.ad;

import android.content.Context;
import android.os.Looper;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.interstitial.InterstitialCacheHandler;
import com.zero.mediation.loader.CacheAdLoader;

import java.util.List;

/**
 * Interstitial slot: ads come through an InterstitialCacheHandler for the slot (ad type 2).
 */
public class TInterstitialAd extends BaseAd2 {
    private String TAG = TInterstitialAd.class.getSimpleName();

    public TInterstitialAd(Context context, String adPosKey) {
        super(context, adPosKey);
    }

    @Override
    protected Iad createAd(Context context, ResponseBody rsp, NetWork network) {
        return null;
    }

    @Override
    protected void onAdsLoaded(List adsList) {
    }

    @Override
    protected CacheAdLoader createAdapter() {
        // A new handler is built from the slot id and the request body current at the time of the
        // call.
        return new InterstitialCacheHandler(this.slotId, this.mAdRequestBody);
    }

    @Override
    protected boolean isAdTypeValid(int adt) {
        // Must agree with getAdt, which reports the same type 2.
        return adt == 2;
    }

    @Override
    public int getAdt() {
        return 2;
    }

    /**
     * Shows the loaded interstitial, on the main thread.
     */
    public void show() {
        // Calling from another thread fails with IllegalStateException instead of being posted to
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must call show in main thread");
        }
        CacheAdLoader handler = getAdapter();
        // When there is no adapter yet or no loaded result, the error is logged and nothing is
        // shown.
        BaseInterstitial ad = handler != null ? (BaseInterstitial) handler.getResult() : null;
        if (ad != null) {
            ad.show();
        } else {
            AdLogUtil.Log().e(TAG, "no ad or ad is expired");
        }
    }
}
