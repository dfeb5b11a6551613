/*
 * Records clicks and exposures through AdStatsManager and routes an ad click by the scheme of the
 * ad's URL. A "web" scheme opens the in-app WebActivity, "webs" fires a view intent that prefers
 * the URL's host package, "apk" starts or resumes a download tracked by InstallTaskManager, and
 * "app" opens a market details page with a Play Store web fallback. Subclasses supply the Context
 * through getContext, and launchIntentToPackage is shared by the webs and app branches.
 */
package com.transsion.advertisement.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.component.AdDownloadTask;
import com.transsion.advertisement.component.InstallTaskManager;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.view.WebActivity;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class AdClickHandler implements AdPresenter {
    /**
     * placeId, count and placeType are not read here; AdLoader sets them and reads them when it
     * builds its request.
     */
    protected String placeId;
    protected int count;

    protected int placeType;

    @Override
    public void recordExposure(String adId, String adName) {
        // 2: exposure
        AdStatsManager.getInstance().record(getContext(), adId, 2);
    }

    @Override
    public void handleClick(final AdBean2 bean, AdLoader.ProgressListener listener) {
        // The click is recorded before the URL is checked, so a bean with a null URL still counts
        // as a click.
        Context context = getContext();

        // 1: click
        AdStatsManager.getInstance().record(context, bean.getAdId(), 1);

        String jumpUrl = bean.getUrl();
        if(jumpUrl == null){
            AdLog.logMessage("jump url is null");
            return;
        }

        // The scheme picks the branch, the host names the package to prefer for intents, and the
        // "content" query parameter carries the target URL or package id.
        Uri uri = Uri.parse(jumpUrl);
        String jumpType = uri.getScheme();
        String pkg = uri.getHost();
        String jumpContent = uri.getQueryParameter("content");

        jumpContent = Uri.decode(jumpContent);

        AdLog.logMessage("jumpType : " + jumpType + " jumpContent : " + jumpContent);

        AdLog.logLazy(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return "on route Ad: "+bean.toString();
            }
        });

        String packageName = bean.getPackageName();

        // Schemes match case-insensitively, and a null or unknown scheme matches no branch, so
        // only the click is recorded.
        if ("web".equalsIgnoreCase(jumpType)) {
            if(TextUtils.isEmpty(jumpContent)){
                return;
            }
            WebActivity.start(context, jumpContent);

        } else if ("webs".equalsIgnoreCase(jumpType)) {
            if(TextUtils.isEmpty(jumpContent)){
                return;
            }
            Uri uri2 ;
            try {
                uri2 = Uri.parse(jumpContent);
            }catch (Exception e){
                AdLog.logError("url错误", e);
                e.printStackTrace();
                return;
            }
            Intent intent = new Intent();
            intent.setData(uri2);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is pinned to the host package only if that package has a matching
            // activity; otherwise normal resolution picks the handler.
            launchIntentToPackage(intent , pkg);

        } else if ("apk".equalsIgnoreCase(jumpType)) {
            // The checks run in order (content, package name, listener, existing task), and each
            // failed check only logs a warning, with no callback to the listener.
            InstallTaskManager installTaskManager = AdManager.getInstance().getBannerHelper();

            if(TextUtils.isEmpty(jumpContent)){
                AdLog.logWarning("jumpContent is empty!");
            }else if(TextUtils.isEmpty(packageName)){
                AdLog.logWarning("package name is empty!");
            }else if(listener == null){
                AdLog.logWarning("progressEvent is null!");
            }else if (installTaskManager.hasProcess(bean.getPackageName())) {
                AdLog.logWarning("already process the apk ad!");
                installTaskManager.setProcessCallback(packageName, listener);
                if(installTaskManager.getProcess(packageName).getCacheFile().exists()){
                    AdLog.logMessage("install continue");
                    listener.onInstallContinue();
                }else{
                    AdLog.logMessage("download continue");
                    listener.onDownloadContinue();
                }
            } else {
                AdLog.logMessage("newly download");
                // The task is registered before process() runs, so a second click during the
                // download finds it through hasProcess instead of starting another.
                AdDownloadTask task = new AdDownloadTask(jumpContent, packageName, listener);
                task.setAdId(bean.getAdId());
                task.setMd5(bean.getMd5());
                installTaskManager.addProcess(packageName, task);
                task.process();
            }
        } else if ("app".equalsIgnoreCase(jumpType)) {
            if(TextUtils.isEmpty(jumpContent)){
                return;
            }
            // If no installed activity handles the market URI, launchIntentToPackage returns false
            // and the Play Store web page for the same id is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + jumpContent));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean success = launchIntentToPackage(intent, pkg);
            if (!success) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + jumpContent)));
            }
        }
    }

    /**
     * Finds activities that match the intent in the default category and returns false without
     * starting anything if there are none. Otherwise it pins the intent to targetPkg only when
     * that package is among the matches, starts the activity and returns true.
     */
    private boolean launchIntentToPackage(Intent intent, String targetPkg) {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos  = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(resInfos != null && resInfos.size()>0){
            for(ResolveInfo resInfo:resInfos){
                if(resInfo.activityInfo.packageName.equals(targetPkg)){
                    intent.setPackage(targetPkg);
                    break;
                }
            }
            context.startActivity(intent);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Used for stats recording, package queries and starting activities, so it must not return
     * null before a click is handled.
     */
    abstract Context getContext();
}
