/*
 * Builds one banner view from an AdItem and reports its lifecycle. The view is either a web view
 * showing the item's markup or URL, or an image view whose picture is downloaded. The setters must
 * run before createBannerView, and show() must follow it on the image path: it downloads the image
 * again, sizes it by fill type and tracks the impression. Touch listeners store the raw press
 * position in clickX/clickY, which handleClick then reads. handleClick drops repeat clicks,
 * reports click trackers, opens a URL or landing page and notifies the listener. destroy() frees
 * the bitmap and web view and clears the shared state.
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
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.DisplayUtils;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.callback2.BitmapCallback;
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
import com.zero.tan.utils.NoOpUtil;

public class BannerAd {

    private ImageView imageView;

    private AdItem adItem;

    private AdCallback adListener;

    private TAdWebView webView;

    private String mPlacementId;

    /**
     * Set once the first page-finished event of a load has fired onAdStart and the impression;
     * onPageStarted resets it, so each new page load reports again.
     */
    private boolean loaded;

    /**
     * Starts at 0, so the first click always passes the two-second check in handleClick.
     */
    private long lastClickTime;

    /**
     * Raw screen coordinates of the last press; they stay -1 until a touch arrives and are then
     * sent with the click trackers and the click event.
     */
    private float clickX = -1;
    private float clickY = -1;
    /**
     * Passed to AdClickHandler when a landing page or deeplink is opened; stays null unless
     * setClickCallback is called.
     */
    private InterceptListener clickCallback = null;

    /**
     * Returns the web view, the image view, or null when there is no AdItem or no image URL to
     * show.
     */
    public View createBannerView(final Context context) {

        if (adItem != null) {

            NoOpUtil.noOp("self", mPlacementId, "LoadAd", "banner");

            // The web path needs html_flag equal to 1 and a non-empty adm; any other item falls
            // through to the image URL path.
            boolean useWebView = adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm());
            if (useWebView) {
                // The web view and its client are built once and reused by later calls until
                // destroy() clears them.
                if (webView == null) {
                    webView = new TAdWebView(context);
                    Loggers.tanLogger.d("webview impression");
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            Loggers.tanLogger.d("自有banner h5展示开始， url:" + url);
                            super.onPageStarted(view, url, favicon);

                            loaded = false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            super.onPageFinished(view, url);

                            if (adItem == null) {
                                Loggers.tanLogger.w("mAdItem为空");
                                return;
                            }

                            // Fill type 1 sets the width to the screen width and keeps the page's
                            // aspect ratio: with a 1080 px screen and a 720x120 web view, the
                            // height becomes 1080*120/720 = 180. Types 2 and 3 leave the layout as
                            // it is.
                            switch (adItem.getImg_fill_type()) {
                                case 1:
                                    RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    wrapParams.width = DisplayUtils.getScreenWidth();
                                    // The width check avoids division by zero before layout; in
                                    // that case the height stays WRAP_CONTENT.
                                    if (webView != null && webView.getWidth() > 0) {
                                        wrapParams.height = wrapParams.width * webView.getHeight() / webView.getWidth();
                                    }
                                    webView.setLayoutParams(wrapParams);
                                    Loggers.tanLogger.d("web WRAP_CONTENT");
                                    break;
                                case 2:
                                    break;
                                case 3:
                                    break;
                                default:
                                    Loggers.tanLogger.w("自有banner h5展示finished， 无对应type");
                                    break;
                            }


                            Loggers.tanLogger.d("自有banner h5展示finished， url:" + url);

                            if (!loaded) {

                                // loaded is set even when there is no listener, so a page that
                                // finishes while no listener is set never reports the start or the
                                // impression.
                                if (adListener != null) {
                                    NoOpUtil.noOp("self", mPlacementId, "Loaded", "banner");
                                    adListener.onAdStart();

                                    NoOpUtil.noOp("self", mPlacementId, "Show", "banner");
                                    // Render code 2 marks a web impression; the image path sends
                                    // 1.
                                    trackImpression(2);
                                }
                                loaded = true;
                            }

                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            if (adItem == null) {

                                Loggers.tanLogger.w("mAdItem为空");
                                return true;
                            }

                            // Only ads without a deeplink treat navigation as a click; deeplink
                            // ads are clicked through WebTouchListener. Returning true stops the
                            // web view from loading the target itself.
                            if (!AdClickHandler.hasDeeplink(adItem)) {
                                handleClick(view, url);
                            }

                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                            if (adItem == null) {

                                Loggers.tanLogger.w("mAdItem为空");
                                return true;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                    && !AdClickHandler.hasDeeplink(adItem)) {
                                // A null request passes a null URL, which makes handleClick open
                                // the item's landing page instead.
                                handleClick(view, request != null ? request.getUrl().toString() : null);
                            }

                            return true;
                        }

                    });

                }
                // An absolute http or https adm is loaded as a page; anything else is shown as
                // inline HTML with no base URL.
                if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")) {
                    webView.loadUrl(adItem.getAdm());
                } else {
                    Loggers.tanLogger.d("Load url:=" + adItem.getAdm());
                    webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8",
                            null);
                }

                Loggers.tanLogger.d("自有banner h5展示，url:" + adItem.getAdm());
                // The touch listener is set on every call, replacing any earlier one.
                webView.setOnTouchListener(new WebTouchListener());
                return webView;
            }

            // With no image URL the ad cannot render, so the listener gets NO_AD and no view is
            // returned.
            if (TextUtils.isEmpty(adItem.getIurl())) {
                Loggers.tanLogger.e("自有banner 无对应广告显示");
                if (adListener != null) {
                    adListener.onError(AdError.NO_AD);
                }

                return null;
            } else {

                if (imageView == null) {
                    imageView = new ImageView(context);
                }

                Loggers.tanLogger.d("自有banner 广告图片展示，url:" + adItem.getIurl());

                // The drawable from this download is not shown; the call only logs the download
                // result and signals onAdStart. Showing happens in show().
                new ByteRequest().setShowByApk(true).setListener(new BitmapCallback() {

                    @Override
                    public void onDrawableLoaded(int code, Drawable drawable) {

                        if (adItem == null) {

                            Loggers.tanLogger.w("mAdItem为空");
                            return;
                        }

                        trackImageDownload(adItem.getIurl(), 1, 0);

                        if (adListener != null) {
                            NoOpUtil.noOp("self", mPlacementId, "Loaded", "banner");
                            adListener.onAdStart();
                        }
                    }

                    @Override
                    protected void onError(AdError error) {

                        Loggers.tanLogger.e("自有banner 广告图片下载失败，" + error.toString());
                        if (adItem == null) {

                            Loggers.tanLogger.w("mAdItem为空");
                            return;
                        }

                        trackImageDownload(adItem.getIurl(), 0, error.getErrorCode());

                        if (adListener != null) {
                            adListener.onError(error);
                        }
                    }

                }).setUrl(adItem.getIurl()).loadAd();

                // The view returned here stays empty until show() sets the image; the touch
                // listener records the press and the click listener handles it.
                imageView.setOnTouchListener(new ImageTouchListener());
                imageView.setOnClickListener(new ImageClickListener());
                return imageView;
            }
        } else {
            Loggers.tanLogger.e("自有banner AdItem为空");
        }

        return null;
    }



    public void onVisibilityChanged(int visibility) {
    }

    public void loadAd() {

    }

    /**
     * Works only after createBannerView has made the image view; otherwise it logs and returns.
     */
    public void show() {

        if (imageView == null || adItem == null) {

            Loggers.tanLogger.e("自有banner显示，imageView或者mAdItem为空");
            return;
        }

        new ByteRequest().setListener(new BitmapCallback() {

            @Override
            public void onDrawableLoaded(int code, Drawable drawable) {
                if (imageView != null && drawable != null) {

                    if (adItem == null) {

                        Loggers.tanLogger.w("mAdItem为空");
                        return;
                    }

                    Loggers.tanLogger.d("自有banner显示, 图片下载成功，填充类型为：" + adItem.getImg_fill_type());
                    // Types 1 and 3 scale to the screen width using integer division: a 1080 px
                    // screen and a 640x100 drawable give 108000/640 = 168. Type 3 also crops to
                    // fill, and type 2 only centers the image inside the view.
                    switch (adItem.getImg_fill_type()) {
                        case 1:
                            ViewGroup.LayoutParams wrapParams = imageView.getLayoutParams();
                            wrapParams.width = DisplayUtils.getScreenWidth();
                            int drawableWidth = DrawableSizes.getDrawableWidth(drawable, 0);
                            // A zero drawable width would divide by zero, so the height is then
                            // left unchanged.
                            if (drawableWidth > 0) {
                                wrapParams.height = wrapParams.width * DrawableSizes.getDrawableHeight(drawable, 0) / drawableWidth;
                            }

                            Loggers.tanLogger.d("WRAP_CONTENT");
                            imageView.setLayoutParams(wrapParams);
                            break;
                        case 2:
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            Loggers.tanLogger.d("CENTER_INSIDE");
                            break;
                        case 3:
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.width = DisplayUtils.getScreenWidth();
                            int drawableW = DrawableSizes.getDrawableWidth(drawable, 0);
                            if (drawableW > 0) {
                                params.height = params.width * DrawableSizes.getDrawableHeight(drawable, 0) / drawableW;
                            }
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setLayoutParams(params);
                            Loggers.tanLogger.d("CENTER_CROP");
                            break;
                        default:
                            Loggers.tanLogger.w("自有banner显示, 没有匹配的填充类型");
                            break;
                    }
                    imageView.setImageDrawable(drawable);

                    // The impression is tracked only when a listener is set, and with render code
                    // 1 for the image path.
                    if (adListener != null) {
                        NoOpUtil.noOp("self", mPlacementId, "Show", "banner");

                        trackImpression(1);
                    }
                } else {
                    Loggers.tanLogger.e("自有banner显示,广告图片下载成功，但显示view或者drawable为空，imageView:" + imageView + ", drawable:" + drawable);
                }
            }

            @Override
            protected void onError(AdError error) {
                Loggers.tanLogger.e("自有banner 广告图片下载失败，" + error.toString());
            }

        }).setUrl(adItem.getIurl()).loadAd();
    }

    /**
     * Returns false so the web view still gets every event for its own scrolling and link
     * handling.
     */
    private class WebTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    clickX = event.getRawX();
                    clickY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Deeplink ads are not routed through URL loading, so the click is handled here.
                    if (AdClickHandler.hasDeeplink(adItem)) {
                        handleClick(v);
                    }
                    break;
            }
            return false;
        }
    }


    /**
     * Records the press position and returns false, so the view's click listener still fires.
     */
    private class ImageTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickX = event.getRawX();
                clickY = event.getRawY();
            }
            return false;
        }

    }

    private class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            handleClick(v);
        }

    }

    /**
     * A null click URL makes handleClick take the landing-page path.
     */
    private void handleClick(View v) {
        handleClick(v, null);
    }

    private void handleClick(View v, String clickUrl) {

        try {

            if (adItem != null) {
                long currentTime = System.currentTimeMillis();
                // Ignore repeated clicks within two seconds.
                if ((currentTime - lastClickTime) > 2000) {

                    // Click trackers are reported with the stored coordinates before any page is
                    // opened.
                    if (adItem.getClkUrlsList() != null) {
                        AdTracker.reportClicks("", adItem.getClkUrlsList(), adItem.getCacheNum(), clickX, clickY);
                    }
                    // An empty URL (image clicks and deeplink web ads) opens the item's deeplink
                    // or landing page; a URL taken from web navigation is opened directly.
                    if (TextUtils.isEmpty(clickUrl)) {
                        openLandingPage(v.getContext(), adItem);
                    } else {
                        openClickUrl(v.getContext(), clickUrl);
                    }

                    if (adListener != null) {
                        NoOpUtil.noOp("self", mPlacementId, "Click", "banner");

                        adListener.onAdEnd();
                    }
                    // The time is stored only after the click has been handled, so if an earlier
                    // step throws, the catch swallows the error and the next click is not
                    // throttled.
                    lastClickTime = currentTime;

                    trackClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the context is null or the URL is empty.
     */
    public void openClickUrl(Context context, String clickUrl) {

        if (context == null || TextUtils.isEmpty(clickUrl)) {
            return;
        }

        Loggers.tanLogger.d("clk url is:=" + clickUrl);
        AdClickHandler.handleLandingUrl(context,mPlacementId, clickUrl, null, 0, null, 1);

    }

    /**
     * A deeplink takes priority and uses the landing URL as its fallback. Without a deeplink the
     * landing URL is opened, and if both are empty nothing happens.
     */
    private void openLandingPage(Context context, AdItem adItem) {

        if (adItem == null || context == null) {
            return;
        }


        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdClickHandler.openWithFallback(context, mPlacementId, adItem.getDeeplink(), adItem.getLanding_url(),
                    0, clickCallback, adItem.getWebview(), adItem, 1);
        } else {
            if (!TextUtils.isEmpty(adItem.getLanding_url())) {

                AdClickHandler.handleLandingUrl(context, mPlacementId, adItem.getLanding_url(), clickCallback,
                        adItem.getWebview(), adItem, 1);
            }
        }
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    public void setPlacementId(String mPlacementId) {
        this.mPlacementId = mPlacementId;
    }

    public void setAdListener(AdCallback adListener) {
        this.adListener = adListener;
    }

    public void setClickCallback(@NonNull InterceptListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Joins every impression tracker URL with no separator, so "a" and "b" become "ab". Returns an
     * empty string when there is no item or no trackers.
     */
    private String getImpTrackUrls() {

        StringBuilder stringBuilder = new StringBuilder();
        if (adItem != null && adItem.getImptrackers() != null) {

            if (adItem.getImptrackers().size() > 0) {

                for (ImptrackersBean forEcah : adItem.getImptrackers()) {

                    stringBuilder.append(forEcah.getUrl());
                }
                return stringBuilder.toString();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same joining as getImpTrackUrls, applied to the click tracker URLs.
     */
    private String getClickTrackUrls() {

        StringBuilder stringBuilder = new StringBuilder();
        if (adItem != null && adItem.getClkUrlsList() != null) {

            if (adItem.getClkUrlsList().size() > 0) {

                for (ClickUrlBean forEcah : adItem.getClkUrlsList()) {

                    stringBuilder.append(forEcah.getUrl());
                }
                return stringBuilder.toString();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * render is 1 for image and 2 for web; rid is sent empty and rts as -1.
     */
    private void trackImpression(int render) {

        TanAthenaTracker.getInstance().track("imp", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 1)
                .putInt("render", render)
                .putInt("cache_num", DiskCache.getInstance().toInt(adItem.getCacheNum()))
                .putString("rid", "")
                .putString("track_url", getImpTrackUrls())
                .putInt("rts", -1));
    }

    /**
     * Callers pass result 1 with reason 0 on success, and result 0 with the AdError code on
     * failure.
     */
    private void trackImageDownload(String url, int result, int reason) {

        TanAthenaTracker.getInstance().track("img_download", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("rid", "")
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 1)
                .putString("url", url)
                .putInt("reason", reason)
                .putInt("result", result));

    }

    /**
     * The coordinates are cast to int, which drops the fraction, and they stay -1 if no touch was
     * recorded; screen is sent as width*height.
     */
    private void trackClick() {

        TanAthenaTracker.getInstance().track("click", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 1)
                .putInt("x", (int) clickX)
                .putInt("y", (int) clickY)
                .putString("screen", DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight())
                .putString("dpi", DisplayUtils.getDensityDpi() + "")
                .putString("rid", "")
                .putString("track_url", getClickTrackUrls())
                .putInt("rts", -1));
    }

    /**
     * Only a BitmapDrawable has its bitmap recycled, and only if it is not recycled already; any
     * other drawable is just cleared. Pending callbacks later find adItem null and return after
     * logging.
     */
    public void destroy() {

        Loggers.tanLogger.d("自有banner destroy");
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                if (bd != null) {
                    Bitmap bitmap = bd.getBitmap();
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

        if (adListener != null) {
            adListener = null;
        }

        // The web view is stopped, emptied, destroyed and set to null, so a later createBannerView
        // builds a new one.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        clickCallback = null;
    }
}
