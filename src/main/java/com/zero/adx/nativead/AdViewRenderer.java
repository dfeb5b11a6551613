/*
 * Turns the ad data held by an AdxBannerView into a view and handles its impression and click
 * reporting. render picks one of three paths in order: inline adm markup or an H5 creative (adt 1,
 * crvt 4) go into a lazily created TAdWebView, otherwise an image URL goes into an ImageView.
 * showAd must follow render, because it reads the adBean and renderType that render stores. Touch
 * listeners record the tap position and a pending-click flag, which the WebViewClient and the
 * click listener turn into handleClick. handleClick opens the target, reports tracking URLs and a
 * click event, and notifies the session's listener; destroy releases the bitmap and the web view.
 */
package com.zero.adx.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.DisplayUtils;
import com.zero.adx.adapter.AdxBannerView;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.preload.TrackUrlReporter;
import com.zero.adx.report.AdEventReporter;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.widget.ClickGestureDetector;
import com.zero.ta.common.widget.TAdWebView;

public class AdViewRenderer {
    /**
     * Created on the first web render and reused by later renders until destroy sets it back to
     * null.
     */
    private TAdWebView webView;
    private ImageView imageView;
    /**
     * Guards onShown so it fires once per page load; cleared in onPageStarted, set when the page
     * finishes or the main frame fails.
     */
    private boolean pageFinished;
    /**
     * Last tap position sent with the click event: gesture coordinates for the web view, raw
     * screen coordinates for the image.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Time in milliseconds of the last click that finished handling; it starts at 0, so the first
     * click always passes the 2-second check.
     */
    private long lastClickTime;
    /**
     * Set when the gesture detector sees a tap; only then is the web view's next navigation
     * treated as an ad click.
     */
    private boolean clickPending = false;
    /**
     * Set by render: 1 for adm markup, 2 for an H5 creative, 3 for an image.
     */
    private int renderType = -1;
    private AdxBannerView adSession = null;
    private AdBean adBean = null;

    public AdViewRenderer(AdxBannerView session) {
        this.adSession = session;
    }

    /**
     * Feeds web view touches to the gesture detector, whose tap callback stores the position and
     * raises clickPending for shouldOverrideUrlLoading to consume.
     */
    private class TouchListener implements View.OnTouchListener {
        private ClickGestureDetector tracker;

        TouchListener(View v) {
            tracker = new ClickGestureDetector(CoreManager.getContext(), v);
            tracker.setClickListener(new ClickGestureDetector.ClickListener() {
                @Override
                public void onClick(float xPos, float yPos) {
                    touchX = (int) xPos;
                    touchY = (int) yPos;

                    clickPending = true;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            tracker.handleTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_DOWN:
                    // Pulls focus to the view on press and release when it does not already have
                    // it.
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the touch to the web view, so links and scrolling still work.
            return false;
        }
    }

    /**
     * Click handler for the image path; it passes no URL, so handleClick opens the bean's landing
     * page.
     */
    private class ClickListener implements View.OnClickListener {
        ClickListener() {
        }

        @Override
        public void onClick(View v) {
            handleClick(v, null);
        }
    }

    /**
     * Captures screen-absolute coordinates at press time so the later click report has a position
     * for the image view.
     */
    private class RawTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                default:
                    break;
            }

            // Not consuming the event lets the ImageView's click listener still fire.
            return false;
        }
    }

    /**
     * Returns the view to show, or null when the session has no ad data or no branch matches. The
     * branches are checked in order, so a bean with non-empty adm uses the markup even if it also
     * has an H5 page or an image.
     */
    public View render(Context context) {
        // renderType 初始值为-1
        adBean = adSession.getAdData();

        if (adBean == null) {
            return null;
        }

        if (!TextUtils.isEmpty(adBean.getAdm())) {
            renderType = 1;
            Loggers.adxLogger.debug("adm render: " + adBean.getAdm());
            if (webView == null) {
                initWebView(context);
            }
            // Loads adm as HTML with a null base URL; the touch listener goes on afterwards so
            // taps inside the markup set clickPending.
            webView.loadDataWithBaseURL(null, adBean.getAdm(),
                    "text/html", "utf-8", null);
            webView.setOnTouchListener(new TouchListener(webView));
            return webView;
        } else if (adBean.getAdt() == 1
                && adBean.getCrvt() == 4) {
            renderType = 2;
            Loggers.adxLogger.debug("Webview render: " + adBean.getH5());

            if (webView == null) {
                initWebView(context);
            }
            // An empty H5 field still returns the blank web view, without loading anything or
            // attaching a touch listener.
            if (TextUtils.isEmpty(adBean.getH5())) {
                Loggers.adxLogger.warn("mAdBean.getH5 is empty");
                return webView;
            }
            // Absolute http or https values are fetched as a page; any other value is loaded as
            // inline HTML markup.
            if (adBean.getH5().startsWith("http://")
                    || adBean.getH5().startsWith("https://")) {

                webView.loadUrl(adBean.getH5());
            } else {
                Loggers.adxLogger.debug("Load url:=" + adBean.getH5());
                webView.loadDataWithBaseURL(null, adBean.getH5(), "text/html",
                        "utf-8", null);
            }
            webView.setOnTouchListener(new TouchListener(webView));
            return webView;

        } else if (!TextUtils.isEmpty(adBean.getImage())) {
            renderType = 3;
            if (imageView == null) {
                imageView = new ImageView(context);
            }
            Loggers.adxLogger.debug("imageview impression");
            // Downloads the image here only to report img_download and fire onShown; the drawable
            // is bound later by showAd's own request. A failed fetch reports result 0 with the
            // error code as reason, a success reports result 1 with reason 0.
            new ByteRequest().setShowByApk(true).setListener(new BitmapCallback() {
                @Override
                protected void onError(AdError error) {
                    Loggers.adxLogger.error(error.getErrorMessage());
                    if (adSession.getAdListener() != null) {
                        adSession.getAdListener().onError(error);
                    }

                    reportImageDownload(0, error.getErrorCode());
                }

                @Override
                public void onDrawableLoaded(int cacheHit, Drawable drawable) {
                    reportImageDownload(1, 0);
                    if (adSession.getAdListener() != null) {
                        adSession.getAdListener().onShown();
                    }
                }

            }).setUrl(adBean.getImage()).loadAd();

            // The raw touch listener sees the press before the click fires, so touchX and touchY
            // hold the press position when handleClick reports.
            imageView.setOnTouchListener(new RawTouchListener());
            imageView.setOnClickListener(new ClickListener());

            return imageView;
        } else {
            Loggers.adxLogger.error("Not found the render type");
        }

        return null;
    }

    /**
     * Requires render to have set adBean. Web creatives are already loading, so onRendered and the
     * impression go out at once; the image path sends them only after the drawable is fetched and
     * bound, and sends nothing if imageView is null, the drawable is null or the fetch fails.
     */
    public void showAd() {
        if (!TextUtils.isEmpty(adBean.getAdm())
                || (adBean.getAdt() == 1
                && adBean.getCrvt() == 4)) {
            if (adSession.getAdListener() != null) {
                adSession.getAdListener().onRendered();
            }

            reportImpression();
        } else {
            if (imageView != null) {
                ByteRequest byteRequest = new ByteRequest();
                byteRequest.setListener(new BitmapCallback() {
                    @Override
                    public void onDrawableLoaded(int hitSource, Drawable drawable) {
                        if (drawable != null) {
                            Loggers.adxLogger.debug("bind drawable to imageView success");
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setImageDrawable(drawable);

                            if (adSession.getAdListener() != null) {
                                adSession.getAdListener().onRendered();
                            }
                            reportImpression();
                        }
                    }

                    @Override
                    protected void onError(AdError error) {
                        Loggers.adxLogger.debug("bind drawable to imageView failed, code: "
                                + error.getErrorCode() + ",message:" + error.getErrorMessage());
                    }
                }).setUrl(adBean.getImage()).loadAd();
            }
        }
    }

    /**
     * Sends each impression tracking URL to TrackUrlReporter separately and also joins them for
     * the imp event: URLs a and b give track_url "a;b", and no URLs give an empty string.
     */
    private void reportImpression() {
        String reportStr = "";

        if (adBean != null && adBean.getImptk() != null && adBean.getImptk().size() > 0) {
            for (String url : adBean.getImptk()) {
                if (reportStr.equals("")) {
                    reportStr = url;
                } else {
                    reportStr += ";" + url;
                }
                TrackUrlReporter.getInstance().reportTrackUrl(adBean.getPmid(),
                        1,
                        url, adBean.getImpttl());
            }
        }

        EventParams params = AdEventReporter.buildCommonParams(adBean.getPmid(), adBean.getRid(),
                1);
        // 上报的渲染类型：图片为1，H5为2，adm为3
        int renderInt = 0;
        // Maps the internal type to the reported code: renderType 1 (adm) becomes 3, 3 (image)
        // becomes 1, 2 stays 2, and any other value is reported as 0.
        if (renderType == 3) {
            renderInt = 1;
        } else if (renderType == 2) {
            renderInt = 2;
        } else if (renderType == 1) {
            renderInt = 3;
        }
        params.putInt("render", renderInt);
        params.putString("track_url", reportStr);
        AdEventReporter.reportEvent("imp", params);
    }

    /**
     * Clears clickPending so a tap from an earlier web view does not carry over, then installs the
     * client that drives onShown, onError and click interception.
     */
    private void initWebView(Context context) {
        clickPending = false;
        webView = new TAdWebView(context);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Loggers.adxLogger.debug("onPageStarted url:=" + url);
                super.onPageStarted(view, url, favicon);

                // Each new load, including a navigation that was not intercepted, lets onShown
                // fire again when it finishes.
                pageFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Loggers.adxLogger.debug("onPageFinished url:=" + url);
                if (!pageFinished) {
                    if (adSession.getAdListener() != null) {
                        adSession.getAdListener().onShown();
                    }
                    pageFinished = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures are ignored on Lollipop and later; only main-frame errors
                // reach the listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && request != null && !request.isForMainFrame()) {
                    return;
                }
                // Below Marshmallow the error details are not read, so the listener gets this
                // fallback code and an empty message.
                int errorCode = 10000;
                String errorMessage = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Loggers.adxLogger.debug("onReceivedError,errorCode: " + error.getErrorCode()
                            + ",errorMessage:" + error.getDescription());
                    errorCode = error.getErrorCode();
                    errorMessage = "" + error.getDescription();
                }
                if (adSession.getAdListener() != null) {
                    adSession.getAdListener().onError(new AdError(errorCode, errorMessage));
                }
                // Marking the page finished stops a later onPageFinished from also firing onShown
                // after the error.
                pageFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Loggers.adxLogger.debug("shouldOverrideUrlLoading url:=" + url);

                // Only a navigation that follows a detected tap is taken over as a click: it is
                // handled, the flag is cleared so the next navigation loads normally, and true
                // stops the web view from loading it.
                if (clickPending) {
                    handleClick(view, url);
                    clickPending = false;
                    return true;
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same interception for the request-based callback, applied only on Lollipop and
                // later; on earlier versions it falls through to false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Loggers.adxLogger.debug("shouldOverrideUrlLoading url:=" + request.getUrl().toString());

                    if (clickPending) {
                        handleClick(view, request.getUrl().toString());
                        clickPending = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reports the img_download event for the current image URL; result is 1 for success or 0 for
     * failure, with the error code in reason.
     */
    private void reportImageDownload(int result, int reason) {
        EventParams params = AdEventReporter.buildCommonParams(adBean.getPmid(), adBean.getRid(),
                1);
        params.putString("url", adBean.getImage());
        params.putInt("result", result);
        params.putInt("reason", reason);
        AdEventReporter.reportEvent("img_download", params);
    }

    /**
     * Shared click path for both view types: adm markup opens the tapped URL, every other type
     * opens the bean's landing page.
     */
    private void handleClick(View view, String url) {
        try {
            if (adBean == null) {
                return;
            }
            long curTime = System.currentTimeMillis();
            // 时间间隔不超过2秒，不重复处理
            if (curTime - lastClickTime <= 2000) {
                return;
            }
            // adm 渲染时打开点击的链接，否则打开落地页
            if (renderType == 1) {
                openDeepLink(view.getContext(), url);
            } else {
                openLandingPage(view.getContext(), adBean);
            }
            String reportStr = "";
            if (adBean != null && adBean.getClktk() != null && adBean.getClktk().size() > 0) {
                // Each click tracking URL is reported separately and joined with ";" for the click
                // event's track_url.
                for (String clickUrl : adBean.getClktk()) {
                    if (reportStr.equals("")) {
                        reportStr = clickUrl;
                    } else {
                        reportStr += ";" + clickUrl;
                    }
                    // 上报track链接
                    TrackUrlReporter.getInstance().reportTrackUrl(adBean.getPmid(),
                            1,
                            clickUrl, adBean.getImpttl());
                }
            }
            // 上报点击事件
            EventParams params = AdEventReporter.buildCommonParams(adBean.getPmid(),
                    adBean.getRid(), 1);
            // Adds the recorded tap position, the screen size as width*height and the density dpi
            // to the click event.
            params.putInt("x", touchX);
            params.putInt("y", touchY);
            params.putString("screen", DisplayUtils.getScreenWidth() + "*"
                    + DisplayUtils.getScreenHeight());
            params.putString("dpi", "" + DisplayUtils.getDensityDpi());
            params.putString("track_url", reportStr);
            AdEventReporter.reportEvent("click", params);

            if (adSession.getAdListener() != null) {
                adSession.getAdListener().onClicked();
            }
            // Updated last, so a click that throws before this point does not start the 2-second
            // window.
            lastClickTime = curTime;
        } catch (Exception e) {
            // Exceptions from opening or reporting are logged here and do not propagate to the
            // view's event handling.
            Loggers.adxLogger.error(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void openDeepLink(Context context, String deepLink) {
        // Hands the URL tapped inside the adm markup to AdLauncher.openLanding together with the
        // bean.
        AdLauncher.openLanding(context, adBean, deepLink, 1);
    }

    private void openLandingPage(Context context, AdBean adBean) {
        // Only logs, without opening anything, when the bean or the context is null.
        if (adBean == null || context == null) {
            Loggers.adxLogger.error("both deeplink and landpage is empty");
            return;
        }
        AdLauncher.open(context, adBean, 1);
    }

    /**
     * Releases what render created: a bitmap shown in the image view is recycled and cleared, and
     * the web view is stopped, destroyed, removed from its parent and dropped, so a later web
     * render builds a new one.
     */
    public void destroy() {
        Loggers.adxLogger.debug("Destroy gemini banner ad.");

        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                if (bd != null) {
                    Bitmap b = bd.getBitmap();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else if (imageView.getDrawable() instanceof Drawable) {
                imageView.setImageDrawable(null);
            }
        }
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();

            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView = null;
        }

        Loggers.adxLogger.debug("destroy");
    }
}
