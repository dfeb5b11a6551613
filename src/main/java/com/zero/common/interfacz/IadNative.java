/*
 * Native ad contract extending Iad that binds a TAdNativeInfo to a container and its clickable
 * views, then later unbinds it.
 */
package com.zero.common.interfacz;

import android.view.View;
import android.view.ViewGroup;

import com.zero.common.bean.TAdNativeInfo;

import java.util.List;

public interface IadNative extends Iad {
    void registerViewForInteraction(ViewGroup container, List<View> views, TAdNativeInfo nativeInfo);
    void unregisterView(TAdNativeInfo tAdNativeInfo);
}
