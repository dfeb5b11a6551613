/*
 * Loads and shows one own-served interstitial, then reports its clicks, closes, impressions and
 * image downloads. The caller sets the item, placement id, listener, context and click handler,
 * and calls loadAd. After onAdStart arrives on the AdCallback, the caller calls show, which only
 * starts the activity once loadAd has created the receiver. loadAd fills an InterstitialBean with
 * a render type and content, and registers an AdReceiver whose actions carry an identity-based
 * prefix. The launched activity broadcasts back, and the receiver sends each action to listener
 * callbacks, tracker URLs and analytics events, unregistering itself on close or error.
 */
package com.zero.tan.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.AppUtils;
import com.transsion.core.util.DisplayUtils;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.error.EventSuffix;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.util.DiskCache;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.tan.data.impl.TanAthenaTracker;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.request.AdTracker;
import com.zero.tan.utils.AdClickHandler;
import com.zero.tan.utils.NoOpUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows one own-served interstitial. Loading picks HTML or image rendering, and show() starts
 * TAdActivity. The activity's events come back as broadcasts whose actions are this instance's
 * prefix plus an EventSuffix.
 */
public class InterstitialAd {
    /**
     * Each instance keeps its own item and placement id. The receiver's click and impression
     * reporting reads them from the instance it belongs to.
     */
    private AdItem adItem;
    /**
     * Passed to the click handlers and to NoOpUtil.noOp, and sent as "pid" in every tracking
     * event.
     */
    private String mPlacementId;
    /**
     * Handed to AdClickHandler when a deeplink or landing URL is opened; destroy sets it back to
     * null.
     */
    private InterceptListener clickHandler = null;
    /**
     * Non-null means a receiver is registered with CoreManager's context, and show treats that as
     * the sign that loading finished. Every path that unregisters it also sets it to null.
     */
    private AdReceiver receiver;
    /**
     * loadAd replaces it on every call. It carries the render type (3 for HTML, 1 for image) and
     * the content into the activity intent, and its render type is reported with each impression.
     */
    private InterstitialBean interstitialBean = null;
    /**
     * Used to start the activity and open landing pages. Receiver registration uses CoreManager's
     * context instead.
     */
    private Context mContext;
    /**
     * The receiver captures the listener present when it is created, so calling setListener after
     * loading does not change which listener gets broadcast callbacks.
     */
    private AdCallback listener;

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Runs on a click broadcast. It opens nothing once destroy has cleared mContext, and it
     * catches any exception so the rest of click reporting still runs.
     */
    private void openClickTarget() {
        try {
            if (mContext != null) {
                openLanding(mContext, adItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty deeplink wins and is opened with the landing URL as fallback. Otherwise a
     * non-empty landing URL is opened directly, and with neither, nothing happens. The trailing 2
     * is the same ad type value this class sends in its tracking events.
     */
    private void openLanding(Context ctx, AdItem adItem) {
        if (adItem == null || ctx == null) {
            return;
        }
        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdClickHandler.openWithFallback(ctx, mPlacementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, clickHandler, adItem.getWebview(), adItem, 2);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdClickHandler.handleLandingUrl(ctx, mPlacementId, adItem.getLanding_url(), clickHandler, adItem.getWebview(), adItem, 2);
        }
    }

    /**
     * Success is signalled through onAdStart, and failure through listener.onError with
     * AD_ITEM_EMPTY, NO_AD_TO_SHOW or the image download's error.
     */
    public void loadAd() {
        if (adItem != null) {
            interstitialBean = new InterstitialBean();
            // The prefix travels in the bean so the activity's broadcasts match the filter that
            // registerReceiver builds from the same prefix.
            interstitialBean.setBroadCastPrefix(getBroadCastPrefix());
            NoOpUtil.noOp("self", mPlacementId, "LoadAd", "interstitial");
            Loggers.tanLogger.d("自有 插屏开始加载");
            // Example: html_flag 1 with an empty adm falls through to the image branch, and then
            // to NO_AD_TO_SHOW if iurl is also empty.
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
                interstitialBean.setRenderType(3);
                interstitialBean.setRenderContent(adItem.getAdm());
                // An existing receiver is reused, so calling loadAd again does not register a
                // second one.
                if (receiver == null) {
                    receiver = new AdReceiver(this, listener);
                    registerReceiver();
                }
                Loggers.tanLogger.d("自有插屏 h5展示，url:" + adItem.getAdm());
                // HTML needs no download, so the start is reported at once.
                onAdStart();
            } else {
                if (!TextUtils.isEmpty(adItem.getIurl())) {
                    Loggers.tanLogger.d("自有插屏 广告图片展示，url:" + adItem.getIurl());
                    interstitialBean.setRenderType(1);
                    interstitialBean.setRenderContent(adItem.getIurl());
                    // onAdStart fires only from the success callback, so show cannot start the
                    // activity until the image has downloaded and the receiver exists.
                    new ByteRequest().setShowByApk(true).setListener(new BitmapCallback() {
                        @Override
                        public void onDrawableLoaded(int width, Drawable drawable) {
                            // destroy() may have cleared the item while the download was
                            // running.
                            if (null == adItem) {
                                Loggers.tanLogger.w("mAdItem为空");
                                return;
                            }
                            if (null == receiver) {
                                receiver = new AdReceiver(InterstitialAd.this, listener);
                                registerReceiver();
                            }
                            Loggers.tanLogger.d("自有插屏,广告图片下载成功");
                            onAdStart();
                            // Result 1 with reason 0 records a successful download.
                            trackImgDownload(mPlacementId, 2, adItem.getIurl(), 1, 0);
                        }

                        @Override
                        protected void onError(AdError error) {
                            Loggers.tanLogger.e("自有插屏 广告图片下载失败，" + error.toString());
                            if (null == adItem) {
                                Loggers.tanLogger.w("mAdItem为空");
                                return;
                            }
                            if (listener != null) {
                                // A new AdError is built from the download error's code and
                                // message.
                                listener.onError(new AdError(error.getErrorCode(), error.getErrorMessage()));
                            }
                            // Result 0 with the error code as reason records the failed download.
                            trackImgDownload(mPlacementId, 2, adItem.getIurl(), 0, error.getErrorCode());
                        }
                    }).setUrl(adItem.getIurl()).loadAd();
                } else {
                    Loggers.tanLogger.e("自有插屏 无对应广告显示");
                    if (listener != null) {
                        listener.onError(AdError.NO_AD_TO_SHOW);
                    }
                }
            }
        } else {
            Loggers.tanLogger.e("自有 插屏开始加载失败，AdItem为空");
            if (listener != null) {
                listener.onError(AdError.AD_ITEM_EMPTY);
            }
        }
    }

    /**
     * The Loaded stage is passed to NoOpUtil.noOp only when a listener is set, together with the
     * onAdStart call.
     */
    private void onAdStart() {
        if (listener != null) {
            NoOpUtil.noOp("self", mPlacementId, "Loaded", "interstitial");
            listener.onAdStart();
        }
    }

    /**
     * Needs a registered receiver, an item and a context, and otherwise only logs.
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
     */
    public void show() {
        Loggers.tanLogger.d("自有 插屏 显示");
        if (receiver != null && adItem != null && mContext != null) {
            Intent targetIntent = new Intent(mContext, TAdActivity.class);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            targetIntent.putExtra("InterstitialBean", interstitialBean);
            mContext.startActivity(targetIntent);
        } else {
            Loggers.tanLogger.e("自有 插屏 显示参数异常");
        }
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    public void setClickHandler(@NonNull InterceptListener handler) {
        this.clickHandler = handler;
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    public void setListener(AdCallback adListener) {
        this.listener = adListener;
    }

    /**
     * The receiver is unregistered before references are dropped. interstitialBean and the
     * placement id are kept.
     */
    public void destroy() {

        // Unregistering first stops later broadcasts from reaching a receiver whose ad has already
        // dropped its item and listener.
        unregisterReceiver();
        mContext = null;
        listener = null;
        clickHandler = null;
        adItem = null;
        Loggers.tanLogger.d("自有插屏 destroy");
    }

    /**
     * All four actions share the package-based prefix. Registration uses CoreManager's context,
     * and unregisterReceiver must use that same context.
     */
    private void registerReceiver() {
        // Each of the four events gets its own action, and onReceive tells them apart by comparing
        // the full action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getBroadCastPrefix() + EventSuffix.CLICK_SUFFIX);
        filter.addAction(getBroadCastPrefix() + EventSuffix.CLOSE_SUFFIX);
        filter.addAction(getBroadCastPrefix() + EventSuffix.SHOW_SUFFIX);
        filter.addAction(getBroadCastPrefix() + EventSuffix.ERROR_SUFFIX);
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CoreManager.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            CoreManager.getContext().registerReceiver(receiver, filter);
        }
        Loggers.adxLogger.d("registerInterstitialAdReceiver");
    }

    /**
     * Package "com.example.app" gives "com.example.app_tan" and the instance's identity hash, so
     * each instance hears only its own activity. Each EventSuffix is appended to that.
     */
    private String getBroadCastPrefix() {
        return AppUtils.getPkgName() + "_tan" + System.identityHashCode(this);
    }

    /**
     * With a null receiver this does nothing, so calling destroy after a close or error does not
     * unregister twice.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            CoreManager.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Static, with weak references, so a registered receiver does not keep the ad or its listener
     * reachable. A broadcast is dropped when either the intent or its action is null, or when the
     * ad has been collected.
     */
    private static class AdReceiver extends BroadcastReceiver {
        private WeakReference<InterstitialAd> adRef;
        private WeakReference<AdCallback> listenerRef;

        AdReceiver(InterstitialAd ad, AdCallback adListener) {
            adRef = new WeakReference<>(ad);
            listenerRef = new WeakReference<>(adListener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            InterstitialAd sadAd = adRef.get();
            if (null == sadAd) {
                Loggers.tanLogger.w("自有插屏操作，对象被销毁，action:" + action);
                return;
            }
            Loggers.tanLogger.d("自有插屏操作，action:" + action);

            // Actions are compared with the ad's own prefix plus each suffix. An action that
            // matches none of the four is ignored.
            if (action.equals(sadAd.getBroadCastPrefix() + EventSuffix.CLICK_SUFFIX)) {
                Loggers.tanLogger.d("自有插屏点击");
                InterstitialAd interstitialAd = adRef.get();

                // The order is: open the target, call onAdEnd, send the click tracker URLs, then
                // log the analytics click.
                NoOpUtil.noOp("self", sadAd.mPlacementId, "Click", "interstitial");
                if (adRef.get() != null) {
                    adRef.get().openClickTarget();
                }

                if (listenerRef.get() != null) {
                    listenerRef.get().onAdEnd();
                }
                if (null != sadAd.adItem && sadAd.adItem.getClkUrlsList() != null) {
                    // The tap position comes from the point_x and point_y extras, and defaults to
                    // 0 when they are absent.
                    AdTracker.reportClicks("", sadAd.adItem.getClkUrlsList(), sadAd.adItem.getCacheNum(), intent.getIntExtra("point_x", 0), intent.getIntExtra("point_y", 0));
                }

                sadAd.trackClick(intent);

            } else if (action.equals(sadAd.getBroadCastPrefix() + EventSuffix.CLOSE_SUFFIX)) {
                Loggers.tanLogger.d("自有插屏关闭");
                if (listenerRef.get() != null) {
                    InterstitialAd interstitialAd = adRef.get();

                    NoOpUtil.noOp("self", sadAd.mPlacementId, "Closed", "interstitial");
                    listenerRef.get().onAdClose();
                    // Closing unregisters the receiver, so another loadAd is needed before show
                    // works again.
                    sadAd.unregisterReceiver();
                    sadAd.receiver = null;
                }
                sadAd.trackClose();
            } else if (action.equals(sadAd.getBroadCastPrefix() + EventSuffix.SHOW_SUFFIX)) {
                Loggers.tanLogger.d("自有插屏显示");
                if (listenerRef.get() != null) {
                    InterstitialAd interstitialAd = adRef.get();

                    NoOpUtil.noOp("self", sadAd.mPlacementId, "Show", "interstitial");
                    listenerRef.get().onAdExpose();
                }
                // Impression tracker URLs are sent only while the item still exists. The analytics
                // imp event below carries the bean's render type.
                if (null != sadAd.adItem && sadAd.adItem.getImptrackers() != null) {
                    Loggers.tanLogger.d("自有插屏显示");
                    AdTracker.reportImpressions("", sadAd.adItem.getImptrackers(), sadAd.adItem.getCacheNum());
                }
                if (sadAd.interstitialBean != null) {
                    sadAd.trackImpression(sadAd.interstitialBean.getRenderType());
                }
            } else if (action.equals(sadAd.getBroadCastPrefix() + EventSuffix.ERROR_SUFFIX)) {
                // Errors always unregister, so show() needs a fresh loadAd afterwards. The code and
                // message come from the "error_code" and "error_msg" extras TAdActivity sends.
                Loggers.tanLogger.d("自有插屏操作错误");
                if (listenerRef.get() != null) {
                    listenerRef.get().onError(new AdError(intent.getIntExtra("error_code", 10000), intent.getStringExtra("error_msg")));
                }
                sadAd.unregisterReceiver();
                sadAd.receiver = null;
            }
        }
    }

    /**
     * Joins every impression tracker URL with no separator, e.g. "a" and "b" give "ab". A missing
     * item or an empty list gives "".
     */
    private String getImpTrackUrls() {
        StringBuilder click = new StringBuilder();
        if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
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
     * Joins every click tracker URL with no separator in the same way, giving "" when there is no
     * item or no URLs.
     */
    private String getClickTrackUrls() {
        StringBuilder impression = new StringBuilder();
        if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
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
     * Sends the imp event with ad type 2, the given render type and cache_num converted by
     * DiskCache.toInt. Here rid is empty and rts is -1, as in the other events.
     */
    private void trackImpression(int render_type) {

        TanAthenaTracker.getInstance().track("imp", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 2)
                .putInt("render", render_type)
                .putInt("cache_num", DiskCache.getInstance().toInt(adItem.getCacheNum()))
                .putString("rid", "")
                .putString("track_url", getImpTrackUrls())
                .putInt("rts", -1)
        );

    }

    /**
     * The tap position is read from the broadcast extras and defaults to 0. screen is
     * width*height, e.g. 1080*2340, and dpi is sent as a string.
     */
    private void trackClick(Intent intent) {
        TanAthenaTracker.getInstance().track("click", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 2)
                .putInt("x", intent.getIntExtra("point_x", 0))
                .putInt("y", intent.getIntExtra("point_y", 0))
                .putString("screen", DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight())
                .putString("dpi", "" + DisplayUtils.getDensityDpi())
                .putString("rid", "")
                .putString("track_url", getClickTrackUrls())
                .putInt("rts", -1)
        );
    }

    /**
     * Static because it reads no instance state. Callers pass the placement id, ad type 2, the
     * image URL, result 1 or 0, and the error code as reason.
     */
    private static void trackImgDownload(String pid, int ad_type, String img_url, int result,
                                         int reason) {

        TanAthenaTracker.getInstance().track("img_download", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", pid)
                .putInt("net_type", NetUtils.getNetType())
                .putString("rid", "")
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", ad_type)
                .putString("url", img_url)
                .putInt("reason", reason)
                .putInt("result", result)
        );

    }

    /**
     * The close event carries only the shared fields: placement id, network type, empty rid,
     * package and ad type 2.
     */
    private void trackClose() {
        TanAthenaTracker.getInstance().track("close", new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", mPlacementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("rid", "")
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", 2)
        );
    }
}
