/*
 * Declares the ad presenter contract: deliver results to a callback or a view, record exposures,
 * route clicks, and cancel pending work on destroy.
 */
package com.transsion.advertisement.presenter;

import com.transsion.advertisement.model.AdBean2;
import com.transsion.advertisement.view.AdDataReceiver;

/**
 * 数据结果代理。
 */

public interface AdPresenter {

    void setCallback(AdLoader.AdCallback callback);

    /**
     * 直接把广告结果显示到广告控件上
     */
    void bindView(AdDataReceiver receiver);

    void recordExposure(String adId, String adName);

    void handleClick(AdBean2 bean, AdLoader.ProgressListener listener);

    void onDestroy();
}
