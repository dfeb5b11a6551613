package com.zero.tan.ad.api;

import android.view.View;

import com.zero.ta.common.bean.TaNativeInfo;

import java.util.List;

public interface NativeAdCallback {

    /**
     * 数据加载完成  view 渲染
     * @param adInfo
     */
    public void bindNativeInfo(TaNativeInfo adInfo);


    /**
     * 注册点击有效view
     *
     * @param contanerView
     * @param clickableViews
     * @param adInfo
     */
    public void registerNativeViews(View contanerView, List<View> clickableViews, TaNativeInfo adInfo);
}
