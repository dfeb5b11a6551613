/*
 * Connectivity-change receiver, registered once by AthenaTracker.getInstance, that calls
 * AthenaTracker.flushIfOnline whenever a network is available.
 */
package com.transsion.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.athena.util.NetworkUtils;

final class NetworkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeReceiver() {}

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkUtils.logger.e("Athena service receive net state change.");
        boolean hasNetwork = NetworkUtils.checkNetworkStatus(context);
        // flushIfOnline checks connectivity again and also needs the singleton and its sink.
        if (hasNetwork) {
            AthenaTracker.flushIfOnline();
        }
    }
}
