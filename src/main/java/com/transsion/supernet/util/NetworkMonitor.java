/*
 * Reports whether the mobile data network is connected, using the ConnectivityManager looked up
 * once in the constructor.
 */
package com.transsion.supernet.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {

    private ConnectivityManager connectivityManager;

    private Context mContext;

    public NetworkMonitor(Context context) {
        mContext = context;
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 检查移动网络是否已连接
     *
     * @return 表示移动网络是否已连接的布尔值
     */
    public boolean isNetworkConnected() {
        // Only the TYPE_MOBILE network is queried, so an active Wi-Fi connection alone still
        // yields false, as does a device with no mobile network info.
        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork != null) {
            return activeNetwork.isConnected();
        }
        return false;
    }
}
