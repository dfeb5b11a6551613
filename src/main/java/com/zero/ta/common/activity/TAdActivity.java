/*
 * Shows a full-screen interstitial ad from an InterstitialBean passed in the launching Intent.
 * Depending on its render type, it shows inline HTML markup, a web page or inline HTML, or a
 * downloaded image. Each outcome is sent as a broadcast whose action is the bean's broadcast
 * prefix plus an event suffix: show, error, click or close. Touch positions are kept in shared
 * fields. In the web modes a gesture detector arms pendingClick, and the page's next navigation is
 * reported as the click instead of being loaded. onDestroy recycles the image bitmap and tears
 * down the web view.
 */
package com.zero.ta.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.core.CoreManager;
import com.transsion.core.util.DisplayUtils;
import com.zero.ta.common.CommonResourceIds;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.error.EventSuffix;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.util.DrawableSizes;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.widget.ClickGestureDetector;
import com.zero.ta.common.widget.TAdWebView;

public class TAdActivity extends Activity {

    private ImageView imageView;
    /**
     * Time in milliseconds of the last click or close that handleClick acted on. It starts at 0,
     * so the first click passes the two-second throttle.
     */
    private long lastClickTime;

    /**
     * In image mode these hold raw screen coordinates of the last ACTION_DOWN. In web mode they
     * hold the gesture detector's values cast to int. Both are sent as "point_x" and "point_y"
     * with click broadcasts.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Set by GestureTouchListener when the detector reports a click. Consumed by
     * shouldOverrideUrlLoading, which turns the next navigation into a click broadcast and resets
     * it.
     */
    private boolean pendingClick = false;

    /**
     * Limits the show broadcast to one per page load. It is also set after a main-frame error, so
     * that failed load is never reported as shown.
     */
    private boolean pageFinished = false;
    private TAdWebView webView;
    /**
     * Stays null unless the Intent carries it. broadcastAction reads its prefix, so onCreate
     * finishes early when it is missing.
     */
    private InterstitialBean interstitialBean = null;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The "close" tag sends handleClick down its close branch. If a click was handled
            // within two seconds, handleClick drops this call and no close broadcast is sent, but
            // finish below still closes the activity.
            view.setTag("close");
            handleClick(view, null);
            finish();
        }
    };
    private RelativeLayout imageContainer;
    private RelativeLayout webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or they return null.
        setContentView(CommonResourceIds.LayoutIds.interstitial_ad_layout);
        ImageView mCloseImg = (ImageView) findViewById(CommonResourceIds.ViewIds.close_image);
        mCloseImg.setOnClickListener(closeClickListener);

        imageContainer = (RelativeLayout) findViewById(CommonResourceIds.ViewIds.interstitial_imageview);
        webContainer = (RelativeLayout) findViewById(CommonResourceIds.ViewIds.interstitial_webview);
        imageView = (ImageView) findViewById(CommonResourceIds.ViewIds.interstitial_img);

        if (getIntent() != null) {
            interstitialBean = (InterstitialBean) getIntent().getSerializableExtra("InterstitialBean");
        }

        // Without a bean there is no broadcast prefix, so the activity closes without sending any
        // event.
        if (interstitialBean == null) {
            finish();
            return;
        }

        // Render types: 3 = adm markup, 2 = web page or html, 1 = image.
        if (interstitialBean.getRenderType() == 3) {
            // Render types 3 and 2 hide the image container and use the web view. Type 1 hides the
            // web container instead. Any other type, or type 2 with empty content, loads nothing
            // and broadcasts nothing.
            imageContainer.setVisibility(View.GONE);
            Loggers.sdkLogger.log("adm render: " + interstitialBean.getRenderContent());
            setupWebView();
            // A null base URL loads the markup as inline HTML. Show and error are reported by the
            // WebViewClient set in setupWebView.
            webView.loadDataWithBaseURL(null, interstitialBean.getRenderContent(), "text/html", "utf-8", null);
            webView.setOnTouchListener(new GestureTouchListener(webView));
        } else if (interstitialBean.getRenderType() == 2
                && !TextUtils.isEmpty(interstitialBean.getRenderContent())) {
            imageContainer.setVisibility(View.GONE);
            Loggers.sdkLogger.log("Webview render: " + interstitialBean.getRenderContent());
            setupWebView();
            if ((interstitialBean.getRenderContent().startsWith("http://"))
                    || (interstitialBean.getRenderContent().startsWith("https://"))) {
                webView.loadUrl(interstitialBean.getRenderContent());
            } else {
                webView.loadDataWithBaseURL(null, interstitialBean.getRenderContent(), "text/html", "utf-8", null);
            }
            webView.setOnTouchListener(new GestureTouchListener(webView));
        } else if (interstitialBean.getRenderType() == 1) {
            webContainer.setVisibility(View.GONE);
            // Fetches the image at the render-content URL. A load error or a null drawable
            // broadcasts an error and closes the activity.
            ByteRequest request = new ByteRequest().setListener(new BitmapCallback() {
                @Override
                protected void onError(AdError adError) {
                    notifyError(adError.getErrorCode(), adError.getErrorMessage());
                    finish();
                }

                @Override
                public void onDrawableLoaded(int respCode, Drawable drawable) {
                    if (drawable == null) {
                        notifyError(respCode, "bitmap is null");
                        finish();
                        return;
                    }
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Fits the image to the screen width. For example, on a 1080-pixel-wide
                    // screen, a 540x300 drawable gets height 1080 * 300 / 540 = 600. With a
                    // drawable width of 0, the layout's own height is kept.
                    params.width = DisplayUtils.getScreenWidth();
                    int drawableWidth = DrawableSizes.getDrawableWidth(drawable, TypedValue.COMPLEX_UNIT_PX);

                    // Scale the height to keep the image's aspect ratio.
                    if (drawableWidth > 0) {
                        params.height = params.width * DrawableSizes.getDrawableHeight(drawable, TypedValue.COMPLEX_UNIT_PX)
                                / drawableWidth;
                    }

                    Loggers.sdkLogger.log("WRAP_CONTENT");
                    imageView.setLayoutParams(params);
                    imageView.setImageDrawable(drawable);
                    notifySuccess();
                    // Click tracking is attached only after a successful load. TouchPointListener
                    // records the down point and returns false, so ClickListener still receives
                    // the tap.
                    imageView.setOnTouchListener(new TouchPointListener());
                    imageView.setOnClickListener(new ClickListener());
                }
            }).setUrl(interstitialBean.getRenderContent());
            Loggers.sdkLogger.log("use image to show ad adm is:= " + interstitialBean.getRenderContent());
            request.loadAd();
        }
    }

    private void setupWebView() {
        // Clears any armed click so a stale one cannot turn the first navigation into a click.
        pendingClick = false;
        webView = (TAdWebView) findViewById(CommonResourceIds.ViewIds.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Loggers.sdkLogger.log("onPageStarted url:=" + s);
                super.onPageStarted(webView, s, bitmap);
                // Resetting here lets the next onPageFinished send a show broadcast for this load.
                pageFinished = false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Loggers.sdkLogger.log("onPageFinished url:=" + s);
                if (!pageFinished) {
                    notifySuccess();
                    pageFinished = true;
                }
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only API level M and up supply the real code and description. Below that, the
                // defaults 10000 and "" are sent.
                int errorCode = 10000;
                String errMsg = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Loggers.sdkLogger.log("onReceivedError ,errorCode:"
                            + error.getErrorCode() + ",errorMessage:" + error.getDescription());
                    errorCode = error.getErrorCode();
                    errMsg = "" + error.getDescription();
                }

                // Only a main-frame failure is broadcast; failed subresources are ignored.
                if (request.isForMainFrame()) {
                    notifyError(errorCode, errMsg);
                    pageFinished = true;
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                Loggers.sdkLogger.log("shouldOverrideUrlLoading url:=" + s);
                boolean hasLoading = false;
                if (pendingClick) {
                    handleClick(view, interstitialBean.getRenderType() == 3 ? s: null);
                    pendingClick = false;
                    hasLoading = true;
                }
                return hasLoading;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean hasLoading = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Loggers.sdkLogger.log("shouldOverrideUrlLoading url:=" + request.getUrl().toString());
                    if (pendingClick) {
                        handleClick(view, interstitialBean.getRenderType() == 3 ?
                                request.getUrl().toString() : null);
                        pendingClick = false;
                        hasLoading = true;
                    }
                }
                return hasLoading;
            }
        });
    }

    /**
     * The show event carries no extras.
     */
    private void notifySuccess() {
        Intent intent = new Intent();
        broadcastAction(EventSuffix.SHOW_SUFFIX, intent);
    }

    /**
     * Sends the error event with extras "error_msg" and "error_code".
     */
    private void notifyError(int errorCode, String errorMsg) {
        Intent intent = new Intent();

        intent.putExtra("error_msg", errorMsg);
        intent.putExtra("error_code", errorCode);
        broadcastAction(EventSuffix.ERROR_SUFFIX, intent);
    }

    /**
     * Routes close and click events through one throttle. For example, with a click handled at
     * 10000 ms, a click at 11500 ms is dropped (1500 ≤ 2000) and one at 12001 ms is handled.
     * lastClickTime changes only when an event is handled. Any exception is logged and swallowed.
     */
    private void handleClick(View view, String clickedUrl) {

        try {
            Loggers.sdkLogger.log("asyncAction");

            long currentTimeMillis = System.currentTimeMillis();
            // Ignore clicks within two seconds of the previous one.
            if (currentTimeMillis - lastClickTime <= 2000L) {
                return;
            }
            // A view tagged "close" sends the close event and finishes, unless the activity is
            // already finishing.
            if (view.getTag() instanceof String && "close".equals(view.getTag())) {
                broadcastAction(EventSuffix.CLOSE_SUFFIX, null);
                if (!isFinishing()) {
                    finish();

                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("point_x", touchX);
                intent.putExtra("point_y", touchY);
                if (!TextUtils.isEmpty(clickedUrl)) {
                    intent.putExtra("ad_clicked_url", clickedUrl);
                    broadcastAction(EventSuffix.CLICK_SUFFIX, intent);
                } else {
                    broadcastAction(EventSuffix.CLICK_SUFFIX, intent);
                }

            }
            lastClickTime = currentTimeMillis;

        } catch (Exception e) {
            Loggers.sdkLogger.log(e.getLocalizedMessage());
        }
    }

    /**
     * A null intent is replaced with an empty one. The action is the bean's prefix followed by the
     * suffix, so this must not run before interstitialBean is set.
     */
    private void broadcastAction(String tagSuffix, Intent intent) {
        if(intent == null) {
            intent = new Intent();
        }
        intent.setAction(interstitialBean.getBroadCastPrefix() + tagSuffix);
        Loggers.sdkLogger.log("sendBroadcast action: " + intent.getAction());
        sendBroadcast(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations switches off the transition animation when the activity
        // leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the loaded image's bitmap and then detaches the drawable, so the view is never
        // left holding a recycled bitmap.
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
            } else if (imageView.getDrawable() instanceof Drawable) {
                imageView.setImageDrawable(null);
            }
        }
        // Stops and destroys the web view, removes it from its parent and drops the reference.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView = null;
        }
    }

    protected class TouchPointListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Action 0 is MotionEvent.ACTION_DOWN. Returning false leaves the event for the click
            // listener.
            if (motionEvent.getAction() == 0) {
                touchX = (int) motionEvent.getRawX();
                touchY = (int) motionEvent.getRawY();
            }
            return false;
        }
    }

    protected class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            handleClick(view, null);
        }
    }

    @Override
    public void onBackPressed() {
        // The close event is broadcast directly here, bypassing the two-second throttle in
        // handleClick.
        Loggers.sdkLogger.log("sendBroadcast(TAG_CLOSE);");
        broadcastAction(EventSuffix.CLOSE_SUFFIX, null);
        super.onBackPressed();
    }

    /**
     * Feeds every touch on the web view to a ClickGestureDetector. A detected click only stores
     * the coordinates and arms pendingClick. The click broadcast follows only if the page then
     * navigates.
     */
    private class GestureTouchListener implements View.OnTouchListener {
        private ClickGestureDetector gestureDetector;

        GestureTouchListener(View view) {
            this.gestureDetector = new ClickGestureDetector(CoreManager.getContext(), view);
            this.gestureDetector.setClickListener(new ClickGestureDetector.ClickListener() {
                @Override
                public void onClick(float xPercentage, float yPercentage) {
                    touchX = (int) xPercentage;
                    touchY = (int) yPercentage;
                    pendingClick = true;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            this.gestureDetector.handleTouchEvent(motionEvent);

            switch (motionEvent.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // Focus is requested on down and up so the web view takes input focus.
                    // Returning false lets the web view handle the touch as usual.
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                    break;
            }
            return false;
        }
    }
}
