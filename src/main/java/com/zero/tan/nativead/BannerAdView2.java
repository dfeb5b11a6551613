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
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.adapter.InterstitialAd;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.util.CacheExpiryUtil;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.TimeoutTimer;
import com.zero.tan.ad.BannerAd;
import com.zero.tan.ad.api.AdListenerAdapter;
import com.zero.tan.config.AdConfig;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.nativead.base.BaseAdapter2;
import com.zero.tan.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdView2 extends BaseAdapter2 implements InterstitialAd {

    private int width, height;
    private int position = 0;
    private boolean fixedSize = false;
    private TimeoutTimer timer = new TimeoutTimer();
    private PostRequest requestTask;
    private View bannerView;
    private ViewGroup container = null;
    private AdRequest adRequest;
    private boolean adLoaded;

    private Request serverRequest;
    private AdItem currentItem;
    private BannerAd secondaryLoader;

    /**
     * 广告结果监听
     */
    private AdListenerAdapter listener = new AdListenerAdapter() {
        @Override
        public void onAdStart() {
            if (ready) {
                Loggers.tanLogger.error("Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            trackFill(source, 1, 0, retryCount, "1", "1");
            enabled = false;
            adLoaded = true;
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.debug("onAdLoaded");
                adRequest.getListener().onAdStart();
            }
        }

        @Override
        public void onLoadError(int webViewErrorCode) {
            enabled = false;
            reportFailure(source, webViewErrorCode, retryCount);
        }

        @Override
        public void onError(AdError error) {
            if (ready) {
                Loggers.tanLogger.error("Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            enabled = false;
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.error("adError：=" + error.getErrorMessage());
                adRequest.getListener().onError(new AdError(error.getErrorCode(), error.getErrorMessage()));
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
        public void onAdClose() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.debug("onAdClosed");
                adRequest.getListener().onAdClose();
            }
            trackClose(source);
        }

        @Override
        public void onAdExpose() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.debug("onAdShow");
                adRequest.getListener().onAdExpose();
            }
        }

        @Override
        public void onTimeOut() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.error("onTimeOut");
                adRequest.getListener().onTimeOut();
            }
        }
    };

    /**
     * 处理超时回调
     */
    private TimeoutTimer.TimeoutListener timerListener = new TimeoutTimer.TimeoutListener() {
        @Override
        public void isTimeOut() {
            Map<String, String> params = new HashMap<>();
            params.put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            onLoadResult(source, 0, 9007, retryCount);
            if (state == 1) {
                onLoadResult(source, 0, 9007, retryCount);
            } else if (state == 2) {
                reportFailure(source, 9007, retryCount);
            }
            if (listener != null) {
                listener.onTimeOut();
            }
            enabled = false;
            ready = true;
        }
    };

    public BannerAdView2(Context context, ViewGroup container, String placementId) {
        super(context, placementId, 1);
        this.container = container;
    }

    @Override
    public void setAdRequest(@NonNull AdRequest request) {
        this.adRequest = request;
    }

    @Override
    public long getResidualExpirationTime() {
        return CacheExpiryUtil.getRemainingTime("ta_sdk_tan", mPlacementId);
    }

    @Override
    public void loadAd() {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (listener != null)
                listener.onError(AdError.NO_NETWORK);
            return;
        }

        AdConfig.requestMediaConfig();
        if (getFlagStatus() != null) {
            if (listener != null) {
                Loggers.tanLogger.debug("根据配置文件不请求banner广告");
                listener.onError(getFlagStatus());
            }
            return;
        }

        if (requestTask != null) {
            Loggers.tanLogger.debug("加载Banner广告信息前，取消正在加载的广告信息请求");
            requestTask.clearListener();
            requestTask = null;
        }
        enabled = true;

        startLoad();
        String result = DiskCache.getInstance().getString(StringUtils.toHashKey(mPlacementId));
        reset();
        startTime = System.currentTimeMillis();
        Loggers.tanLogger.debug("根据placementId获取缓存，placementId:" + mPlacementId + "，CacheResult:" + result);
        if (CacheExpiryUtil.isExpired("ta_sdk_tan", mPlacementId) || TextUtils.isEmpty(result)) { // 缓存过期，重新请求
            Loggers.tanLogger.debug("缓存过期或者无缓存");
            clearCache(result);
            requestAd();
        } else { // 未过期
            Loggers.tanLogger.debug("使用缓存数据");
            loadFromCache(result);
        }
        runTimerTask();
    }

    /**
     * 有缓存使用缓存
     */
    private void loadFromCache(final String cachedJson) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AdBean builder = com.transsion.json.JsonUtil.fromJson(cachedJson, AdBean.class);
                final Response response = JsonUtil.toResponse(builder, serverRequest);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getAdItems() != null && response.getAdItems().size() > 0) {
                            List<AdItem> adItems = response.getAdItems();
                            Loggers.tanLogger.debug("广告缓存数据条数，count:" + adItems.size());
                            String cacheNum = SpUtils.getInstance("ta_sdk_tan").getString("cache_num" + mPlacementId, "0");
                            SpUtils.getInstance("ta_sdk_tan")
                                    .putString("cache_num" + mPlacementId, (Integer.parseInt(cacheNum) + 1) + "");
                            AdItem item = adItems.get(0);
                            item.setCacheNum(SpUtils.getInstance("ta_sdk_tan")
                                    .getString("cache_num" + mPlacementId, "0"));

                            preloadCache(adItems);
                            onLoadResult(response.getResponse_id(), 1, 200, 1);
                            if (adRequest != null && adRequest.isNeedBrowser() && checkInstalled(item)) {
                                reportFailure(response.getResponse_id(), 1001, 1);
                                if (listener != null) {
                                    listener.onError(AdError.AD_FILTERED);
                                }
                                Loggers.tanLogger.warn("banner自有广告被过滤");
                                return;
                            }
                            loadSecondaryAd(item);
                        } else {
                            Loggers.tanLogger.warn("缓存数据为空，网络请求广告信息");
                            clearCache(cachedJson);
                            requestAd();
                        }
                    }
                });
            }
        });
    }

    /**
     * 上报失败
     */
    public void reportFailure(String response_id, int errorCode, int state) {
        trackFill(response_id, 0, errorCode, state, "0", "0");
    }

    /**
     * request请求广告信息
     */
    private void requestAd() {
        requestTask = new PostRequest();
        retryCount = 2;
        requestTask.setListener(new JsonCallback<AdBean>() {
            @Override
            protected void onDataLoaded(int head, AdBean adBean) {
                if (isReady()) {
                    Loggers.tanLogger.warn("banner广告信息加载成功，但超时");
                    return;
                }
                if (adBean == null) {
                    if (listener != null)
                        listener.onError(new AdError(1010, ""));
                    Loggers.tanLogger.error("banner广告信息加载失败，一段请求，adBean为空");
                    // 上报
                    onLoadResult(source, 0, 1010, 2);
                    return;
                }
                if (requestTask != null) {
                    final AdBean temp = adBean;
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final String tempString = com.transsion.json.JsonUtil.toJson(temp);
                            final Response response = JsonUtil.toResponse(temp, serverRequest);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Loggers.tanLogger.debug("banner广告信息加载成功，一段请求，response = " + response.toString());
                                    if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                                        Loggers.tanLogger.debug("banner广告信息加载成功，广告条数：" + response.getAdItems().size());
                                        AdItem item = response.getAdItems().get(0);
                                        source = response.getResponse_id();
                                        if (temp.getExt() != null && temp.getExt().getOffline() > 0 && !TextUtils.isEmpty(tempString)) {
                                            cacheAd(temp.getExt().getOffline(), tempString);
                                        }
                                        onLoadResult(response.getResponse_id(), 1, 200, 2);
                                        if (adRequest != null && adRequest.isNeedBrowser() && checkInstalled(item)) {
                                            reportFailure(response.getResponse_id(), 1001, 2);
                                            if (listener != null) {
                                                listener.onError(AdError.AD_FILTERED);
                                            }
                                            Loggers.tanLogger.warn("banner自有广告被过滤");
                                            return;
                                        }
                                        loadSecondaryAd(item);
                                    } else {
                                        Loggers.tanLogger.error("banner广告信息加载成功，但广告条数为：" + 0);
                                        onLoadResult(source, 0, response.getNbr(), 2);
                                        if (listener != null) {
                                            listener.onError(new AdError(response.getNbr(), response.getCustomdata()));
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    onLoadResult(source, 0, 1011, 2);
                    Loggers.tanLogger.error("banner广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase："
                            + requestTask);
                }
            }

            @Override
            protected void onError(AdError exception) {
                if (isReady()) { // 已经超时
                    Loggers.tanLogger.error("banner广告信息加载失败，且超时");
                } else {
                    Map<String, String> maps = new HashMap<>();
                    maps.put("net_type", String.valueOf(NetUtils.getNetType()));
                    maps.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                    maps.put("status", String.valueOf(exception.getErrorCode()));
                    onLoadResult(source, 0, exception.getErrorCode(), 2);
                    if (listener != null)
                        listener.onError(exception);
                }
            }
        });
        requestTask.setUrl(getServerUrl())
                .setPlacementId(mPlacementId)

                .setSslSocketFactory(SslUtils.createSocketFactory("" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "")) // 配置SSL证书
                .setBodyProvider(new PostRequest.PostResponseParser() {
                    @Override
                    public String getBody() {
                        RequestBuilder builder = new RequestBuilder();
                        serverRequest = builder.createRequest(mPlacementId, 1);
                        return com.transsion.json.JsonUtil.toJson(serverRequest);
                    }
                });
        requestTask.loadAd();
    }

    /**
     * 显示自有广告
     */
    private void showAndTrack() {
        if (secondaryLoader != null) {
            secondaryLoader.show();
            if (listener != null) {
                Loggers.tanLogger.debug("Request onAdShow");
                listener.onAdExpose();
            }
        } else {
            return;
        }
        if (currentItem != null && currentItem.getImptrackers() != null) {
            Loggers.tanLogger.debug("banner 显示");
            AdTracker.reportImpressions("", currentItem.getImptrackers(), currentItem.getCacheNum());
        }
    }

    /**
     * 超时计时器
     */
    @Override
    public void runTimerTask() {
        if (adRequest == null || timer == null) {
            return;
        }
        int time = adRequest.getScheduleTime();
        ready = false;
        timer.resetTimerTask();
        timer.setTimeoutListener(timerListener);
        timer.setScheduleTime(time);
        timer.runTimerTask();
    }

    /**
     * 重置广告显示view
     */
    private void reset() {
        container.removeAllViews();
        adLoaded = false;
        if (secondaryLoader != null) {
            secondaryLoader.destroy();
            secondaryLoader = null;
        }
        Loggers.tanLogger.debug("reset");
    }

    private void loadSecondaryAd(AdItem adItem) {
        currentItem = adItem;
        try {
            Loggers.tanLogger.debug("banner开始加载二段请求，mPlacementId：" + mPlacementId);
            secondaryLoader = new BannerAd();
            secondaryLoader.setAdItem(adItem);
            secondaryLoader.setPlacementId(mPlacementId);
            secondaryLoader.setAdListener(listener);
            secondaryLoader.onVisibilityChanged(position);
            if (adRequest != null && adRequest.getInterceptListener() != null) {
                secondaryLoader.setClickCallback(adRequest.getInterceptListener());
            }
            bannerView = secondaryLoader.createBannerView(mContext);
            Loggers.tanLogger.debug("banner开始加载二段请求的广告");
            secondaryLoader.loadAd();
        } catch (Exception e) {
            Loggers.tanLogger.error("banner二段请求加载异常，error:" + e.getMessage());
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        reset();
        timerListener = null;
        if (adRequest != null) {
            adRequest = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
        if (requestTask != null) {
            requestTask.clearListener();
            requestTask = null;
            if (enabled) {
                trackCancel(source);
            }
        }
        destroy2();
        Loggers.tanLogger.debug("TAdBannerView destroy");
    }

    @Override
    public void show() {
        if (!adLoaded) {
            Loggers.tanLogger.warn("banner没有加载");
            return;
        }

        if (bannerView != null) {
            adLoaded = false;
            if (fixedSize) {
                container.addView(bannerView, width, height);
            } else {
                container.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                container.setVisibility(View.VISIBLE);
                showAndTrack();
            }
        } else {
            Loggers.tanLogger.error("banner获取显示的BannerView为空");
            if (listener != null) {
                listener.onError(AdError.NO_AD_VIEW);
            }
            Loggers.tanLogger.error("banner没有广告显示，设置隐藏。");
            container.setVisibility(View.GONE);
        }
    }
}
