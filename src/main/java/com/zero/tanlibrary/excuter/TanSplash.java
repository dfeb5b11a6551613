/*
 * Wraps a TSplash view for the BaseSplash contract. The constructor builds the view once and
 * attaches a callback that maps its start, expose, end, close, error and timeout events to the
 * alliance listener and to tracking. loadAd starts loading, show puts the view into a WrapTadView,
 * setOnSkipListener forwards skip events and destroyAd releases the view. After destroyAd,
 * splashAd is null, and show only logs.
 */
package com.zero.tanlibrary.excuter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.zero.common.base.BaseSplash;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TrackInfor;
import com.zero.common.interfacz.OnSkipListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AutomatedLogUtil;
import com.zero.common.widget.WrapTadView;
import com.zero.ta.api.tan.TSplash;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.SkipListener;
import com.zero.ta.common.error.AdError;

public class TanSplash extends BaseSplash {

    private final String TAG = "TanSplash" ;

    /**
     * Created only in the constructor through initSplashAd, and cleared by destroyAd.
     */
    private TSplash splashAd;

    public TanSplash(Context mContext,String appKey, String placeId, TrackInfor tracers) {
        super(mContext,appKey, placeId, tracers);
        initSplashAd(mContext,placeId);
    }

    /**
     * Builds the view only while splashAd is null. It is constructed with mPlacementId from the
     * base class, then given the placeId argument through setPlacementId.
     */
    private void initSplashAd(final Context context,String placeId) {
        if (splashAd==null) {
            splashAd = new TSplash(context, mPlacementId);
            splashAd.setPlacementId(placeId);
            splashAd.setAdRequest(new AdRequest.AdRequestBuilder()
                    .setListener(new AdCallback() {

                        // The start of the ad counts as a successful load: it sets isLoaded,
                        // tracks the time elapsed since loadAd with the default code, and calls
                        // onAllianceLoad with no list.
                        @Override
                        public void onAdStart() {
                            super.onAdStart();
                            isLoaded =true;
                            allianceLoad(System.currentTimeMillis()-startTime, defultCode, defultMsg);
                            if(null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onAllianceLoad();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            super.onAdClose();
                            if (null != mAdRequestBody.getAllianceListener()) {
                                mAdRequestBody.getAllianceListener().onClosed();
                            }
                        }

                        // Exposure is reported as the show, to tracking and to the listener.
                        @Override
                        public void onAdExpose() {
                            super.onAdExpose();
                            allianceShow();
                            if (null != mAdRequestBody.getAllianceListener()) {
                                mAdRequestBody.getAllianceListener().onShow();
                            }
                        }

                        // The end of the ad is reported as a click to tracking and to the
                        // listener, and recorded as "show".
                        @Override
                        public void onAdEnd() {
                            super.onAdEnd();
                            allianceOnclick();
                            if(null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onClicked();
                            }
                            AutomatedLogUtil.AutomatedRecord("Tan",mPlacementId,"Splash","show");

                        }

                        // Passes the code and message through unchanged, with no allianceLoad call
                        // on this path.
                        @Override
                        public void onError(AdError adError) {
                            super.onError(adError);
                            isLoaded = true;
                            if(null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(adError.getErrorCode(),adError.getErrorMessage()));
                            }
                        }

                        @Override
                        public void onTimeOut() {
                            super.onTimeOut();
                            isLoaded = true;
                            if(null != mAdRequestBody.getAllianceListener()){
                                mAdRequestBody.getAllianceListener().onAllianceError(TAdErrorCode.NETWORK_TIMEOUT_ERROR);
                            }
                        }

                    }).build());
        }
    }

    /**
     * Start is reported and startTime is set before loading, so the elapsed time in onAdStart
     * covers the whole load. Any Throwable from loadAd is swallowed.
     */
    @Override
    public void loadAd() {
        allianceStart();
        startTime = System.currentTimeMillis();
        try {
            splashAd.loadAd();
        } catch (Throwable t) {
        }

    }

    /**
     * -1 is MATCH_PARENT, so the view fills the container. The container is emptied first, leaving
     * the splash as its only child.
     */
    @Override
    public void show(WrapTadView wrapTadView) {
        if (splashAd!=null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            wrapTadView.removeAllViews();
            wrapTadView.addView(splashAd, params);
            splashAd.setVisibility(View.VISIBLE);
        } else {
            AdLogUtil.Log().e(TAG,"TanSplash is null ");
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (splashAd!=null) {
            splashAd.destroy();
            splashAd=null;
        }
    }

    /**
     * Does nothing while splashAd is null. Otherwise it installs an adapter that forwards skip
     * clicks and time-reached events.
     */
    @Override
    public void setOnSkipListener(@NonNull final OnSkipListener listener) {
        if(splashAd != null) {
            splashAd.setSkipListener(new SkipListener() {
                @Override
                public void onClick() {
                    if(listener != null){
                        listener.onClick();
                    }
                }

                @Override
                public void onTimeReach() {
                    if(listener != null){
                        listener.onTimeReach();
                    }
                }
            });
        }
    }

}
