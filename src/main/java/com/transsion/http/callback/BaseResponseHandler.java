/*
 * Delivers a request's result to onSuccess or onFailure on the right thread, a choice fixed at
 * construction. A synchronous handler has no looper and runs callbacks inline; an asynchronous one
 * posts them to a Handler on its looper. dispatchSuccess and dispatchFailure wrap the callback in
 * a Runnable and hand it to postRunnable, which applies that choice.
 */
package com.transsion.http.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives a request's outcome. The loader calls dispatchSuccess/dispatchFailure on the request's
 * thread; the callbacks then run through postRunnable: on that same thread for a synchronous
 * handler, else on the handler's looper.
 */
public abstract class BaseResponseHandler implements ResponseCallback {
    private final boolean synchronous;
    private final Looper looper;
    private final Handler handler;

    /**
     * sync true: the request runs on the caller's thread and the callbacks on that thread. false:
     * the request runs in the background and the callbacks go to the looper of the creating
     * thread (or run on the request's thread where it has none).
     */
    public BaseResponseHandler(boolean sync) {
        // A synchronous handler gets no looper at all. An asynchronous one built on a thread
        // without a looper also gets null, and then runs its callbacks inline like a synchronous
        // one.
        this(sync ? null : Looper.myLooper(), sync);
    }

    /** The request runs in the background and the callbacks go to this looper. */
    public BaseResponseHandler(Looper looper) {
        this(looper, false);
    }

    private BaseResponseHandler(Looper looper, boolean sync) {
        this.synchronous = sync;
        this.looper = looper;
        // A null handler is what postRunnable checks for when deciding to run callbacks on the
        // calling thread.
        this.handler = looper == null ? null : new Handler(looper);
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    /** True when called on the thread of the looper the callbacks go to. */
    public boolean isLooperThread() {
        // Always false when there is no looper, as for every synchronous handler.
        return looper != null && Looper.myLooper() == looper;
    }

    protected void postRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // A null runnable is dropped above; a posted runnable runs later, after the request thread
        // has moved on.
        if (synchronous || handler == null) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void dispatchSuccess(final int statusCode, final byte[] responseBody) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, responseBody);
            }
        });
    }

    public void dispatchFailure(final int statusCode, final byte[] responseBody, final Throwable error) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, responseBody, error);
            }
        });
    }

    @Override
    public void onSuccess(int statusCode, byte[] data) {
    }

    @Override
    public void onFailure(int statusCode, byte[] data, Throwable error) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }
}
