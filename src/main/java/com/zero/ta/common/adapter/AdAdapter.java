/*
 * Base for ad adapters. It keeps the context and placement id passed to the constructor. On top of
 * the empty callbacks it inherits, it adds empty lifecycle and data hooks for start, stop, loaded,
 * render and show. Subclasses override only the hooks they need.
 */
package com.zero.ta.common.adapter;

import android.content.Context;

import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.callback.AdCallback;
import com.zero.ta.common.callback.InterceptListener;

/**
 * ad内容适配器
 *
 */

public abstract class AdAdapter extends AdCallback {

    protected Context mContext;
    protected String mPlacementId;

    public AdAdapter(Context context, String placementId) {
        this.mContext   = context;
        this.mPlacementId = placementId;
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    /*加载*/
    public void onStart() {

    }

    public boolean isAutoLoad(){
        return true;
    }

    /*停止*/
    public void onStop() {

    }

    /*数据加载回调*/
    public <T extends IAdBean> void onAdLoaded(T data) {

    }

    /*数据加载回调*/
    public <T extends IAdBean> void onAdRender(T data, InterceptListener listener, int action, int evt) {

    }
    
    /* 展示 */
    public void onShow() {

    }

    /* onAdShow */
    public <T extends IAdBean> void onAdShow(T data) {

    }
}
