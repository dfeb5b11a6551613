/*
 * Adapts the SDK's ABannerView to the framework's BaseBanner. loadAd builds a new view with a
 * callback, records the start time and starts the load. The callback turns SDK events into
 * alliance reports, isLoaded updates and calls on the listener held in mAdRequestBody. show puts
 * the view into a WrapTadView, and destroyAd detaches the view, releases it and clears the field.
 * The SDK's onAdEnd event is handled as a click.
 */
package com.zero.adxlibrary.excuter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.api.adx.ABannerView;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;

public class AdxBanner extends BaseBanner {
    private ABannerView adView;
    private int bannerSize;

    public AdxBanner(Context context, String appkey, String placementid, int bannerSize) {
        // Passes a null TrackInfor to the full constructor.
        this(context, appkey, placementid, bannerSize, null);
    }

    public AdxBanner(Context context, String appkey, String placementid, int bannerSize, TrackInfor trackInfor) {
        super(context, appkey, placementid, trackInfor);
        this.bannerSize = bannerSize;
        AdLogUtil.Log().d("AdxBanner", "placemen id:=" + placementid + ",bannerSize:=" + bannerSize);
    }

    @Override
    public void loadAd() {

        createAdView();
        // createAdView leaves adView unchanged when the context is gone, so null here means no
        // view has been created since construction or the last destroy.
        if (adView != null) {
            AdLogUtil.Log().d("AdxBanner", "tan banner start load ad");
            AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Banner", "LoadAd");
            // Callbacks subtract this start time to get the elapsed time passed to allianceLoad,
            // so it must be set before adView.loadAd runs.
            startTime = System.currentTimeMillis();
            allianceStart();
            adView.loadAd();
        }
    }

    private void createAdView() {
        // mContext is a reference that may already be cleared, so both the reference and its
        // target are checked before a view is built.
        if (mContext == null || mContext.get() == null) {
            return;
        }
        adView = new ABannerView(mContext.get(), mPlacementId);
        AdRequest adRequest = new AdRequest.AdRequestBuilder().setListener(new AdCallback() {
            @Override
            public void onError(AdError adError) {
                // Example: if the SDK reports code 0, allianceLoad receives 100, but the log line
                // and the listener still get the raw 0 from adError.
                int errorCode = adError.getErrorCode();
                // A zero code from the SDK is reported as a generic 100
                if (errorCode == 0) errorCode = 100;
                allianceLoad(System.currentTimeMillis() - startTime, errorCode, adError.getErrorMessage());
                AdLogUtil.Log().e("AdxBanner", "banner is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());
                // isLoaded is set on error and timeout as well as on success, so it marks that the
                // attempt has ended, not that an ad is ready.
                isLoaded = true;

                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                }
            }

            @Override
            public void onAdStart() {
                AdLogUtil.Log().d("AdxBanner", "banner is Loaded");
                isLoaded = true;
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Banner", "Loaded");
                // defultCode and defultMsg come from the base class and report a successful load.
                allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    AdLogUtil.Log().d("AdxBanner", "adView load with listener ");
                    mAdRequestBody.getAllianceListener().onAllianceLoad();
                } else {
                    AdLogUtil.Log().d("AdxBanner", "adView show");
                }
            }

            @Override
            public void onAdEnd() {
                // The SDK's end event is treated as a click: it is recorded as Click and forwarded
                // as onClicked.
                AdLogUtil.Log().d("AdxBanner", "banner is click");
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Banner", "Click");
                allianceOnclick();
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onClicked();
                }
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
                AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Banner", "Closed");
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onClosed();
                }
            }

            @Override
            public void onTimeOut() {
                isLoaded = true;
                // A timeout has no SDK error object, so the framework's NETWORK_TIMEOUT_ERROR code
                // and message are used for the report, the log and the listener.
                allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                AdLogUtil.Log().e("AdxBanner", "banner is error, error code is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() + ", error msg is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                    mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                }
            }
        }).build();
        // The request carrying the callback must be attached before loadAd, or load events would
        // have no listener.
        adView.setAdRequest(adRequest);
    }

    @Override
    public void show(WrapTadView wrapTadView) {
        if (adView != null) {
            // The view is added to the wrapper before show is called on it; wrapTadView must be
            // non-null here.
            wrapTadView.onAddView(adView);
            adView.show();
            // The show is reported even when no listener is present; only the listener
            // notification depends on mAdRequestBody.
            allianceShow();
            AdLogUtil.Log().d("AdxBanner", "adx banner view is show ");
            AutomatedLogUtil.AutomatedRecord("Adx", mPlacementId, "Banner", "Show");
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onShow();
            } else {
                AdLogUtil.Log().e("AdxBanner", "tAdBannerView is destroy before show ");
            }
        } else {
            AdLogUtil.Log().e("AdxBanner", "tAdBannerView is null ");
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (adView != null) {
            ViewParent viewParent = adView.getParent();
            // The view is removed from its parent before destroy, so the layout no longer holds a
            // destroyed view.
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(adView);
            }
            adView.destroy();
            // Clearing the field makes a later show only log, while a later loadAd builds a new
            // view.
            adView = null;
            AdLogUtil.Log().d("AdxBanner", "adx banner destroy");
        }
    }
}
