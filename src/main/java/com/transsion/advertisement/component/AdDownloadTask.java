/*
 * Drives one apk download and install. process starts a DownloadTask that saves to a per-package
 * file in the cache dir, with the ad's MD5 as the expected hash, and reports back through the
 * ProgressCallback methods. Those forward status and progress to the current listener. Success
 * goes straight on to launching the installer; failure deletes the file and drops the package's
 * task. The listener can be swapped mid-download, so later events reach whichever listener is set
 * last.
 */
package com.transsion.advertisement.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.presenter.AdLoader;
import com.transsion.advertisement.util.AdLog;
import com.transsion.supernet.download.DownloadTask;
import com.transsion.supernet.download.ProgressCallback;

import java.io.File;

/**
 * Downloads an apk ad into the cache dir, checks its MD5 and hands it to the package installer,
 * telling the listener each step.
 */
public class AdDownloadTask implements ProgressCallback {

    /**
     * Status codes passed to onStatusChange, numbered in the order a successful run reaches them.
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_INSTALLING = 3;

    private final String url;
    private final String packageName;
    /**
     * Not final, so InstallTaskManager.setProcessCallback can re-point a running download at a new
     * listener.
     */
    private AdLoader.ProgressListener listener;
    private String adId;
    private String md5;

    public AdDownloadTask(String url, String packageName, AdLoader.ProgressListener listener) {
        this.url = url;
        this.packageName = packageName;
        this.listener = listener;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setListener(AdLoader.ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The name depends on the package alone, so every task for one package uses the same file, and
     * InstallTaskManager.removeProcess deletes this file.
     */
    public File getCacheFile() {
        return new File(AdManager.getInstance().getCacheDir(), packageName + ".apk");
    }

    public void process() {
        AdLog.logMessage("download ad " + adId + " from " + url);
        new DownloadTask()
                .setClient(AdManager.getInstance().getAdClient())
                .setUrl(url)
                .setTargetFile(getCacheFile())
                .setExpectedHash(md5)
                .setCallback(this)
                .start();
    }

    @Override
    public void onStart() {
        listener.onStatusChange(STATUS_DOWNLOADING);
    }

    @Override
    public void onProgress(float progress) {
        listener.onProgress(progress);
    }

    @Override
    public void onSuccess() {
        // Listeners see DOWNLOADED and the finish callback before the installer is started.
        listener.onStatusChange(STATUS_DOWNLOADED);
        listener.onDownloadFinished();
        install();
    }

    @Override
    public void onError(Exception e) {
        AdLog.logError("download " + packageName + " failed", e);
        // The partial file is deleted before the task is dropped. A null exception message reaches
        // the listener as the text "null".
        getCacheFile().delete();
        AdManager.getInstance().getBannerHelper().removeProcess(packageName);
        listener.onDownloadFailed(String.valueOf(e.getMessage()));
    }

    private void install() {
        Context context = AdManager.getInstance().getContext();
        try {
            // The authority must match a FileProvider declared as the app's package name plus
            // ".fileprovider"; the installer gets a content URI instead of a file path.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getCacheFile());
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            // Reported only after startActivity returns; the apk stays in the cache dir until the
            // package's task is removed.
            listener.onStatusChange(STATUS_INSTALLING);
        } catch (RuntimeException e) {
            // No FileProvider for <package>.fileprovider (FileProvider throws NPE or
            // IllegalArgumentException) or no installer activity.
            AdLog.logError("install " + packageName + " failed", e);
            listener.onInstallFailed(String.valueOf(e.getMessage()));
        }
    }
}
