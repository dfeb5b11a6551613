/*
 * Converts parsed ad responses into TaNativeInfo objects for the host and opens an ad's
 * destination when it is clicked. open prefers a deep link, routed through TAdExposureActivity,
 * and falls back to the landing page. A landing page is first sent to one specific browser package
 * and then to the system default browser. Each route taken ends with a "landing" event whose
 * open_type records the path: 3 for a deep link, 1 for the preferred browser, 2 for the default
 * browser.
 */
package com.zero.adx.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.report.AdEventReporter;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class AdLauncher {

    /**
     * Copies the fields one by one; the sequence id is the ad's id, which
     * NativeAdController.findAdBean later matches to map a bound TaNativeInfo back to its AdBean.
     * The native bean, its image and its icon must all be non-null, or a NullPointerException
     * follows.
     */
    private static TaNativeInfo toNativeInfo(AdBean adBean) {
        TaNativeInfo taNativeInfo = new TaNativeInfo();
        taNativeInfo.setSequenceId(adBean.getId());
        taNativeInfo.setVer(adBean.getNativeBean().getVer());

        taNativeInfo.setBrand(adBean.getNativeBean().getBrand());
        taNativeInfo.setCtatext(adBean.getNativeBean().getCtatext());
        taNativeInfo.setDisplay(adBean.getNativeBean().getDisplay());
        taNativeInfo.setDownloads(adBean.getNativeBean().getDownload());
        taNativeInfo.setLikes(adBean.getNativeBean().getLikes());
        taNativeInfo.setDescription(adBean.getNativeBean().getDesc());
        taNativeInfo.setTitle(adBean.getNativeBean().getTitle());
        taNativeInfo.setPrice(adBean.getNativeBean().getPrice());
        taNativeInfo.setRating(adBean.getNativeBean().getRating());
        taNativeInfo.setSaleprice(adBean.getNativeBean().getSaleprice());
        taNativeInfo.setSponsor(adBean.getNativeBean().getSponsor());

        TaNativeInfo.Image image = new TaNativeInfo.Image();
        image.setH(adBean.getNativeBean().getImage().getH());
        image.setW(adBean.getNativeBean().getImage().getW());
        image.setImgUrl(adBean.getNativeBean().getImage().getImg());
        taNativeInfo.setImage(image);

        TaNativeInfo.Image icon = new TaNativeInfo.Image();
        icon.setH(adBean.getNativeBean().getIcon().getH());
        icon.setW(adBean.getNativeBean().getIcon().getW());
        icon.setImgUrl(adBean.getNativeBean().getIcon().getImg());
        taNativeInfo.setIconImage(icon);

        return taNativeInfo;
    }


    /**
     * Output keeps input order one to one; an empty input gives an empty list.
     */
    public static List<TaNativeInfo> toNativeInfoList(List<AdBean> adBeans) {
        List<TaNativeInfo> result = new ArrayList<>();
        for (AdBean bean : adBeans) {
            result.add(toNativeInfo(bean));
        }
        return result;
    }

    /**
     * Builds the shared event parameters, then records the same url as both url and land_url with
     * a during of 0; type is the open_type code chosen by the caller.
     */
    private static void reportLanding(AdBean adItem, int adType, String url, int type) {
        EventParams params = AdEventReporter.buildCommonParams(adItem.getPmid(), adItem.getRid(), adType);
        params.putString("url", url);
        params.putInt("during", 0);
        params.putInt("open_type", type);
        params.putString("land_url", url);
        AdEventReporter.reportEvent("landing", params);
    }

    public static void open(Context context, AdBean adItem, int adType) {
        if (adItem == null) {
            return;
        }
        // A non-empty deep link wins even when a landing page is also set.
        if (!TextUtils.isEmpty(adItem.getDpl())) {
            Loggers.adxLogger.error("deep link is:=" + adItem.getDpl());
            // The deep link is not launched directly but handed to TAdExposureActivity as the
            // "url" extra; NEW_TASK is needed because context may be an application context rather
            // than an Activity.
            Intent intent = new Intent(context, TAdExposureActivity.class);
            intent.putExtra("url", adItem.getDpl());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            reportLanding(adItem, adType, adItem.getDpl(), 3);
        } else if (!TextUtils.isEmpty(adItem.getLdp())) {
            if (PackageUtils.isPackageInstalled(context, "com.android.chrome")) {
                Loggers.adxLogger.info("Start page with Chrome Browser");
                // openInChrome returns false when startActivity throws, so the default browser is
                // tried next and the event is reported with 2.
                if (!openInChrome(context, adItem.getLdp())) {
                    Loggers.adxLogger.info("Start page with Chrome Browser failed,Start default Browser.");
                    openInBrowser(context, adItem.getLdp());
                    reportLanding(adItem, adType, adItem.getLdp(), 2);
                } else {
                    reportLanding(adItem, adType, adItem.getLdp(), 1);
                }
            } else {
                Loggers.adxLogger.info("Start page with default Browser");
                openInBrowser(context, adItem.getLdp());
                reportLanding(adItem, adType, adItem.getLdp(), 2);
            }
        } else {
            // Nothing is opened or reported when neither target is set.
            Loggers.adxLogger.error("Both deeplink and landing page is null");
        }
    }

    /**
     * Exceptions are caught and only logged, so the caller goes on to report the landing event
     * either way.
     */
    private static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Loggers.adxLogger.error(e.getLocalizedMessage());
        }
    }

    /**
     * Same browser choice as the landing branch of open, but for an explicit url and with no deep
     * link step; an empty url returns before anything is reported.
     */
    public static void openLanding(Context context, AdBean adItem, String url, int adType) {
        if (TextUtils.isEmpty(url)) {
            Loggers.adxLogger.error("landing url is empty");
            return;
        }
        if (PackageUtils.isPackageInstalled(context, "com.android.chrome")) {
            Loggers.adxLogger.info("Start page with Chrome Browser");
            if (!openInChrome(context, url)) {
                Loggers.adxLogger.info("Start page with Chrome Browser failed,Start default Browser.");
                openInBrowser(context, url);
                reportLanding(adItem, adType, url, 2);
            } else {
                reportLanding(adItem, adType, url, 1);
            }
        } else {
            Loggers.adxLogger.info("Start page with default Browser");
            openInBrowser(context, url);
            reportLanding(adItem, adType, url, 2);
        }
    }


    /**
     * Setting the package limits resolution to that one app; any exception, such as
     * ActivityNotFoundException, is swallowed and becomes false.
     */
    private static boolean openInChrome(Context context, String url) {
        boolean bSuccess = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.chrome");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            bSuccess = true;
        } catch (Exception e) {
        }
        return bSuccess;
    }
}
