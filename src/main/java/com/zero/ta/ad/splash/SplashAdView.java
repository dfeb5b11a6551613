/*
 * Shows a cached splash ad inside a caller's container and turns image and countdown events into
 * listener calls, adapter calls and tracking events. loadAd takes the cached bean for the
 * placement and hands it to SplashImage, which downloads the image. A successful download returns
 * through adListener.onAdStart, which reports fill, stacks the image, ad mark and countdown in the
 * container, and logs an impression. Attaching, clicking, timeouts and errors also route through
 * adListener. It forwards each one to the AdRequest listener when one is set, and most of them
 * clear the container after a short delay.
 */
package com.zero.ta.ad.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.NetworkUtils;
import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.adapter.AdAdapter;
import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.callback.SkipListener;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.validation.IdValidator;
import com.zero.ta.common.widget.CountTimeView;
import com.zero.ta.res.R;

public class SplashAdView {

    private ViewGroup adContainer = null;
    private Context mContext = null;
    private String mPlacementId = null;
    private SplashImage splashImage = null;
    private SplashCache splashCache;
    private IAdBean adBean;
    private AdRequest adRequest;
    private int adType = -1;
    /**
     * Created once in the constructor from the factory for adType. Lifecycle calls such as
     * onStart, onShow, onStop and onAdRender all go to this instance.
     */
    private AdAdapter adapter = null;
    private SkipListener skipListener;
    /**
     * Non-null only between addSkipView and destroy. destroy cancels it so its finish callback
     * cannot reach the adapter afterwards.
     */
    private CountTimeView countTimeView;

    public SplashAdView(Context context, ViewGroup adContainer, int adType, String mPlacementId) {
        this.adContainer = adContainer;
        this.mPlacementId = mPlacementId;
        this.adType = adType;
        this.mContext = context;
        this.adapter = AdapterFactory.getAdapter(adType).createReward(mContext, adContainer, mPlacementId);
        splashCache = new SplashCache(adType);
    }

    public void setSkipListener(SkipListener skipListener) {
        this.skipListener = skipListener;
    }

    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Without network, the error goes through adListener, which also schedules a clear of the
     * container, and nothing else runs. Otherwise the cached item is removed once loadImage
     * returns, so each cached bean is used at most once per placement. When none is cached,
     * NO_CACHED_AD is reported but the adapter still gets the placement id and onStart.
     */
    public void loadAd() {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != adListener) {
                adListener.onError(AdError.NETWORK_ERROR);
            }
            return;
        }
        adapter.isAutoLoad();
        adBean = splashCache.getCachedItem(mPlacementId);
        if (null != adBean) {
            loadImage();
            splashCache.removeCachedItem(mPlacementId);

        } else {
            if (null != adListener) {
                adListener.onError(AdError.NO_CACHED_AD);
            }
        }
        adapter.setPlacementId(mPlacementId);
        adapter.onStart();
    }

    public void setPlacementId(String mPlacementId) {
        this.mPlacementId = mPlacementId;
    }

    /**
     * Creates a new SplashImage on each call. It reads adBean through getAdBean, so adBean must be
     * set before this runs.
     */
    private void loadImage() {
        splashImage = new SplashImage(this);
        splashImage.loadImage();
    }

    /**
     * Runs from onAdStart after the bitmap is set. Views are added in the order image, ad mark,
     * countdown, so the last two are drawn over the full-size image.
     */
    private void showAd() {
        View v = splashImage.getView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adContainer.addView(v, layoutParams);
        addAdMark();
        addSkipView();
        trackImpression();
    }

    private void addAdMark() {
        TextView adMarkView = new TextView(mContext);
        adMarkView.setText(R.string.ad_icon);
        int hPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_padding_hor);
        int vPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_padding_ver);
        adMarkView.setPadding(hPadding, vPadding, hPadding, vPadding);
        adMarkView.setTextColor(mContext.getResources().getColor(R.color.text_color));
        adMarkView.setBackgroundColor(mContext.getResources().getColor(R.color.ad_icon_bg));

        RelativeLayout.LayoutParams adMarkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses a start margin in left-to-right layouts and an end margin otherwise, both from
        // ad_mark_margin_start. The countdown uses the mirrored rule and is also aligned to the
        // parent's end.
        if (adMarkView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            adMarkParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            adMarkParams.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }
        adMarkParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        adContainer.addView(adMarkView, adMarkParams);
    }

    private void addSkipView() {
        countTimeView = new CountTimeView(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.skip_text_size));
        // The countdown starts from the bean's splash count time. When it finishes, the skip
        // listener hears onTimeReach first and the adapter gets onStop after.
        countTimeView.setStartTime(adBean.getSplashCountTime());
        countTimeView.setCountDownTimerListener(new CountTimeView.CountDownTimerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                if (null != skipListener) {
                    skipListener.onTimeReach();
                }
                adapter.onStop();
            }

            @Override
            public void onClick() {
                if (null != skipListener) {
                    skipListener.onClick();
                }
                adapter.onAdLoaded(adBean);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (countTimeView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            params.setMarginEnd(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        } else {
            params.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start));
        }
        params.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);

        int width = mContext.getResources().getDimensionPixelSize(R.dimen.skip_view_width);
        int height = mContext.getResources().getDimensionPixelOffset(R.dimen.skip_view_height);
        params.width = width;
        params.height = height;
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        adContainer.addView(countTimeView, params);
        // Started only after the view has been added to the container.
        countTimeView.start();
    }

    /**
     * Clears every child of the container after millis milliseconds by posting to the container.
     * Even 0 queues the removal rather than doing it at once. Callers pass 500 for onAdEnd, 100
     * for onAdClose and onTimeOut, and 0 for onError.
     */
    private void dismissAfter(long millis) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(millis);
        animation.start();

        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                adContainer.removeAllViews();
            }
        }, millis);
    }

    /**
     * Dropping adRequest makes later adListener callbacks skip the caller's listener and makes
     * getAdSettings return null. The countdown is cancelled and its listener removed before the
     * container is cleared, so onFinish cannot call adapter.onStop afterwards.
     */
    public void destroy() {
        adRequest = null;
        if (null != countTimeView) {
            countTimeView.cancel();
            countTimeView.setCountDownTimerListener(null);
            countTimeView = null;
        }
        adContainer.removeAllViews();
        Loggers.sdkLogger.d("destroy");

    }

    public Context getContext() {
        return mContext;
    }

    public IAdBean getAdBean() {
        return adBean;
    }

    public AdCallback getAdListener() {
        return adListener;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * Returns null when no request was set or after destroy. onAdEnd passes this value to
     * adapter.onAdRender.
     */
    public InterceptListener getAdSettings() {
        if (adRequest == null) {
            return null;
        }
        return adRequest.getInterceptListener();
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Called from showAd, where adBean is set. cache_num is added only when IdValidator accepts
     * the bean's value, after conversion through DiskCache.toInt; every other field is always
     * sent.
     */
    private void trackImpression() {
        EventParams parameters = new EventParams();
        parameters.addString("sdk_v", AdapterFactory.getDataInterface(adType).getSdkVersion());
        parameters.addString("pid", mPlacementId);
        parameters.addInt("net_type", NetUtils.getNetType());
        parameters.addString("pkg", CoreManager.getContext().getPackageName());
        parameters.addInt("ad_type", 4);
        parameters.addInt("render", 1);
        if (IdValidator.isValid(adBean.getCacheNum())) {
            parameters.addInt("cache_num", DiskCache.getInstance().toInt(adBean.getCacheNum()));
        }
        parameters.addString("rid", adBean.getRid());
        parameters.addString("track_url", adBean.getImpTrackUrl());
        parameters.addInt("rts", -1);
        AdapterFactory.getAthenaInterface(adType).track("imp", parameters);
    }

    /**
     * Track ad fill
     */
    public void trackFill() {
        // getAdapter(adType).getAthenaInterface() is the same call chain that
        // AdapterFactory.getAthenaInterface wraps, which trackImpression uses.
        AdapterFactory.getAdapter(adType).getAthenaInterface().track("fill", new EventParams()
                .addString("sdk_v", AdapterFactory.getDataInterface(adType).getSdkVersion())
                .addString("pid", mPlacementId)
                .addInt("net_type", NetUtils.getNetType())
                .addString("rid", adBean.getRid())
                .addString("pkg", CoreManager.getContext().getPackageName())
                .addInt("ad_type", 4)
                .addInt("result", 1)
                .addInt("reason", 0)
                .addInt("data_source", 1)
                .addInt("icon", 1)
                .addInt("image", 1));
    }

    /**
     * Track ad close
     */
    public void trackClose() {
        AdapterFactory.getAdapter(adType).getAthenaInterface().track("close", new EventParams()
                .addString("sdk_v", AdapterFactory.getDataInterface(adType).getSdkVersion())
                .addString("pid", mPlacementId)
                .addInt("net_type", NetUtils.getNetType())
                .addString("rid", adBean.getRid())
                .addString("pkg", CoreManager.getContext().getPackageName())
                .addInt("ad_type", 4));
    }

    /**
     * Instance field initialisers run before the constructor body, so this listener exists from
     * construction even though it is declared last. That means the null checks in loadAd find it
     * set.
     */
    AdCallback adListener = new AdCallback() {

        @Override
        public void onAdStart() {
            Loggers.sdkLogger.d("onAdLoaded");
            if (null != adRequest && null != adRequest.getListener()) {
                adRequest.getListener().onAdStart();
            }
            trackFill();
            showAd();
        }

        @Override
        public void onError(AdError adError) {
            Loggers.sdkLogger.e("onError:" + adError.toString());
            if (null != adRequest && null != adRequest.getListener()) {
                adRequest.getListener().onError(adError);
            }
            dismissAfter(0);
        }

        @Override
        public void onAdEnd() {
            Loggers.sdkLogger.d("onAdClicked");
            if (null != adRequest && null != adRequest.getListener()) {
                adRequest.getListener().onAdEnd();
            }
            // A click on the image leads here. The adapter gets onAdRender with the bean and the
            // request's intercept listener, and the container is cleared 500 ms later.
            adapter.onAdRender(adBean, getAdSettings(), -1, -1);
            dismissAfter(500);
        }

        @Override
        public void onAdExpose() {
            Loggers.sdkLogger.d("onAdShow");
            if (null != adRequest && null != adRequest.getListener()) {
                adRequest.getListener().onAdExpose();
            }
            // Fired when the image view attaches to a window. The adapter hears onShow, then
            // onAdShow with the bean.
            adapter.onShow();
            adapter.onAdShow(adBean);
        }

        @Override
        public void onAdClose() {
            Loggers.sdkLogger.d("onAdClosed");
            if (null != adRequest && null != adRequest.getListener()) {
                adRequest.getListener().onAdClose();
            }
            trackClose();
            dismissAfter(100);
        }

        @Override
        public void onTimeOut() {
            Loggers.sdkLogger.e("onTimeOut");
            if (null != adRequest && null != adRequest.getListener()) {
                adRequest.getListener().onTimeOut();
            }
            dismissAfter(100);
        }

    };
}
