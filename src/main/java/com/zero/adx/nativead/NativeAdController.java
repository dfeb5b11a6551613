/*
 * Drives one batch of native ads from a NativeAdLoader. loadAds pulls the loader's AdBeans,
 * converts them with AdLauncher, preloads their images and reports the outcome through the
 * loader's native callback. The host then calls bindAdViews for each ad, which reports the
 * impression and tags each clickable view with its AdBean so the click listener can open it
 * through AdLauncher and report the click. The controller holds views only weakly and unhooks them
 * in clearListeners or destroy. adList, nativeInfos and mPlacementId are set by loadAds, so it
 * must run before any binding.
 */
package com.zero.adx.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.athena.config.EventParams;
import com.zero.adx.adapter.NativeAdLoader;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.preload.ImagePreloader;
import com.zero.adx.data.preload.TrackUrlReporter;
import com.zero.adx.report.AdEventReporter;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.util.Loggers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdController {

    /**
     * AdBeans from the last loadAds; findAdBean searches this list by id.
     */
    private List<AdBean> adList;
    private TouchListener touchListener;
    private ClickListener clickListener;
    /**
     * Weak references, so the controller never keeps a detached view alive; the entries are used
     * only to unhook listeners.
     */
    private List<WeakReference<View>> viewRefs = null;
    private float downX = 0;
    private float downY = 0;
    private String mPlacementId;
    private NativeAdLoader adRequest = null;
    List<TaNativeInfo> nativeInfos = null;
    /**
     * Passed unchanged to ImagePreloader.preloadImages.
     */
    private int requestType = 2;
    /**
     * Read by buildImageList during loadAds, so setPreCacheImages must be called before loadAds to
     * take effect.
     */
    private boolean preCacheImages = true;

    public NativeAdController(NativeAdLoader adRequest) {
        viewRefs = new ArrayList<>();
        this.adRequest = adRequest;
    }

    /**
     * Returns true once the image preload has started; onAdListLoaded or onError arrives later
     * from the preload callback. False means onError was already sent: NO_AD for a null or empty
     * list, or error 10000 for an empty conversion result.
     */
    public boolean loadAds() {
        adList = adRequest.getAds();
        mPlacementId = adRequest.getPlacementId();
        boolean success = false;

        if (adList != null && adList.size() > 0) {
            nativeInfos = AdLauncher.toNativeInfoList(adList);
            if (nativeInfos != null && nativeInfos.size() > 0) {
                // The preload is keyed by the first ad's rid and the placement id; the callback
                // looks up the loader's callback only when it fires.
                ImagePreloader.preloadImages(adList.get(0).getRid(), mPlacementId, buildImageList(nativeInfos), new ImagePreloader.PreloadCallback() {
                    @Override
                    public void onSuccess() {
                        if (NativeAdController.this.adRequest.getNativeCallback() != null) {
                            NativeAdController.this.adRequest.getNativeCallback().onAdListLoaded(nativeInfos);
                        }
                    }

                    @Override
                    public void onError(AdError adError) {
                        if (NativeAdController.this.adRequest.getNativeCallback() != null) {
                            NativeAdController.this.adRequest.getNativeCallback().onError(adError);
                        }
                    }
                }, requestType);
                success = true;
            } else {
                if (adRequest.getNativeCallback() != null) {
                    adRequest.getNativeCallback().onError(new AdError(10000, "PlatformUtil.getTadNativeInfoList(mAdBeans) return is empty"));
                }
            }
        } else {
            if (adRequest.getNativeCallback() != null) {
                adRequest.getNativeCallback().onError(AdError.NO_AD);
            }
        }
        return success;
    }


    public List<TaNativeInfo> getNativeInfos() {
        return nativeInfos;
    }


    /**
     * onRendered fires even when clickableViewList is null, but the impression event and the
     * listeners are set up only when a list is given. Each call replaces the shared listener
     * instances, while views bound earlier keep the ones they were given.
     */
    public void bindAdViews(View adView, List<View> clickableViewList, TaNativeInfo tadNativeInfo) {
        AdBean adItem = findAdBean(tadNativeInfo);
        if (adItem == null) {
            Loggers.adxLogger.error("adItem is null");
            return;
        }
        if (adRequest.getNativeCallback() != null) {
            adRequest.getNativeCallback().onRendered();
        }

        touchListener = new TouchListener();
        clickListener = new ClickListener();

        if (clickableViewList != null) {
            String track_url = "";
            // Each impression URL is sent on its own to TrackUrlReporter and also joined into one
            // string for the event; for example, ["a","b"] gives "a;b".
            if (adItem != null && adItem.getImptk() != null && adItem.getImptk().size() > 0) {
                for (String url : adItem.getImptk()) {
                    if (track_url.equals("")) {
                        track_url = url;
                    } else {
                        track_url += ";" + url;
                    }
                    TrackUrlReporter.getInstance().reportTrackUrl(mPlacementId, 3, url, adItem.getImpttl());
                }
            }
            EventParams param = AdEventReporter.buildCommonParams(adItem.getPmid(), adItem.getRid(), 3);
            param.putInt("render", 0);
            param.putString("track_url", track_url);
            AdEventReporter.reportEvent("imp", param);

            for (View view : clickableViewList) {
                // The tag carries the AdBean, so ClickListener can recover the ad from whichever
                // view was clicked.
                view.setTag(adItem);
                attachListeners(view);
            }
        }
    }

    /**
     * Matches TaNativeInfo's sequence id, which AdLauncher.toNativeInfo sets from AdBean.getId; a
     * null info, an empty list or no match gives null.
     */
    private AdBean findAdBean(TaNativeInfo tadNativeInfo) {
        if (tadNativeInfo != null) {
            int id = tadNativeInfo.getSequenceId();
            if (adList != null && !adList.isEmpty()) {
                for (AdBean adItem : adList) {
                    if (adItem != null && id == adItem.getId()) {
                        return adItem;
                    }
                }
            }
        }
        return null;
    }

    //移除view信息
    public void clearListeners() {
        // Views that have already been garbage collected are skipped; the list is emptied either
        // way, so later binds start fresh.
        if (viewRefs != null) {
            for (WeakReference<View> viewWeakReference : viewRefs) {
                if (viewWeakReference != null && viewWeakReference.get() != null) {
                    viewWeakReference.get().setOnClickListener(null);
                    viewWeakReference.get().setOnTouchListener(null);
                }
            }
            viewRefs.clear();
        }
    }

    //添加view信息
    private void attachListeners(View view) {
        if (viewRefs == null) {
            viewRefs = new ArrayList<>();
        }
        viewRefs.add(new WeakReference<>(view));
        view.setOnTouchListener(touchListener);
        view.setOnClickListener(clickListener);
    }

    //销毁时候移除所有的监听事件
    public void destroy() {
        clearListeners();
        Loggers.adxLogger.info("destroy");
    }

    private void launchAd(Context context, AdBean adItem) {
        if (adItem == null || context == null) {
            return;
        }
        AdLauncher.open(context, adItem, 3);
    }

    /**
     * Records the raw down coordinates and returns false, so the event is not consumed and the
     * click listener still fires.
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录触屏坐标
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
            }
            return false;
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdBean adItem = (AdBean) v.getTag();
            if (adItem == null) {
                return;
            }
            // A click within 2000 ms of the last handled click is ignored. lastClickTime starts at
            // 0, so the first click always passes; for example, after a click handled at 10000, a
            // click at 11500 is dropped and one at 12001 goes through.
            long now = System.currentTimeMillis();
            if (now - lastClickTime > 2000) {
                try {
                    NativeAdController.this.launchAd(v.getContext(), adItem);
                    String track_url = "";
                    if (adItem != null && adItem.getClktk() != null && adItem.getClktk().size() > 0) {
                        for (String url : adItem.getClktk()) {
                            if (track_url.equals("")) {
                                track_url = url;
                            } else {
                                track_url += ";" + url;
                            }
                            // Click trackers are joined and sent the same way as the impression
                            // trackers in bindAdViews.
                            TrackUrlReporter.getInstance().reportTrackUrl(mPlacementId, 3, url, adItem.getImpttl());
                        }
                    } else {
                        Loggers.adxLogger.warn("adBean.getClktk() is empty");
                    }
                    EventParams params = AdEventReporter.buildCommonParams(adItem.getPmid(), adItem.getRid(), 3);
                    params.putInt("x", 0);
                    params.putInt("y", 0);
                    params.putString("screen", "");
                    params.putString("dpi", "");
                    params.putString("track_url", track_url);
                    AdEventReporter.reportEvent("click", params);
                    if (NativeAdController.this.adRequest.getNativeCallback() != null) {
                        NativeAdController.this.adRequest.getNativeCallback().onClicked();
                    }
                    // Updated only after the launch and the reporting finish without throwing, so
                    // a failed attempt does not start the 2000 ms window.
                    lastClickTime = now;
                } catch (Exception e) {
                    Loggers.adxLogger.error(e.getMessage());
                }
            }
        }
    }

    private long lastClickTime;

    public void setPreCacheImages(boolean preCacheImages) {
        this.preCacheImages = preCacheImages;
    }

    /**
     * Main images are added and flagged for precaching only when preCacheImages is true, while
     * icons are always added. For two ads this gives main, icon, main, icon, or just the two icons
     * when precaching is off.
     */
    private List<TaNativeInfo.Image> buildImageList(List<TaNativeInfo> nativeInfoList) {
        List<TaNativeInfo.Image> result = new ArrayList<>();
        for (TaNativeInfo ad : nativeInfoList) {
            if (ad == null) {
                continue;
            }
            if (preCacheImages) {
                TaNativeInfo.Image mainImage = ad.getImage();
                if (mainImage != null) {
                    result.add(mainImage);
                    mainImage.setNeedPreCache(true);//需预缓存的main image
                }
            }
            TaNativeInfo.Image icon = ad.getIconImage();
            result.add(icon);
        }
        return result;
    }
}
