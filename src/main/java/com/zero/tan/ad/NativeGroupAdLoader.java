/*
 * Loads a group of native ads from a supplied list of ad items, drops items whose title or data
 * match sensitive keywords, converts the rest into native info objects and hands them to a
 * listener, optionally after caching their images. Callers set the items, placement id and
 * callback before loadAd. loadAd then either returns the list directly or waits for
 * ImageCacheUtil, once for all images or once per ad depending on the flags. Afterwards
 * registerNativeViews links an info back to its item by cId, reports impressions and installs
 * click and touch listeners, and clicks open the landing page and send tracking. destroy drops the
 * callback, listeners and items.
 */
package com.zero.tan.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.DisplayUtils;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.tan.ad.api.AdListenerAdapter;
import com.zero.tan.ad.api.NativeAdCallback;
import com.zero.tan.config.AdConfig;
import com.zero.tan.data.impl.TanAthenaTracker;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.utils.ImageCacheUtil;
import com.zero.tan.utils.AdClickHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自有NativeGroup广告加载类
 */
public class NativeGroupAdLoader implements NativeAdCallback {

    /**
     * Bit tested by hasFlag. With flags 3 (1|2), hasFlag(2) gives 3&2=2, so each ad's images are
     * cached and delivered on their own. With the default 1 the test gives 1&2=0, so all images
     * are cached in one batch.
     */
    public static final int FLAG_EACH_CACHE = 1 << 1;// 逐个缓存

    /**
     * 标志位：1 为缓存图片，2 为逐个缓存（否则一次全部缓存），默认全部缓存
     */
    private int flags;

    /**
     * Placement id passed to the image cache, the landing page handlers and the tracking events.
     * It stays null until setPlacementId is called.
     */
    private String mPlacementId;
    /**
     * 广告数据实体
     */
    private List<AdItem> adItems;
    /**
     * 监听回调
     */
    private AdListenerAdapter callback;
    /**
     * 已注册点击的视图(key:广告信息,value:可点击视图列表)
     */
    private Map<TaNativeInfo, List<View>> clickViews = new HashMap<>();
    /**
     * 触摸记录
     */
    private float touchX = -1;
    /**
     * Both coordinates stay -1 until a registered view sees ACTION_DOWN.
     */
    private float touchY = -1;

    /**
     * 由广告数据转换得到的广告信息列表
     */
    private List<TaNativeInfo> nativeInfos = null;
    /**
     * 是否预缓存
     */
    private boolean preCache = true;

    /**
     * Passed to AdClickHandler when a click opens a deeplink or landing URL. destroy sets it to
     * null.
     */
    private InterceptListener landingListener;


    /**
     * Only the lowest bit is set, so FLAG_EACH_CACHE is off and preCacheImages caches everything
     * in one batch unless setFlags is called later.
     */
    public NativeGroupAdLoader() {

        // 默认缓存图片
        setFlags(1);
    }

    /**
     * Requires setAdItems and setCallback first. The list given to setAdItems is filtered in
     * place, so the caller's own list also loses sensitive items. An empty or fully filtered list
     * ends in onLoadError. Otherwise results come through onNativeList, onNativeInfo or onError.
     */
    public void loadAd() {

        if (null == adItems || adItems.size() <= 0) {

            Loggers.tanLogger.error("自有NativeGroup开始加载失败，adItems为空或者大小为0");
            reportError(1002);
            return;
        }

        // Filtering runs before conversion, so blocked items never become native infos and
        // findAdItem cannot match them later.
        removeSensitive(adItems);
        Loggers.tanLogger.debug("自有NativeGroup开始加载失败，关键字屏蔽后条数：" + adItems.size());

        if (adItems.size() <= 0) {
            reportError(1003);
            Loggers.tanLogger.error("自有NativeGroup开始加载失败，所有都被关键字屏蔽");
            return;
        }

        // 转换为广告信息列表
        nativeInfos = com.zero.tan.utils.AdClickHandler.toNativeInfoList(adItems);

        /**
         * 是否缓存图片
         */
        if (hasFlag(1)) {
            Loggers.tanLogger.debug("自有NativeGroup设置为缓存图片");
            // With caching on, results reach the listener only from the ImageCacheUtil callbacks,
            // and nothing is sent from here.
            preCacheImages(nativeInfos);
        } else {
            Loggers.tanLogger.debug("自有NativeGroup设置为不缓存图片，直接返回广告信息");

            callback.onNativeList(nativeInfos);
        }
    }

    /**
     * Skipped without notice when no callback is set, for example after destroy.
     */
    public void reportError(int errorCode) {

        if (null != callback) {
            callback.onLoadError(errorCode);
        }
    }

    /**
     * Stays null until loadAd gets past both empty checks.
     */
    public List<TaNativeInfo> getNativeInfos() {
        return nativeInfos;
    }

    /**
     * Matches are collected first and removed afterward, because removing from adItems inside the
     * for-each loop could throw ConcurrentModificationException. An item is removed if either its
     * title or its data is sensitive.
     */
    private void removeSensitive(List<AdItem> adItems) {

        if (null == adItems || adItems.size() <= 0) {
            return;
        }
        // 提取需要过滤掉的项
        List<AdItem> removeList = new ArrayList<>();
        for (AdItem temp : adItems) {

            if (AdConfig.isSensitive(temp.getTitle()) || AdConfig.isSensitive(temp.getData())) {

                removeList.add(temp);
            }
        }

        // 一次性删除
        if(removeList.size() > 0){

            adItems.removeAll(removeList);
        }
        removeList.clear();
    }

    /**
     * 预缓存广告图片
     */
    private void preCacheImages(final List<TaNativeInfo> nativeInfos) {

        // An empty list returns without any callback, so in that case the listener hears nothing.
        if (null == nativeInfos || nativeInfos.size() <= 0) {

            Loggers.tanLogger.error("自有 nativeGroup 无缓存图片对象");
            return;
        }


        // One cache request is made per ad. Each success delivers that single info through
        // onNativeInfo and each failure forwards onError, so the listener may get several calls
        // that mix successes and errors.
        if (hasFlag(FLAG_EACH_CACHE)) {

            Loggers.tanLogger.debug("自有NativeGroup设置为逐个缓存图片");

            for (final TaNativeInfo nativeInfo : nativeInfos) {

                ImageCacheUtil.cacheImageList(mPlacementId,
                        7, collectImages(nativeInfo),
                        new ImageCacheUtil.ImageCacheCallback() {

                            @Override
                            public void onSuccess() {

                                Loggers.tanLogger.debug("自有 nativeGroup 图片逐个缓存完成，" + nativeInfo.getImage());

                                if (null != callback) {

                                    callback.onNativeInfo(nativeInfo);
                                }
                            }

                            @Override
                            public void onError(AdError errorCode) {

                                Loggers.tanLogger.debug("自有 nativeGroup 图片缓存失败,errorCode:" + errorCode);

                                if (null != callback) {

                                    callback.onError(errorCode);
                                }
                            }
                        });

            }
        } else {

            Loggers.tanLogger.debug("自有NativeGroup设置为全部缓存图片");

            // One request covers all images. The whole list is delivered only when the batch
            // succeeds; otherwise onError is forwarded and no info is delivered from this path.
            ImageCacheUtil.cacheImageList(mPlacementId,
                    7, collectAllImages(nativeInfos),
                    new ImageCacheUtil.ImageCacheCallback() {

                        @Override
                        public void onSuccess() {

                            Loggers.tanLogger.debug("自有 nativeGroup 图片缓存完成");

                            if (null != callback) {

                                callback.onNativeList(nativeInfos);
                            }
                        }

                        @Override
                        public void onError(AdError errorCode) {

                            Loggers.tanLogger.debug("自有 nativeGroup 图片缓存失败,errorCode:" + errorCode);

                            if (null != callback) {

                                callback.onError(errorCode);
                            }
                        }
                    });
        }
    }

    /**
     * 收集图片
     */
    private List<TaNativeInfo.Image> collectAllImages(List<TaNativeInfo> nativeInfos) {

        // Images are queued per ad as main image, then icon. With preCache on, 3 ads give 6
        // images; with it off, only the 3 icons. Each queued main image is first flagged with
        // setNeedPreCache(true).
        List<TaNativeInfo.Image> images = new ArrayList<>();
        for (TaNativeInfo nativeInfo : nativeInfos) {

            if (preCache) {
                nativeInfo.getImage().setNeedPreCache(true);
                images.add(nativeInfo.getImage());
            }
            images.add(nativeInfo.getIconImage());
        }
        return images;
    }

    /**
     * Single-ad form of collectAllImages, with the same order and flagging.
     */
    private List<TaNativeInfo.Image> collectImages(TaNativeInfo nativeInfo) {

        List<TaNativeInfo.Image> images = new ArrayList<>();
        if (preCache) {
            nativeInfo.getImage().setNeedPreCache(true);
            images.add(nativeInfo.getImage());
        }
        images.add(nativeInfo.getIconImage());
        return images;
    }


    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

    public void setCallback(AdListenerAdapter callback) {
        this.callback = callback;
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    /**
     * The callback is cleared first, so cache callbacks that finish afterward find it null and are
     * dropped. All registered views lose their listeners before the items are cleared. Because
     * clear also empties the caller's list, later registerNativeViews calls find no item.
     */
    public void destroy() {

        if (null != callback) {
            callback = null;
        }

        clearClickListeners();

        if (null != adItems) {

            adItems.clear();
            adItems = null;
        }

        landingListener = null;

        clickViews.clear();

        Loggers.tanLogger.debug("自有NativeGroup destroy");

    }

    /**
     * 广告点击监听
     */
    private class ClickListener implements View.OnClickListener {

        /**
         * Item captured at registration, so clicks use it directly instead of looking it up by cId
         * again.
         */
        private AdItem clickedItem;

        ClickListener(AdItem adItem) {
            this.clickedItem = adItem;
        }

        @Override
        public void onClick(View v) {

            if (clickedItem == null) {

                Loggers.tanLogger.warn("adItem为空");
                return;
            }
            Loggers.tanLogger.debug("自有nativeGroup被点击");

            long nowTime = System.currentTimeMillis();
            // lastClickTime is a single field of the loader, so the two-second guard covers every
            // registered view of every ad. A click 1000 ms after an accepted click on any ad is
            // ignored. The field starts at 0, so the first click always passes. It is stored only
            // after opening and reporting succeed, so a click that throws leaves the guard open.
            if (nowTime - lastClickTime > 2000) {

                try {
                    // 打开落地页
                    openLanding(v.getContext(), clickedItem);

                    if (clickedItem.getClkUrlsList() != null) {
                        // touchX and touchY hold the last ACTION_DOWN from any registered view, or
                        // -1 if none was seen.
                        AdTracker.reportClicks("", clickedItem.getClkUrlsList(), clickedItem.getCacheNum(), touchX, touchY);
                    }
                    if (null != callback) {
                        callback.onAdEnd();
                    }
                    lastClickTime = nowTime;
                    reportClick();
                } catch (Exception e) {
                    Loggers.tanLogger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Milliseconds, shared by all ClickListener instances.
     */
    private long lastClickTime;

    /**
     * 记录触摸
     */
    private class TouchListener implements View.OnTouchListener {
        /**
         * Returns false so the event is not consumed and the view still delivers its click to
         * ClickListener, which reads the coordinates saved here.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // These are raw screen coordinates, not view-relative ones, in the same space
                    // as the screen size sent by reportClick.
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                }
                break;
            }
            return false;
        }
    }

    /**
     * 解绑单个广告已注册的点击视图
     */
    private void unregisterMyView(TaNativeInfo nativeInfo) {
        // The entry is removed only when its list is non-empty; a null or empty list stays in the
        // map.
        if (clickViews.containsKey(nativeInfo)) {
            List<View> clickableViews = clickViews.get(nativeInfo);
            if (clickableViews != null) {
                if (clickableViews.size() > 0) {
                    for (View clickView : clickableViews) {
                        clickView.setOnClickListener(null);
                        clickView.setOnTouchListener(null);
                    }
                    clickViews.remove(nativeInfo);
                    Loggers.tanLogger.debug("自有NativeGroup 反注册单个View");
                }
            }
        }
    }

    /**
     * Linear search by cId that returns the first match. It returns null for a null info, a blank
     * cId or an empty item list.
     */
    private AdItem findAdItem(TaNativeInfo nativeInfo) {
        if (nativeInfo != null) {
            String cId = nativeInfo.getcId();
            if (adItems != null && !adItems.isEmpty() && !TextUtils.isEmpty(cId)) {
                for (AdItem item : adItems) {
                    if (item != null && cId.equals(item.getcId())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 注册可点击视图，并上报曝光
     */
    @Override
    public void registerNativeViews(View container, List<View> touchArea,
                                    TaNativeInfo nativeInfo) {

        // Each call reports impressions again, both to the item's imptrackers and as an imp event,
        // so calling it twice for one ad counts two impressions.
        AdItem adItem = findAdItem(nativeInfo);
        if (null != adItem) {

            if (null != adItem.getImptrackers()) {
                AdTracker.reportImpressions("", adItem.getImptrackers(),
                        adItem.getCacheNum());
            }
            // 曝光埋点
            reportImpression(-1,adItem.getCacheNum());

            if (touchArea != null) {
                // The caller's list itself is stored. A later call for the same info replaces the
                // entry, and clearClickListeners and unregisterMyView reach only the views in the
                // stored list.
                clickViews.put(nativeInfo, touchArea);
                for (View item : touchArea) {
                    item.setOnClickListener(new ClickListener(adItem));
                    item.setOnTouchListener(new TouchListener());
                }
            }
        } else {
            if (null != callback) {

                // An info with no matching item gets no listeners, and only this error is sent.
                callback.onError(AdError.ILLEGAL_DATA);
            }
        }
    }

    /**
     * 解绑
     */
    public void clearClickListeners() {

        // Both listeners are detached from every stored view before the map is emptied.
        for (Map.Entry<TaNativeInfo, List<View>> entry : clickViews.entrySet()) {
            List<View> touchArea = entry.getValue();
            if (touchArea == null) {
                continue;
            }
            for (View item : touchArea) {
                item.setOnClickListener(null);
                item.setOnTouchListener(null);
            }
        }
        clickViews.clear();
        Loggers.tanLogger.debug("自有NativeGroup 反注册");
    }

    @Override
    public void bindNativeInfo(TaNativeInfo taNativeInfo) {

        // Binding an info only detaches its earlier registered views; it does not register new
        // ones.
        unregisterMyView(taNativeInfo);
    }

    public void setLandingListener(@NonNull InterceptListener listener) {
        this.landingListener = listener;
    }

    /**
     * Joins the impression tracker URLs of every item with no separator: trackers a and b on one
     * item and c on another give abc. It covers all items of the loader, not only the one being
     * shown.
     */
    private String buildImpTrackUrls() {

        StringBuilder urls = new StringBuilder();
        if (adItems != null && adItems.size() > 0) {
            for (AdItem data : adItems) {
                if (data != null) {
                    List<ImptrackersBean> trackers = data.getImptrackers();
                    if (trackers != null && trackers.size() > 0) {
                        for (ImptrackersBean bean : trackers) {
                            urls.append(bean.getUrl());
                        }
                    }
                }
            }
        }
        return urls.toString();
    }

    /**
     * Joins the click URLs of all items in the same way.
     */
    private String buildClickTrackUrls() {


        StringBuilder urls = new StringBuilder();

        if (adItems != null && adItems.size() > 0) {
            for (AdItem data : adItems) {
                if (data != null) {
                    List<ClickUrlBean> trackers = data.getClkUrlsList();
                    if (trackers != null && trackers.size() > 0) {
                        for (ClickUrlBean bean : trackers) {
                            urls.append(bean.getUrl());
                        }
                    }
                }
            }
        }
        return urls.toString();
    }

    /**
     * DiskCache converts cacheNum to an int. registerNativeViews passes -1 as the render type.
     */
    private void reportImpression(int renderType, String cacheNum) {

        TanAthenaTracker.getInstance().track("imp", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 7)
                .putInt("render", renderType)
                .putInt("cache_num", DiskCache.getInstance().toInt(cacheNum))
                .putString("rid", "")
                .putString("track_url", buildImpTrackUrls())
                .putInt("rts", -1));
    }

    /**
     * x and y are truncated to int, and both stay -1 if no ACTION_DOWN was recorded.
     */
    private void reportClick() {

        TanAthenaTracker.getInstance().track("click", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 7)
                .putInt("x", (int) touchX)
                .putInt("y", (int) touchY)
                .putString("screen", DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight())
                .putString("dpi", "" + DisplayUtils.getDensityDpi())
                .putString("rid", "")
                .putString("track_url", buildClickTrackUrls())
                .putInt("rts", -1));
    }

    /**
     * A deeplink takes priority, with the landing URL as its fallback. With neither set, nothing
     * opens, though the caller still reports the click and calls onAdEnd.
     */
    private void openLanding(Context context, AdItem adItem) {

        if (null != adItem && null != context) {

            if (!TextUtils.isEmpty(adItem.getDeeplink())) {

                AdClickHandler.openWithFallback(context, mPlacementId, adItem.getDeeplink(),
                        adItem.getLanding_url(), 0, landingListener, adItem.getWebview(), adItem, 7);
            } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {

                AdClickHandler.handleLandingUrl(context, mPlacementId, adItem.getLanding_url(), landingListener,
                        adItem.getWebview(), adItem, 7);
            }
        }
    }

    /**
     * 设置是否预缓存图片
     */
    public void setPreCache(boolean preCache) {

        // Read while images are collected inside loadAd, so it must be set before loadAd to take
        // effect.
        this.preCache = preCache;
    }


    /**
     * Replaces all bits. Pass 1 | FLAG_EACH_CACHE to keep image caching and cache per ad. Passing
     * 0 or 2 alone fails the bit-1 test, so the list goes straight to onNativeList without
     * caching.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True only when every bit of flag is set, so it also works for masks with several bits.
     */
    private boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }
}
