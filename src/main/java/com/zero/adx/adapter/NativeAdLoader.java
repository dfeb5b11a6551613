/*
 * Loads native ads for one placement. loadAd sends a POST with one impression per requested ad,
 * and handleResponse checks the reply before handing loading to NativeAdController.
 * nativeCallback, exposed through getNativeCallback, turns content results into fill reports and
 * calls on the configured AdRequest's listener. A TimeoutTimer runs alongside each attempt, and
 * the timedOut flag it sets makes late response and content callbacks return early. After loading,
 * registerView binds a view tree to an ad, onNativeReady unbinds it, and destroy tears everything
 * down.
 */
package com.zero.adx.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.util.NetworkUtils;
import com.zero.adx.config.AdxSdk;
import com.zero.adx.config.ServerConfig;
import com.zero.adx.data.bean.request.AdxImpBean;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.AdResponseBody;
import com.zero.adx.listener.AdListener;
import com.zero.adx.nativead.NativeAdController;
import com.zero.ta.common.adapter.NativeAd;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.TimeoutTimer;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader extends AdRequestBase implements NativeAd {
    private List<AdBean> ads;
    private NativeAdController adxNative;
    /**
     * Number of impressions requested, kept in 1..5 by setAdCount. A value of 1 selects the
     * single-ad path in onAdListLoaded.
     */
    private int adCount = 1;
    /**
     * Set once content has loaded; registerView refuses to bind until then.
     */
    private boolean loaded = false;
    /**
     * Set by onRendered, not by registerView. A second registration first unbinds through
     * onNativeReady.
     */
    private boolean registered = false;
    private PostRequest adRequest = null;
    private boolean timedOut = false;
    private TimeoutTimer timer = new TimeoutTimer();
    /**
     * Default config, so listener and schedule-time lookups work before setAdRequest. destroy sets
     * it to null, which turns every listener call into a no-op.
     */
    private AdRequest adConfig = new AdRequest.AdRequestBuilder().build();
    /**
     * Each result path returns early after a timeout, cancels the timer and reports fill before
     * forwarding to the listener.
     */
    private AdListener nativeCallback = new AdListener() {
        @Override
        public void onAdLoaded(TaNativeInfo taNativeInfo) {
            if (timedOut) {
                Loggers.adxLogger.debug("Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            loaded = true;
            requesting = false;
            // Each fill flag is 1 when that image came from cache.
            reportFill(1, 0, taNativeInfo.getIconImage().isCache() ? 1 : 0, taNativeInfo.getImage().isCache() ? 1 : 0);
            if (adConfig != null && adConfig.getListener() != null && taNativeInfo != null) {
                Loggers.adxLogger.debug("onAdLoaded AdxNativeInfo is:=" + taNativeInfo.toString());
                adConfig.getListener().onNativeInfo(taNativeInfo);
            }
        }

        @Override
        public void onAdListLoaded(List<TaNativeInfo> vararg) {
            // A single requested ad is delivered through onAdLoaded with the first item, and any
            // extra items are ignored.
            if (adCount == 1) {
                if (vararg != null && vararg.size() > 0) {
                    onAdLoaded(vararg.get(0));
                }
            } else {
                if (timedOut) {
                    Loggers.adxLogger.debug("Request time out");
                    return;
                }
                if (timer != null) {
                    timer.resetTimerTask();
                }
                loaded = true;
                requesting = false;
                StringBuilder stringBuilderIcon = new StringBuilder();
                StringBuilder stringBuilderMedia = new StringBuilder();
                // Builds one cache digit per ad, in list order. For example, three ads whose icons
                // are cached, not cached and cached give "101", which is reported as the int 101.
                for (TaNativeInfo bean : vararg) {
                    stringBuilderIcon.append(bean.getIconImage().isCache() ? "1" : "0");
                    stringBuilderMedia.append(bean.getImage().isCache() ? "1" : "0");
                }
                if (stringBuilderIcon.length() > 0) {
                    reportFill(1, 0, Integer.parseInt(stringBuilderIcon.toString()), Integer.parseInt(stringBuilderMedia.toString()));
                }
                if (adConfig != null && adConfig.getListener() != null && vararg != null) {
                    Loggers.adxLogger.debug("onAdLoaded TadNativeInfos size is:=" + vararg.size());
                    adConfig.getListener().onNativeList(vararg);
                }
            }
        }

        @Override
        public void onError(AdError adxError) {
            if (timedOut) {
                Loggers.adxLogger.error("Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            requesting = false;
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.error("native onError");
                adConfig.getListener().onError(adxError);
            }
        }

        @Override
        public void onClicked() {
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdClicked");
                adConfig.getListener().onAdEnd();
            }
        }

        @Override
        public void onRendered() {
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdShow");
                adConfig.getListener().onAdExpose();
            }
            // Marks the view as bound, so a later registerView unbinds it first.
            registered = true;
        }

        @Override
        public void onTimeOut() {
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.error("onTimeOut");
                adConfig.getListener().onTimeOut();
            }
        }

        @Override
        public void onClosed() {
            if (adConfig != null && adConfig.getListener() != null) {
                adConfig.getListener().onAdClose();
            }
        }
    };

    /**
     * Handling depends on the last reported stage. At step 1 the server never answered, so
     * load_result is reported with reason 9007. At step 2, content the controller already holds is
     * delivered as a normal result instead of a timeout; otherwise fill is reported with 9007. At
     * step 3 nothing is reported, but the timeout still fires.
     */
    private TimeoutTimer.TimeoutListener timeOutCallback = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            boolean isTimeout = true;
            if (step == 1) {
                reportLoadResult(0, 9007);
            } else if (step == 2) {
                if (adxNative != null && adxNative.getNativeInfos() != null && adxNative.getNativeInfos().size() > 0) {
                    // Delivered before timedOut is set, so the callbacks' timeout checks let it
                    // through.
                    isTimeout = false;
                    nativeCallback.onAdListLoaded(adxNative.getNativeInfos());
                } else {
                    reportFill(0, 9007, 0, 0);
                }
            }
            if (isTimeout) {
                if (nativeCallback != null) {
                    nativeCallback.onTimeOut();
                }
                // timedOut is set after the listener's onTimeOut, and every later callback is
                // discarded.
                requesting = false;
                timedOut = true;
            }
        }
    };

    public NativeAdLoader(Context context, final String placementId, int planCount) {
        super(3);
        mPlacementId = placementId;
        setAdCount(planCount);
        adxNative = new NativeAdController(this);
    }

    /**
     * Clamps to 1..5: 8 becomes 5, and 0 or any negative value becomes 1.
     */
    public void setAdCount(int adCount) {
        if (adCount > 5) {
            this.adCount = 5;
        } else if (adCount < 1) {
            this.adCount = 1;
        } else {
            this.adCount = adCount;
        }
    }

    @Override
    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adConfig = adRequest;
    }

    @Override
    public void loadAd() {
        // Without network the listener gets NETWORK_ERROR at once. No event is reported and no
        // timer starts.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (nativeCallback != null) {
                nativeCallback.onError(AdError.NETWORK_ERROR);
            }
            return;
        }

        Loggers.adxLogger.debug("start load ad...");
        List<AdxImpBean> impList = new ArrayList<>();
        // Impression ids run from 1 to adCount. Every impression uses ad type 3, the same type
        // passed to the base class.
        for (int i = 0; i < adCount; i++) {
            AdxImpBean adxImpBean = new AdxImpBean();
            adxImpBean.setId(i + 1);
            adxImpBean.setAdt(3);
            adxImpBean.setPmid(mPlacementId);
            impList.add(adxImpBean);
        }
        requesting = true;
        requestId = "";
        // Drops the previous request's listener and destroys the controller, so a repeated loadAd
        // cannot deliver stale results.
        reset();

        reportLoadStart();

        adRequest = new PostRequest().setListener(new JsonCallback<AdResponseBody>() {

            @Override
            protected void onDataLoaded(int code, AdResponseBody extData) {
                handleResponse(code, extData);
            }

            @Override
            protected void onError(AdError adxError) {
                // An error arriving after the timeout is dropped, since the timeout path has
                // already reported.
                if (isTimedOut()) {
                    return;
                }
                reportLoadResult(0, adxError.getErrorCode());
                if (nativeCallback != null) {
                    nativeCallback.onError(adxError);
                }
            }

            protected void handleResponse(int code, AdResponseBody adResponseBody) {
                if (isTimedOut()) {
                    return;
                }
                if (adResponseBody != null && adResponseBody.getCode() == 0) {
                    if (adResponseBody.getAds() != null && adResponseBody.getAds().size() > 0) {
                        ads = adResponseBody.getAds();
                        // The response id is copied onto the first ad and into requestId, so the
                        // following load_result and fill events carry it.
                        ads.get(0).setRid(adResponseBody.getRid());
                        requestId = adResponseBody.getRid();
                        // Only the first ad's placement id is compared. A mismatch reports 9011
                        // and fails the load with PLACEMENT_ID_MISMATCH.
                        if (!ads.get(0).getPmid().equals(mPlacementId)) {
                            Loggers.adxLogger.error("request's pmid is diffrent with response's");
                            reportLoadResult(0, 9011);
                            nativeCallback.onError(AdError.PLACEMENT_ID_MISMATCH);
                            return;
                        }

                        reportLoadResult(1, 0);
                        loadPlatformAd();
                    } else {
                        // An empty or missing ad list is treated as no fill.
                        reportLoadResult(0, 9003);
                        Loggers.adxLogger.warn("ads list is empty");
                        if (nativeCallback != null) {
                            nativeCallback.onError(AdError.NO_FILL);
                        }
                    }
                } else if (nativeCallback != null) {
                    if (adResponseBody != null) {
                        reportLoadResult(0, 10000);
                        nativeCallback.onError(new AdError(adResponseBody.getCode(), adResponseBody.getMsg()));
                    } else {
                        reportLoadResult(0, 10000);
                        nativeCallback.onError(new AdError(10000, "response is null"));
                    }
                }
            }
        }).setPlacementId(mPlacementId).setBodyProvider(new PostRequest.PostResponseParser() {

            @Override
            public String getBody() {
                // Built on demand from the impList captured above, using the shared body held in
                // AdRequestBuilder.
                return AdRequestBuilder.buildRequestJson(impList);
            }
        }).setDebug(AdxSdk.isDebug())
                .setUrl(ServerConfig.getServerUrl() + "/svr/api/v1/reqad");

        // Taken just before sending, so the during value in load_result covers the time from
        // sending to that report.
        startTime = System.currentTimeMillis();
        adRequest.loadAd();
        // Started after the request is sent, with the delay taken from the AdRequest's schedule
        // time.
        runTimerTask();
    }

    @Override
    public void registerView(@NonNull View container, TaNativeInfo nativeInfo) {
        List<View> clickableViews = new ArrayList<>();

        // The container and all its descendants, depth first with the container first, become
        // clickable.
        collectViews(clickableViews, container);
        registerView(container, clickableViews, nativeInfo);
    }

    private void reset() {
        if (adRequest != null) {
            Loggers.adxLogger.debug("Called AdxNative.loadAd() more than once. Auto reset request.");
            adRequest.clearListener();
            adRequest = null;
        }

        adxNative.destroy();
        loaded = false;
        registered = false;
    }

    private void runTimerTask() {
        // After destroy, adConfig and timer are null, so a later load runs without a timeout.
        if (adConfig != null && timer != null) {
            int timeoutDelay = adConfig.getScheduleTime();
            // Cleared before arming, so an earlier timeout does not drop the new attempt's
            // callbacks.
            timedOut = false;
            timer.resetTimerTask();
            timer.setScheduleTime(timeoutDelay);
            timer.setTimeoutListener(timeOutCallback);
            timer.runTimerTask();
        }
    }

    private boolean isTimedOut() {
        return timedOut;
    }

    private void loadPlatformAd() {
        Loggers.adxLogger.debug("loadPlatformAd start load ad," + Log.getStackTraceString(new Throwable()));
        if (adConfig != null) {
            // Image pre-caching follows the config's auto-load flag.
            adxNative.setPreCacheImages(adConfig.isAutoLoad());
        }
        // When loadAds returns true, the timeout is cancelled here rather than in a content
        // callback.
        if (adxNative.loadAds()) {
            if (timer != null) {
                timer.resetTimerTask();
            }
        }
    }

    private void collectViews(List<View> clickableViews, View toCheck) {
        if (clickableViews == null) {
            return;
        }
        clickableViews.add(toCheck);
        if (toCheck instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) toCheck;
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                collectViews(clickableViews, child);
            }
        }
    }

    private void registerView(@NonNull View view, List<View> clickableViews, TaNativeInfo nativeInfo) {
        if (clickableViews == null || clickableViews.size() == 0) {
            return;
        }
        // Binding needs loaded content; a call before loading finishes only logs.
        if (!loaded) {
            Loggers.adxLogger.error("Ad is not finish load.");
            return;
        }

        if (registered) {
            Loggers.adxLogger.debug("Native Ad was already registered with a View. Auto unregistering and proceeding.");
            onNativeReady(nativeInfo);
        }

        adxNative.bindAdViews(view, clickableViews, nativeInfo);

        Loggers.adxLogger.debug("Native Ad start registered");
        // A container hidden with GONE is made visible after binding, while INVISIBLE is left as
        // is.
        if (View.GONE == view.getVisibility()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNativeReady(TaNativeInfo nativeInfo) {
        // Acts as unregister: it clears the controller's listeners only when a view is bound.
        if (registered) {
            adxNative.clearListeners();
            registered = false;
            Loggers.adxLogger.debug("View unregister");
        } else {
            Loggers.adxLogger.debug("View not registered with this NativeAd");
        }
    }

    @Override
    public void destroy() {
        reset();
        // The cancel event is sent only while requesting is still set. Initially, and after each
        // loadAd, that holds until a result, an error or the timeout clears it.
        if (requesting) {
            reportCancel();
        }
        // With the timeout listener, timer and config cleared, listener calls after destroy do
        // nothing.
        timeOutCallback = null;
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
        adConfig = null;
        Loggers.adxLogger.debug("destroy");
    }

    /**
     * get placement id
     *
     * @return placementId
     */
    public String getPlacementId() {
        return mPlacementId;
    }

    public List<AdBean> getAds() {
        return ads;
    }

    public AdListener getNativeCallback() {
        return nativeCallback;
    }
}
