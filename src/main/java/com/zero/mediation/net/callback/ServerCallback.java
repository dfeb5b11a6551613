/*
 * Base for network callbacks that decides at construction where results run. With a Handler they
 * are posted to the chosen Looper; without one they run on the thread that reports them. The
 * failure overloads wrap the status and body into a TAdErrorCode, and all of them reach
 * onRequestError. The success overloads for text and bitmaps are empty hooks for subclasses.
 */
package com.zero.mediation.net.callback;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zero.common.bean.TAdErrorCode;

/**
 * 网络请求端回调接口
 */
public abstract class ServerCallback {
    private static final int SUCCESS = 200;
    protected Handler handler = null;

    /**
     * Uses the calling thread's Looper, through the null fallback below.
     */
    public ServerCallback() {
        this((Looper) null);
    }

    /**
     * sync true leaves handler null so callbacks run inline; false posts them to the current
     * thread's Looper.
     */
    protected ServerCallback(boolean sync) {
        this(sync ? null : Looper.myLooper(), sync);
    }

    protected ServerCallback(Looper looper) {
        this(looper == null ? Looper.myLooper() : looper,
                false);
    }

    private ServerCallback(Looper looper, boolean sync) {
        if (!sync)
            handler = new MainHandler(looper);
        else
            handler = null;
    }

    public void onServerRequestFailure(int statusCode, String response, Throwable error) {
        onServerRequestFailure(new TAdErrorCode(statusCode, "erro msg = " + response));
    }

    public void onServerRequestFailure(int statusCode, byte[] body, Throwable error) {
        onServerRequestFailure(new TAdErrorCode(statusCode, "erro msg = " + body));
    }

    public void onServerRequestFailure(int statusCode, Bitmap bitmap, Throwable error) {
        onServerRequestFailure(new TAdErrorCode(statusCode, "error code  " + statusCode));
    }

    /**
     * Every failure overload ends here.
     */
    public void onServerRequestFailure(final TAdErrorCode error) {
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestError(error);
                }
            });
        else
            onRequestError(error);
    }

    /**
     * Text that arrives without a status code is reported as 200.
     */
    public void onServerRequestSuccess(String response) {
        onServerRequestSuccess(SUCCESS, response);
    }

    /**
     * Empty here, so a subclass that does not override it receives nothing for text responses.
     */
    public void onServerRequestSuccess(int statusCode, String response) {
    }

    public abstract void onServerRequestSuccess(int statusCode, byte[] body);

    public void onServerRequestSuccess(Bitmap bitmap) {
        onServerRequestSuccess(SUCCESS, bitmap);
    }

    public void onServerRequestSuccess(int statusCode, Bitmap bitmap) {
    }

    public void onServerRequestStart(final int statusCode) {
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRequestStart(statusCode);
                }
            });
        else
            onRequestStart(statusCode);
    }

    public void onRequestStart(int statusCode) {
    }

    protected abstract void onRequestError(TAdErrorCode error);

    /**
     * Bound to whichever Looper the constructor picked, which is not necessarily the main one.
     */
    private class MainHandler extends Handler {

        MainHandler(Looper looper) {
            super(looper);
        }
    }
}
