package com.zero.tan.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.core.util.NetworkUtils;
import com.transsion.core.util.SpUtils;
import com.transsion.core.util.StringUtils;
import com.zero.ta.common.adapter.RewardAd;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.PostRequest;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.CacheExpiryUtil;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.TimeoutTimer;
import com.zero.tan.ad.InterstitialAd;
import com.zero.tan.ad.api.AdListenerAdapter;
import com.zero.tan.config.AdConfig;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.nativead.base.BaseAdapter2;
import com.zero.tan.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;

public class InterstitialAdLoader extends BaseAdapter2 implements RewardAd {
    private InterstitialAd platform;
    private PostRequest requestBase;
    private AdRequest adRequest;

    // 定时器
    private TimeoutTimer timer = new TimeoutTimer();

    private boolean loaded = false;

    private AdListenerAdapter listener = new AdListenerAdapter() {

        @Override
        public void onAdStart() {
            if (ready) {
                Loggers.tanLogger.info("Request time out");
                return;
            }

            if (timer != null)
                timer.resetTimerTask();
            loaded = true;
            enabled = false;
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.info("onAdLoaded");
                adRequest.getListener().onAdStart();
            }
            trackFill(source, 1, 0, retryCount, "1", "1");
        }

        @Override
        public void onLoadError(int errorCode) {
            enabled = false;
            reportError(source, errorCode, retryCount);
        }

        @Override
        public void onError(AdError error) {
            if (ready) {
                Loggers.tanLogger.error("Request time out");
                return;
            }
            if (timer != null)
                timer.resetTimerTask();
            enabled = false;
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.error("onError");
                adRequest.getListener().onError(error);
            }
        }

        @Override
        public void onAdEnd() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.info("onAdClicked");
                adRequest.getListener().onAdEnd();
            }
        }

        @Override
        public void onAdClose() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.info("onAdClosed");
                adRequest.getListener().onAdClose();
            }
        }

        @Override
        public void onAdExpose() {
            if (adRequest != null && adRequest.getListener() != null) {
                Loggers.tanLogger.info("插屏 显示");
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
    private Request request;
    private TimeoutTimer.TimeoutListener timeOutListener = new TimeoutTimer.TimeoutListener() {

        @Override
        public void isTimeOut() {
            HashMap<String, String> map = new HashMap<>();
            map.put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            onLoadResult(source, 0, 9007, retryCount);
            if (state == 1) {
                onLoadResult(source, 0, 9007, retryCount);
            } else if (state == 2) {
                reportError(source, 9007, retryCount);
            }

            if (listener != null) {
                listener.onTimeOut();
            }
            enabled = false;
            ready = true;
        }
    };

    InterstitialAdLoader(Context context, String placementId) {
        super(context, placementId, 2);
    }

    @Override
    public void setAdRequest(@NonNull AdRequest request) {
        this.adRequest = request;
    }

    @Override
    public void loadAd() {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (listener != null) {
                Loggers.tanLogger.info("根据配置文件不请求插屏广告");
                listener.onError(AdError.REQUEST_DISABLED);
            }
            return;
        }
        AdConfig.requestMediaConfig();

        // 先判断是否正常
        if (getFlagStatus() != null) {
            if (listener != null) {
                listener.onError(getFlagStatus());
            }
            return;
        }

        if (requestBase != null) {
            Loggers.tanLogger.info("加载插屏广告信息前，取消正在加载的广告信息请求");
            requestBase.clearListener();
            requestBase = null;
        }
        enabled = true;
        source = "";
        startLoad();
        final String cacheResult = DiskCache.getInstance().getString(StringUtils.toHashKey(mPlacementId));
        startTime = System.currentTimeMillis();
        Loggers.tanLogger.info("根据placementId获取缓存，placementId:" + mPlacementId + "，CacheResult:" + cacheResult);
        if (CacheExpiryUtil.isExpired("ta_sdk_tan", mPlacementId) || TextUtils.isEmpty(cacheResult)) {
            Loggers.tanLogger.info("缓存过期或者无缓存");
            clearCache(cacheResult);
            requestAdFromServer();
        } else {
            Loggers.tanLogger.info("使用缓存数据");
            parseCachedAd(cacheResult);
        }
        runTimerTask();
    }

    private void parseCachedAd(final String cachedJson) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdBean adbean = com.transsion.json.JsonUtil.fromJson(cachedJson, AdBean.class);
                final Response response = JsonUtil.toResponse(adbean, request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getAdItems() != null && response.getAdItems().size() > 0) {
                            List<AdItem> adItems = response.getAdItems();
                            Loggers.tanLogger.info("广告缓存数据条数，count:" + adItems.size());

                            String cacheNumb = SpUtils.getInstance("ta_sdk_tan").getString("cache_num" + mPlacementId, "0");
                            SpUtils.getInstance("ta_sdk_tan").putString("cache_num" + mPlacementId, (Integer.parseInt(cacheNumb) + 1) + "");

                            AdItem adItem = adItems.get(0);
                            adItem.setCacheNum(SpUtils.getInstance("ta_sdk_tan").getString("cache_num" + mPlacementId, "0"));
                            preloadCache(adItems);
                            onLoadResult(response.getResponse_id(), 1, 200, 1);
                            if (adRequest != null && adRequest.isNeedBrowser() && checkInstalled(adItem)) {
                                reportError(response.getResponse_id(), 1001, 1);

                                if (listener != null) {
                                    listener.onError(AdError.AD_FILTERED);
                                }
                                Loggers.tanLogger.warn("插屏自有广告被过滤");
                                return;
                            }
                            loadSecondRequest(adItem);
                        } else {
                            //如果缓存数据为空，则走网络请求
                            Loggers.tanLogger.warn("缓存数据为空，网络请求广告信息");
                            clearCache(cachedJson);
                            requestAdFromServer();
                        }
                    }
                });
            }
        });
    }


    /**
     * 上报广告错误
     *
     * @param resId      广告请求Id
     * @param code       错误码
     * @param retryCount 重试次数
     */
    public void reportError(final String resId, final int code, final int retryCount) {
        trackFill(resId, 0, code, retryCount, "0", "0");
    }

    /**
     * 网络请求广告信息
     */
    private void requestAdFromServer() {

        requestBase = new PostRequest();
        retryCount = 2;
        requestBase.setListener(new JsonCallback<AdBean>() {
            @Override
            protected void onDataLoaded(int code, AdBean data) {
                AdBean bean = (AdBean) data;
                onAdBeanLoaded(code, bean);
            }

            protected void onAdBeanLoaded(int code, final AdBean adBean) {
                if (isReady()) {
                    Loggers.tanLogger.warn("插屏广告信息加载成功，但超时");
                } else if (adBean == null) {
                    if (listener != null) {
                        listener.onError(new AdError(1010, ""));
                    }
                    Loggers.tanLogger.error("插屏广告信息加载失败，一段请求，adBean为空");
                    onLoadResult(source, 0, 1010, 2);
                } else {
                    if (requestBase != null) {

                        ThreadPoolManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                final String json = com.transsion.json.JsonUtil.toJson(adBean);
                                final Response response = JsonUtil.toResponse(adBean, request);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Loggers.tanLogger.info("插屏广告信息加载成功，一段请求，response = " + response.toString());
                                        if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                                            Loggers.tanLogger.info("插屏广告信息加载成功，广告条数：" + response.getAdItems().size());
                                            AdItem item = response.getAdItems().get(0);
                                            source = response.getResponse_id();
                                            if (adBean.getExt() != null && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(json)) {
                                                cacheAd(adBean.getExt().getOffline(), json);
                                            }

                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("net_type", String.valueOf(NetUtils.getNetType()));
                                            map.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                                            map.put("tid", response.getResponse_id());
                                            map.put("status", "200");
                                            map.put("data_type", String.valueOf(2));

                                            onLoadResult(response.getResponse_id(), 1, 200, 2);
                                            if (adRequest != null && adRequest.isNeedBrowser() && checkInstalled(item)) {
                                                reportError(response.getResponse_id(), 1001, 2);
                                                if (listener != null) {
                                                    listener.onError(AdError.AD_FILTERED);
                                                }
                                                Loggers.tanLogger.warn("插屏自有广告被过滤");
                                                return;
                                            }

                                            loadSecondRequest(item);

                                        } else {
                                            Loggers.tanLogger.error("插屏广告信息加载成功，但广告条数为：0");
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
                        Loggers.tanLogger.error("插屏广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + String.valueOf(requestBase));
                    }
                }
            }

            @Override
            protected void onError(AdError error) {
                if (isReady()) {
                    Loggers.tanLogger.error("插屏广告信息加载失败，且超时");
                } else {
                    onLoadResult(source, 0, error.getErrorCode(), 2);
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }
        });

        requestBase.setUrl(getServerUrl())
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
                        ""))
                .setBodyProvider(new PostRequest.PostResponseParser() {
                    @Override
                    public String getBody() {
                        RequestBuilder builder = new RequestBuilder();
                        request = builder.createRequest(mPlacementId, 2);
                        String data = com.transsion.json.JsonUtil.toJson(request);
                        return data;
                    }
                });
        requestBase.loadAd();
    }


    /**
     * 加载二段请求
     */
    private void loadSecondRequest(AdItem adItem) {
        if (platform != null) {
            platform.destroy();
            platform = null;
        }
        try {
            Loggers.tanLogger.info("插屏开始加载二段请求，mPlacementId：" + mPlacementId);
            platform = new InterstitialAd();
            platform.setAdItem(adItem);
            platform.setPlacementId(mPlacementId);
            platform.setListener(listener);
            if (adRequest != null && adRequest.getInterceptListener() != null)
                platform.setClickHandler(adRequest.getInterceptListener());
            Loggers.tanLogger.info("插屏开始加载二段请求的广告");
            platform.loadAd();
        } catch (Exception e) {
            Loggers.tanLogger.error("插屏二段请求加载异常，error:" + e.getMessage());
        }
    }

    /**
     * 发起定时任务
     */
    @Override
    public void runTimerTask() {
        if (adRequest != null && timer != null) {
            int time = adRequest.getScheduleTime();
            ready = false;
            timer.resetTimerTask();
            timer.setTimeoutListener(timeOutListener);
            timer.setScheduleTime(time);
            timer.runTimerTask();
        }

    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show() {
        if (!loaded) {
            Loggers.tanLogger.warn("插屏没有加载");
            return;
        }
        if (platform != null && mContext != null) {
            loaded = false;
            platform.setContext(mContext);
            platform.show();
        } else {
            Loggers.tanLogger.error("插屏显示错误，platform或者Context为空");
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void destroy() {
        timeOutListener = null;
        if (platform != null) {
            platform.destroy();
            platform = null;
        }

        if (requestBase != null) {
            requestBase.clearListener();
            if (enabled) {
                trackCancel(source);
            }
        }

        if (adRequest != null) {
            adRequest = null;
        }

        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
        listener = null;
        destroy2();
        Loggers.tanLogger.info("插屏 destroy");
    }
}
