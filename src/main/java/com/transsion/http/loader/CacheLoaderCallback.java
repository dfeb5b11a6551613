/*
 * Strategy for running a dispatcher's request; CacheLoader picks the thread, consults the disk
 * cache and reports the outcome.
 */
package com.transsion.http.loader;

import com.transsion.http.HttpDispatcher;
import com.transsion.http.callback.ResponseCallback;

/**
 * Runs the request a dispatcher holds and reports its outcome to the callback.
 */
public interface CacheLoaderCallback {

    void load(HttpDispatcher dispatcher, ResponseCallback callback);
}
