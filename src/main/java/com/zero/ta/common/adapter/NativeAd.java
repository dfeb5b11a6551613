/*
 * Contract for a native ad. It loads from a request, has a hook for a ready TaNativeInfo, binds
 * that info to a caller's view, and is destroyed when done.
 */
package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.AdRequest;

public interface NativeAd {

    void loadAd();

    void destroy();

    void setAdRequest(@NonNull AdRequest adRequest);

    void onNativeReady(TaNativeInfo taNativeInfo);

    void registerView(@NonNull View container, TaNativeInfo taNativeInfo);
}
