/*
 * Reacts to the system's package-added broadcast by clearing the install bookkeeping for that
 * package. It then alerts the ad views through an in-process broadcast.
 */
package com.transsion.advertisement.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.transsion.advertisement.AdManager;
import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.view.AppAdViewGroup;

/**
 * On a package added: ends its apk task, records it as installed and tells the ad views through
 * the local broadcast.
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || data == null) {
            return;
        }
        // A package URI carries the name as its scheme-specific part, so "package:com.example.app"
        // gives "com.example.app".
        String packageName = data.getSchemeSpecificPart();
        AdLog.logMessage("package added: " + packageName);
        AdManager manager = AdManager.getInstance();
        // The task and its apk are cleared and the package is recorded before the local broadcast,
        // so views reacting to it already see the install.
        manager.getBannerHelper().removeProcess(packageName);
        manager.getRequestHelper().addGpInstallSuccessApp(packageName);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(AppAdViewGroup.LOCAL_BROADCAST_ACTION));
    }
}
