/*
 * Requests a group of native ads (at most five per request) for one placement in two stages. A
 * first-stage JSON request, or a fresh disk-cached copy of an earlier response, yields ad items.
 * Landing ads whose package is already installed are filtered out, and the remaining items go to a
 * NativeGroupAdLoader that builds the displayable infos. Events from both stages pass through the
 * single loadCallback adapter, which reports fill and forwards each event to the listener of the
 * AdRequest given by setAdRequest. A TimeoutTimer armed at the end of loadAd sets ready to true on
 * expiry, after which late results are dropped.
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
import com.zero.ta.common.util.PackageUtils;
import com.zero.ta.common.util.TimeoutTimer;
import com.zero.tan.ad.NativeGroupAdLoader;
import com.zero.tan.ad.api.AdListenerAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeGroupLoader extends BaseAdapter2 implements NativeAd {

    /**
     * Built in the body provider each time the first-stage body is produced, then passed to
     * toResponse. On a cache load it holds whatever the last network request built, or null if
     * none has run.
     */
    private Request serverRequest;
    /**
     * Second-stage loader. loadSecondStage replaces it on each run; destroy destroys it but leaves
     * the reference set.
     */
    private NativeGroupAdLoader nativeGroup;
    /**
     * Item count sent in the request body. The constructor caps it at 5, so 8 becomes 5; only the
     * upper bound is enforced.
     */
    private int maxCount = 1;
    /**
     * Set by loadFromNetwork and cleared only by a new loadAd or by destroy, so it stays non-null
     * after the request finishes.
     */
    private PostRequest requestBase;
    private AdRequest adRequest;
    /**
     * Becomes null after destroy, which turns runTimerTask and every later timer reset into a
     * no-op.
     */
    private TimeoutTimer timerTask;

    /**
     * adRequest is left unset; setAdRequest must be called before loadAd, because both the timeout
     * and the second stage read it.
     */
    public NativeGroupLoader(Context context, String placementId, int maxCount) {
        super(context, placementId, 7);
        requestBase = null;
        timerTask = new TimeoutTimer();
        this.maxCount = maxCount;
        if (this.maxCount > 5) {
            this.maxCount = 5;
        }
    }

    /**
     * Fails fast with NO_NETWORK or with the configured flag status; otherwise it picks cache or
     * network and then arms the timeout. The timer starts once that work has only been dispatched,
     * so the timeout covers the whole asynchronous load, second stage included.
     */
    @Override
    public void loadAd() {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (loadCallback != null) {
                loadCallback.onError(AdError.NO_NETWORK);
            }
            return;
        }
        AdConfig.requestMediaConfig();
        // A non-null flag status is handed to the callback as the error, and no request is made.
        if (getFlagStatus() != null) {
            if (loadCallback != null) {
                Loggers.tanLogger.info("根据配置文件不请求NativeGroup广告");
                loadCallback.onError(getFlagStatus());
            }
            return;
        }

        // Only one first-stage request may be live. The old listener is detached so its late
        // result cannot overwrite this load's response id (source) or state.
        if (requestBase != null) {
            Loggers.tanLogger.info("加载NativeGroup广告信息前，取消正在加载的广告信息请求");
            requestBase.clearListener();
            requestBase = null;
        }
        // source (the response id) is cleared so reports made before the new response arrives do
        // not carry the previous load's id.
        enabled = true;
        source = "";
        startLoad();
        // Cached first-stage response JSON, keyed by a hash of the placement id.
        String CacheResult = DiskCache.getInstance().getString(StringUtils.toHashKey(mPlacementId));
        startTime = System.currentTimeMillis();
        Loggers.tanLogger.info("根据placementId获取缓存，placementId:" + mPlacementId + "，CacheResult:" + CacheResult);
        // The cache is used only when it is both unexpired under "ta_sdk_tan" and non-empty.
        // Otherwise the stale entry is cleared before the network request.
        if (!CacheExpiryUtil.isExpired("ta_sdk_tan", mPlacementId) && !TextUtils.isEmpty(CacheResult)) {
            Loggers.tanLogger.info("使用缓存数据");
            loadFromCache(CacheResult);
        } else {
            Loggers.tanLogger.info("缓存过期或者无缓存");
            clearCache(CacheResult);
            loadFromNetwork();
        }
        // Runs on both paths, but it arms nothing unless adRequest has been set.
        runTimerTask();
    }

    /**
     * Reports a failed fill (status 0) with "0" for both cache flags; used here for the
     * filtered-out code 1001 and the timeout code 9007.
     */
    public void notifyError(String source, int errorCode, int retryCount) {
        trackFill(source, 0, errorCode, retryCount, "0", "0");
    }

    /**
     * Destroys any previous second-stage loader and starts a new one for the filtered items; its
     * events arrive at loadCallback. Without adRequest it only logs and returns, so no callback
     * fires.
     */
    private void loadSecondStage(final List<AdItem> items) {
        if (nativeGroup != null) {
            nativeGroup.destroy();
            nativeGroup = null;
        }
        Loggers.tanLogger.info("NativeGroup开始加载二段请求");
        if (adRequest == null) {
            Loggers.tanLogger.error("NativeGroup加载tAdRequest为空,结束加载");
            return;
        }
        nativeGroup = new NativeGroupAdLoader();
        nativeGroup.setAdItems(items);
        nativeGroup.setPlacementId(mPlacementId);
        nativeGroup.setCallback(loadCallback);
        if (adRequest != null) {
            // The loader's flags take the AdRequest's retry count, and precaching mirrors its
            // auto-load setting.
            nativeGroup.setFlags(adRequest.getRetryCount());
            nativeGroup.setPreCache(adRequest.isAutoLoad());
        }
        if (adRequest != null && adRequest.getInterceptListener() != null) {
            nativeGroup.setLandingListener(adRequest.getInterceptListener());
        }
        Loggers.tanLogger.info("nativeGroup开始加载二段请求的广告");
        nativeGroup.loadAd();
    }

    /**
     * Parses the cached JSON on a pool thread, then handles the result on the main looper, just as
     * the network path does.
     */
    private void loadFromCache(final String cacheResult) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AdBean adBean = com.transsion.json.JsonUtil.fromJson(cacheResult, AdBean.class);
                final Response response = JsonUtil.toResponse(adBean, serverRequest);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cache entry that parses to no items counts as a miss. It is cleared
                        // and replaced by a network load, which sets retryCount to 2.
                        if (response == null || response.getAdItems() == null || response.getAdItems().size() <= 0) {
                            Loggers.tanLogger.warn("缓存数据为空，网络请求广告信息");
                            clearCache(cacheResult);
                            loadFromNetwork();
                        } else {
                            List<AdItem> items = response.getAdItems();
                            source = response.getResponse_id();
                            // A value of 1 marks every later report for this load as
                            // cache-sourced.
                            retryCount = 1;
                            Loggers.tanLogger.info("广告缓存数据条数，count:" + items.size());
                            // Counts cache uses per placement as a decimal string. For example, a
                            // stored "3" becomes "4", and each item is tagged with the re-read
                            // "4".
                            String cacheNum = SpUtils.getInstance("ta_sdk_tan").getString("cache_num" + mPlacementId, "0");
                            SpUtils.getInstance("ta_sdk_tan").putString("cache_num" + mPlacementId, "" + (Integer.parseInt(cacheNum) + 1));
                            for (AdItem item : items) {
                                item.setCacheNum(SpUtils.getInstance("ta_sdk_tan").getString("cache_num" + mPlacementId, "0"));
                            }
                            preloadCache(items);
                            // Success is reported for the response before filtering, so a later
                            // AD_FILTERED error can follow a 200 result for the same response id.
                            onLoadResult(source, 1, 200, retryCount);
                            // Filtering works on this copy so the response's own list is left
                            // unchanged.
                            List<AdItem> filterItems = new ArrayList<>(response.getAdItems());
                            if (filterLandingAds(filterItems)) {
                                loadSecondStage(filterItems);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Acts only when the request needs a browser; otherwise it returns true with the list
     * untouched. It removes items whose landing url is a predownload link and whose package is
     * installed at pkgver or newer, firing each removed item's pu_url impression. With 3 items and
     * 1 match, 2 items remain and it returns true. If all 3 match, it reports 1001, sends
     * AD_FILTERED and returns false.
     */
    private boolean filterLandingAds(List<AdItem> filterItems) {
        if (adRequest != null && adRequest.isNeedBrowser()) {
            List<AdItem> dmpItems = new ArrayList<>();
            for (AdItem item : filterItems) {
                if (adRequest != null && adRequest.isNeedBrowser() &&
                        !TextUtils.isEmpty(item.getLanding_url()) &&
                        !TextUtils.isEmpty(item.getPkgname()) &&
                        !TextUtils.isEmpty(item.getPkgver()) &&
                        AdClickHandler.isPredownload(item.getLanding_url()) &&
                        PackageUtils.isPackageVersionAtLeast(mContext, item.getPkgname(), Integer.parseInt(item.getPkgver()))
                ) {
                    if (!TextUtils.isEmpty(item.getPu_url())) {
                        AdTracker.reportImpressions(item.getPu_url(), null, "");
                    }
                    dmpItems.add(item);
                }
            }
            filterItems.removeAll(dmpItems);
            if (filterItems.size() <= 0) {
                notifyError(source, 1001, retryCount);
                if (loadCallback != null) {
                    loadCallback.onError(AdError.AD_FILTERED);
                }
                Loggers.tanLogger.warn("NativeGroup自有广告被过滤");
                return false;
            }
        }
        return true;
    }

    /**
     * retryCount (the data source) is set to 2 before sending, so every result from this path is reported as a
     * network load. Connections use a socket factory built from the embedded PEM certificate.
     */
    private void loadFromNetwork() {
        requestBase = new PostRequest();
        retryCount = 2;
        requestBase.setListener(new JsonCallback<AdBean>() {
            @Override
            protected void onDataLoaded(int responseCode, AdBean response) {
                onAdBeanLoaded(responseCode, (AdBean) response);
            }

            // A response arriving after the timeout (ready true) is dropped without any report. A
            // null bean fails with 1010. Otherwise serialisation and conversion run on a pool
            // thread, and the outcome is handled on the main looper.
            protected void onAdBeanLoaded(int responseCode, final AdBean adBean) {
                final AdBean adBean2 = adBean;
                if (isReady()) {
                    Loggers.tanLogger.warn("NativeGroup广告信息加载成功，但超时");
                    return;
                }

                if (adBean == null) {
                    if (loadCallback != null) {
                        loadCallback.onError(new AdError(1010, ""));
                    }
                    Loggers.tanLogger.error("NativeGroup广告信息加载失败，一段请求，adBean为空");
                    onLoadResult(source, 0, 1010, 2);
                    return;
                }

                // When requestBase is null, the response is reported as 1011 and no error reaches
                // the callback.
                if (requestBase != null) {
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final String adJson = com.transsion.json.JsonUtil.toJson(adBean2);
                            final Response response = JsonUtil.toResponse(adBean2, serverRequest);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // source is set before either outcome is reported, so success
                                    // and empty-response reports both carry this response id.
                                    source = response.getResponse_id();
                                    Loggers.tanLogger.info("NativeGroup广告信息加载成功，一段请求，response = " + response.toString());
                                    if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                                        Loggers.tanLogger.info("NativeGroup广告信息加载成功，广告条数：" + response.getAdItems().size());
                                        // Only responses that have items and a positive offline
                                        // value are cached; that value is passed to cacheAd
                                        // together with the serialised JSON.
                                        if (null != adBean2.getExt() && adBean2.getExt().getOffline() > 0 && !TextUtils.isEmpty(adJson)) {
                                            cacheAd(adBean2.getExt().getOffline(), adJson);
                                        }
                                        onLoadResult(source, 1, 200, retryCount);
                                        List<AdItem> filterItems = new ArrayList<>(response.getAdItems());
                                        if (filterLandingAds(filterItems)) {
                                            loadSecondStage(filterItems);
                                        }
                                    } else {
                                        Loggers.tanLogger.error("NativeGroup广告信息加载成功，但广告条数为：0");
                                        // An empty response reports the server's nbr as the error
                                        // code and passes it, with customdata, to the callback.
                                        onLoadResult(source, 0, response.getNbr(), retryCount);
                                        if (loadCallback != null) {
                                            loadCallback.onError(new AdError(response.getNbr(), response.getCustomdata()));
                                        }
                                    }
                                }
                            });

                        }
                    });
                } else {
                    onLoadResult(source, 0, 1011, retryCount);
                    Loggers.tanLogger.error("NativeGroup广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + String.valueOf(requestBase));
                }
            }

            // Ignored after the timeout. Otherwise it is reported as a network-sourced failure and
            // forwarded through loadCallback, which stops the timer and notifies the app listener.
            @Override
            protected void onError(AdError error) {
                if (isReady()) {
                    Loggers.tanLogger.error("NativeGroup广告信息加载失败，且超时");
                    return;
                }
                onLoadResult(source, 0, error.getErrorCode(), 2);
                if (loadCallback != null) {
                    loadCallback.onError(error);
                }

            }
        }).setUrl(this.getServerUrl()).setPlacementId(mPlacementId).setSslSocketFactory(SslUtils.createSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----")).setBodyProvider(new PostRequest.PostResponseParser() {
            @Override
            public String getBody() {
                RequestBuilder builder = new RequestBuilder();
                // Overwrites serverRequest whenever the body is requested; converting the response
                // depends on this value.
                serverRequest = builder.createRequestWithType(mPlacementId, 4, maxCount);
                return com.transsion.json.JsonUtil.toJson(serverRequest);
            }
        });
        requestBase.loadAd();
    }

    /**
     * Re-arms the timeout with adRequest's schedule time and clears ready so results are accepted
     * again. Does nothing without adRequest or after destroy.
     */
    @Override
    public void runTimerTask() {
        if (null != adRequest && null != timerTask) {
            int timeout = adRequest.getScheduleTime();
            ready = false;
            timerTask.resetTimerTask();
            timerTask.setScheduleTime(timeout);
            timerTask.setTimeoutListener(timeOutListener);
            timerTask.runTimerTask();
        }
    }

    /**
     * In this class ready becomes true only when the timeout listener ends in error, and
     * runTimerTask clears it.
     */
    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Flattens the view and all its descendants and hands them, with the native info, to the
     * second-stage loader. Nothing is registered while no second stage exists.
     */
    @Override
    public synchronized void registerView(@NonNull View view, @NonNull TaNativeInfo nativeInfo) {
        List views = new ArrayList();
        collectViews(views, view);
        registerNative(views, nativeInfo);
    }

    /**
     * Binds the info to the current second-stage loader; it is a no-op before any second stage has
     * started.
     */
    @Override
    public synchronized void onNativeReady(TaNativeInfo nativeInfo) {
        if (this.nativeGroup != null) {
            this.nativeGroup.bindNativeInfo(nativeInfo);
            Loggers.tanLogger.info("反注册广告事件绑定，" + nativeInfo.getTitle());
        }
    }

    /**
     * Stops the timer, detaches the first-stage listener, drops adRequest so later events forward
     * nothing, and destroys the second-stage loader before destroy2. A cancel is tracked only
     * while enabled is still true, that is, before any success, error or timeout.
     */
    @Override
    public synchronized void destroy() {
        timeOutListener = null;
        if (timerTask != null) {
            timerTask.resetTimerTask();
            timerTask = null;
        }
        if (requestBase != null) {
            requestBase.clearListener();
            requestBase = null;
            if (enabled) {
                trackCancel(source);
            }
        }
        if (adRequest != null) {
            adRequest = null;
        }
        // The reference is kept, so registerView or onNativeReady after destroy still reach the
        // destroyed loader.
        if (nativeGroup != null) {
            nativeGroup.destroy();
        }
        destroy2();
        Loggers.tanLogger.info("TAdsNativeGroup destroy");
    }

    @Override
    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Depth-first, pre-order. A root group with children A (a group holding A1) and B yields
     * [root, A, A1, B]. A null list adds nothing.
     */
    private void collectViews(List<View> views, View view) {
        if (views != null) {
            views.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;

                for (int i = 0; i < group.getChildCount(); ++i) {
                    this.collectViews(views, group.getChildAt(i));
                }
            }
        }
    }

    private synchronized void registerNative(List<View> views, TaNativeInfo nativeInfo) {
        if (views != null && views.size() != 0) {
            if (this.nativeGroup != null) {
                // The first argument is null, and the list is the flattened view tree.
                this.nativeGroup.registerNativeViews((View) null, views, nativeInfo);
            }
        }
    }



    /**
     * What happens on expiry depends on the base state. State 1 reports 9007 through onLoadResult
     * and times out. State 2 delivers any infos already built, or else reports 9007 and times out.
     * Any other state times out without a fill report.
     */
    private TimeoutTimer.TimeoutListener timeOutListener = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            boolean isError = false;
            HashMap<String, String> maps = new HashMap<>();
            maps.put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            if (state == 1) {
                onLoadResult(source, 0, 9007, retryCount);
                isError = true;
            } else if (state == 2) {
                // When state is 2, any infos the second stage already holds are delivered instead
                // of timing out. ready is still false here, so onNativeList treats them as a
                // normal success.
                if (nativeGroup != null && nativeGroup.getNativeInfos() != null
                        && nativeGroup.getNativeInfos().size() > 0) {
                    // Deliver whatever second-stage ads have already loaded
                    loadCallback.onNativeList(nativeGroup.getNativeInfos());
                } else {
                    isError = true;
                    notifyError(source, 9007, retryCount);
                }
            } else {
                isError = true;
            }

            // Timing out forwards onTimeOut and sets enabled to false, so destroy tracks no
            // cancel. It also sets ready to true, so later stage results are dropped.
            if (isError) {
                if (null != loadCallback) {
                    loadCallback.onTimeOut();
                }
                enabled = false;
                ready = true;
            }
        }
    };

    /**
     * Receives second-stage events and first-stage errors. Each result path checks ready, stops
     * the timer, clears enabled and forwards to the adRequest listener, reporting with the current
     * load's source and retryCount.
     */
    private AdListenerAdapter loadCallback = new AdListenerAdapter() {
        @Override
        public void onNativeList(List<TaNativeInfo> taNativeInfos) {
            if (ready) {
                Loggers.tanLogger.error("自有NativeGroup加载成功，但是超时");
                return;
            }
            if (timerTask != null) {
                timerTask.resetTimerTask();
            }
            enabled = false;
            StringBuilder iconBuilder = new StringBuilder();
            StringBuilder imageBuilder = new StringBuilder();

            // Builds one character per info, in order. Three infos whose icons are cached, not
            // cached and cached give "101".
            for (TaNativeInfo nativeInfo : taNativeInfos) {
                iconBuilder.append(nativeInfo.getIconImage().isCache() ? "1" : "0");
                imageBuilder.append(nativeInfo.getImage().isCache() ? "1" : "0");
            }
            trackFill(source, 1, 0, retryCount, iconBuilder.toString(), imageBuilder.toString());
            Loggers.tanLogger.info("自有NativeGroup加载成功" + ",size:" + taNativeInfos.size());
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onNativeList(taNativeInfos);
            }
        }

        @Override
        public void onNativeInfo(TaNativeInfo taNativeInfo) {
            if (ready) {
                Loggers.tanLogger.error("自有NativeGroup逐个加载成功，但是超时");
                return;
            }
            if (timerTask != null) {
                timerTask.resetTimerTask();
            }
            Loggers.tanLogger.info("自有NativeGroup逐个加载成功");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onNativeInfo(taNativeInfo);
            }
            enabled = false;
            // Fill is reported per info, so a group delivered one item at a time produces one
            // report per item.
            trackFill(source, 1, 0, retryCount,
                    taNativeInfo.getIconImage().isCache() ? "1" : "0",
                    taNativeInfo.getImage().isCache() ? "1" : "0");
        }

        // Stops the timer and forwards the event, but neither clears enabled nor reports fill.
        @Override
        public void onAdStart() {
            super.onAdStart();
            if (ready) {
                Loggers.tanLogger.error("自有NativeGroup加载成功，但是超时(无参函数)");
                return;
            }
            if (timerTask != null) {
                timerTask.resetTimerTask();
            }
            Loggers.tanLogger.info("自有NativeGroup加载成功");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdStart();
            }
        }

        @Override
        public void onError(AdError error) {
            super.onError(error);
            if (ready) {
                Loggers.tanLogger.error("自有NativeGroup加载失败，且超时");
                return;
            }
            Loggers.tanLogger.error("自有NativeGroup加载失败");
            if (null != timerTask) {
                timerTask.resetTimerTask();
            }
            enabled = false;
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onError(error);
            }
        }

        // Only reports the failure. It neither stops the timer nor forwards anything, so the
        // timeout or onError still decides the outcome.
        @Override
        public void onLoadError(int errorCode) {
            enabled = false;
            notifyError(source, errorCode, retryCount);
        }

        @Override
        public void onAdEnd() {
            Loggers.tanLogger.info("自有NativeGroup被点击");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdEnd();
            }
        }

        @Override
        public void onAdExpose() {
            Loggers.tanLogger.info("自有NativeGroup显示");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdExpose();
            }
        }

        @Override
        public void onTimeOut() {
            Loggers.tanLogger.warn("自有NativeGroup超时");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onTimeOut();
            }
        }

        // Tracks the close against the current response id before forwarding.
        @Override
        public void onAdClose() {
            super.onAdClose();
            Loggers.tanLogger.info("自有NativeGroup关闭");
            trackClose(source);
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClose();
            }
        }
    };


}
