/*
 * Adapts the Tan SDK's TEntire view to BaseEntirety, with the same load, show and destroy path as
 * the banner adapter. The view is kept GONE while loading and made visible only in show. This
 * adapter keeps its own TAdRequestBody, set through setRequestBody, and every callback reports to
 * that body's alliance listener. The body's entirety show time is read when the view is built, so
 * setRequestBody must come before loadAd for that time to apply. A close can come from the SDK
 * close callback, a skip click or the countdown ending, and each one forwards onClosed.
 */
package com.zero.tanlibrary.excuter;

import android.content.Context;
import android.view.View;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.api.tan.TEntire;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.callback.SkipListener;
import com.zero.ta.common.bean.InterceptInfo;
import com.zero.ta.common.error.AdError;

public class TanEntirety extends BaseEntirety {

    /**
     * Rebuilt by each loadAd. It is null before the first load and after destroyAd.
     */
    private TEntire entiretyView;

    /**
     * Never null after construction, because a null argument is replaced by a default
     * EntiretyAdsize. In this class it is used only in the constructor log.
     */
    private EntiretyAdsize adSize;

    /**
     * Separate from the base class's request body. Callbacks read it when they fire, so once
     * destroyAd clears it, later events reach no listener.
     */
    private TAdRequestBody requestBody;


    /**
     * Size and tracking info both default to null, and the size then falls back to a new
     * EntiretyAdsize.
     */
    public TanEntirety(Context mContext, String mAdSourceId, String mPlacementId) {
        this(mContext, mAdSourceId, mPlacementId, null, null);
    }

    public TanEntirety(Context mContext, String mAdSourceId, String mPlacementId, EntiretyAdsize adsize) {
        this(mContext, mAdSourceId, mPlacementId, adsize, null);
    }

    public TanEntirety(Context mContext, String mAdSourceId, String mPlacementId, EntiretyAdsize adsize, TrackInfor trackInfor) {
        super(mContext, mAdSourceId, mPlacementId, trackInfor);
        if (adsize == null) {
            adSize = new EntiretyAdsize();
        } else {
            adSize = adsize;
        }
        AdLogUtil.Log().d("TanBanner", "placemen id:=" + mPlacementId + ",bannerSize:=" + adSize.toString());
    }

    @Override
    public void loadAd() {

        // Each call builds a new view. If the context is gone, an earlier view, if one exists, is
        // loaded again.
        createEntiretyView();

        if (entiretyView != null) {
            AdLogUtil.Log().d("TanBanner", "tan banner start load ad");
            AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Entirety","LoadAd");

            // The view stays hidden during the load. show makes it VISIBLE after adding it to the
            // container, so a load that finishes early displays nothing by itself.
            entiretyView.setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
            allianceStart();
            entiretyView.loadAd();
        }
    }

    private void createEntiretyView() {
        // If the context reference or its target is null, the method returns early and
        // entiretyView keeps its previous value.
        if (mContext == null || mContext.get() == null) {
            return;
        }

        entiretyView = new TEntire(mContext.get(), mPlacementId);

        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setListener(new AdCallback() {
                    @Override
                    public void onError(AdError adError) {
                        isLoaded = true;
                        // The raw SDK error code goes to tracking unchanged, including 0. The
                        // banner and interstitial adapters map 0 to 100 instead.
                        allianceLoad(System.currentTimeMillis() - startTime, adError.getErrorCode(), adError.getErrorMessage());
                        AdLogUtil.Log().e("TanBanner", "entirety is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage());
                        if (requestBody != null && requestBody.getAllianceListener() != null) {
                            requestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                        }
                    }

                    @Override
                    public void onAdStart() {
                        // onAdStart counts as load success and is tracked with the base class's
                        // default code and message.
                        isLoaded = true;
                        AdLogUtil.Log().d("TanBanner", "entirety is Loaded");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Entirety","Loaded");
                        allianceLoad(System.currentTimeMillis() - startTime, defultCode, defultMsg);
                        if (requestBody != null && requestBody.getAllianceListener() != null) {
                            AdLogUtil.Log().d("TanBanner", "adView load with listener ");
                            requestBody.getAllianceListener().onAllianceLoad();
                        } else {
                            AdLogUtil.Log().d("TanBanner", "adView show");
                        }
                    }

                    @Override
                    public void onAdEnd() {
                        // The SDK's onAdEnd counts as a click: it is tracked with allianceOnclick
                        // and forwarded as onClicked.
                        AdLogUtil.Log().d("TanBanner", "entirety is click");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Entirety","Click");

                        allianceOnclick();
                        if (requestBody != null && requestBody.getAllianceListener() != null) {
                            requestBody.getAllianceListener().onClicked();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        // A timeout reports the shared NETWORK_TIMEOUT_ERROR code to both tracking
                        // and the listener.
                        isLoaded = true;
                        allianceLoad(System.currentTimeMillis() - startTime, TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                        AdLogUtil.Log().e("TanBanner", "entirety is error, error code is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode() + ", error msg is " + TAdErrorCode.NETWORK_TIMEOUT_ERROR.getErrorMessage());
                        if (requestBody != null && requestBody.getAllianceListener() != null) {
                            requestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // Besides the SDK default handling, the close is recorded and forwarded to
                        // the listener as onClosed.
                        super.onAdClose();
                        AdLogUtil.Log().e("TanBanner", "closed");
                        AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Entirety","Closed");
                        if (requestBody != null && requestBody.getAllianceListener() != null) {
                            requestBody.getAllianceListener().onClosed();
                        }
                    }

                })
                .setInterceptListener(new InterceptListener() {
                    @Override
                    public void onIntercept(InterceptInfo interceptInfo) {
                        // A null interceptInfo or a missing listener drops the intercept.
                        // Otherwise its package name, version, MD5 and download URL are copied
                        // into an InterceptAdapter.
                        if (requestBody != null && requestBody.getAllianceListener() != null && interceptInfo != null) {
                            requestBody.getAllianceListener().onClickIntercept(new InterceptAdapter(interceptInfo.getPkgName(), interceptInfo.getPkgVer(),
                                    interceptInfo.getPkgMd5(), interceptInfo.getDownloadUrl()));
                        }
                    }
                })
                .setNeedBrowser(true)
                .build();

        // A skip click and the end of the countdown both count as a close. If the SDK fires more
        // than one of the close paths for one ad, the listener gets onClosed more than once.
        entiretyView.setSkipListener(new SkipListener() {
            @Override
            public void onClick() {

                AdLogUtil.Log().e("TanBanner", "closed");

                AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Entirety","Closed");

                if (requestBody != null && requestBody.getAllianceListener() != null) {
                    requestBody.getAllianceListener().onClosed();
                }
            }

            // The end of the countdown is also recorded and forwarded as a close.
            @Override
            public void onTimeReach() {
                AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Entirety","Closed");
                if (requestBody != null && requestBody.getAllianceListener() != null) {
                    requestBody.getAllianceListener().onClosed();
                }
            }
        });

        // The show duration is taken only from a request body set before loadAd. Without one,
        // setShowSecondsTime is never called.
        if (requestBody != null) {
            entiretyView.setShowSecondsTime(requestBody.getEntirtyShowTime());
        }

        // The request is attached after the skip listener and show time are set, and before loadAd
        // starts the SDK.
        entiretyView.setAdRequest(adRequest);

    }

    @Override
    public void show(WrapTadView mContainer) {

        if (entiretyView != null) {
            // Uses addView directly, unlike the banner's onAddView, and then reveals the view that
            // was hidden during load.
            mContainer.addView(entiretyView);
            entiretyView.setVisibility(View.VISIBLE);

            allianceShow();
            AdLogUtil.Log().d("TanBanner", "tan entire view is show ");
            AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Entirety","Show");
            // Show tracking happens regardless, and only the onShow call needs the listener.
            if (requestBody != null && requestBody.getAllianceListener() != null) {
                requestBody.getAllianceListener().onShow();
            } else {
                AdLogUtil.Log().e("TanBanner", "tAdEntireView is destroy before show ");
            }
        } else {
            AdLogUtil.Log().e("TanBanner", "tAdEntireView is null ");
        }

    }

    @Override
    public void setId(String mPlacementId) {
        // Changes the id used in later logs and tracking records. A view that is already built
        // keeps the id it was created with, so call this before loadAd for the SDK to get the new
        // id.
        this.mPlacementId = mPlacementId;
        AdLogUtil.Log().d("TanBanner", "placement id =" + this.mPlacementId);
    }

    @Override
    public void setRequestBody(TAdRequestBody body) {
        // Call before loadAd so the show time applies. Callbacks read this field when they fire,
        // so a later call still routes their events.
        requestBody = body;
    }

    @Override
    public void destroyAd() {
        // Releases the SDK view and clears the request body, so events that arrive later find no
        // listener.
        if (entiretyView != null) {
            entiretyView.destroy();
            entiretyView = null;
            AdLogUtil.Log().d("TanBanner", "tan entirety destroy");
        }
        requestBody = null;
    }
}
