/*
 * Builds and drives the on-screen view for one ad item. Markup in adm (when html_flag is 1) goes
 * into a web view, and an iurl image is downloaded into an image view; with neither, the callback
 * gets NO_AD. Touch listeners store the raw press position in the shared downX/downY fields. Every
 * click goes through handleClick, which fires the item's click trackers, opens a deeplink, landing
 * page or clicked link, signals onAdEnd and logs a click event. setAdItem, setCallback and
 * setPlacementId must run before createView, and destroy releases both views and drops the item
 * and callback.
 */
package com.zero.tan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.DisplayUtils;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.DrawableSizes;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.widget.TAdWebView;
import com.zero.tan.data.impl.TanAthenaTracker;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.utils.AdClickHandler;

public class AdViewBuilder {

    /**
     * Raw screen coordinates of the last ACTION_DOWN, or -1 until one arrives; click tracking and
     * the click event read them.
     */
    private float downX = -1;
    private float downY = -1;
    private ImageView imageView;
    private TAdWebView webView;
    private String mPlacementId;
    private AdCallback callback;
    private AdItem adItem;
    private InterceptListener landingListener = null;
    /**
     * Time of the last handled click in epoch milliseconds, used by handleClick to drop repeats.
     */
    private long lastClickTime;
    /**
     * Set once the web page's impression is logged and onAdStart is sent; cleared at each page
     * start.
     */
    private boolean impressionReported;

    /**
     * Returns null when there is no item or nothing to render. The web view and image view are
     * kept across calls: the client is attached only when the web view is first made, but the
     * content is loaded again and a new touch listener is set on every call.
     */
    public View createView(final Context context) {
        if (adItem != null) {
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
                if (webView == null) {
                    webView = new TAdWebView(context);
                    Loggers.tanLogger.debug("webview impression");
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            Loggers.tanLogger.debug("自有entire h5展示开始， url:" + url);
                            // Resetting here lets each new load of the content through createView
                            // count as a fresh impression.
                            impressionReported = false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Loggers.tanLogger.debug("自有entire h5展示finished， url:" + url);
                            if (adItem == null) {
                                Loggers.tanLogger.warn("mAdItem为空");
                                return;
                            }
                            // The flag is set only when a callback exists, so without one each
                            // finished page logs its impression again.
                            if (!impressionReported) {
                                reportImpression(2);
                                if (callback != null) {
                                    callback.onAdStart();
                                    impressionReported = true;
                                }
                            }
                            // Runs a page function named myFunction once every load finishes.
                            webView.loadUrl("javascript:myFunction()");
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (adItem == null) {
                                Loggers.tanLogger.warn("mAdItem为空");
                                return true;
                            }
                            // With a deeplink, link taps are ignored here and TouchTracker raises
                            // the click on finger-up instead. Returning true in every case keeps
                            // the web view from navigating away from the ad.
                            if (!AdClickHandler.hasDeeplink(adItem)) {
                                handleClick(view, url);
                            }
                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            if (adItem == null) {
                                Loggers.tanLogger.warn("mAdItem为空");
                                return true;
                            }
                            // WebResourceRequest exists only from API 21, so the check matches the
                            // level at which this overload can be called.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (!AdClickHandler.hasDeeplink(adItem)) {
                                    handleClick(view, request != null ? request.getUrl().toString() : null);
                                }
                            }
                            return true;
                        }
                    });
                }
                // Values with an http or https scheme are fetched as pages; anything else is
                // loaded as inline HTML with no base URL.
                if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")) {
                    webView.loadUrl(adItem.getAdm());
                } else {
                    webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
                }
                Loggers.tanLogger.debug("自有entire h5展示，url:" + adItem.getAdm());
                webView.setOnTouchListener(new TouchTracker());
                return webView;

            } else if (!TextUtils.isEmpty(adItem.getIurl())) {
                if (imageView == null) {
                    imageView = new ImageView(context);
                }
                Loggers.tanLogger.debug("自有entire 广告图片展示，url:" + adItem.getIurl());
                // The download is asynchronous, so the image view is returned below before any
                // image is set. By the time the listener runs, destroy may already have cleared
                // imageView or adItem, which is why both are checked first.
                new ByteRequest().setListener(
                        new BitmapCallback() {
                            @Override
                            public void onDrawableLoaded(int taskId, final Drawable drawable) {
                                if (imageView == null || drawable == null) {
                                    Loggers.tanLogger.error("自有entire,广告图片下载成功，但显示view或者drawable为空，imageView:" + imageView + ", drawable:" + drawable);
                                    return;
                                }
                                if (adItem == null) {
                                    Loggers.tanLogger.warn("mAdItem为空");
                                    return;
                                }
                                Loggers.tanLogger.debug("自有entire, 图片下载成功，填充类型为：" + adItem.getImg_fill_type());
                                // Type 1 sets the width to the screen width and keeps the aspect
                                // ratio. For example, on a 1080 px screen a 720x480 drawable gets
                                // height 480*1080/720 = 720. Multiplying before dividing keeps
                                // integer precision, and a zero width leaves the height as it is,
                                // so there is no division by zero.
                                switch (adItem.getImg_fill_type()) {
                                    case 1:
                                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                                        lp.width = DisplayUtils.getScreenWidth();
                                        int drawableWidth = DrawableSizes.getDrawableWidth(drawable, 0);
                                        if (drawableWidth > 0) {
                                            lp.height = DrawableSizes.getDrawableHeight(drawable, 0) * lp.width / drawableWidth;
                                        }
                                        imageView.setLayoutParams(lp);
                                        break;
                                    case 2:
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        break;
                                    case 3:
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        break;
                                    default:
                                        Loggers.tanLogger.warn("自有entire, 没有匹配的填充类型");
                                        break;
                                }
                                imageView.setImageDrawable(drawable);
                                // Render value 1 marks image ads and 2 marks HTML ads. A download
                                // event with reason 0 is logged only on success; the error path
                                // sends no such event.
                                reportImpression(1);
                                reportImageDownload(0);
                                if (callback != null) {
                                    callback.onAdStart();
                                }

                            }

                            @Override
                            protected void onError(AdError error) {
                                Loggers.tanLogger.error("自有entire 广告图片下载失败，" + error.toString());
                                if (callback != null) {
                                    callback.onError(error);
                                }
                            }
                        }
                ).setUrl(adItem.getIurl()).loadAd();

                // The touch listener returns false, so the same tap still reaches the click
                // listener after the press position is stored.
                imageView.setOnTouchListener(new DownPositionListener());
                imageView.setOnClickListener(new ClickListener());
                return imageView;
            } else {
                Loggers.tanLogger.error("自有entire 无对应广告显示");
                if (callback != null) {
                    callback.onError(AdError.NO_AD);
                }
            }
        } else {
            Loggers.tanLogger.error("自有entire AdItem为空");
        }
        return null;
    }

    public void loadAd() {
    }

    //获取点击区域
    private class DownPositionListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the press position matters here; ACTION_UP is left to the click listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    }

    //获取点击区域
    private class TouchTracker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // For deeplink ads, finger-up counts as a click only if it stays within the touch slop
            // of the press on both axes. For example, with a slop of 24 px, a 30 px horizontal
            // drag is a scroll and not a click. Returning false still passes every event on to the
            // web view.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (AdClickHandler.hasDeeplink(adItem)
                            && Math.abs(event.getRawX() - downX) <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop()
                            && Math.abs(event.getRawY() - downY) <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        handleClick(v);
                    }
                    break;
            }
            return false;
        }
    }


    //点击广告
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Loggers.tanLogger.debug("自有entire 点击");
            handleClick(v);
        }
    }

    /**
     * Passing no link sends the click to the item's deeplink or landing page.
     */
    private void handleClick(View v) {
        handleClick(v, null);
    }

    /**
     * A link clicked inside the HTML ad is opened instead of the landing page. Does nothing
     * without a landing URL or such a link, even when a deeplink is set. Clicks within 2000 ms of
     * the last handled one are dropped. lastClickTime starts at 0, so the first click always
     * passes. Any exception is logged so a failed click cannot crash the host.
     */
    private void handleClick(View v, String clickUrl) {
        try {
            if (adItem != null && (!TextUtils.isEmpty(clickUrl) || !TextUtils.isEmpty(adItem.getLanding_url()))) {
                long currentTime = System.currentTimeMillis();
                // Throttle example: after a click handled at t=1000, a click at t=3000 is dropped
                // (difference 2000) and one at t=3001 passes.
                if (currentTime - lastClickTime > 2000) {
                    if (adItem.getClkUrlsList() != null) {
                        // Click trackers fire with the stored press position before the
                        // destination opens.
                        AdTracker.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum(), downX, downY);
                    }
                    if (TextUtils.isEmpty(clickUrl)) {
                        openLanding(v.getContext(), adItem);
                    } else {
                        openClickUrl(v.getContext(), clickUrl);
                    }
                    if (callback != null) {
                        callback.onAdEnd();
                    }
                    // The timestamp is written only after the open and callback succeed, so a
                    // click that throws is not throttled and the next tap tries again.
                    lastClickTime = currentTime;
                    reportClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Loggers.tanLogger.error("自有entire 异常，msg:" + e.getMessage());
        }
    }

    //落地通用接口
    public void openClickUrl(Context context, String clickUrl) {
        // Clicked links open without the landing listener or the ad item, and with 0 for the web
        // view setting.
        if (context != null && !TextUtils.isEmpty(clickUrl)) {
            Loggers.tanLogger.debug("clk url is:=" + clickUrl);
            AdClickHandler.handleLandingUrl(context, mPlacementId, clickUrl, null,
                    0,
                    null, 5);
        }
    }

    /**
     * A deeplink is tried first, with the landing URL as its fallback. Otherwise the landing URL
     * opens directly. If both are empty, nothing happens.
     */
    private void openLanding(Context context, AdItem adItem) {
        if (adItem == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdClickHandler.openWithFallback(context, mPlacementId, adItem.getDeeplink(), adItem.getLanding_url(),
                    0, landingListener, adItem.getWebview(), adItem, 5);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdClickHandler.handleLandingUrl(context, mPlacementId, adItem.getLanding_url(), landingListener, adItem.getWebview(), adItem, 5);
        }
    }

    //设置广告
    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;

    }

    //设置广告回调
    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }


    /**
     * Passed to AdClickHandler only for the item's own deeplink or landing page, not for links
     * clicked inside the HTML.
     */
    public void setLandingListener(@NonNull InterceptListener listener) {
        this.landingListener = listener;
    }


    /**
     * Joins every impression tracker URL with no separator, so "a" and "b" give "ab". Returns an
     * empty string when there are none.
     */
    private String getImpTrackUrls() {
        StringBuilder urls = new StringBuilder();
        if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
            for (ImptrackersBean imptrackersBean : adItem.getImptrackers()) {
                urls.append(imptrackersBean.getUrl());
            }
            return urls.toString();
        }
        return urls.toString();
    }

    /**
     * Joins the click tracker URLs the same way, returning an empty string when the list is
     * missing or empty.
     */
    private String getClickTrackUrls() {
        StringBuilder urls = new StringBuilder();
        if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
            for (ClickUrlBean clickUrlBean : adItem.getClkUrlsList()) {
                urls.append(clickUrlBean.getUrl());
            }
            return urls.toString();
        }
        return urls.toString();
    }

    /**
     * Reads adItem without a null check; both callers have already confirmed the item is set. The
     * cache count is converted through DiskCache.toInt, and rid and rts are always sent as "" and
     * -1.
     */
    private void reportImpression(int render) {

        TanAthenaTracker.getInstance().track("imp", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 5)
                .putInt("render", render)
                .putInt("cache_num", DiskCache.getInstance().toInt(adItem.getCacheNum()))
                .putString("rid", "")
                .putString("track_url", getImpTrackUrls())
                .putInt("rts", -1)
        );
    }

    /**
     * The result is always 1; the caller supplies only the reason.
     */
    private void reportImageDownload(int reason) {
        TanAthenaTracker.getInstance().track("img_download", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("rid", "")
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 5)
                .putString("url", adItem.getIurl())
                .putInt("reason", reason)
                .putInt("result", 1)
        );
    }

    /**
     * x and y are the stored press coordinates cut to int, so they are -1 when no press was seen.
     * The screen field reads as width*height, for example "1080*2340".
     */
    private void reportClick() {
        TanAthenaTracker.getInstance().track("click", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 5)
                .putInt("x", (int) downX)
                .putInt("y", (int) downY)
                .putString("screen", DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight())
                .putString("dpi", "" + DisplayUtils.getDensityDpi())
                .putString("rid", "")
                .putString("track_url", getClickTrackUrls())
                .putInt("rts", -1)
        );
    }


    /**
     * Clearing imageView and adItem makes an image download that finishes later log and return.
     * createView then returns null until setAdItem runs again. downX, downY and lastClickTime are
     * left as they are.
     */
    public void destroy() {
        Loggers.tanLogger.debug("自有entire destroy");
        // The bitmap of a BitmapDrawable is recycled before the drawable is detached; other
        // drawables are only detached.
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else {
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }
        }
        imageView = null;
        adItem = null;
        if (callback != null) {
            callback = null;
        }
        if (webView != null) {
            // Loading is stopped and child views are removed before the web view is destroyed, and
            // the field is nulled so the next createView builds a new one.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        landingListener = null;

    }
}
