/*
 * Holds a native adapter from AdapterFactory and passes request, load and destroy straight through
 * to it. View binding and info binding run only on the main thread. Calls from another thread are
 * logged and dropped rather than posted, so the caller must switch threads first.
 */
package com.zero.ta.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.ThreadUtils;

public class NativeAd {

    private com.zero.ta.common.adapter.NativeAd adapter;

    public NativeAd(Context context, int adType, String mPlacementId, int adNumOnce) {
        // adNumOnce reaches the adapter unchanged. A source type other than 1 or 2 makes
        // getAdapter return null, so this line throws NullPointerException.
        adapter = AdapterFactory.getAdapter(adType).createNative(context, mPlacementId, adNumOnce);
    }

    public void setAdRequest(@NonNull AdRequest adRequest) {
        adapter.setAdRequest(adRequest);
    }

    public void loadAd() {
        adapter.loadAd();
    }

    public void bindView(@NonNull View adView, TaNativeInfo taNativeInfo) {
        if (!ThreadUtils.isMainThread()) {
            Loggers.sdkLogger.e("You must call this method in Main Thread");
            return;
        }
        adapter.registerView(adView, taNativeInfo);
    }

    public void bindInfo(TaNativeInfo taNativeInfo) {
        if (!ThreadUtils.isMainThread()) {
            Loggers.sdkLogger.e("You must call this method in Main Thread");
            return;
        }
        adapter.onNativeReady(taNativeInfo);
    }

    public void destroy() {
        adapter.destroy();
    }
}
