/*
 * Routes request lifecycle events to subclass hooks, either directly on the calling thread or
 * posted through a Handler to a Looper chosen at construction. Each public entry point checks the
 * shared handler field: onServerRequestStart, deliverError, and the failure overloads that wrap
 * their arguments in an AdError. When handler is null the hook runs synchronously; otherwise it is
 * queued on the handler's looper. Subclasses read the same field to dispatch their own result
 * hooks in the same way.
 */
package com.zero.ta.common.callback2;

import android.os.Handler;
import android.os.Looper;

import com.zero.ta.common.error.AdError;

/**
 * @ClassName: BaseCallback
 * @Description: 基本回调，负责线程转换
 */

public abstract class BaseCallback {

    /**
     * 用于切换回调线程的Handler，同步回调时为null
     */
    protected Handler handler = null;

    /**
     * Every other constructor funnels here, and only isSync true leaves handler null, which makes
     * all dispatch synchronous.
     */
    private BaseCallback(Looper looper, boolean isSync) {
        if (!isSync) {
            handler = new MainHandler(looper);
        } else {
            handler = null;
        }
    }

    /**
     * 回调接口设计基于以下原则
     * 1)非主线程
     * 2）子线程同步
     * 3）或主线程
     */
    public BaseCallback() {
        // Resolves through the Looper constructor, so the default is asynchronous delivery on the
        // looper of the constructing thread.
        this((Looper) null);
    }

    /*如果是子线程同步，传入null*/
    protected BaseCallback(boolean isSync) {
        this(isSync ? null : Looper.myLooper(), isSync);
    }


    protected BaseCallback(Looper looper) {
        // A null looper falls back to the constructing thread's own looper, and this path is never
        // synchronous.
        this(looper == null ? Looper.myLooper() : looper, false);
    }


    /**
     * 请求开始
     *
     * @param statusCode 状态码
     */
    public void onServerRequestStart(final int statusCode) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestStart(statusCode);
                }
            });
        } else {
            onRequestStart(statusCode);
        }
    }

    /**
     * Called when sending request.
     */
    public void onRequestStart(int statusCode) {
    }

    /**
     * 返回数据成功
     *
     * @param statusCode     statusCode
     * @param responseString 解析返回的结果，如果转成相应的数据通过子类
     */
    public void onServerRequestSuccess(final int statusCode, final String responseString) {
    }


    /**
     * @param statusCode 网络状态码
     * @param msg        失败原因
     * @param throwable  异常
     */
    public void onServerRequestFailure(final int statusCode, final String msg, final Throwable throwable) {
        // Wraps the status code and message in an AdError so both failure overloads reach onError
        // through the same thread-switching path.
        deliverError(new AdError(statusCode, ("erro msg = " + msg)));

    }

    /**
     * @param statusCode 网络状态码
     * @param bytes      返回数据为byte[]
     * @param throwable  异常
     */
    public void onServerRequestFailure(final int statusCode, final byte[] bytes, final Throwable throwable) {
        deliverError(new AdError(statusCode, "erro msg = " + bytes));
    }


    public void deliverError(final AdError adError) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(adError);
                }
            });
        } else {
            onError(adError);
        }
    }

    /**
     * 请求失败，抽象成统一的方式，供用户扩展
     *
     * @param error error
     */
    protected abstract void onError(AdError error);

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }
    }

}
