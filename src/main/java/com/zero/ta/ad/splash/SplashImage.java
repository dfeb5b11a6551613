/*
 * Builds the image view for a splash ad, downloads the bean's image into it and reports events
 * back to the owning SplashAdView. loadImage creates the view with an attach listener that reports
 * exposure, then starts a ByteRequest. On success the callback scales the bitmap and calls
 * onAdStart; on failure it reports the error. A touch listener records the press position, and
 * handleClick throttles clicks, reports onAdEnd and sends a click event with that position.
 */
package com.zero.ta.ad.splash;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.DisplayUtils;
import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.util.BitmapUtils;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;

public class SplashImage {
    /**
     * Raw screen coordinates of the latest press, set by ImageTouchListener. They stay -1 until
     * the first press and are sent as the click position.
     */
    private float downX = -1;
    private float downY = -1;
    /**
     * Time of the last click that was acted on. It starts at 0, so the first click always passes
     * the two-second test.
     */
    private long lastClickTime;
    private SplashAdView splashView = null;
    private ImageView imageView;
    private String imageUrl = null;

    public SplashImage(SplashAdView splashView) {
        this.splashView = splashView;
    }

    public View getView() {
        return imageView;
    }

    /**
     * Example: clicks at 10000 and 11500 ms. The first passes because 10000 minus 0 exceeds 2000;
     * the second gives 1500 and is dropped. Exceptions from the listener or tracking are caught
     * and printed, not passed on to the view.
     */
    private void handleClick(View v) {
        try {
            long clickTime = System.currentTimeMillis();
            // clicks within two seconds of the last handled one are ignored
            if (clickTime - lastClickTime > 2000) {
                if (null != splashView.getAdListener()) {
                    splashView.getAdListener().onAdEnd();
                }
                trackClick();
                lastClickTime = clickTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the bean or its image URL is missing, so no callback fires in that case.
     * The view and its attach listener are created only on the first call, while the touch and
     * click listeners are replaced on each call.
     */
    public void loadImage() {
        if (null != splashView.getAdBean()) {
            imageUrl = splashView.getAdBean().getSplashImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                if (null == imageView) {
                    imageView = new ImageView(splashView.getContext());
                    imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            if (null != splashView.getAdListener()) {
                                splashView.getAdListener().onAdExpose();
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // The listener removes itself on the first detach, so a later
                            // reattachment does not report exposure again.
                            imageView.removeOnAttachStateChangeListener(this);
                        }
                    });
                }
                new ByteRequest().setListener(new BitmapCallback() {
                    @Override
                    public void onDrawableLoaded(int errorCode, Drawable drawable) {
                        if (null != imageView && null != drawable) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            int screenWidth = DisplayUtils.getScreenWidth();
                            // The factor passed is bitmap width divided by screen width. For
                            // example, a 1440 px image on a 720 px screen gives 2.0, and FIT_XY
                            // then stretches the result to the view's bounds.
                            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth() / (float) screenWidth);
                            imageView.setImageBitmap(scaledBitmap);
                            if (null != splashView.getAdListener()) {
                                splashView.getAdListener().onAdStart();
                            }
                            trackImageDownload(1, 0);
                        }
                    }

                    @Override
                    protected void onError(AdError error) {
                        Loggers.sdkLogger.e(error.getErrorMessage());
                        trackImageDownload(0, error.getErrorCode());
                        if (null != splashView.getAdListener()) {
                            splashView.getAdListener().onError(error);
                        }
                    }
                }).setUrl(imageUrl).loadAd();
                imageView.setOnTouchListener(new ImageTouchListener());
                imageView.setOnClickListener(new ImageClickListener());

            }
        }
    }

    /**
     * Sends the press position cast to int and the screen size as width*height; rid is sent as an
     * empty string.
     */
    private void trackClick() {
        AdapterFactory.getAthenaInterface(splashView.getAdType()).track("click", new EventParams()
                .addString("sdk_v", AdapterFactory.getDataInterface(splashView.getAdType()).getSdkVersion())
                .addString("pid", splashView.getPlacementId())
                .addInt("net_type", NetUtils.getNetType())
                .addString("pkg", CoreManager.getContext().getPackageName())
                .addInt("ad_type", 4)
                .addInt("x", (int) downX)
                .addInt("y", (int) downY)
                .addString("screen", DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight())
                .addString("dpi", DisplayUtils.getDensityDpi() + "")
                .addString("rid", "")
                .addString("track_url", splashView.getAdBean().getClickTrackUrl())
                .addInt("rts", -1));
    }

    private void trackImageDownload(int result, int reason) {
        AdapterFactory.getAthenaInterface(splashView.getAdType()).track("img_download", new EventParams()
                .addString("sdk_v", AdapterFactory.getDataInterface(splashView.getAdType()).getSdkVersion())
                .addString("pid", splashView.getPlacementId())
                .addInt("net_type", NetUtils.getNetType())
                .addString("rid", splashView.getAdBean().getRid())
                .addString("pkg", CoreManager.getContext().getPackageName())
                .addInt("ad_type", 4)
                .addString("url", imageUrl)
                .addInt("reason", reason)
                .addInt("result", result));
    }

    private class ImageTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN updates the position. Returning false leaves the event to the view,
            // so the click listener still fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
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
}
