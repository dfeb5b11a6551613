/*
 * An empty subclass of BaseNativeViewHolder that adds no fields or methods.
 */
package com.zero.tanlibrary.holder;

import com.zero.common.base.BaseNativeViewHolder;

public class NativeAdViewHolder extends BaseNativeViewHolder {

}
