/*
 * Callback base with empty default methods, so a subclass overrides only the load, error, show,
 * click, close, render and timeout events it needs.
 */
package com.zero.adx.listener;

import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.error.AdError;

import java.util.List;

public abstract class AdListener {
    public void onAdLoaded(TaNativeInfo bean) {
    }

    public void onError(AdError error) {}

    public void onAdListLoaded(List<TaNativeInfo> adBeans) {
    }

    public void onShown() {
    }

    public void onClicked() {
    }

    public void onClosed() {
    }

    public void onRendered() {
    }

    public void onTimeOut() {
    }
}
