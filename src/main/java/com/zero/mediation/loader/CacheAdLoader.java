/*
 * Runs a waterfall of ad networks for one slot, fills a shared ad cache and hands a cached result
 * to the caller, either at once or after a wait window. requestAds sorts the networks by ascending
 * priority value and works out how many ads each one still needs. It then creates those ads, and
 * loadAd starts them, some of them later through the handler. Each ad reports through its own
 * CacheListener. A fill goes into the cache and can end the wait early. Failures are counted until
 * every pending ad has failed. The finished flag keeps the timeout and later fills from delivering
 * again.
 */
package com.zero.mediation.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.transsion.core.util.AppUtils;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.bean.TrackInfor;
import com.zero.common.event.EventTrack;
import com.zero.common.interfacz.ICacheAd;
import com.zero.common.interfacz.Iad;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdNetUtil;
import com.zero.mediation.bean.AdCache;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.util.CarrierUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CacheAdLoader<T extends Iad, C> extends BaseAdLoader {


    private T lastAd;
    /**
     * Set when the first fill from a network that is not top priority starts the wait window, so
     * later fills do not push the window back.
     */
    private boolean timerRunning;
    protected C cachedResult;
    protected String slotId;
    /**
     * The wait window in milliseconds. requestAds copies it from the response, and it is passed
     * straight to the handler as the delay.
     */
    protected int waitTime;
    /**
     * Set once a result or a final failure has been delivered, and also on destroy. It turns the
     * timeout and any further fills into no-ops for delivery.
     */
    private boolean finished;
    /**
     * True when loadFromCache found cached ads and delivered them. After that, fills only top up
     * the cache, and a run where every ad fails reports no error.
     */
    private boolean cacheMode;
    private int failCount;
    /**
     * Ads created by the latest requestAds call. Its size is the total that onAdFailed compares
     * the failure count against.
     */
    private ArrayList<T> pendingAds = new ArrayList<>();

    /**
     * Registered on the ad cache in the constructor and removed in destroy. It only logs an expiry
     * event for this slot.
     */
    private AdCache.AdCacheExpiredWatcher watcher = new AdCache.AdCacheExpiredWatcher() {
        @Override
        public void onExpired(ICacheAd ad) {
            AdLogUtil.Log().d("ssp", "ad expired");
            EventTrack.getInstance().logEventAdExpired(new TrackInfor(ad.getCid(), CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                    TAdManager.getAppToken(), TAdManager.getAppId(), slotId, ad.getAdType(), ad.getAdSource(), ad.getPlacementId(),
                    AdNetUtil.getNetworkType(), 0, 0));
        }
    } ;

    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructs the
     * loader.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1000 is the wait timeout; other message ids are delayed loads of an ad
            if(msg.what == 1000) {
                // If a result was already delivered, or the loader has been destroyed, the timeout
                // does nothing.
                if(finished || requestBody == null)return;
                AdLogUtil.Log().d("ssp", "return user cache ad  ");
                useCachedAd();
            }else if(msg.obj instanceof Iad) {
                Iad ad = (Iad)msg.obj;
                ad.loadAd();
            }
        }
    };


    /**
     * getAdCache is called here, before any subclass fields are initialised, so its implementation
     * must not depend on them.
     */
    public CacheAdLoader(String slotId, TAdRequestBody requestBody) {
        this.requestBody = requestBody;
        this.slotId = slotId;
        getAdCache().registerWatcher(watcher);
    }

    public void setWaitTime(int waitWindow) {
        this.waitTime = waitWindow;
    }

    /**
     * Returns true when at least one ad was started. When nothing is requested, it returns the
     * cacheMode field set by loadFromCache instead.
     */
    public boolean requestAds(Context context, @NonNull ResponseBody response) {
        pendingAds.clear();
        setWaitTime(response.getCwaittime());
        List<NetWork> nl = response.getNetwork();
        if (nl == null || nl.size() == 0) {
            AdLogUtil.Log().e("ssp", "soltId:" + slotId + "no network");
            return false;
        }

        // Sorts by ascending priority value, so a network with priority 1 is requested before one
        // with priority 3.
        Collections.sort(nl, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePriority((NetWork) o1, (NetWork) o2);
            }

            public int comparePriority(NetWork t1, NetWork t2) {
                return t1.getPriority() - t2.getPriority();
            }
        });

        // A local flag, separate from the field. It becomes true once any earlier network in
        // sorted order has ads cached for this slot.
        boolean cacheMode = false;
        for(NetWork n: nl) {
            if(requestBody.hasFlag(2) && cacheMode && n.getDelay() > 0) {
                // 之前的DSP在缓存池有广告，并且有延迟时间，暂时不填充
                AdLogUtil.Log().e("ssp", "network delay  not auto fill , id = " + n.getDelay());
                continue;
            }
            // 是否有缓存
            cacheMode = cacheMode || getAdCache().getAdNum(slotId, n.getId(), n.getPmid()) > 0;
            // The cap is clamped to getMaxPerNetwork and then raised to at least 1. With the
            // default maximum of 1 and a cap of 0 the result is 1; with a maximum of 3 and a cap
            // of 5 it is 3.
            int cap = Math.min(getMaxPerNetwork(), n.getCap());
            int rn = Math.max(1, cap);

            // Subtracts the ads already cached for this network and placement. For example, rn 3
            // with 2 cached requests 1, and a full cache skips the network.
            int neededNum = getNeededNum(response.getSlotid(), n.getId(), n.getPmid(), rn);
            if (neededNum <= 0) {
                AdLogUtil.Log().e("ssp", "need number <= 0");
                continue;
            }
            T ad = createAd(context, n, response, neededNum);
            if (ad == null) {
                AdLogUtil.Log().e("ssp", "soltId:" + slotId + " create execute:" + n.getId() + " fail");
                continue;
            }
            AdLogUtil.Log().i("ssp", "start request ad  slotId:" + slotId
                    + " adSource:" + ad.getAdSource() + " pmid:" + n.getPmid() + " request num:" + neededNum);
            ad.setDelay(n.getDelay());
            addPendingAd(ad);
        }

        // Every network was skipped or failed creation, so no load starts, and the timer stops
        // only if a cached result was already delivered.
        if(pendingAds.isEmpty()) {
            if(this.cacheMode) {
                stopTimer();
            }
            return this.cacheMode;
        }
        // 请求广告
        loadAd();
        return true;
    }


    private void addPendingAd(T ad) {
        pendingAds.add(ad);
    }

    @Override
    public void destroy() {
        super.destroy();
        for(T ad: pendingAds) {
            ad.stopLoader();
        }
        pendingAds.clear();
        getAdCache().unRegisterWatcher();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        finished = true;
        clearCache();
        lastAd = null;
        scheduledDelays.clear();
    }

    /**
     * Holds each distinct delay in seconds. These values double as handler message ids, so
     * cancelScheduled can remove every pending delayed load.
     */
    private ArrayList<Integer> scheduledDelays = new ArrayList<>();

    private void recordDelay(int delay) {
        if(scheduledDelays.contains(delay))return;
        scheduledDelays.add(delay);
    }

    /**
     * Removes every delayed load that has not fired yet. It is called after any fill, so once one
     * ad fills, the delayed networks are never started.
     */
    private void cancelScheduled() {
        for(int d: scheduledDelays) {
            mHandler.removeMessages(d);
        }
    }


    /**
     * For example, a delay of 5 sends message id 5 carrying the ad after 5000 ms, and
     * handleMessage then calls its loadAd.
     */
    private void sendDelayedLoad(@NonNull T ad, int seconds) {
        recordDelay(seconds);
        Message msg = mHandler.obtainMessage(seconds, ad);
        mHandler.sendMessageDelayed(msg, seconds * 1000);
    }




    /**
     * Gives each pending ad its own request body with a CacheListener bound to that ad, then loads
     * it at once or after its delay. A destroyed loader has no body, so nothing starts.
     */
    @Override
    public void loadAd() {
        if (requestBody == null) return;
        for (T ad: pendingAds) {
            int delay = ad.getDelay();
            ad.setRequestBody(buildRequestBody(requestBody, ad));
            if (delay > 0) {
                sendDelayedLoad(ad, delay);
            } else {
                ad.loadAd();
            }
        }
    }

    /**
     * Removes any earlier timeout first, so the window counts from the latest call.
     */
    protected void scheduleCacheTimeout() {
        if(mHandler != null) {
            mHandler.removeMessages(1000);
            mHandler.sendEmptyMessageDelayed(1000, waitTime);
        }
    }

    /**
     * An ad is top priority when no pending ad has a lower priority value. Ties still count as
     * top, so two ads with priority 1 both qualify.
     */
    protected boolean isHighestPriority(T ad) {
        for(T a: pendingAds) {
            if(a.getPriority() < ad.getPriority()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Marks delivery as done, builds the result through the subclass hook (null by default), then
     * passes it to notifyAlliance and after that to onCacheLoaded.
     */
    protected final void useCachedAd() {
        finished = true;
        cachedResult = createCacheResult();
        notifyAlliance(cachedResult, requestBody);
        onCacheLoaded(cachedResult);
    }

    public boolean canShow() {
        return getAdCache().hasAds(slotId) || cachedResult != null;
    }

    protected final void onLoadFailed(TAdErrorCode e) {
        finished = true;
        notifyAllianceError(e);
    }

    /**
     * A list result is removed as a batch; any other value is cast to a single cache ad.
     */
    protected final void removeCache(C obj) {
        if(obj instanceof ArrayList) {
            getAdCache().removeCaches(slotId, (ArrayList)obj);
        }else {
            getAdCache().removeCache(slotId, (ICacheAd)obj);
        }
    }


    protected final void addCache(C obj) {
        if(obj == null) return;
        if(obj instanceof ArrayList) {
            getAdCache().addCaches(slotId, (ArrayList)obj);
        }else {
            getAdCache().addCache(slotId, (ICacheAd)obj);
        }
    }


    protected int getNeededNum(String slotId, int netWorkId, String pmid, int totalCapCount) {
        return totalCapCount - getAdCache().getAdNum(slotId, netWorkId, pmid);
    }

    /**
     * The subclass destroys the result before it is taken out of the cache.
     */
    public void clearCache() {
        destroyCached(cachedResult);
        removeCache(cachedResult);
        cachedResult = null;
    }


    public C getResult() {
        return cachedResult;
    }


    protected void notifyAllianceError(TAdErrorCode e) {
        if(requestBody != null && requestBody.getAllianceListener() != null)
            requestBody.getAllianceListener().onAllianceError(e);
    }

    protected boolean hasCache() {
        return getAdCache().hasAds(slotId);
    }


    /**
     * Must run on the main thread. If the slot has cached ads, a result is delivered at once. The
     * return value tells the caller whether to go on to requestAds: true when nothing was cached,
     * or with flag 2 even when it was, and false once the loader is destroyed.
     */
    public boolean loadFromCache() {
        if(Looper.getMainLooper() != Looper.myLooper()) throw new RuntimeException("cache mode must load int main thread!");
        cacheMode = hasCache();
        if(cacheMode) {
            AdLogUtil.Log().d("ssp", "return cache ad ");
            useCachedAd();
        }
        return requestBody != null
                ?
                (requestBody.hasFlag(2) || !cacheMode)
                :
                false;
    }


    /**
     * The fill is stored in the cache before any check, so fills that arrive after delivery, or in
     * cache mode, still refill the pool.
     */
    private void onAdLoaded(@NonNull CacheAdLoader<T, C>.CacheListener listener) {
        stopTimer();
        C cres = listener.getLoadedResult();
        Iad ia = listener.getAd();
        addCache(cres);
        if(finished || requestBody == null || cacheMode)return;

        if(requestBody.hasFlag(8)) {
            // return use cache ad;
            useCachedAd();
        }else if(isHighestPriority((T) ia)) {
            // highest priority ad filled, no need to wait;
            cancelTimer();
            useCachedAd();
        }else if(!timerRunning) {
            timerRunning = true;
            scheduleCacheTimeout();
        }
    }


    protected void cancelTimer() {
        if(mHandler != null)
            mHandler.removeMessages(1000);
    }

    /**
     * Counts failures against the current pending list. For example, with 3 pending ads the third
     * failure ends the load, and the error reaches the caller only if no cached result was
     * delivered.
     */
    private void onAdFailed(TAdErrorCode e) {
        failCount ++;
        int psize =  pendingAds.size();
        if(failCount >= psize && psize > 0) {
            stopTimer();
            if(!cacheMode)
                onLoadFailed(e);
        }
    }


    /**
     * Builds a fresh body for each ad. Its listener is a CacheListener for that ad, and only the
     * image-URL and interstitial-by-apk settings are copied from the caller's body.
     */
    protected TAdRequestBody buildRequestBody(@NonNull TAdRequestBody parent, T ad) {
        CacheListener listener = new CacheListener(null, ad);
        return new TAdRequestBody.AdRequestBodyBuild()
                .setAllianceListener(listener)
                .setReturnUrlsForImageAssets(parent.isUrlForImage())
                .showInterstitialAdByApk(parent.isShowInterstitialAdByApk())
                .build();
    }


    /**
     * Listens to one ad, keeps what that ad filled and routes its fills and errors back into the
     * loader.
     */
    protected class CacheListener extends BaseAdLoader.ForwardingListener {
        private C loadedResult;
        private T ad;
        public CacheListener(@NonNull TAdRequestBody requestBody, T ad) {
            super(requestBody);
            this.ad = ad;
        }

        public C getLoadedResult() {
            return loadedResult;
        }

        public T getAd() {
            return ad;
        }

        @Override
        public void onAllianceLoad(List<TAdNativeInfo> tAdNativeInfoList) {
            // The list form stores the native info list as the result, while the no-argument form
            // below stores the ad itself.
            loadedResult = (C) tAdNativeInfoList;
            onAdLoaded(this);
            // Runs after onAdLoaded, so any delayed loads still waiting are dropped as soon as one
            // ad fills.
            cancelScheduled();
            AdLogUtil.Log().d("ssp", "ad fill");
            if (ad != null) {
                EventTrack.getInstance().logEventAdPoolFill(new TrackInfor(ad.getCid(), CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(), slotId, ad.getAdType(), ad.getAdSource(), ad.getPlacementId(),
                        AdNetUtil.getNetworkType(), 0, 0));

            }
        }

        @Override
        public void onAllianceLoad() {
            loadedResult = (C)ad;
            onAdLoaded(this);
            cancelScheduled();
            AdLogUtil.Log().d("ssp", "ad fill");
            if (ad != null) {
                EventTrack.getInstance().logEventAdPoolFill(new TrackInfor(ad.getCid(), CarrierUtil.getSdkVersion(), AppUtils.getVersionCode(),
                        TAdManager.getAppToken(), TAdManager.getAppId(), slotId, ad.getAdType(), ad.getAdSource(), ad.getPlacementId(),
                        AdNetUtil.getNetworkType(), 0, 0));
            }
        }

        @Override
        public void onAllianceError(TAdErrorCode tAdErrorCode) {
            AdLogUtil.Log().e("ssp", "request ad fail adSource:" + ad.getAdSource());
            onAdFailed(tAdErrorCode);
        }
    }

    protected abstract T createAd(@NonNull Context context, @NonNull NetWork network, @NonNull ResponseBody response, int numberToRequest);
    /**
     * The cache behind all the slot counts and the add and remove calls in this loader; it must be
     * non-null.
     */
    protected abstract @NonNull <Y extends ICacheAd> AdCache<Y> getAdCache();
    protected abstract void notifyAlliance(@NonNull C result, TAdRequestBody body);
    protected abstract void destroyCached(C ad);
    protected abstract void onCacheLoaded(@NonNull C result);

    /**
     * The default gives a null result, and subclasses override it to build what useCachedAd
     * delivers.
     */
    protected C createCacheResult() {
        return null;
    }

    /**
     * The upper bound on how many ads one network is asked for in a single request.
     */
    protected int getMaxPerNetwork() {
        return 1;
    }

}
