/*
 * Adapts the Tan SDK's TanInterstitialApi to BaseInterstitial. loadAd builds a new API object with
 * a request whose callbacks feed alliance tracking and the base request body's listener, then
 * starts loading only if the SDK object does not already report itself loaded. On success with no
 * listener registered, the adapter calls show itself; otherwise the listener decides when to call
 * show. Both show and isLoaded depend on the SDK object's own loaded state, not the base isLoaded
 * field. destroyAd releases the object.
 */
package com.zero.tanlibrary.excuter;

import android.content.Context;

import com.zero.common.base.BaseInterstitial;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.ta.api.tan.TanInterstitialApi;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.bean.InterceptInfo;
import com.zero.ta.common.error.AdError;

public class TanInterstitia extends BaseInterstitial {

    /**
     * Replaced on every loadAd, and null before the first load and after destroyAd.
     */
    private TanInterstitialApi interstitialView;

    /**
     * Passes a null TrackInfor to the full constructor.
     */
    public TanInterstitia(Context mContext, String mAdSourceId, String mPlacementId) {
        this(mContext, mAdSourceId, mPlacementId, null);
    }

    public TanInterstitia(Context mContext, String mAdSourceId, String mPlacementId, TrackInfor trackInfor) {
        super(mContext, mAdSourceId, mPlacementId, trackInfor);
        AdLogUtil.Log().d("TanInterstitia", "placemen id:=" + this.mPlacementId);
    }

    @Override
    public void loadAd() {
        // Without a live context nothing is built or recorded, and interstitialView keeps its
        // previous value.
        if (mContext == null || mContext.get() == null) {
            return;
        }
        // LoadAd is recorded before the SDK object exists, so it is logged even when the loaded
        // check below skips the actual load.
        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Interstitia","LoadAd");
        interstitialView = new TanInterstitialApi(mContext.get(), mPlacementId);

        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setListener(new AdCallback() {
                    @Override
                    public void onError(AdError adError) {
                        // isLoaded becomes true on error and timeout as well, so it marks a
                        // finished request. The public isLoaded method reads the SDK object
                        // instead.
                        isLoaded = true;
                        int errorCode = adError.getErrorCode();
                        // An SDK code of 0 is tracked as 100: code 0 becomes 100 and code 5 stays
                        // 5. The listener still receives the raw code.
                        if (errorCode == 0) {
                            errorCode = 100;
                        }
                        allianceLoad(System.currentTimeMillis() - startTime, errorCode, adError.getErrorMessage());
                        AdLogUtil.Log().e("TanInterstitia", "tan interstitia is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());

                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                        }
                    }

                    @Override
                    public void onAdStart() {
                        // onAdStart counts as load success and is tracked with the base class's
                        // default code and message.
                        isLoaded = true;
                        AdLogUtil.Log().d("TanInterstitia", "interstitia is Loaded");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Interstitia","Loaded");
                        allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            AdLogUtil.Log().d("TanInterstitia", "adView load with listener ");
                            mAdRequestBody.getAllianceListener().onAllianceLoad();
                        } else {
                            AdLogUtil.Log().d("TanInterstitia", "adView show");
                            // With no listener to hand the ad to, it is shown right away. show
                            // checks the SDK's loaded flag, so if that flag is still false here,
                            // this call only logs.
                            TanInterstitia.this.show();
                        }
                    }

                    @Override
                    public void onAdEnd() {
                        // The SDK's onAdEnd counts as a click here: it also sets isLoaded, is
                        // tracked with allianceOnclick and is forwarded as onClicked.
                        isLoaded = true;
                        AdLogUtil.Log().d("TanInterstitia", "interstitia is click");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Interstitia","Click");
                        allianceOnclick();

                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // Runs the SDK default, records the close and forwards it to the listener
                        // as onClosed.
                        super.onAdClose();
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Interstitia","Closed");
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onClosed();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        // A timeout reports the shared NETWORK_TIMEOUT_ERROR code to both tracking
                        // and the listener.
                        isLoaded = true;
                        allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                        AdLogUtil.Log().e("TanInterstitia", "interstitia is timeout, error code is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() + ", error msg is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());

                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                        }
                    }
                })
                .setInterceptListener(new InterceptListener() {
                    @Override
                    public void onIntercept(InterceptInfo interceptInfo) {
                        // A null interceptInfo or a missing listener drops the intercept.
                        // Otherwise its package name, version, MD5 and download URL are copied
                        // into an InterceptAdapter.
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null && interceptInfo != null) {
                            mAdRequestBody.getAllianceListener().onClickIntercept(new InterceptAdapter(interceptInfo.getPkgName(), interceptInfo.getPkgVer(),
                                    interceptInfo.getPkgMd5(), interceptInfo.getDownloadUrl()));
                        }
                    }
                })
                .setNeedBrowser(true)
                .setShowByApk(true)
                .build();

        interstitialView.setAdRequest(adRequest);

        // The load call, startTime and allianceStart happen only when the SDK reports the object
        // as not loaded. If it is already loaded, no load tracking starts and startTime keeps its
        // old value.
        if (!interstitialView.isLoaded()) {
            interstitialView.loadAd();
            startTime = System.currentTimeMillis();
            allianceStart();
        }
    }

    @Override
    public void show() {
        // Needs both a built object and the SDK's loaded flag. Otherwise it only logs, and nothing
        // is tracked or sent to the listener.
        if (interstitialView != null && interstitialView.isLoaded()) {
            interstitialView.show();

            allianceShow();
            AdLogUtil.Log().d("TanInterstitia", "tan interstitia ad show");
            AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Interstitia","Show");
            // Show tracking happens regardless, and only the onShow call needs the listener.
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onShow();
            }
        } else {
            AdLogUtil.Log().d("TanInterstitia", "tan interstitia is not ready");
        }
    }

    @Override
    public boolean isLoaded() {
        // Reflects the SDK object's state, so it is false before the first load and after
        // destroyAd.
        return interstitialView != null && interstitialView.isLoaded();
    }

    @Override
    public void destroyAd() {
        // Base cleanup runs first, then the SDK object is destroyed and cleared so show and
        // isLoaded see nothing.
        super.destroyAd();
        if (interstitialView != null) {
            interstitialView.destroy();
            interstitialView = null;
            AdLogUtil.Log().d("TanInterstitia", "tan interstitia destroy");
        }
    }

}
