/*
 * Loads one ad for one placement through an HTTP POST, renders it into a view, and on show() adds
 * that view to the host container, sized from the ad's dp width and height. loadAd() clears the
 * old state, then starts the request and a timeout timer. The response handler checks the ad and
 * passes it to AdViewRenderer. The private adListener and the timeout callback turn events into
 * calls on the AdRequest listener and into telemetry. Once the timer fires, the timedOut flag
 * makes late responses and load results be ignored.
 */
package com.zero.adx.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.util.DisplayUtils;
import com.transsion.core.util.NetworkUtils;
import com.zero.adx.config.AdxSdk;
import com.zero.adx.config.ServerConfig;
import com.zero.adx.data.bean.request.AdxImpBean;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.AdResponseBody;
import com.zero.adx.listener.AdListener;
import com.zero.adx.nativead.AdViewRenderer;
import com.zero.ta.common.adapter.InterstitialAd;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.TimeoutTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * 横幅广告
 */

public class AdxBannerView extends AdRequestBase implements InterstitialAd {
    private PostRequest adLoader;
    /**
     * Default request config, replaced by setAdRequest. It supplies the timeout length and the
     * listener that events are forwarded to. destroy() sets it to null, which is why each use
     * checks for null first.
     */
    private AdRequest adConfig = new AdRequest.AdRequestBuilder().build();
    private boolean fixedSize = false;
    private int width;
    private int height;
    private TimeoutTimer timeoutTimer = new TimeoutTimer();
    /**
     * Set by the timeout callback. While it is true, network results and the onShown/onError load
     * callbacks are dropped. runTimerTask clears it at the start of each load.
     */
    private boolean timedOut = false;
    AdViewRenderer bannerRenderer = null;
    /**
     * First ad of the latest valid response, exposed through getAdData(). reset() does not clear
     * it, and show() reads its w and h.
     */
    private AdBean adData = null;
    private ViewGroup viewGroup = null;
    private Context mContext = null;
    /**
     * Set true only in adListener.onShown. reset() clears it, and show() needs it together with a
     * non-null adView.
     */
    private boolean adLoaded = false;
    /**
     * Set by adListener.onRendered so that show() refuses a second call; reset() clears it at the
     * next load.
     */
    private boolean adShown = false;
    private View adView = null;

    public AdxBannerView(Context context, ViewGroup bannerViewGroup, String pid) {
        super(1);
        mPlacementId = pid;
        mContext = context;
        viewGroup = bannerViewGroup;
        bannerRenderer = new AdViewRenderer(this);
        Loggers.adxLogger.debug("placementId=" + pid);
    }

    @Override
    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public void setAdRequest(@NonNull AdRequest builder) {
        adConfig = builder;
    }

    @Override
    public void loadAd() {
        // When offline, the method fails fast without sending a request and without any load-start
        // telemetry.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (adListener != null) {
                // Clears timedOut for a moment so that adListener.onError does not drop this error
                // just because an earlier load timed out. The old value is then restored, leaving
                // that earlier state as it was.
                boolean wasTimedOut = timedOut;
                timedOut = false;
                adListener.onError(AdError.NETWORK_UNAVAILABLE);
                timedOut = wasTimedOut;
            }
            return;
        }
        Loggers.adxLogger.debug("start load ad...");
        // Builds a one-item impression list with id 1, adt 1 and the current placement id. The
        // body provider below turns it into JSON when the request asks for its body.
        final List<AdxImpBean> impBeans = new ArrayList<>();
        AdxImpBean impBean = new AdxImpBean();
        impBean.setId(1);
        impBean.setAdt(1);
        impBean.setPmid(mPlacementId);
        impBeans.add(impBean);
        // requesting stays true until a load callback or the timeout clears it. destroy() checks
        // it to decide whether to report a cancel.
        requesting = true;
        // Emptied here and filled again from the response rid only on a successful response.
        requestId = "";
        reset();//loadAd()之后，还没请求下来广告之前，先清除之前的view
        // 遥测 ，加载广告
        reportLoadStart();

        adLoader = new PostRequest()
                .setListener(new JsonCallback<AdResponseBody>() {
                    @Override
                    protected void onDataLoaded(int code, AdResponseBody responseBody) {
                        handleResponse(code, responseBody);
                    }

                    protected void handleResponse(int code, AdResponseBody responseBody) {
                        // A response that arrives after the timer has fired is dropped with no
                        // telemetry and no callback, because the timeout callback has already
                        // reported this load.
                        if (isTimedOut()) {
                            return;
                        }
                        // Only body code 0 counts as success. Any other code, or a null body, goes
                        // to the error branch.
                        if (responseBody != null && responseBody.getCode() == 0) {
                            Loggers.adxLogger.debug("got data from net, response is :" + responseBody.toString());
                            if (responseBody.getAds() != null && responseBody.getAds().size() > 0) {
                                // Only the first ad is used. The response rid is copied onto that
                                // ad and into requestId.
                                adData = responseBody.getAds().get(0);
                                adData.setRid(responseBody.getRid());
                                requestId = responseBody.getRid();
                                // A response for a different placement reports 9011 and
                                // PLACEMENT_ID_MISMATCH, and nothing is rendered.
                                if (!adData.getPmid().equals(mPlacementId)) {
                                    Loggers.adxLogger.warn("request's pmid is diffrent with response's");
                                    reportLoadResult(0, 9011);
                                    if (adListener != null) {
                                        adListener.onError(AdError.PLACEMENT_ID_MISMATCH);
                                    }
                                    return;
                                }
                                reportLoadResult(1, 0);
                                // Builds the view now. adLoaded is not set here; it is set only
                                // when adListener.onShown runs.
                                renderAd();
                            } else {
                                Loggers.adxLogger.error("a ds list is empty");
                                reportLoadResult(0, 9003);
                                if (adListener != null) {
                                    adListener.onError(AdError.EMPTY_AD_LIST);
                                }
                            }
                        } else {
                            // A server error passes the server's code and message to the listener,
                            // but telemetry records 10000 in both branches. Both the telemetry and
                            // the callback are skipped if adListener is null.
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

                    @Override
                    protected void onError(AdError error) {
                        if (isTimedOut()) {
                            return;
                        }
                        // A transport failure reports the error's own code to telemetry and passes
                        // the same AdError on through adListener.
                        reportLoadResult(0, error.getErrorCode());
                        if (adListener != null) {
                            adListener.onError(error);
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
        // startTime is stamped just before the request is sent, and the timeout is armed only
        // after the request has started.
        startTime = System.currentTimeMillis();
        adLoader.loadAd();
        runTimerTask();
    }

    private void renderAd() {
        // The view is created as soon as a valid response arrives, but it is not attached to the
        // container until show().
        adView = bannerRenderer.render(mContext);
        Loggers.adxLogger.debug("start load ad");
    }


    @Override
    public void show() {
        // Each load can be shown once; a second call, or a call with no container, only logs a
        // warning.
        if (viewGroup == null || adShown) {
            Loggers.adxLogger.warn("mViewGroup == null or show() has called.");
            return;
        }
        // If no view is ready, or onShown has not run, the container is hidden instead of being
        // left empty.
        if (adView != null && adLoaded) {
            if (fixedSize) {
                viewGroup.addView(adView, width, height);
                viewGroup.setVisibility(View.VISIBLE);
            } else {
//                配置的宽高
                int expectedWidth = adData.getW() <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : DisplayUtils.dpToPx(adData.getW());
                // A configured size of 0 or less means MATCH_PARENT; positive sizes are dp values
                // converted to pixels.
                int expectedHeight = adData.getH() <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : DisplayUtils.dpToPx(adData.getH());
                Loggers.adxLogger.debug("expectedWidth: " + adData.getW() + " dp,expectedHeight: " + adData.getH() + " dp, screen width is: " + DisplayUtils.getScreenWidth());
                // An ad wider than the screen is clamped to the screen width, and its height is
                // scaled by the same ratio. Example: 1200 x 300 px on a 1080 px screen gives 1080
                // x 270, since 300 * (1080 / 1200) = 270. A MATCH_PARENT height is left unchanged.
                if (expectedWidth != ViewGroup.LayoutParams.MATCH_PARENT && expectedWidth > DisplayUtils.getScreenWidth()) {
//                    简单处理，按比例缩放
                    if (expectedHeight != ViewGroup.LayoutParams.MATCH_PARENT) {
                        expectedHeight = (int) (expectedHeight * ((float) DisplayUtils.getScreenWidth() / expectedWidth));
                    }
                    expectedWidth = DisplayUtils.getScreenWidth();
                }
                viewGroup.addView(adView, expectedWidth, expectedHeight);
                viewGroup.setVisibility(View.VISIBLE);
            }
            Loggers.adxLogger.debug("ad banner show...");
            // The renderer is told to show only after the view has been added and the container
            // made visible.
            bannerRenderer.showAd();
        } else {
            Loggers.adxLogger.warn("no ad show, set visible gone");
            viewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Arms a fresh timeout for this load, using adConfig's schedule time. It clears timedOut,
     * cancels any earlier task and installs timeoutCallback. The step is skipped once destroy()
     * has nulled adConfig or the timer.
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

    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Clears the old request's listener so its late response is not handled, empties the container
     * and resets the loaded and shown flags. adData and adView are left as they were.
     */
    private void reset() {
        if (adLoader != null) {
            Loggers.adxLogger.debug("Called AdxBannerView more than once. Auto reset request.");
            adLoader.clearListener();
            adLoader = null;
        }
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        adLoaded = false;
        adShown = false;
        Loggers.adxLogger.debug("reset");
    }

    /**
     * Reports a cancel only when a load is still in progress. Afterwards adConfig, the timer and
     * timeoutCallback are null, so a later load arms no timer and the listener callbacks forward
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
        if (adLoader != null) {
            adLoader.clearListener();
            adLoader = null;
        }
        bannerRenderer.destroy();
        Loggers.adxLogger.debug("AdxBannerView destroy");
    }

    @Override
    public long getResidualExpirationTime() {
        // Returns a fixed 1, whatever state the ad is in.
        return 1;
    }

    public AdBean getAdData() {
        return adData;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Internal event sink for the request callbacks, also handed out by getAdListener(). On the
     * AdRequest listener it maps onShown to onAdStart, onClicked to onAdEnd, onRendered to
     * onAdExpose, and passes onClosed, onError and onTimeOut through.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onShown() {
            // A success that arrives after the timeout is ignored, so onAdStart never follows
            // onTimeOut for the same load.
            if (timedOut) {
                Loggers.adxLogger.warn("Request time out");
                return;
            }
            // Stops the timer so that no timeout fires after the ad has loaded.
            if (timeoutTimer != null) {
                timeoutTimer.resetTimerTask();
            }
            adLoaded = true;
            requesting = false;
            // 回调 onAdLoaded
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdLoaded");
                adConfig.getListener().onAdStart();
            }
            // 遥测 fill
            reportFill(1, 0, 0, 0);
        }

        @Override
        public void onError(AdError adError) {
            if (timedOut) {
                Loggers.adxLogger.warn("Request time out");
                return;
            }
            // Stops the timer here too, so a failed load is not also reported as a timeout.
            if (timeoutTimer != null) {
                timeoutTimer.resetTimerTask();
            }
            requesting = false;
            if (adConfig != null && adConfig.getListener() != null) {
                // 回调 onAdError
                Loggers.adxLogger.warn("adError：=" + adError.getErrorMessage());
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
            //回调  onAdDisplay
            if (adConfig != null && adConfig.getListener() != null) {
                Loggers.adxLogger.debug("onAdShow");
                adConfig.getListener().onAdExpose();
            }
            // Setting this makes show() refuse further calls until the next loadAd().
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

    private TimeoutTimer.TimeoutListener timeoutCallback = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            // The telemetry sent depends on the inherited step: 1 reports a load result with 9007,
            // 2 reports a fill with 9007, and any other value reports nothing.
            if (step == 1) {
                reportLoadResult(0, 9007);
            } else if (step == 2) {
                reportFill(0, 9007, 0, 0);
            }
            if (adListener != null) {
                adListener.onTimeOut();
            }
            // Set only after onTimeOut has been forwarded. From then on, late responses and the
            // onShown/onError callbacks are dropped until runTimerTask clears the flag.
            timedOut = true;
            requesting = false;
        }

    };
}
