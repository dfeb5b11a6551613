/*
 * Loads a native ad for one placement in two stages. First, a POST to the ad server or a cached
 * server response read from disk produces a list of ad items. Second, the first item goes to a
 * second-stage loader, which fetches the creative and reports back through the inner listener.
 * loadAd chooses between the cache and the network, then arms a timeout timer from the AdRequest's
 * schedule time. The timer callback and the listener callbacks share the ready, enabled and loaded
 * flags, so results that arrive after a timeout are dropped. JSON parsing runs on a thread pool
 * and its results are posted back to the main looper before any state is touched; setAdRequest
 * must come before loadAd for the timer to be armed.
 */
package com.zero.tan.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.core.util.NetworkUtils;
import com.transsion.core.util.SpUtils;
import com.transsion.core.util.StringUtils;
import com.zero.ta.common.adapter.NativeAd;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.CacheExpiryUtil;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.TimeoutTimer;
import com.zero.tan.ad.api.AdListenerAdapter;
import com.zero.tan.config.AdConfig;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.nativead.base.BaseAdapter2;
import com.zero.tan.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeAdLoader extends BaseAdapter2 implements NativeAd {

    /**
     * Caller-supplied options and listener; destroy sets it to null, which is why every forwarding
     * callback checks it first.
     */
    protected AdRequest adRequest;

    /**
     * Assigned only when the POST body is built in getBody, and passed to JsonUtil.toResponse in
     * both the cache and the network paths.
     */
    private Request request;

    private AdItem adItem;

    private final int loadMode = 1;

    /**
     * Clamped to 1..5 by the constructor; a value of 1 makes onNativeList collapse into a single
     * onNativeInfo callback.
     */
    private int adCount = 1; // 广告数量

    private TaNativeInfo nativeInfo;

    /**
     * Set true by a fill and false by onError; registerViews only logs when it is false.
     */
    private boolean loaded = false;
    /**
     * Second-stage loader; loadSecondStage and destroy call destroy on the old instance before
     * dropping it.
     */
    private com.zero.tan.ad.NativeAd nativeAd = null;

    /**
     * In-flight first-stage request; loadAd and destroy detach its listener before dropping it,
     * and destroy uses its presence to decide whether to track a cancel.
     */
    private PostRequest serverRequest = null;

    private TimeoutTimer timer = new TimeoutTimer();

    /**
     * 超时回调
     */
    private TimeoutTimer.TimeoutListener timerListener = new TimeoutTimer.TimeoutListener() {
        // Fires when the schedule time elapses; what it does depends on the inherited state value
        // read below.
        @Override
        public void isTimeOut() {
            new HashMap<>().put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            boolean timedOut;
            // State 1 reports a failed load with code 9007. State 2 delivers a second-stage ad
            // that is already present instead of failing; in that case ready stays false, so
            // onNativeInfo is not blocked. Any other state simply counts as timed out.
            if (state == 1) {
                onLoadResult(source, 0, 9007, retryCount);
                timedOut = true;
            } else if (state == 2) {
                // 二段已有广告时直接回调该广告
                if (nativeAd != null && nativeAd.getNativeInfo() != null) {
                    listener.onNativeInfo(nativeAd.getNativeInfo());
                    timedOut = false;
                } else {
                    reportFailure(source, 9007, retryCount);
                    timedOut = true;
                }
            } else {
                timedOut = true;
            }
            if (timedOut) {
                if (listener != null) {
                    listener.onTimeOut();
                }
                // Setting ready makes every later result callback return early, so a late fill
                // cannot reach the caller after onTimeOut.
                enabled = false;
                ready = true;
            }
        }
    };

    /**
     * 广告事件监听器
     */
    private AdListenerAdapter listener = new AdListenerAdapter() {
        // Delivers one ad. It is ignored after a timeout; otherwise it cancels the timer, marks
        // the ad loaded, tracks the fill with "1"/"0" flags for whether the icon and main image
        // came from cache, and forwards the ad.
        @Override
        public void onNativeInfo(TaNativeInfo info) {

            try {
                if (ready) {
                    Loggers.tanLogger.debug("Request time tout");
                    return;
                }

                if (timer != null) {
                    timer.resetTimerTask();
                }
                loaded = true;
                enabled = false;
                trackFill(source, 1, 0, retryCount, info.getIconImage().isCache() ? "1" : "0", info.getImage().isCache() ? "1" : "0");

                if (adRequest != null && adRequest.getListener() != null && info != null) {
                    nativeInfo = info;

                    Loggers.tanLogger.debug("onAdLoaded tAdNativeInfo is:=" + info.toString());
                    adRequest.getListener().onNativeInfo(info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onNativeList(List<TaNativeInfo> list) {

            // For a single-ad request the list is reduced to its first element and sent through
            // onNativeInfo; a null or empty list produces no callback at all.
            if (adCount == 1) {
                if (list != null && list.size() > 0) {
                    onNativeInfo(list.get(0));
                }
                return;
            }

            if (ready) {
                Loggers.tanLogger.debug("Request time out");
                return;
            }

            if (timer != null) {
                timer.resetTimerTask();
            }
            loaded = true;
            enabled = false;
            // Flags are concatenated per ad in list order; for example, three ads whose icons are
            // cached, not cached, cached give "101".
            StringBuilder iconCache = new StringBuilder();
            StringBuilder imgCache = new StringBuilder();
            for (TaNativeInfo nativeInfo : list) {
                iconCache.append(nativeInfo.getIconImage().isCache() ? "1" : "0");
                imgCache.append(nativeInfo.getImage().isCache() ? "1" : "0");
            }

            trackFill(source, 1, 0, retryCount, iconCache.toString(), imgCache.toString());

            if (adRequest != null && adRequest.getListener() != null && list != null) {
                Loggers.tanLogger.debug("onAdLoaded tAdNativeInfos size is:=" + list.size());
                adRequest.getListener().onNativeList(list);
            }
        }


        /**
         * @param code 异常码
         */
        @Override
        public void onLoadError(int code) {
            // Only tracks the failure; it neither cancels the timer nor notifies the caller's
            // listener.
            enabled = false;
            reportFailure(source, code, retryCount);
        }

        @Override
        public void onError(AdError error) {
            // Ignored after a timeout; otherwise it cancels the timer, clears loaded and passes
            // the error on.
            super.onError(error);

            if (ready) {
                Loggers.tanLogger.error("Request time out");
                return;
            }

            if (timer != null) {
                timer.resetTimerTask();
            }
            loaded = false;
            enabled = false;
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.error("native onError");
                adRequest.getListener().onError(error);
            }
        }

        @Override
        public void onAdEnd() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.debug("onAdClicked");
                adRequest.getListener().onAdEnd();
            }
        }

        @Override
        public void onNativeClick(TaNativeInfo info) {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.debug("onAdClicked");
                adRequest.getListener().onNativeClick(info);
            }
        }

        @Override
        public void onAdExpose() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.debug("native 显示");
                adRequest.getListener().onAdExpose();
            }
        }

        @Override
        public void onTimeOut() {

            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.error("onError");
                adRequest.getListener().onTimeOut();
            }
        }

        @Override
        public void onAdClose() {
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClose();
            }
            // The close is tracked even when no caller listener is attached.
            trackClose(source);
        }
    };

    /**
     * Records a failed fill with result 0 and "0" cache flags; the first argument is passed on as
     * the source id.
     */
    public void reportFailure(String cacheUrl, int code, int retry) {
        trackFill(cacheUrl, 0, code, retry, "0", "0");
    }

    public NativeAdLoader(Context context, String placementId, int count) {
        super(context, placementId, 3);

        this.mPlacementId = placementId;
        // Holding the application context keeps the loader from retaining an Activity.
        mContext = context.getApplicationContext();

        //广告最多五条
        if (count > 5) {
            this.adCount = 5;
        } else if (count < 1) {
            this.adCount = 1;
        } else {
            this.adCount = count;
        }

    }

    /**
     * Parses the cached JSON on a pool thread, then continues on the main thread, where the shared
     * fields are updated.
     */
    private void loadFromCache(final String cacheResult) {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AdBean response = com.transsion.json.JsonUtil.fromJson(cacheResult, AdBean.class);
                final Response adResponse = JsonUtil.toResponse(response, request);


                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An unusable cache entry is deleted and the load falls back to the
                        // network, so an empty cache never ends the request.
                        if (adResponse != null && adResponse.getAdItems() != null && adResponse.getAdItems().size() > 0) {

                            List<AdItem> ads = adResponse.getAdItems();

                            source = adResponse.getResponse_id();
                            // A retry count of 1 marks the cache path in the tracking calls; the
                            // network path uses 2.
                            retryCount = 1;
                            Loggers.tanLogger.debug("广告缓存数据条数，count:" + ads.size());
                            String num = SpUtils.getInstance("ta_sdk_tan").getString("cache_num" + mPlacementId, "0");

                            // A per-placement counter of cache uses is stored as a string; for
                            // example, "2" is parsed, incremented and stored as "3", and the new
                            // value is stamped onto the first ad.
                            SpUtils.getInstance("ta_sdk_tan").putString("cache_num" + mPlacementId, Integer.parseInt(num) + 1 + "");
                            AdItem ad = ads.get(0);
                            ad.setCacheNum(SpUtils.getInstance("ta_sdk_tan").getString("cache_num" + mPlacementId, "0"));

                            preloadCache(ads);
                            onLoadResult(source, 1, 200, retryCount);
                            // When a browser is required and checkInstalled returns true for the
                            // ad, the fill is reported as code 1001 and AD_FILTERED, and no second
                            // stage is started.
                            if (adRequest != null && adRequest.isNeedBrowser()) {
                                if (checkInstalled(ad)) {
                                    reportFailure(source, 1001, retryCount);
                                    if (listener != null) {
                                        listener.onError(AdError.AD_FILTERED);
                                    }
                                    Loggers.tanLogger.warn("native自有广告被过滤");
                                    return;
                                }
                            }

                            // Only the first ad item is loaded, even when the response holds
                            // several.
                            loadSecondStage(ad);

                        } else { // 没有广告

                            Loggers.tanLogger.warn("缓存数据为空，网络请求广告信息");
                            clearCache(cacheResult);
                            loadFromNetwork();
                        }
                    }
                });
            }
        });


    }

    /**
     * 加载广告信息
     */
    private void loadFromNetwork() {

        // Marks every later tracking call from this request as coming from the network path.
        retryCount = 2;

        serverRequest = new PostRequest();
        serverRequest.setListener(new JsonCallback<AdBean>() {
            @Override
            protected void onDataLoaded(int state, final AdBean adBean) {
                // A response that arrives after the timer has fired is discarded without any
                // callback.
                if (isReady()) {
                    Loggers.tanLogger.warn("native广告信息加载成功，但超时");
                    return;
                }

                if (adBean == null) {
                    Loggers.tanLogger.error("native广告信息加载失败，一段请求，adBean为空");

                    if (listener != null) {
                        listener.onError(new AdError(1010, ""));
                    }
                    // This report uses an empty source and a hard-coded retry count of 2, because
                    // no response id is available.
                    onLoadResult("", 0, 1010, 2);
                    return;
                }

                // Conversion to JSON and to Response runs off the main thread; the outcome is
                // posted back to the main looper.
                if (serverRequest != null) {

                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {

                            // The raw bean is serialized again so it can be written to the disk
                            // cache used by loadFromCache.
                            final String response = com.transsion.json.JsonUtil.toJson(adBean);

                            final Response adResponse = JsonUtil.toResponse(adBean, request);
                            Handler handler = new Handler(Looper.getMainLooper());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Loggers.tanLogger.debug("native广告信息加载成功，一段请求，response = " + adResponse.toString());

                                    if (adResponse.getAdItems() != null && adResponse.getAdItems().size() > 0) {
                                        Loggers.tanLogger.debug("native广告信息加载成功，广告条数：" + adResponse.getAdItems().size());
                                        AdItem ad = adResponse.getAdItems().get(0);
                                        source = adResponse.getResponse_id();

                                        // The response is cached only when the server sends a
                                        // positive offline value, and that value is passed to
                                        // cacheAd.
                                        if (adBean.getExt() != null && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(response)) {
                                            cacheAd(adBean.getExt().getOffline(), response);
                                        }

                                        onLoadResult(source, 1, 200, retryCount);
                                        if (adRequest != null && adRequest.isNeedBrowser()) {
                                            if (checkInstalled(ad)) {
                                                reportFailure(source, 1001, retryCount);
                                                if (listener != null) {
                                                    listener.onError(AdError.AD_FILTERED);
                                                }
                                                Loggers.tanLogger.warn("native自有广告被过滤");
                                                return;
                                            }
                                        }

                                        loadSecondStage(ad);

                                    } else {
                                        // An empty item list becomes an error built from the
                                        // response's nbr code and custom data, and the same code
                                        // is reported as the load result.
                                        if (listener != null) {
                                            listener.onError(new AdError(adResponse.getNbr(), adResponse.getCustomdata()));
                                        }

                                        onLoadResult(source, 0, adResponse.getNbr(), retryCount);
                                    }
                                }
                            });

                        }
                    });
                } else {
                    Loggers.tanLogger.error("native广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， " +
                            "requestBase：" + serverRequest);
                    onLoadResult(source, 0, 1011, retryCount);
                }
            }

            @Override
            protected void onError(AdError error) {
                if (isReady()) {
                    Loggers.tanLogger.error("native广告信息加载失败，且超时");
                    return;
                }
                // Transport errors are reported with the error's own code and then forwarded to
                // the listener.
                onLoadResult(source, 0, error.getErrorCode(), retryCount);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }).setUrl(getServerUrl()).setPlacementId(mPlacementId).
                setSslSocketFactory(SslUtils.createSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----"))
                .setBodyProvider(new PostRequest.PostResponseParser() {
                    // The request object is built when the body is generated and kept in the field
                    // so that toResponse can match the reply against it.
                    @Override
                    public String getBody() {
                        RequestBuilder builder = new RequestBuilder();
                        request = builder.createRequest(mPlacementId, 4);
                        return com.transsion.json.JsonUtil.toJson(request);
                    }
                });

        serverRequest.loadAd();

    }

    /**
     * 加载广告数据
     */
    @Override
    public void loadAd() {

        // Without a network the load fails immediately, before any cache lookup and without arming
        // the timer.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (listener != null) {
                listener.onError(AdError.NO_NETWORK);
            }
            return;
        }

        //获取配置文件
        AdConfig.requestMediaConfig();
        //检测是否停止native广告请求
        AdError flagStatus = getFlagStatus();
        // A non-null status from the downloaded media config blocks the request and is passed to
        // the listener as the error.
        if (flagStatus != null) {
            if (listener != null) {
                Loggers.tanLogger.debug("根据配置文件不请求Native广告");
                listener.onError(flagStatus);
            }
            return;
        }


        // A previous first-stage request is detached so that its late reply cannot drive this
        // load.
        if (serverRequest != null) {
            Loggers.tanLogger.debug("加载Native广告信息前，取消正在加载的广告信息请求");
            serverRequest.clearListener();
            serverRequest = null;
        }

        startLoad();  //加载广告之前开始加载

        // While enabled is true, destroy tracks a cancel; it is cleared by a fill, an error or a
        // timeout.
        this.enabled = true;
        this.source = "";

        String cacheUrl = DiskCache.getInstance().getString(StringUtils.toHashKey(mPlacementId));

        startTime = System.currentTimeMillis();
        Loggers.tanLogger.debug("根据placementId获取缓存，placementId:" + mPlacementId + "，CacheResult:" + cacheUrl);

        // Network is used when the cache is expired or holds no entry; otherwise the cached string
        // is parsed.
        if (CacheExpiryUtil.isExpired("ta_sdk_tan", mPlacementId) || TextUtils.isEmpty(cacheUrl)) {
            Loggers.tanLogger.debug("缓存过期或者无缓存");
            clearCache(cacheUrl);
            loadFromNetwork();
        } else {
            Loggers.tanLogger.debug("使用缓存数据");
            loadFromCache(cacheUrl);
        }

        // The cache path posts its result to the main looper later, so the timer is already armed
        // before that result can arrive.
        runTimerTask();
    }

    @Override
    public void runTimerTask() {

        // Without an AdRequest no timeout is armed, and ready keeps whatever value it had before.
        if (this.adRequest == null || timer == null) {
            return;
        }

        int time = this.adRequest.getScheduleTime();

        // Clearing ready reopens the callbacks that a previous timeout had closed.
        ready = false;
        this.timer.resetTimerTask();
        this.timer.setScheduleTime(time);
        this.timer.setTimeoutListener(timerListener);
        this.timer.runTimerTask();

    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * 二段加载广告
     *
     * @param ad
     */
    private void loadSecondStage(AdItem ad) {
        // Replaces any earlier second-stage loader with a fresh one for this ad item.
        adItem = ad;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        try {
            Loggers.tanLogger.debug("Native开始加载二段请求，mPlacementId：" + mPlacementId);

            nativeAd = new com.zero.tan.ad.NativeAd();
            // When canShow or setAdItem returns false, nothing is loaded and no callback is made,
            // so only the timer, if armed, ends the load.
            if (nativeAd.canShow() && nativeAd.setAdItem(ad)) {
                nativeAd.setPlacementId(mPlacementId);
                nativeAd.setListener(listener);

                if (adRequest != null) {

                    if (adRequest.getInterceptListener() != null) {
                        nativeAd.setClickHandler(adRequest.getInterceptListener());
                    }
                    // Precaching in the second stage follows the request's auto-load setting.
                    nativeAd.setNeedPreCache(adRequest.isAutoLoad());
                }

                Loggers.tanLogger.debug("Native开始加载二段请求的广告");
                nativeAd.loadAd();
            } else {
                Loggers.tanLogger.error("native不显示，设置隐藏。no ad show, set visible gone");
            }

        } catch (Exception e) {
            Loggers.tanLogger.error("Native二段请求加载异常，error:" + e.getMessage());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Collects views depth-first, parent before children; for example, a container with two text
     * views gives [container, text1, text2].
     */
    private void collectViews(List<View> viewList, View v) {
        if (viewList != null) {
            viewList.add(v);
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    collectViews(viewList, child);
                }
            }
        }
    }

    /**
     * register click view
     *
     * @param view register container
     * @param list register child views
     */
    public synchronized void registerViews(@NonNull View view, List<View> list, TaNativeInfo nativeInfo) {
        // A null or empty view list makes registration a no-op; an ad that is not loaded only
        // produces a log line and registration continues.
        if (list == null || list.size() == 0) {
            return;
        }
        if (!isLoaded()) {
            Loggers.tanLogger.error("Ad not loaded.");
        }

        if (nativeAd != null) {
            Loggers.tanLogger.debug("Native Ad was already registered with a View. Auto unregistering and proceeding.");
            // The ad info is bound to the second-stage loader before the views are registered with
            // it.
            nativeAd.bindNativeInfo(nativeInfo);
        }
        if (nativeAd != null) {
            nativeAd.registerNativeViews(view, list, nativeInfo);
            Loggers.tanLogger.debug("Native Ad start registered");
        }

        // 容器被隐藏时重新显示
        if (View.GONE == view.getVisibility()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Register a native ad to a View
     *
     * @param view Native will be clicked when the provided
     *             view is clicked, maybe a child view of your
     *             registered view
     */
    @Override
    public void registerView(@NonNull View view, TaNativeInfo nativeInfo) {
        // Registers the given view together with all of its descendants, so a click anywhere
        // inside the view counts.
        final ArrayList<View> views = new ArrayList<>();
        collectViews(views, view);
        registerViews(view, views, nativeInfo);
    }

    /**
     * Rebinds the given ad info on the current second-stage loader; it does nothing when no loader
     * exists.
     */
    @Override
    public void onNativeReady(TaNativeInfo info) {
        if (nativeAd != null) {
            nativeAd.bindNativeInfo(info);
            Loggers.tanLogger.debug("反注册广告事件绑定，" + info.getTitle());
        }
    }

    @Override
    public synchronized void destroy() {
        timerListener = null;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }


        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }

        if (serverRequest != null) {
            serverRequest.clearListener();
            serverRequest = null;
            if (enabled) {
                trackCancel(source);
            }
        }

        adRequest = null;

        listener = null;


        destroy2();

        Loggers.tanLogger.debug("destroy");

    }
}
