/*
 * Subclasses hold one source's native ad and define the validity checks and cleanup. The base
 * class only stores the two objects and forwards expiry and view registration to the loader. A
 * wrapper without a loader counts as never expired, and it ignores view registration and
 * unregistration.
 */
package com.zero.common.bean;

import android.view.View;
import android.view.ViewGroup;

import com.zero.common.interfacz.IadNative;

import java.util.List;

/**
 * Ties a source's own native ad object to the source's loader (IadNative), which handles expiry
 * and view registration.
 */
public abstract class NativeAdWrapper<T> {
    /**
     * Both references are final, fixed at construction and not null-checked.
     */
    private final T nativeAd;
    private final IadNative adImpl;

    public NativeAdWrapper(T nativeAd, IadNative adImpl) {
        this.nativeAd = nativeAd;
        this.adImpl = adImpl;
    }

    public T getNativeAd() {
        return nativeAd;
    }

    public IadNative getAdImpl() {
        return adImpl;
    }

    public abstract boolean isIconValid();

    public abstract boolean isImageValid();

    public abstract boolean isMaterielValid();

    public abstract void destroy();

    public boolean isExpired() {
        return adImpl != null && adImpl.isExpired();
    }

    public void registerViewForInteraction(ViewGroup parent, List<View> views, TAdNativeInfo info) {
        if (adImpl != null) {
            adImpl.registerViewForInteraction(parent, views, info);
        }
    }

    public void unregisterView(TAdNativeInfo info) {
        if (adImpl != null) {
            adImpl.unregisterView(info);
        }
    }
}
