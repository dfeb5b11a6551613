/*
 * Static factories that return a new queue, HTTP stack or delivery object on every call, plus
 * process-wide cache limits.
 */
package com.transsion.http;

import android.content.Context;

import com.transsion.http.builder.DefaultDelivery;
import com.transsion.http.core.HttpStack;
import com.transsion.http.core.RequestQueue;

public class HttpFactory {

    /**
     * These are in megabytes and hours. HttpDispatcher reads them on each getDiskCache call, where
     * zero or less means the default.
     */
    public static int CACHE_MAX_SIZE_MB;
    public static int CACHE_MAX_AGE_HOURS;

    /**
     * 磁盘缓存
     */
    public static RequestQueue newCacheProvider() {
        return new RequestQueue();
    }

    /**
     * http请求实现
     */
    public static HttpStack newHttpStack(Context context) {
        return new HttpStack(context);
    }


    /**
     * 事件分发控制
     */
    public static DefaultDelivery newDelivery() {
        return new DefaultDelivery();
    }

}
