/*
 * Callback that receives an InterceptInfo.
 */
package com.zero.ta.common.callback;

import com.zero.ta.common.bean.InterceptInfo;

/**
 * 拦截回调
 */
public interface InterceptListener {
    void onIntercept(InterceptInfo intercept);
}
