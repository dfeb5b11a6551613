/*
 * Keeps state across three public steps. loadAd stores the ad data and must run first, show
 * depends on that stored data, and destroy clears it. A receiver registered on the application
 * context is the only channel back from the activity, and it lives from show until the close
 * broadcast or destroy. Every report passes 2 as the type argument, and each listener call is
 * skipped when the session has no listener.
 */
package com.zero.adx.nativead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.transsion.core.util.DisplayUtils;
import com.zero.adx.adapter.AdxInterstitialAd;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.preload.TrackUrlReporter;
import com.zero.adx.report.AdEventReporter;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.error.EventSuffix;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.util.Loggers;

/**
 * Renders the interstitial of an AdxInterstitialAd in TAdActivity. loadAd checks the ad can be
 * rendered (downloading an image ad once) and reports onShown as "loaded"; show starts the
 * activity and turns its broadcasts (prefix + _show/_error/_click/_close) into the impression,
 * the click and the session listener's callbacks.
 */
public class InterstitialRenderer {
    private final AdxInterstitialAd adSession;
    /**
     * The value is "adx_interstitial_" followed by the identity hash in decimal. The receiver's
     * filter accepts only this prefix plus one of the four suffixes.
     */
    private final String broadcastPrefix;
    /**
     * Set by loadAd and cleared by destroy. While it is null, show, broadcasts and download
     * reports do nothing.
     */
    private AdBean adBean;
    private BroadcastReceiver receiver;
    /**
     * Kept with the receiver so that unregistration uses the same context the receiver was
     * registered on.
     */
    private Context receiverContext;

    public InterstitialRenderer(AdxInterstitialAd session) {
        this.adSession = session;
        this.broadcastPrefix = "adx_interstitial_" + System.identityHashCode(this);
    }

    /**
     * 3 adm markup, 2 h5 page or html, 1 image (TAdActivity's render types); 0 when nothing fits.
     */
    private int renderType(AdBean bean) {
        // The checks run in order, so adm wins over h5 and image: an ad with both adm and an image
        // gives 3. h5 counts only when crvt is 4.
        if (!TextUtils.isEmpty(bean.getAdm())) {
            return 3;
        } else if (bean.getCrvt() == 4 && !TextUtils.isEmpty(bean.getH5())) {
            return 2;
        } else if (!TextUtils.isEmpty(bean.getImage())) {
            return 1;
        }
        return 0;
    }

    private String renderContent(AdBean bean, int type) {
        // Any type other than 3 or 2 falls through to the image url.
        return type == 3 ? bean.getAdm() : type == 2 ? bean.getH5() : bean.getImage();
    }

    public void loadAd() {
        adBean = adSession.getAdData();
        // A null ad, or one with no renderable content, fails at once with code 10000 and starts
        // no download.
        if (adBean == null || renderType(adBean) == 0) {
            Loggers.adxLogger.error("Not found the render type");
            if (adSession.getAdListener() != null) {
                adSession.getAdListener().onError(new AdError(10000, "Not found the render type"));
            }
            return;
        }
        // Markup and h5 ads are reported as loaded right away; only an image ad waits for its
        // download.
        if (renderType(adBean) != 1) {
            if (adSession.getAdListener() != null) {
                adSession.getAdListener().onShown();
            }
            return;
        }
        // The downloaded drawable is not kept; the download only decides success or failure. It is
        // reported as img_download with result 1 and reason 0, or with result 0 and the error code
        // as reason.
        new ByteRequest().setShowByApk(true).setListener(new BitmapCallback() {
            @Override
            public void onDrawableLoaded(int statusCode, Drawable drawable) {
                reportImageDownload(1, 0);
                if (adSession.getAdListener() != null) {
                    adSession.getAdListener().onShown();
                }
            }

            @Override
            protected void onError(AdError error) {
                reportImageDownload(0, error.getErrorCode());
                if (adSession.getAdListener() != null) {
                    adSession.getAdListener().onError(error);
                }
            }
        }).setUrl(adBean.getImage()).loadAd();
    }

    /**
     * Does nothing unless loadAd has stored ad data and the session has a host context.
     */
    public void show() {
        Context context = adSession.getHostContext();
        if (context == null || adBean == null) {
            return;
        }
        // Registered before startActivity, so the receiver already exists when the activity starts
        // sending broadcasts. Using the application context keeps it alive past the host activity.
        registerReceiver(context.getApplicationContext());
        int type = renderType(adBean);
        Intent intent = new Intent(context, TAdActivity.class);
        // InterstitialBean carries the prefix, the type and the content (adm, h5 or image url)
        // under the key "InterstitialBean".
        intent.putExtra("InterstitialBean", new InterstitialBean(broadcastPrefix, type, renderContent(adBean, type)));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void registerReceiver(Context context) {
        // Drops any earlier receiver, so calling show twice leaves one receiver rather than two
        // that would each deliver every event.
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(broadcastPrefix + EventSuffix.SHOW_SUFFIX);
        filter.addAction(broadcastPrefix + EventSuffix.ERROR_SUFFIX);
        filter.addAction(broadcastPrefix + EventSuffix.CLICK_SUFFIX);
        filter.addAction(broadcastPrefix + EventSuffix.CLOSE_SUFFIX);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                handleBroadcast(ctx, intent);
            }
        };
        receiverContext = context;
        // From Android 13 the receiver is registered as not exported, so other apps' broadcasts
        // with these actions are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null && receiverContext != null) {
            // Unregistering a receiver the system no longer knows throws. The exception is only
            // logged, and the fields are cleared either way.
            try {
                receiverContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                Loggers.adxLogger.error(e.getLocalizedMessage());
            }
        }
        receiver = null;
        receiverContext = null;
    }

    private void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        Loggers.adxLogger.debug("interstitial broadcast: " + action);
        // After destroy adBean is null, so late broadcasts are ignored.
        if (action == null || adBean == null) {
            return;
        }
        if (action.endsWith(EventSuffix.SHOW_SUFFIX)) {
            reportImpression();
            if (adSession.getAdListener() != null) {
                adSession.getAdListener().onRendered();
            }
        } else if (action.endsWith(EventSuffix.ERROR_SUFFIX)) {
            if (adSession.getAdListener() != null) {
                // A missing error_code extra becomes 10000, the same code loadAd uses.
                adSession.getAdListener().onError(new AdError(intent.getIntExtra("error_code", 10000),
                        intent.getStringExtra("error_msg")));
            }
        } else if (action.endsWith(EventSuffix.CLICK_SUFFIX)) {
            handleClick(context, intent);
        } else if (action.endsWith(EventSuffix.CLOSE_SUFFIX)) {
            // Unregistering before onClosed means no later broadcast from this showing reaches the
            // listener.
            unregisterReceiver();
            if (adSession.getAdListener() != null) {
                adSession.getAdListener().onClosed();
            }
        }
    }

    private void handleClick(Context context, Intent intent) {
        String clickedUrl = intent.getStringExtra("ad_clicked_url");
        // When the activity sends a clicked url, it goes through openLanding; otherwise
        // AdLauncher.open gets only the ad.
        if (!TextUtils.isEmpty(clickedUrl)) {
            AdLauncher.openLanding(context, adBean, clickedUrl, 2);
        } else {
            AdLauncher.open(context, adBean, 2);
        }
        EventParams params = AdEventReporter.buildCommonParams(adBean.getPmid(), adBean.getRid(), 2);
        // The click point defaults to 0,0 when the activity sent none, and screen is written as
        // width*height, such as "1080*2400".
        params.putInt("x", intent.getIntExtra("point_x", 0));
        params.putInt("y", intent.getIntExtra("point_y", 0));
        params.putString("screen", DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight());
        params.putString("dpi", "" + DisplayUtils.getDensityDpi());
        // Each click tracking url is also sent on its own by joinAndReport before the event goes
        // out.
        params.putString("track_url", joinAndReport(adBean.getClktk()));
        AdEventReporter.reportEvent("click", params);
        if (adSession.getAdListener() != null) {
            adSession.getAdListener().onClicked();
        }
    }

    private void reportImpression() {
        EventParams params = AdEventReporter.buildCommonParams(adBean.getPmid(), adBean.getRid(), 2);
        // Reported render codes: image 1, h5 2, adm 3.
        int type = renderType(adBean);
        params.putInt("render", type == 1 ? 1 : type == 2 ? 2 : 3);
        params.putString("track_url", joinAndReport(adBean.getImptk()));
        AdEventReporter.reportEvent("imp", params);
    }

    /**
     * Sends each tracking url through TrackUrlReporter and joins them with ";" for the event.
     */
    private String joinAndReport(java.util.List<String> urls) {
        // For example, ["u1","u2"] gives "u1;u2", while a null or empty list gives "" and reports
        // nothing.
        StringBuilder joined = new StringBuilder();
        if (urls != null) {
            for (String url : urls) {
                if (joined.length() > 0) {
                    joined.append(';');
                }
                joined.append(url);
                // Every url is reported with the ad's impttl, whichever list it came from, click
                // urls included.
                TrackUrlReporter.getInstance().reportTrackUrl(adBean.getPmid(), 2, url, adBean.getImpttl());
            }
        }
        return joined.toString();
    }

    private void reportImageDownload(int result, int reason) {
        // The download callback may arrive after destroy; with no ad data, nothing is reported.
        if (adBean == null) {
            return;
        }
        EventParams params = AdEventReporter.buildCommonParams(adBean.getPmid(), adBean.getRid(), 2);
        params.putString("url", adBean.getImage());
        params.putInt("result", result);
        params.putInt("reason", reason);
        AdEventReporter.reportEvent("img_download", params);
    }

    public void destroy() {
        // After this, show needs a new loadAd, and broadcasts from an activity still open are no
        // longer received.
        unregisterReceiver();
        adBean = null;
    }
}
