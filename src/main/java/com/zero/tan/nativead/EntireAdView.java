/*
 * Loads a splash ad for one placement and shows it in a caller-supplied container. loadAd checks
 * the network and the config flag, drops any pending request, and then renders the first item of a
 * disk-cached response right away through AdViewBuilder. It then always sends a fresh POST
 * request; that result is only written back to the cache and has its image pre-downloaded, so it
 * is seen on a later load. A TimeoutTimer driven by the AdRequest schedule time sets ready, after
 * which late request and ad callbacks are dropped. The inner adListener forwards every event to
 * the caller's listener, and the countdown view's finish turns into onAdClose.
 */
package com.zero.tan.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.transsion.core.util.NetworkUtils;
import com.transsion.core.util.StringUtils;
import com.zero.ta.common.adapter.SplashAd;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.SkipListener;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.PackageUtils;
import com.zero.ta.common.util.TimeoutTimer;
import com.zero.ta.common.widget.CountTimeView;
import com.zero.tan.AdResources;
import com.zero.tan.ad.AdViewBuilder;
import com.zero.tan.config.AdConfig;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.nativead.base.BaseAdapter2;
import com.zero.tan.utils.AdClickHandler;
import com.zero.tan.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告
 */
public class EntireAdView extends BaseAdapter2 implements SplashAd, CountTimeView.CountDownTimerListener {

    /**
     * First-stage POST request in flight; its listener is cleared before a new load starts and in
     * destroy, so a stale response cannot reach this object.
     */
    private PostRequest adLoader;
    /**
     * Builds and loads the view for the chosen AdItem; any previous builder is destroyed before a
     * new one is made.
     */
    private AdViewBuilder secondStageLoader;
    private CountTimeView countTimeView;
    private SkipListener skipListener;

    /**
     * Read when the request body is built at send time, so setAdSize only affects requests sent
     * after the call.
     */
    private int adWidth = 0, adHeight = 0;

    /**
     * Countdown length handed to CountTimeView; showCountTime is never changed here, so the
     * countdown view is always added.
     */
    private int showSeconds = 5;
    private boolean showCountTime = true;

    /**
     * Last request built by getBody; handleCachedResponse converts the cached bean against it, and
     * on the first loadAd of an instance the cache is converted before any body has been built.
     */
    private Request request;
    private AdRequest adRequest;

    private TimeoutTimer timer = new TimeoutTimer();

    private ViewGroup container = null;
    private AdItem adItem;

    public EntireAdView(Context context, ViewGroup container, String mPlacementId,
                        int adWidth, int adHeight) {
        super(context, mPlacementId, 5);
        this.container = container;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        Loggers.tanLogger.d("placementId=" + mPlacementId);
    }

    @Override
    public void setAdSize(int adWidth, int adHeight) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        Loggers.tanLogger.d("adW=" + adWidth + ",adH=" + adHeight);
    }

    @Override
    public void setShowSecondsTime(int showTime) {
        // Only negative values throw; zero is accepted and passed to the countdown as is.
        if (showTime < 0) {
            throw new IllegalArgumentException("The show time must be > 0");
        }
        this.showSeconds = showTime;
    }

    @Override
    public void setSkipListener(SkipListener listener) {
        this.skipListener = listener;
    }

    @Override
    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Single funnel for ad events: loadAd, the request callbacks, the second-stage builder and the
     * countdown all report here, and it relays each event to adRequest's listener when one is set.
     */
    private AdCallback adListener = new AdCallback() {
        @Override
        public void onAdStart() {
            // ready is true only after the timer fired, so a start that arrives after the timeout
            // is dropped.
            if (ready) {
                Loggers.tanLogger.e("Request time out");
                return;
            }
            if (null != timer) {
                // Stops the pending timeout so it cannot fire on an ad that has already started.
                timer.resetTimerTask();
            }
            // Clearing enabled means destroy will not report this load as cancelled.
            enabled = false;
            trackFill(source, 1, 0, retryCount, "1", "1");
            if (null != adRequest && null != adRequest.getListener()) {
                Loggers.tanLogger.d("onAdLoaded");
                adRequest.getListener().onAdStart();
            }
            // Reveals and starts the countdown, raises onAdExpose and fires impression trackers.
            notifyAdShown();
        }

        @Override
        public void onError(AdError errorCode) {
            // Same timeout guard as onAdStart: an error after the timeout is not reported again.
            if (ready) {
                Loggers.tanLogger.e("Request time out");
                return;
            }
            if (null != timer) {
                timer.resetTimerTask();
            }
            enabled = false;
            if (null != adRequest && null != adRequest.getListener()) {
                Loggers.tanLogger.e("onError");
                adRequest.getListener().onError(errorCode);
            }
        }

        @Override
        public void onAdEnd() {
            if (null != adRequest && null != adRequest.getListener()) {
                Loggers.tanLogger.d("onAdClicked");
                adRequest.getListener().onAdEnd();
            }
        }

        @Override
        public void onAdExpose() {
            if (null != adRequest && null != adRequest.getListener()) {
                Loggers.tanLogger.d("onAdShow");
                adRequest.getListener().onAdExpose();
            }
        }

        @Override
        public void onAdClose() {
            // The close is tracked against the response id in source before the caller is told.
            trackClose(source);
            if (null != adRequest && null != adRequest.getListener()) {
                Loggers.tanLogger.d("onAdClosed");
                adRequest.getListener().onAdClose();
            }
        }

        @Override
        public void onTimeOut() {
            if (null != adRequest && null != adRequest.getListener()) {
                Loggers.tanLogger.e("onTimeOut");
                adRequest.getListener().onTimeOut();
            }
        }
    };
    /**
     * Runs when the schedule time elapses without a start or error; the reported code is 9007.
     */
    private TimeoutTimer.TimeoutListener timeOutListener = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            Map<String, String> map = new HashMap<>();
            map.put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            onLoadResult(source, 0, 9007,
                    retryCount);
            // state is inherited; depending on it the timeout is reported as a load result or as a
            // fill result.
            if (state == 1) {
                onLoadResult(source, 0, 9007,
                        retryCount);
            } else if (state == 2) {
                reportResult(source, 9007,
                        retryCount);
            }
            if (null != adListener) {
                adListener.onTimeOut();
            }
            // Setting ready makes every later onAdStart, onError and request callback return
            // early; clearing enabled keeps destroy from also tracking a cancel.
            enabled = false;
            ready = true;
        }
    };

    /**
     * Called only from onAdStart, so the countdown and impressions begin only once the ad has
     * actually started.
     */
    private void notifyAdShown() {
        if (countTimeView != null) {
            countTimeView.setVisibility(View.VISIBLE);
            countTimeView.start();
        }
        if (null != adListener) {
            adListener.onAdExpose();
        }

        //展示监测
        if (adItem != null && adItem.getImptrackers() != null) {
            // Impression trackers come from the item kept by loadSecondStage; no tracker is sent
            // if no item was loaded.
            AdTracker.reportImpressions("", adItem.getImptrackers(), adItem
                    .getCacheNum());
        }
    }

    @Override
    public void loadAd() {
        // Without a network the load fails at once with NETWORK_ERROR; no request is sent and no
        // timer is started.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (adListener != null) {
                adListener.onError(AdError.NETWORK_ERROR);
            }
            return;
        }
        AdConfig.requestMediaConfig();
        // A non-null flag status from the media config blocks the request and is itself passed on
        // as the error.
        if (getFlagStatus() != null) {
            if (adListener != null) {
                String message = "根据配置文件不请求entire广告";
                Loggers.tanLogger.d(message);
                adListener.onError(getFlagStatus());
            }
            return;
        }
        // Drops the previous request's listener so only the newest loadAd can deliver results.
        if (adLoader != null) {
            Loggers.tanLogger.d("加载entire广告信息前，取消正在加载的广告信息请求");
            adLoader.clearListener();
            adLoader = null;
        }

        // enabled marks a load in progress for destroy; source is reset so nothing is tracked
        // against an older response id.
        enabled = true;
        source = "";
        startLoad();

        // The cache key is the hash of the placement id, the same key cacheAndPreload writes
        // under.
        String cacheResult = DiskCache.getInstance().getString(StringUtils.toHashKey(mPlacementId));

        startTime = System.currentTimeMillis();
        Loggers.tanLogger.d("根据placementId获取缓存，placementId:" + mPlacementId + "，CacheResult:" + cacheResult);

        // A cached response is shown at once; the network request below is still sent to refresh
        // the cache.
        if (!TextUtils.isEmpty(cacheResult)) {
            Loggers.tanLogger.d("使用缓存数据");
            handleCachedResponse(cacheResult);
        }
        requestAd();
        // The timeout starts after the request is sent; it only runs if setAdRequest was called.
        runTimerTask();
    }

    /**
     * Parses cached JSON into a Response and either filters, renders or discards its first item.
     */
    private void handleCachedResponse(String data) {
        AdBean bean = com.transsion.json.JsonUtil.fromJson(data, AdBean.class);
        Response response = JsonUtil.toResponse(bean, request);
        retryCount = 2;
        Loggers.tanLogger.d("entire广告信息加载成功，一段请求，response = " + response.toString());
        if (response.getAdItems() != null && response.getAdItems().size() > 0) {
            Loggers.tanLogger.d("entire广告信息加载成功，广告条数：" + response.getAdItems().size());
            // Only the first item is used even when the response holds several.
            final AdItem mAdItem = (AdItem) response.getAdItems().get(0);
            // source becomes the response id that later fill and close tracking report against.
            source = response.getResponse_id();

            // 一段请求成功，上报tracker
            onLoadResult(response.getResponse_id(), 1, 200, 1);

            String packageName = mAdItem.getPkgname();
            String appMarket = mAdItem.getLanding_url();
            String pkgVersion = mAdItem.getPkgver();

            // 对自有广告应用市场进行进行过滤
            if (adRequest != null && adRequest.isNeedBrowser() && !TextUtils.isEmpty(appMarket)
                    && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(pkgVersion)
                    && AdClickHandler.isPredownload(appMarket)) {
                if (PackageUtils.isPackageVersionAtLeast(mContext, packageName,
                        Integer.parseInt(pkgVersion))) {
                    // 广告被过滤上报
                    reportResult(response.getResponse_id(), 1001, 1);
                    if (adListener != null) {
                        adListener.onError(AdError.AD_FILTERED);
                    }
                    // The item's pu_url, when present, is still sent as an impression for a
                    // filtered ad.
                    if (!TextUtils.isEmpty(mAdItem.getPu_url())) {
                        AdTracker.reportImpressions(mAdItem.getPu_url(), null, "");
                    }
                    Loggers.tanLogger.w("entire自有广告被过滤");
                    return;
                }
            }
            loadSecondStage(mAdItem);
        } else {
            // A cached response with no items is removed from the cache and a network request is
            // made.
            Loggers.tanLogger.w("缓存数据为空，网络请求广告信息");
            clearCache(data);
            requestAd();
            return;
        }
    }

    public void reportResult(String id, int errorCode, int retryCount) {
        trackFill(id, 0, errorCode, retryCount, "0", "0");
    }

    private void requestAd() {
        // The callback runs on completion; a body that arrives after the timeout is ignored.
        adLoader = new PostRequest().setListener(new JsonCallback<AdBean>() {
            @Override
            protected void onDataLoaded(int status, AdBean data) {
                onAdBeanLoaded(status, (AdBean) data);
            }

            protected void onAdBeanLoaded(int status, AdBean adBean) {
                if (isReady()) {
                    Loggers.tanLogger.w("entire广告信息加载成功，但超时");
                    return;
                }

                // A null body is reported as error 1010 both to the listener and as a failed
                // first-stage load.
                if (adBean == null) {
                    if (adListener != null) {
                        adListener.onError(new AdError(1010, ""));
                    }
                    Loggers.tanLogger.e("entire广告信息加载失败，一段请求，adBean为空");
                    onLoadResult(source, 0, 1010, 2);//一段请求失败
                } else {
                    // A successful body is not shown in this load; it only refreshes the cache and
                    // preloads the image.
                    cacheAndPreload(adBean);
                }
            }

            @Override
            protected void onError(AdError error) {
                if (isReady()) {
                    Loggers.tanLogger.e("entire广告信息加载失败，且超时");
                    return;
                }
                onLoadResult(source, 0, error.getErrorCode(), 2);
                if (adListener != null) {
                    adListener.onError(error);
                }
            }
        }).setUrl(getServerUrl())
                .setPlacementId(mPlacementId)
                .setSslSocketFactory(SslUtils.createSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----"))
                .setBodyProvider(new PostRequest.PostResponseParser() {
                    @Override
                    public String getBody() {
                        // The body is built lazily when the request is sent, using the current
                        // size, and is kept in request for later conversion.
                        RequestBuilder requestBuilder = new RequestBuilder();
                        request = requestBuilder.buildRequest(mPlacementId, 5, 1, adWidth, adHeight);
                        String requestString = com.transsion.json.JsonUtil.toJson(request);
                        return requestString;
                    }
                });
        adLoader.loadAd();
    }

    /**
     * Returns without caching when there is no seatbid or the converted response has no items, so
     * an empty reply never replaces a good cache entry.
     */
    private void cacheAndPreload(AdBean adObj) {
        if (adObj == null || adObj.getSeatbid() == null || adObj.getSeatbid().size() <= 0) {
            return;
        }
        Response response = JsonUtil.toResponse(adObj, request);

        if (response.getAdItems() == null || response.getAdItems().size() <= 0) {
            return;
        }
        String respStr = com.transsion.json.JsonUtil.toJson(adObj);
        // Stores the raw bean, not the converted Response, because handleCachedResponse parses it
        // back as an AdBean.
        DiskCache.getInstance().putString(StringUtils.toHashKey(mPlacementId), respStr);
        Loggers.tanLogger.d("cache response successful");
        final AdItem adObj1 = (AdItem) response.getAdItems().get(0);
        // Only non-HTML items with an image url are pre-downloaded; the result is only logged and
        // not returned.
        if (adObj1 != null && adObj1.getHtml_flag() != 1 && !TextUtils.isEmpty(adObj1.getIurl())) {
            Loggers.tanLogger.d("start preDownload picture");
            ByteRequest imageRequest = new ByteRequest();
            imageRequest.setListener(new BitmapCallback(true) {

                @Override
                protected void onError(AdError error) {
                    Loggers.tanLogger.e("picture pre download is failed");
                }

                @Override
                public void onDrawableLoaded(int position, Drawable drawable) {
                    Loggers.tanLogger.d("picture pre download is successful");
                }

            }).setUrl(adObj1.getIurl()).loadAd();
        }
    }

    @Override
    public void runTimerTask() {
        // Without an AdRequest there is no schedule time, so no timeout is armed and ready keeps
        // its previous value.
        if (null == adRequest
                || null == timer) {
            return;
        }
        // ready is cleared before re-arming so callbacks from the new load are accepted.
        ready = false;
        timer.resetTimerTask();
        timer.setTimeoutListener(timeOutListener);
        timer.setScheduleTime(adRequest.getScheduleTime());
        timer.runTimerTask();
    }

    /**
     * Remembers the item for impression tracking, then builds its view and swaps it into the
     * container.
     */
    private void loadSecondStage(AdItem adItem) {
        this.adItem = adItem;
        View need2Show = null;
        try {
            // Destroys the earlier builder so two ad views never run at once.
            if (secondStageLoader != null) {
                secondStageLoader.destroy();
                secondStageLoader = null;
            }
            Loggers.tanLogger.d("entire开始加载二段请求");
            secondStageLoader = new AdViewBuilder();
            secondStageLoader.setCallback(adListener);
            secondStageLoader.setPlacementId(mPlacementId);
            secondStageLoader.setAdItem(adItem);

            // The view is created before loadAd; interception of landing pages is set only when
            // adRequest supplies a listener.
            need2Show = secondStageLoader.createView(mContext);
            if (null != adRequest && null != adRequest.getInterceptListener()) {
                secondStageLoader.setLandingListener(adRequest.getInterceptListener());
            }
            secondStageLoader.loadAd();
            Loggers.tanLogger.d("entire开始加载二段请求的广告");
            if (need2Show != null) {
                container.removeAllViews();
                // The ad view is added with MATCH_PARENT width and WRAP_CONTENT height after the
                // container is emptied.
                container.addView(need2Show, -1, -2);
                container.setVisibility(View.VISIBLE);
                if (showCountTime) {
                    int countTimeWidth = mContext.getResources().getDimensionPixelSize(AdResources.Dimens.count_time_view_width);
                    int countTimeHeight = mContext.getResources().getDimensionPixelSize(AdResources.Dimens.count_time_view_height);

                    // These layout rules only place the countdown top-right if the container is a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(countTimeWidth,
                            countTimeHeight);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.topMargin = mContext.getResources()
                            .getDimensionPixelSize(AdResources.Dimens.count_time_view_margin_top);
                    params.rightMargin = mContext.getResources()
                            .getDimensionPixelSize(AdResources.Dimens.count_time_view_margin_right);
                    countTimeView = new CountTimeView(mContext, 27);
                    countTimeView.setStartTime(showSeconds);
                    countTimeView.setCountDownTimerListener(this);
                    // Kept hidden until notifyAdShown, so the countdown never shows or runs before
                    // the ad starts.
                    countTimeView.setVisibility(View.GONE);
                    container.addView(countTimeView, params);
                }
            } else {
                // A null view is reported as EMPTY_VIEW and the container is hidden.
                Loggers.tanLogger.e("entire获取显示的EntireView为空");
                Loggers.tanLogger.e("entire不显示，设置隐藏。no ad show, set visible gone");
                if (adListener != null) {
                    adListener.onError(AdError.EMPTY_VIEW);
                }
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while building the view is only logged; no error reaches the listener,
            // so the caller then depends on the timeout.
            Loggers.tanLogger.e("entire二段请求加载异常，error:" + e.getMessage());
        }
    }

    /**
     * The countdown has reached zero, which is turned into an ad close.
     */
    @Override
    public void onFinish() {
        if (null != adListener) {
            adListener.onAdClose();
        }
    }

    /**
     * A tap on the countdown is passed to the skip listener only; it does not close the ad here.
     */
    @Override
    public void onClick() {
        if (null != skipListener) {
            skipListener.onClick();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void destroy() {
        timeOutListener = null;
        if (secondStageLoader != null) {
            secondStageLoader.destroy();
        }
        if (null != timer) {
            timer.resetTimerTask();
            timer = null;
        }
        if (null != adRequest) {
            adRequest = null;
        }
        if (null != countTimeView) {
            countTimeView.cancel();
            countTimeView.setCountDownTimerListener(null);
            countTimeView = null;
        }
        if (adLoader != null) {
            adLoader.clearListener();
            // A cancel is tracked only if the load was still in progress, that is, no start, error
            // or timeout cleared enabled.
            if (enabled) {
                trackCancel(source);
            }
        }
        // container is dereferenced without a check, so the constructor must have been given a
        // non-null one.
        container.removeAllViews();
        adListener = null;
        destroy2();
        Loggers.tanLogger.d("TAdEntireView destroy");
    }
}
