/*
 * Turns server ad items into TaNativeInfo objects and sends an ad click to the right destination.
 * handleLandingUrl picks the path from the shape of the URL. A "predownload-" prefix goes to the
 * caller's InterceptListener, and an http(s) link ending in ".apk" is queued with the system
 * DownloadManager. Other http(s) links open in com.android.chrome, in TAdExposureActivity, or in
 * the com.android.vending app after redirect resolution, chosen by clickWithBrowser.
 * openWithFallback tries a deeplink first and falls back into handleLandingUrl, which can call
 * back into openWithFallback only with openMode 1, so the cycle stops after one step. Every routed
 * path records a "landing" event through trackLanding before it acts.
 */
package com.zero.tan.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.util.ToastUtils;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.bean.InterceptInfo;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.InterceptListener;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.PackageUtils;
import com.zero.tan.AdResources;
import com.zero.tan.data.impl.TanAthenaTracker;
import com.zero.tan.data.remote.callback.RedirectCallback;
import com.zero.tan.data.remote.request.RedirectResolver;
import com.zero.tan.data.remote.bean.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告点击处理工具
 * 负责处理广告点击后的各种跳转逻辑，包括应用商店跳转、浏览器打开等
 */
public class AdClickHandler {
    /**
     * 将AdItem转换为TaNativeInfo
     * 用于SDK内部数据转换和传递
     *
     * @param adItem 广告数据项
     * @return 转换后的原生广告信息
     */
    private static TaNativeInfo toNativeInfo(AdItem adItem) {
        // Source fields are copied only when they are non-empty, so a blank field leaves the
        // matching target field unset here; the two Image objects are attached only if a source
        // for them exists.
        TaNativeInfo taNativeInfo = new TaNativeInfo();
        TaNativeInfo.Image image = new TaNativeInfo.Image();
        TaNativeInfo.Image iconImage = new TaNativeInfo.Image();
        try {
            // The ad id must be a decimal integer string; anything else, such as "abc" or null, is
            // caught below and stored as sequence id -1.
            taNativeInfo.setSequenceId(Integer.valueOf(adItem.getAdId()));
        } catch (Exception e) {
            e.printStackTrace();
            taNativeInfo.setSequenceId(-1);
        }
        taNativeInfo.setcId(adItem.getcId());
        taNativeInfo.setPkgs(adItem.getPkgs());
        taNativeInfo.setPkgVer(adItem.getPkgver());
        if (!TextUtils.isEmpty(adItem.getCallToAction()))
            taNativeInfo.setAdCallToAction(adItem.getCallToAction());
        // The flat iurl/w/h fields are used only for ad type 1; if getImage() is also set, the
        // block further down writes into this same Image instance, so its URL and size win.
        if (!TextUtils.isEmpty(adItem.getIurl()) && adItem.getAdType() == 1) {
            image.setImgUrl(adItem.getIurl());
            image.setW(adItem.getW());
            image.setH(adItem.getH());
            taNativeInfo.setImage(image);
        }
        if (!TextUtils.isEmpty(adItem.getTitle()))
            taNativeInfo.setTitle(adItem.getTitle());
        if (adItem.getImage() != null) {
            image.setImgUrl(adItem.getImage().getUrl());
            image.setW(adItem.getImage().getW());
            image.setH(adItem.getImage().getH());
            taNativeInfo.setImage(image);
        }
        if (adItem.getIcon() != null) {
            iconImage.setImgUrl(adItem.getIcon().getUrl());
            iconImage.setW(adItem.getIcon().getW());
            iconImage.setH(adItem.getIcon().getH());
            taNativeInfo.setIconImage(iconImage);
        }
        if (!TextUtils.isEmpty(adItem.getData()))
            taNativeInfo.setDescription(adItem.getData());
        if (!TextUtils.isEmpty(adItem.getData2()))
            taNativeInfo.setDescription2(adItem.getData2());
        if (!TextUtils.isEmpty(adItem.getLikes()))
            taNativeInfo.setLikes(adItem.getLikes());
        if (!TextUtils.isEmpty(adItem.getSponsored()))
            taNativeInfo.setSponsor(adItem.getSponsored());
        if (!TextUtils.isEmpty(adItem.getDownloads()))
            taNativeInfo.setDownloads(adItem.getDownloads());
        if (!TextUtils.isEmpty(adItem.getRating()))
            taNativeInfo.setRating(adItem.getRating());

        return taNativeInfo;
    }

    /**
     * 将广告项列表转换为原生广告信息列表
     *
     * @param adItems 广告项列表
     * @return 原生广告信息列表
     */
    public static List<TaNativeInfo> toNativeInfoList(List<AdItem> adItems) {
        List<TaNativeInfo> nativeInfos = new ArrayList<>();
        // Items map one-to-one, so the result has the same size and order as adItems; adItems must
        // not be null.
        for (AdItem adItem : adItems) {
            nativeInfos.add(toNativeInfo(adItem));
        }
        return nativeInfos;
    }

    /**
     * 将对象转换为TaNativeInfo类型
     *
     * @param object 要转换的对象
     * @return 原生广告信息或null
     */
    public static TaNativeInfo castToNativeInfo(Object object) {
        // Anything that is not an AdItem, including null, yields null rather than an exception.
        if (object == null || !(object instanceof AdItem))
            return null;
        return toNativeInfo((AdItem) object);
    }

    /**
     * 处理广告落地页URL
     * 根据不同的打开模式和配置，处理广告点击后的跳转
     *
     * @param context 上下文
     * @param pid 广告位ID
     * @param targetUrl 目标URL
     * @param interceptListener 拦截监听器，用于处理拦截的预下载
     * @param clickWithBrowser 点击处理模式
     * @param adItem 当前广告项
     * @param adt 广告类型
     */
    public static void handleLandingUrl(Context context, String pid, String targetUrl, InterceptListener interceptListener, int clickWithBrowser, AdItem adItem, int adt) {
        if (!TextUtils.isEmpty(targetUrl)) {
            Loggers.tanLogger.debug("landingUrl is:=" + targetUrl);
            if (isPredownload(targetUrl)) {
                // Predownload needs both the listener to hand off to and the ad item for package
                // name, version and MD5; without either, the click ends with only a debug log.
                if (interceptListener == null || adItem == null) {
                    Loggers.tanLogger.debug("intercept or is adItem null");
                    return;
                }
                trackLanding(pid, adt, 6, targetUrl);
                interceptListener.onIntercept(new InterceptInfo(adItem.getPkgname(), adItem.getPkgver(), adItem.getPkgmd5(), stripPredownloadPrefix(targetUrl)));
            } else if (targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) {
                // The .apk check is a plain suffix test, so a URL with a query string after the
                // file name goes to the browser modes instead of the download path.
                if (targetUrl.endsWith(".apk")) {
                    trackLanding(pid, adt, 7, targetUrl);
                    Loggers.tanLogger.debug("targetUrl is apk file download with self downloadManager");
                    downloadApk(context, targetUrl);
                } else {
                    // Mode 0 prefers com.android.chrome; when it is missing, openWithFallback gets
                    // an empty deeplink and openMode 1, which starts a generic ACTION_VIEW intent
                    // without a resolve check and without coming back here.
                    if (clickWithBrowser == 0) {
                        // 对于跳转处理，检查是否有Chrome浏览器安装
                        if (PackageUtils.isPackageInstalled(context, "com.android.chrome")) {
                            //直接跳转到chrome浏览器
                            trackLanding(pid, adt, 1, targetUrl);
                            openInChrome(context, targetUrl);
                        } else {
                            openWithFallback(context, pid, "", targetUrl, 1, interceptListener, clickWithBrowser, null, adt);
                        }
                    } else if (clickWithBrowser == 1) {
                        // Modes 1 and 2 build the same extras for TAdExposureActivity and differ
                        // only in the webViewFlag value passed along; adItem is read here, so
                        // these modes need a non-null item.
                        trackLanding(pid, adt, 3, targetUrl);
                        Intent intent = new Intent(context, TAdExposureActivity.class);
                        Bundle data = new Bundle();
                        data.putString("url", targetUrl);
                        data.putInt("webViewFlag", clickWithBrowser);
                        data.putString("cId", adItem.getcId());
                        data.putInt("adType", adItem.getAdType());
                        data.putString("placementId", pid);
                        intent.putExtras(data);
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (clickWithBrowser == 2) {
                        trackLanding(pid, adt, 3, targetUrl);
                        Intent intent = new Intent(context, TAdExposureActivity.class);
                        Bundle data = new Bundle();
                        data.putString("url", targetUrl);
                        data.putInt("webViewFlag", clickWithBrowser);
                        data.putString("cId", adItem.getcId());
                        data.putInt("adType", adItem.getAdType());
                        data.putString("placementId", pid);
                        intent.putExtras(data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (clickWithBrowser == 3) {
                        // Mode 3 records open type 5 and brings the com.android.vending app to the
                        // front at once, then follows the URL's redirects through RedirectResolver
                        // before opening the final URL in that app.
                        trackLanding(pid, adt, 5, targetUrl);
                        // A failure to launch the store app is swallowed so that the redirect
                        // lookup still runs.
                        try {
                            //先启动gp
                            launchPackage(context, "com.android.vending");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RedirectResolver redirectResolver = new RedirectResolver();
                        redirectResolver.resolveAsync(targetUrl, new RedirectCallback() {
                            @Override
                            public void onRedirect(String url) {
                                Loggers.tanLogger.debug("直接打开Play最终Url:" + url);
                                // The final URL is pinned to com.android.vending; if no activity
                                // there accepts it, the click_to_gp event is skipped, so that
                                // event counts only hand-offs that started.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setPackage("com.android.vending");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                trackClickToGp(pid, url, adt);
                            }
                        });
                    } else {
                        // Any other mode value ends here with only a log entry; nothing is opened
                        // or tracked.
                        Loggers.tanLogger.debug("webView flag is not in {1,2,3}");
                    }
                }
            } else {
                // Non-empty URLs with neither the predownload prefix nor an http(s) scheme are
                // only logged, using the valid_url string resource.
                Loggers.tanLogger.debug(context.getResources().getString(AdResources.Strings.valid_url));
            }
        } else {
            Loggers.tanLogger.info("landingUrl is empty");
        }
    }

    /**
     * 下载APK文件
     *
     * @param context 上下文
     * @param targetUrl APK文件的下载URL
     */
    private static void downloadApk(Context context, String targetUrl) {
        // 检查外部存储是否可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (!TextUtils.isEmpty(targetUrl)) {
                String[] sections = targetUrl.split("/");
                if (sections.length > 0) {
                    String targetName = sections[sections.length - 1];
                    Loggers.tanLogger.info("targetName is:=" + targetName);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(targetUrl));
                    // The system notification stays visible while the download runs and after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, targetName);
                    request.setTitle(targetName);
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // If the download service is unavailable, the request is dropped without any
                    // feedback.
                    if (manager != null) {
                        manager.enqueue(request);
                    }
                } else {
                    Loggers.tanLogger.info("targetUrl is illegal");
                }
            } else {
                Loggers.tanLogger.info("targetUrl is null or empty");
            }
        } else {
            // Without mounted external storage nothing is queued, and the user only sees a toast.
            ToastUtils.showToast("external storage is needed");
        }
    }

    /**
     * 带备用方案的URL打开方法
     * 尝试使用DeepLink或普通URL打开，失败时使用备用方案
     *
     * @param context 上下文
     * @param pid 广告位ID
     * @param deeplink DeepLink URL
     * @param landingUrl 落地页URL
     * @param openMode 打开模式
     * @param interceptListener 拦截监听器
     * @param clickWithBrowser 点击处理模式
     * @param adItem 当前广告项
     * @param adt 广告类型
     */
    public static void openWithFallback(Context context, String pid, String deeplink, String landingUrl, int openMode, InterceptListener interceptListener, int clickWithBrowser, AdItem adItem, int adt) {
        // 优先使用DeepLink，如果不存在则使用普通URL
        String url = TextUtils.isEmpty(deeplink) ? landingUrl : deeplink;
        // The intent is built the same way in both modes; only openMode 0 checks that some
        // activity can handle it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (openMode == 0) {
            // 对于跳转处理，检查是否可以处理该Intent
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            // Launching directly needs both a non-empty query result and a default-category match;
            // otherwise the landing URL, not the deeplink, is routed through handleLandingUrl.
            ResolveInfo resolveInfo = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0 && resolveInfo != null) {
                //直接跳转到目标app
                trackLanding(pid, adt, 1, landingUrl);
                context.startActivity(intent);
            } else {
                //直接交给内置浏览器或是外部浏览器打开click_with_browser
                handleLandingUrl(context, pid, landingUrl, interceptListener, clickWithBrowser, adItem, adt);
            }
        } else {
            // Any non-zero openMode starts the intent directly and records open type 1 with the
            // landing URL, even when the deeplink is what gets opened.
            trackLanding(pid, adt, 1, landingUrl);
            context.startActivity(intent);
        }
    }

    /**
     * Targets com.android.chrome explicitly; the only caller checks that this package is installed
     * first.
     */
    private static void openInChrome(Context context, String landingUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
        intent.setPackage("com.android.chrome");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 尝试启动指定包名的应用
     *
     * @param context 上下文
     * @param packageName 要启动的应用包名
     */
    private static void launchPackage(Context context, String packageName) {
        // Finds the package's launcher activity and starts it through an explicit component; for
        // an uninstalled package this is a no-op after the NameNotFoundException is logged.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 如果包信息为null，直接返回
        if (packageInfo == null)
            return;

        // 创建主启动Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);

        // 查找匹配的Activity
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        // Only the first launcher activity returned is used.
        ResolveInfo resolveInfo = resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            // 获取包名和类名
            String pkgName = resolveInfo.activityInfo.packageName;
            String clsName = resolveInfo.activityInfo.name;
            // 创建最终启动Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(pkgName, clsName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 判断URL是否为预下载类型
     * 预下载URL包含特殊前缀
     *
     * @param landingUrl 落地页URL
     * @return 是否为预下载URL
     */
    public static boolean isPredownload(String landingUrl) {
        // A null or empty URL is never treated as predownload, and the prefix match is
        // case-sensitive.
        return !TextUtils.isEmpty(landingUrl) && landingUrl.startsWith("predownload-");
    }

    /**
     * 移除预下载URL的前缀
     * 用于获取实际的下载URL
     *
     * @param landingUrl 带前缀的预下载URL
     * @return 移除前缀后的URL
     */
    private static String stripPredownloadPrefix(String landingUrl) {
        // Callers must check isPredownload first, because the fixed prefix length is cut from any
        // non-empty input.
        return !TextUtils.isEmpty(landingUrl) ? landingUrl.substring("predownload-".length()) : "";
    }

    /**
     * 检查广告是否有DeepLink
     *
     * @param adItem 广告项
     * @return 是否有DeepLink或落地页URL
     */
    public static boolean hasDeeplink(AdItem adItem) {
        // A landing URL alone is enough to return true; a null item returns false.
        return adItem != null && (!TextUtils.isEmpty(adItem.getDeeplink()) || !TextUtils.isEmpty(adItem.getLanding_url()));
    }

    /**
     * 记录落地页访问统计
     *
     * @param pid 广告位ID
     * @param adt 广告类型
     * @param openType 打开类型
     * @param url 访问的URL
     */
    public static void trackLanding(String pid, int adt, int openType, String url) {
        // rid and land_url are always sent empty and during as -1; net_type is read at call time,
        // and pkg is the host app's package name.
        TanAthenaTracker.getInstance().track("landing",
                new EventParams()
                        .putString("sdk_v", "3.3.0.17")
                        .putString("pid", pid)
                        .putInt("net_type", NetUtils.getNetType())
                        .putString("rid", "")
                        .putString("pkg", CoreManager.getContext().getPackageName())
                        .putInt("ad_type", adt)
                        .putString("url", url)
                        .putInt("during", -1)
                        .putInt("open_type", openType)
                        .putString("land_url", "")
        );
    }

    /**
     * 记录点击跳转到GooglePlay的统计
     *
     * @param pid 广告位ID
     * @param url 跳转的URL
     * @param adt 广告类型
     */
    public static void trackClickToGp(String pid, String url, int adt) {
        // Sends the same base fields as trackLanding without open_type, during and land_url; url
        // here is the redirect-resolved URL.
        Loggers.tanLogger.debug("跳转gp埋点");
        TanAthenaTracker.getInstance().track("click_to_gp",
                new EventParams()
                        .putString("sdk_v", "3.3.0.17")
                        .putString("pid", pid)
                        .putInt("net_type", NetUtils.getNetType())
                        .putString("rid", "")
                        .putString("pkg", CoreManager.getContext().getPackageName())
                        .putInt("ad_type", adt)
                        .putString("url", url)
        );
    }

}
