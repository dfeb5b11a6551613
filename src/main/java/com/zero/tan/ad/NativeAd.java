/*
 * Turns one AdItem into a native-ad info object, caches its images, and then reports it loaded,
 * leaving rendering to the app. The call order is setAdItem, setPlacementId and setListener, then
 * loadAd. Once onNativeInfo arrives, the app passes the info and its views to registerNativeViews,
 * which reports the impression and attaches touch and click listeners. The touch listener records
 * the raw press position that the click listener later reports with the click. bindNativeInfo
 * removes those listeners again, and destroy drops the item so later clicks are ignored.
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
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.utils.AdClickHandler;
import com.zero.tan.utils.ImageCacheUtil;
import com.zero.tan.utils.NoOpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements NativeAdCallback so the app can hand its rendered views back for impression and click
 * handling.
 */
public class NativeAd implements NativeAdCallback {

    private String mPlacementId;
    private AdItem adItem;
    private AdListenerAdapter listener;
    /**
     * Holds the registered views for each info so bindNativeInfo can find them and clear their
     * listeners. Lookups depend on TaNativeInfo's equals and hashCode.
     */
    private Map<TaNativeInfo, List<View>> viewsByInfo = new HashMap<>();
    /**
     * Raw screen position of the last press, shared by every registered view. It stays -1 until a
     * touch arrives and is sent with click trackers and the click event.
     */
    private float clickX = -1;
    private float clickY = -1;
    private InterceptListener clickHandler;
    /**
     * Built by loadAd from adItem and returned by getNativeInfo. It is null before loading or when
     * the conversion fails.
     */
    private TaNativeInfo nativeInfo = null;
    /**
     * When true, the main image is marked for pre-cache and cached together with the icon. When
     * false, only the icon is cached.
     */
    private boolean needPreCache = true;
    /**
     * Starts at zero, so the first click always passes the 2000 ms check.
     */
    private long lastClickTime; // 用于onClick 防抖

    /**
     * A missing item or a failed conversion gives load error 1002 and NATIVE_LOAD_FAILED. A title
     * or description flagged by AdConfig gives 1003 and SENSITIVE_CONTENT. Otherwise the images
     * are cached, and the info is delivered only when caching succeeds.
     */
    public void loadAd() {
        if (null != adItem) {
            NoOpUtil.noOp("self", mPlacementId, "LoadAd", "native");
            nativeInfo = AdClickHandler.castToNativeInfo(adItem);
            if (null != nativeInfo) {
                Loggers.tanLogger.d("自有 native 加载成功");
                // Either field being flagged rejects the ad before any image is downloaded.
                if (AdConfig.isSensitive(nativeInfo.getTitle())
                        || AdConfig.isSensitive(nativeInfo.getDescription())) {
                    Loggers.tanLogger.e("自有 native 加载成功，但被屏蔽");
                    reportError(1003);

                    if (listener != null) {
                        listener.onError(AdError.SENSITIVE_CONTENT);
                    }
                    return;
                }

                // Images are cached under this placement. The 3 is the same ad type value this
                // class sends in its tracking events.
                ImageCacheUtil.cacheImageList(mPlacementId, 3,
                        buildImages(nativeInfo), new ImageCacheUtil.ImageCacheCallback() {
                            @Override
                            public void onSuccess() {
                                Loggers.tanLogger.d("自有 native 图片缓存完成");
                                notifyLoaded(nativeInfo);
                            }

                            @Override
                            public void onError(AdError error) {
                                // A cache failure reaches onError without a reportError code.
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }
                        });


            } else {
                Loggers.tanLogger.d("自有 native 加载失败");
                reportError(1002);
                if (listener != null) {
                    listener.onError(AdError.NATIVE_LOAD_FAILED);
                }
            }
        } else {
            Loggers.tanLogger.e("自有 native AdItem为空，开始加载失败");
            reportError(1002);
            if (listener != null) {
                listener.onError(AdError.NATIVE_LOAD_FAILED);
            }
        }

    }

    public TaNativeInfo getNativeInfo() {
        return nativeInfo;
    }

    public void reportError(int reason) {
        if (listener != null) {
            listener.onLoadError(reason);
        }
    }

    /**
     * The listener gets the info before the item check, so onNativeInfo still fires if destroy ran
     * while images were caching. Only the Loaded stage call is skipped then.
     */
    private void notifyLoaded(TaNativeInfo nativeInfo) {
        if (listener != null) {
            listener.onNativeInfo(nativeInfo);
        }
        if (null == adItem) {
            Loggers.tanLogger.e("onAdLoaded  AdItem 为空");
            return;
        }
        NoOpUtil.noOp("self", mPlacementId, "Loaded", "native");
    }

    /**
     * Always returns true and checks no state.
     */
    public boolean canShow() {
        return true;
    }

    /**
     * Acts only when the info's cId is present and equals the current item's cId, so info from
     * another ad, or after destroy, is ignored. The impression is reported every time this check
     * passes, even if views is null.
     */
    @Override
    public void registerNativeViews(View container, List<View> views, TaNativeInfo nativeInfo) {


        if (nativeInfo == null || null == nativeInfo.getcId() || null == adItem || null == adItem.getcId()
                || !nativeInfo.getcId().equals(adItem.getcId())) {
            return;
        }
        if (null != adItem && adItem.getImptrackers() != null) {
            AdTracker.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }

        // Native impressions send -1 as the render type.
        trackImpression(-1, adItem.getCacheNum());

        if (listener != null) {
            NoOpUtil.noOp("self", mPlacementId, "Show", "native");
            listener.onAdExpose();
        }

        if (null != views) {
            // Stored so bindNativeInfo can detach these listeners later.
            viewsByInfo.put(nativeInfo, views);

            for (View view : views) {
                view.setOnTouchListener(new TouchListener());
                // Each view gets its own listeners. The click listener keeps the item that was
                // current at registration.
                view.setOnClickListener(new ClickListener(adItem));
            }

        }


    }

    /**
     * For a matching info with stored, non-empty views, clears each view's click and touch
     * listeners and removes the entry. A mismatched cId or an unknown info leaves everything as it
     * is.
     */
    @Override
    public void bindNativeInfo(TaNativeInfo nativeInfo) {

        if (null == nativeInfo || null == nativeInfo.getcId() || null == adItem
                || null == adItem.getcId()) {
            return;
        }
        if (!nativeInfo.getcId().equals(adItem.getcId())) {
            return;
        }
        if (!viewsByInfo.containsKey(nativeInfo)) {
            return;
        }
        List<View> views = viewsByInfo.get(nativeInfo);
        if (views != null && views.size() > 0) {
            for (View view : views) {
                view.setOnClickListener(null);
                view.setOnTouchListener(null);
            }
            viewsByInfo.remove(nativeInfo);
            Loggers.tanLogger.d("自有Native 反注册单个View");
        }
    }


    /**
     * Always returns true.
     */
    public boolean setAdItem(AdItem adItem) {
        this.adItem = adItem;
        return true;
    }

    public void setPlacementId(String adSpaceId) {
        this.mPlacementId = adSpaceId;
    }

    public void setListener(AdListenerAdapter adListener) {
        this.listener = adListener;
    }

    /**
     * Drops the listener, item and click handler. Registered views keep their listeners, but their
     * clicks then stop at the null-item check. nativeInfo and the placement id are kept.
     */
    public void destroy() {

        if (listener != null) {
            listener = null;
        }
        if (adItem != null) {
            adItem = null;
        }

        clickHandler = null;
        Loggers.tanLogger.d("自有Native destroy");
    }


    /**
     * Returns false so the touch is not consumed and the view still produces the click that
     * ClickListener handles.
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                clickX = motionEvent.getRawX();
                clickY = motionEvent.getRawY();
            }
            return false;
        }
    }

    /**
     * Opens and reports using the item captured at registration, but checks the outer item first,
     * so nothing happens after destroy.
     */
    private class ClickListener implements View.OnClickListener {
        private AdItem adItem;

        ClickListener(AdItem ad) {
            this.adItem = ad;
        }

        @Override
        public void onClick(View v) {

            if (null == NativeAd.this.adItem) {
                Loggers.tanLogger.w("mAdItem为空");
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Clicks within 2000 ms of the last handled one are dropped. For example, after a
            // handled click at 0 ms, a click at 1500 ms is ignored and one at 2500 ms is handled.
            if (currentTime - lastClickTime > 2000) {

                try {
                    Loggers.tanLogger.d("自有 Native 点击");
                    NoOpUtil.noOp("self", mPlacementId, "Click", "native");

                    openLanding(v.getContext(), adItem);

                    // Click trackers get the last recorded press position, or -1 and -1 if no
                    // press was seen.
                    if (adItem.getClkUrlsList() != null) {
                        AdTracker.reportClicks("", adItem.getClkUrlsList(),
                                NativeAd.this.adItem.getCacheNum(), clickX, clickY);
                    }

                    trackClick();

                    // A fresh info object is built from the captured item for the click callback,
                    // rather than reusing the stored one.
                    TaNativeInfo nativeInfo = AdClickHandler.castToNativeInfo(adItem);
                    if (listener != null) {
                        listener.onNativeClick(nativeInfo);
                    }

                    // Set only after every step succeeds, so a click that throws does not start
                    // the debounce window.
                    lastClickTime = currentTime;

                } catch (Exception e) {
                    Loggers.tanLogger.e("自有 Native 点击异常");
                }
            }
        }
    }

    public void setClickHandler(@NonNull InterceptListener handler) {
        this.clickHandler = handler;
    }

    /**
     * Joins every impression tracker URL with no separator, giving "" when there is no item or the
     * list is empty.
     */
    private String getImpTrackUrls() {
        StringBuilder click = new StringBuilder();
        if (null != adItem && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
            List<ImptrackersBean> impTrackers = adItem.getImptrackers();
            for (ImptrackersBean b : impTrackers) {
                click.append(b.getUrl());
            }
            return click.toString();
        } else {
            return click.toString();
        }
    }

    /**
     * Joins every click tracker URL with no separator, giving "" when there is no item or the list
     * is empty.
     */
    private String getClickTrackUrls() {
        StringBuilder impression = new StringBuilder();
        if (null != adItem && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
            List<ClickUrlBean> clickUrlBeans = adItem.getClkUrlsList();
            for (ClickUrlBean b : clickUrlBeans) {
                impression.append(b.getUrl());
            }
            return impression.toString();
        } else {
            return impression.toString();
        }
    }

    /**
     * cacheNum is passed in and converted by DiskCache.toInt. Native events send ad type 3, an
     * empty rid and rts -1.
     */
    private void trackImpression(int renderType, String cacheNum) {

        TanAthenaTracker.getInstance().track("imp", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 3)
                .putInt("render", renderType)
                .putInt("cache_num", DiskCache.getInstance().toInt(cacheNum))
                .putString("rid", "")
                .putString("track_url", getImpTrackUrls())
                .putInt("rts", -1)
        );
    }

    /**
     * The coordinates are the raw press position truncated to int, and -1 when no press was
     * recorded.
     */
    private void trackClick() {
        TanAthenaTracker.getInstance().track("click", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 3)
                .putInt("x", (int) clickX)
                .putInt("y", (int) clickY)
                .putString("screen", DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight())
                .putString("dpi", "" + DisplayUtils.getDensityDpi())
                .putString("rid", "")
                .putString("track_url", getClickTrackUrls())
                .putInt("rts", -1)
        );
    }

    /**
     * A non-empty deeplink is opened with the landing URL as fallback. Otherwise a non-empty
     * landing URL is opened, and with neither, nothing happens. The trailing 3 matches this
     * class's ad type.
     */
    private void openLanding(Context ctx, AdItem adItem) {
        if (adItem == null || ctx == null) {
            return;
        }

        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdClickHandler.openWithFallback(ctx, mPlacementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, clickHandler, adItem.getWebview(), adItem, 3);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdClickHandler.handleLandingUrl(ctx, mPlacementId, adItem.getLanding_url(), clickHandler, adItem.getWebview(), adItem, 3);
        }
    }

    /**
     * Example: with needPreCache true the list is [main image, icon], and with false it is [icon].
     * The main image is flagged for pre-cache before it is added.
     */
    private List<TaNativeInfo.Image> buildImages(TaNativeInfo nativeInfo) {

        List<TaNativeInfo.Image> images = new ArrayList<>();
        if (needPreCache) {
            nativeInfo.getImage().setNeedPreCache(true);
            images.add(nativeInfo.getImage());
        }
        images.add(nativeInfo.getIconImage());
        return images;
    }

    /**
     * Only loadAd reads this flag, so it has to be set before loading to take effect.
     */
    public void setNeedPreCache(boolean needPreCache) {
        this.needPreCache = needPreCache;
    }

}
