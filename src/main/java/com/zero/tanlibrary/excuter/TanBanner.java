/*
 * Wraps the Tan SDK banner view as a BaseBanner. loadAd builds a fresh TBannerView whose AdRequest
 * callbacks turn SDK events into the base class's alliance tracking calls and into calls on the
 * request body's alliance listener. startTime is taken when loading begins, so each success, error
 * or timeout reports elapsed milliseconds. show puts the view into the given container and
 * displays it. destroyAd detaches and releases the view. If show runs before any load, it only
 * logs, because bannerView is still null.
 */
package com.zero.tanlibrary.excuter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zero.common.base.BaseBanner;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.api.tan.TBannerView;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.bean.InterceptInfo;
import com.zero.ta.common.error.AdError;

public class TanBanner extends BaseBanner {

    /**
     * Rebuilt by each loadAd and nulled by destroyAd. show and destroyAd do nothing with a null
     * view.
     */
    private TBannerView bannerView;
    /**
     * Size code supplied by the caller, kept on the instance and written to the constructor log.
     */
    private int bannerSize;

    /**
     * Passes a null TrackInfor to the full constructor.
     */
    public TanBanner(Context mContext, String mAdSourceId, String mPlacementId, int bannerSize) {
        this(mContext, mAdSourceId, mPlacementId, bannerSize, null);
    }

    public TanBanner(Context mContext, String mAdSourceId, String mPlacementId, int bannerSize, TrackInfor trackInfor) {
        super(mContext, mAdSourceId, mPlacementId, trackInfor);
        this.bannerSize = bannerSize;
        AdLogUtil.Log().d("TanBanner", "placemen id:=" + mPlacementId + ",bannerSize:=" + bannerSize);
    }

    @Override
    public void loadAd() {

        // Each call builds a new view. If the context is gone, no new view is built and an earlier
        // view, if one exists, is loaded again.
        createBannerView();

        if (bannerView != null) {
            AdLogUtil.Log().d("TanBanner", "tan banner start load ad");
            AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Banner","LoadAd");
            // startTime is set right before the SDK load so the callbacks can report latency as
            // now minus startTime.
            startTime = System.currentTimeMillis();
            allianceStart();
            bannerView.loadAd();
        }
    }

    private void createBannerView() {
        // If the context reference or its target is null, the method returns early and bannerView
        // keeps whatever it held before.
        if (mContext == null || mContext.get() == null) {
            return;
        }

        bannerView = new TBannerView(mContext.get(), mPlacementId);

        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setListener(new AdCallback() {
                    @Override
                    public void onError(AdError adError) {
                        // isLoaded becomes true on error and timeout as well as on success, so it
                        // marks a finished request, not a successful one.
                        isLoaded = true;
                        int errorCode = adError.getErrorCode();
                        // An SDK code of 0 is tracked as 100: code 0 becomes 100 and code 3 stays
                        // 3. The listener below still receives the raw code.
                        if (errorCode == 0) {
                            errorCode = 100;
                        }
                        allianceLoad(System.currentTimeMillis() - startTime, errorCode, adError.getErrorMessage());

                        AdLogUtil.Log().e("TanBanner", "banner is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                        }
                    }

                    @Override
                    public void onAdStart() {
                        // onAdStart counts as load success. Tracking gets the base class's default
                        // code and message, and the listener is told the banner is ready.
                        isLoaded = true;

                        AdLogUtil.Log().d("TanBanner", "banner is Loaded");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Banner","Loaded");

                        allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);

                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            AdLogUtil.Log().d("TanBanner", "adView load with listener ");
                            mAdRequestBody.getAllianceListener().onAllianceLoad();
                        } else {
                            AdLogUtil.Log().d("TanBanner", "adView show");
                        }
                    }

                    @Override
                    public void onAdEnd() {
                        // The SDK's onAdEnd counts as a click here: it is logged, tracked with
                        // allianceOnclick and forwarded to the listener as onClicked.
                        AdLogUtil.Log().d("TanBanner", "banner is click");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Banner","Click");

                        allianceOnclick();
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // For banners a close only runs the SDK default and records the event; no
                        // listener is notified.
                        super.onAdClose();
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Banner","Closed");
                    }

                    @Override
                    public void onTimeOut() {
                        // A timeout reports the shared NETWORK_TIMEOUT_ERROR code to both tracking
                        // and the listener.
                        isLoaded = true;

                        allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                        AdLogUtil.Log().e("TanBanner", "banner is error, error code is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() + ", error msg is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());

                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                            mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                        }
                    }
                })
                .setInterceptListener(new InterceptListener() {
                    @Override
                    public void onIntercept(InterceptInfo interceptInfo) {
                        // The intercept data (package name, version, MD5 and download URL) is
                        // copied into an InterceptAdapter. A null interceptInfo or a missing
                        // listener drops the event.
                        if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null && interceptInfo != null) {
                            mAdRequestBody.getAllianceListener().onClickIntercept(new InterceptAdapter(interceptInfo.getPkgName(), interceptInfo.getPkgVer(),
                                    interceptInfo.getPkgMd5(), interceptInfo.getDownloadUrl()));
                        }
                    }
                })
                .setNeedBrowser(true)
                .build();

        // The request is attached before loadAd runs, so the callbacks are already in place when
        // the SDK starts loading.
        bannerView.setAdRequest(adRequest);

    }

    @Override
    public void show(WrapTadView mContainer) {

        if (bannerView != null) {
            // onAddView places the view in the wrapper before the SDK view is told to show.
            mContainer.onAddView(bannerView);
            bannerView.show();

            allianceShow();
            AdLogUtil.Log().d("TanBanner", "tan banner view is show ");
            AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Banner","Show");
            // Show tracking happens whether or not a listener exists; only the onShow call depends
            // on it.
            if (mAdRequestBody != null && mAdRequestBody.getAllianceListener() != null) {
                mAdRequestBody.getAllianceListener().onShow();
            } else {
                AdLogUtil.Log().e("TanBanner", "tAdBannerView is destroy before show ");
            }
        } else {
            AdLogUtil.Log().e("TanBanner", "tAdBannerView is null ");
        }

    }

    @Override
    public void destroyAd() {
        // Base cleanup runs first. Then the view is taken out of any ViewGroup parent so it leaves
        // the layout before the SDK destroys it.
        super.destroyAd();
        if (bannerView != null) {
            ViewParent parent = bannerView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(bannerView);
            }
            bannerView.destroy();
            // Clearing the field makes a later show log an error instead of using a destroyed
            // view.
            bannerView = null;
            AdLogUtil.Log().d("TanBanner", "tan banner destroy");
        }
    }
}
