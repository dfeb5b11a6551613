/*
 * Adapts the SDK's AdxInterstitialAd to the framework's BaseInterstitial. loadAd creates a new ad
 * object with a callback request, marked setShowByApk(true), and starts a load unless that object
 * already reports loaded. Callback events become alliance reports, isLoaded updates and listener
 * calls. show displays the ad only once the SDK object reports loaded. Unlike the banner, a
 * successful load with no listener shows the ad at once. destroyAd releases the ad and clears the
 * field.
 */
package com.zero.adxlibrary.excuter;

import android.content.Context;

import com.zero.adx.adapter.AdxInterstitialAd;
import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;

public class AdxInterstitia extends BaseInterstitial {

    private AdxInterstitialAd interstitialAd;

    public AdxInterstitia(Context context, String appkey, String placementid) {
        // Passes a null TrackInfor to the full constructor.
        this(context, appkey, placementid, null);
    }

    public AdxInterstitia(Context context, String appkey, String placementid, TrackInfor trackInfor) {
        super(context, appkey, placementid, trackInfor);
        AdLogUtil.Log().d("AdxInterstitia", "placemen id:=" + mPlacementId);
    }

    @Override
    public void loadAd() {
        // If the context is gone, the method returns before logging or creating anything, and
        // interstitialAd keeps its previous value.
        if (mContext == null || mContext.get() == null) {
            return;
        }
        AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Interstitia", "LoadAd");
        // Every call replaces the field with a new SDK object, so later callbacks and show use
        // this one.
        interstitialAd = new AdxInterstitialAd(mContext.get(), mPlacementId);

        AdRequest adRequest = new AdRequest.AdRequestBuilder().setListener(new AdCallback() {
            @Override
            public void onError(AdError adError) {
                // Example: SDK code 0 is reported to allianceLoad as 100, while the log and the
                // listener's TAdErrorCode keep the raw 0.
                int errorCode = adError.getErrorCode();
                // A zero code from the SDK is reported as a generic 100
                if (errorCode == 0) errorCode = 100;
                allianceLoad(System.currentTimeMillis() - startTime, errorCode, adError.getErrorMessage());
                AdLogUtil.Log().e("AdxInterstitia", "tan interstitia is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());
                // Set on error as well, so the base flag marks that the attempt has finished; the
                // isLoaded override below reads the SDK object instead.
                isLoaded = true;
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                }
            }

            @Override
            public void onAdStart() {
                AdLogUtil.Log().d("AdxInterstitia", "interstitia is Loaded");
                isLoaded = true;
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Interstitia", "Loaded");
                allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    AdLogUtil.Log().d("AdxInterstitia", "adView load with listener ");
                    mAdRequestBody.getAllianceListener().onAllianceLoad();
                } else {
                    AdLogUtil.Log().d("AdxInterstitia", "adView show");
                    // With nobody to hand the loaded ad to, it is shown at once; show still
                    // returns without displaying if the SDK object does not report loaded.
                    show();
                }
            }

            @Override
            public void onAdEnd() {
                // The SDK's end event is treated as a click and forwarded as onClicked.
                AdLogUtil.Log().d("AdxInterstitia", "interstitia is click");
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Interstitia", "Click");
                allianceOnclick();
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onClicked();
                }
            }

            @Override
            public void onAdClose() {
                AdLogUtil.Log().d("AdxInterstitia", "interstitia is closed");
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Interstitia", "Closed");
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onClosed();
                }
            }

            @Override
            public void onTimeOut() {
                isLoaded = true;
                // A timeout has no SDK error object, so the framework's NETWORK_TIMEOUT_ERROR is
                // used for the report, the log and the listener.
                allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                AdLogUtil.Log().e("AdxInterstitia", "interstitia is timeout, error code is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() + ", error msg is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                }
            }
        }).setShowByApk(true).build();
        // The request must be attached before loadAd so load events reach the callback above.
        interstitialAd.setAdRequest(adRequest);
        // Loads only when this SDK object does not already report loaded.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd();
            // Start time and allianceStart are recorded once the load is issued; the callbacks
            // subtract startTime to get the elapsed time for allianceLoad.
            startTime = System.currentTimeMillis();
            allianceStart();

        }
    }

    @Override
    public void show() {
        // Showing needs both an ad object and an SDK-side loaded state; otherwise the call only
        // logs "not ready".
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            allianceShow();
            AdLogUtil.Log().d("AdxInterstitia", "adx interstitial ad show");
            AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Interstitia", "Show");
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onShow();
            }
        } else {
            AdLogUtil.Log().d("AdxInterstitia", "adx interstitial is not ready");
        }
    }

    @Override
    public boolean isLoaded() {
        // Reads the SDK object rather than the base flag, so after an error or timeout this
        // returns false even though the callbacks set the field to true.
        return interstitialAd != null && interstitialAd.isLoaded();

    }

    @Override
    public void destroyAd() {
        // The base class is cleaned up first; the SDK ad is then destroyed and the field cleared,
        // so show and isLoaded report not ready until the next loadAd.
        super.destroyAd();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
            AdLogUtil.Log().d("AdxInterstitia", "adx interstitial destroy");
        }
    }
}
