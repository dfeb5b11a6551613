package com.zero.common.base;

/**
 * Holder type of a source's rendered native ad views; each source names its own subclass through
 * IBaseAdSummary.getNativeViewHolderClass.
 */
public class BaseNativeViewHolder {
}
