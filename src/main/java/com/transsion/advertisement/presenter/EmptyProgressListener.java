/*
 * A ProgressListener whose callbacks all do nothing, for callers of handleClick with no progress
 * UI; the apk branch refuses to start a download when the listener is null.
 */
package com.transsion.advertisement.presenter;

public class EmptyProgressListener implements AdLoader.ProgressListener{
    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onStatusChange(int status) {

    }

    @Override
    public void onDownloadFailed(String errorMsg) {

    }

    @Override
    public void onDownloadContinue() {

    }

    @Override
    public void onInstallContinue() {

    }

    @Override
    public void onInstallFailed(String errorMsg) {

    }

    @Override
    public void onDownloadFinished() {

    }
}
