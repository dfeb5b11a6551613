/*
 * Requests one full-screen ad for a placement through an HTTP POST. Once a valid response arrives
 * it asks InterstitialRenderer to load the ad, and show() later asks the renderer to display it.
 * Events from the request callbacks go through the private adListener, which forwards them to the
 * AdRequest listener and to telemetry. adLoaded and adShown decide whether show() does anything. A
 * timer armed by loadAd() sets timedOut so that late results are thrown away. The renderer is
 * given this object, whose getters expose the ad data, the listener, the placement and the host
 * context.
 */
package com.zero.adx.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.transsion.core.util.NetworkUtils;
import com.zero.adx.config.AdxSdk;
import com.zero.adx.config.ServerConfig;
import com.zero.adx.data.bean.request.AdxImpBean;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.AdResponseBody;
import com.zero.adx.listener.AdListener;
import com.zero.adx.nativead.InterstitialRenderer;
import com.zero.ta.common.adapter.RewardAd;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.TimeoutTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * 插页（全屏）广告
 */

public class AdxInterstitialAd extends AdRequestBase implements RewardAd {
    private PostRequest adLoader;
    /**
     * First ad of the latest valid response, exposed through getAdData(); reset() does not clear
     * it.
     */
    private AdBean adData;
    /**
     * Replaced by setAdRequest. It supplies the timeout length and the listener, and destroy()
     * nulls it, hence the null checks in every callback.
     */
    private AdRequest adConfig = new AdRequest.AdRequestBuilder().build();
    private InterstitialRenderer platformRenderer;
    private TimeoutTimer timeoutTimer = new TimeoutTimer();
    private boolean timedOut = false;
    private boolean adLoaded = false; // 广告是否加载好
    private boolean adShown = false; // 是否调取了 show() 进行展示
    private Context mContext;

    public AdxInterstitialAd(Context context, String placementId) {
        super(2);
        this.mPlacementId = placementId;
        this.mContext = context;
        this.platformRenderer = new InterstitialRenderer(this);
    }

    @Override
    public void setAdRequest(@NonNull AdRequest builder) {
        adConfig = builder;
    }

    @Override
    public void loadAd() {
        // Offline failures go straight to adListener.onError with no telemetry. That method drops
        // them if the previous load timed out and timedOut is still set.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (adListener != null) {
                adListener.onError(AdError.NETWORK_UNAVAILABLE);
            }
            return;
        }
        Loggers.adxLogger.debug("start load ad...");
        // Builds a one-item impression list with id 1, adt 2 and the current placement id,
        // serialized later by the body provider.
        final List<AdxImpBean> impBeans = new ArrayList<>();
        AdxImpBean impBean = new AdxImpBean();
        impBean.setId(1);
        impBean.setAdt(2);
        impBean.setPmid(mPlacementId);
        impBeans.add(impBean);
        // requesting stays true until a load callback or the timeout clears it; destroy() reads it
        // to decide on a cancel report.
        requesting = true;
        requestId = "";
        reset();
        // 遥测 ，加载广告
        reportLoadStart();
        adLoader = new PostRequest()
                .setListener(new JsonCallback<AdResponseBody>() {
                    @Override
                    protected void onDataLoaded(int code, AdResponseBody responseBody) {
                        handleResponse(code, responseBody);
                    }

                    @Override
                    protected void onError(AdError error) {
                        // A transport error that arrives after the timeout is ignored, because the
                        // timeout has already been reported.
                        if (isTimedOut()) {
                            return;
                        }
                        // 遥测 load result
                        reportLoadResult(0, error.getErrorCode());
                        if (adListener != null) {
                            adListener.onError(error);
                        }
                    }

                    protected void handleResponse(int code, AdResponseBody responseBody) {
                        if (isTimedOut()) {
                            return;
                        }
                        // Only body code 0 is success. A null body or any other code falls to the
                        // error branch, which records 10000 in telemetry.
                        if (responseBody != null && responseBody.getCode() == 0) {
                            Loggers.adxLogger.debug("got data from net, response is :" + responseBody.toString());
                            if (responseBody.getAds() != null && responseBody.getAds().size() > 0) {
                                // Only the first ad is used, and the response rid is copied onto
                                // it.
                                adData = responseBody.getAds().get(0);
                                adData.setRid(responseBody.getRid());
                                // adListener is assigned at construction and never reassigned, so
                                // calling it here without a null check works. A mismatched
                                // placement reports 9011 and is not rendered.
                                if (!adData.getPmid().equals(mPlacementId)) {
                                    Loggers.adxLogger.warn("request's pmid is diffrent with response's");
                                    reportLoadResult(0, 9011);
                                    adListener.onError(AdError.PLACEMENT_ID_MISMATCH);
                                    return;
                                }
                                // 遥测 load result
                                reportLoadResult(1, 0);
                                // Starts the renderer's own load. adLoaded becomes true only when
                                // adListener.onShown runs.
                                renderAd();
                            } else {
                                reportLoadResult(0, 9003);
                                Loggers.adxLogger.error("ads list is empty");
                                if (adListener != null) {
                                    adListener.onError(AdError.EMPTY_AD_LIST);
                                }
                            }
                        } else {
                            Loggers.adxLogger.error(responseBody != null ? "error,response code is :" + responseBody.getCode() + ",response msg is " + responseBody.getMsg() : "error, response is null");
                            if (adListener != null) {
                                if (responseBody != null) {
                                    reportLoadResult(0, 10000);
                                    adListener.onError(new AdError(responseBody.getCode(), responseBody.getMsg()));
                                } else {
                                    reportLoadResult(0, 10000);
                                    adListener.onError(new AdError(10000, "response is null"));
                                }

                            }
                        }
                    }
                })
                .setPlacementId(mPlacementId)
                .setBodyProvider(new PostRequest.PostResponseParser() {
                    @Override
                    public String getBody() {

                        return AdRequestBuilder.buildRequestJson(impBeans);
                    }
                })
                .setDebug(AdxSdk.isDebug())
                .setUrl(ServerConfig.getServerUrl() + "/svr/api/v1/reqad");
        // The request starts first, then startTime is stamped, then the timeout timer is armed.
        adLoader.loadAd();
        startTime = System.currentTimeMillis();
        runTimerTask();
    }

    /**
     * Clears the old request's listener and the loaded and shown flags. This format has no view to
     * remove.
     */
    private void reset() {
        if (adLoader != null) {
            Loggers.adxLogger.debug("Called AdxInterstitial.loadAd() more than once. Auto reset request.");
            adLoader.clearListener();
            adLoader = null;
        }
        adLoaded = false;
        adShown = false;
    }

    private void renderAd() {
        Loggers.adxLogger.debug("loadPlatformAd on start load ad ");
        platformRenderer.loadAd();
    }

    /**
     * Arms a fresh timeout from adConfig's schedule time and clears timedOut. It does nothing
     * after destroy() has nulled adConfig or the timer.
     */
    private void runTimerTask() {
        if (adConfig != null && timeoutTimer != null) {
            int timerNum = adConfig.getScheduleTime();
            timedOut = false;
            timeoutTimer.resetTimerTask();
            timeoutTimer.setTimeoutListener(timeoutCallback);
            timeoutTimer.setScheduleTime(timerNum);
            timeoutTimer.runTimerTask();
        }
    }

    private boolean isTimedOut() {
        return timedOut;
    }


    /**
     * Refuses a second call after onRendered. Otherwise it shows only if the ad has loaded and the
     * context is still set. adLoaded is cleared even when nothing is shown, so isLoaded() is false
     * after any call that gets past the adShown check.
     */
    @Override
    public void show() {
        if (adShown) {
            Loggers.adxLogger.warn("show() has called.");
            return;
        }
        if (adLoaded && mContext != null) {
            platformRenderer.show();
        }
        adLoaded = false;
    }

    /**
     * True between adListener.onShown and the next show(), reset() or loadAd().
     */
    @Override
    public boolean isLoaded() {
        return adLoaded;
    }

    TimeoutTimer.TimeoutListener timeoutCallback = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            // The inherited step picks the telemetry: 1 reports a load result with 9007, 2 reports
            // a fill with 9007, and any other value reports nothing.
            if (step == 1) {
                reportLoadResult(0, 9007);
            } else if (step == 2) {
                reportFill(0, 9007, 0, 0);
            }
            if (adListener != null) {
                adListener.onTimeOut();
            }
            // Set after onTimeOut is forwarded. From then on, late responses and load callbacks
            // are dropped until the next runTimerTask.
            timedOut = true;
            requesting = false;
        }

    };

    /**
     * Reports a cancel only when a load is still in progress. It then nulls the callback, the
     * config, the timer and the context, and destroys the renderer, so a later show() does
     * nothing.
     */
    @Override
    public void destroy() {
        reset();
        if (requesting) {
            reportCancel();
        }
        timeoutCallback = null;
        if (adConfig != null) {
            adConfig = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.resetTimerTask();
            timeoutTimer = null;
        }
        mContext = null;
        platformRenderer.destroy();
        Loggers.adxLogger.debug("destroy");
    }


    public AdBean getAdData() {
        return adData;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * Null after destroy().
     */
    public Context getHostContext() {
        return mContext;
    }

    /**
     * Internal event sink for the request callbacks, also handed out by getAdListener(). On the
     * AdRequest listener it maps onShown to onAdStart, onClicked to onAdEnd, onRendered to
     * onAdExpose, and passes onClosed, onError and onTimeOut through.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onShown() {
            // A success after the timeout is ignored, so onAdStart never follows onTimeOut for the
            // same load.
            if (timedOut) {
                Loggers.adxLogger.debug("Request time out");
                return;
            }
            // Stops the timer so that no timeout is reported for an ad that has loaded.
            if (timeoutTimer != null) {
                timeoutTimer.resetTimerTask();
            }
            requesting = false;
            adLoaded = true;
            // 回调 onAdLoaded
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdLoaded");
                adConfig.getListener().onAdStart();
            }
            // 遥测fill
            reportFill(1, 0, 0, 0);
        }

        @Override
        public void onError(AdError adError) {
            if (timedOut) {
                Loggers.adxLogger.warn("Request time out");
                return;
            }
            if (timeoutTimer != null) {
                timeoutTimer.resetTimerTask();
            }
            requesting = false;
            if (adConfig != null && adConfig.getListener() != null) {
                //  回调 onAdError
                Loggers.adxLogger.warn("onError");
                adConfig.getListener().onError(adError);
            }
        }

        @Override
        public void onClicked() {
            // 回调 onAdClick
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdClicked");
                adConfig.getListener().onAdEnd();
            }
        }

        @Override
        public void onClosed() {
            // 回调 onAdClose
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdClosed");
                adConfig.getListener().onAdClose();
            }
        }

        @Override
        public void onRendered() {
            // 回调 onAdDisplay
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdShow");
                adConfig.getListener().onAdExpose();
            }
            // Makes show() refuse further calls until the next loadAd().
            adShown = true;
        }

        @Override
        public void onTimeOut() {
            // Not gated by timedOut, because the timeout callback calls it before setting that
            // flag.
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.warn("onTimeOut");
                adConfig.getListener().onTimeOut();
            }
        }
    };
}
