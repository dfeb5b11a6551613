/*
 * Keeps the config holder taken from HttpConfig and hands execute() to a CacheLoader, passing
 * itself and the callback. getDiskCache makes a new DiskCacheFactory on every call, so that
 * factory's caching does not carry over between calls. Without a context, getDiskCache returns the
 * field, which stays null until a call with a context sets it.
 */
package com.transsion.http;

import com.transsion.http.cache.DiskCache;
import com.transsion.http.cache.DiskCacheFactory;
import com.transsion.http.loader.CacheLoader;
import com.transsion.http.loader.CacheLoaderCallback;
import com.transsion.http.callback.ResponseCallback;
import com.transsion.http.config.HttpConfig;
import com.transsion.http.config.HttpConfigHolder;
import com.transsion.http.config.RequestFactory;

public class HttpDispatcher {

    private final HttpConfigHolder config;
    private CacheLoaderCallback delivery;
    private DiskCache diskCache;

    public HttpDispatcher(HttpConfig config) {
        this.config = config.getHolder();
        this.delivery = new CacheLoader();
    }

    public DiskCache getDiskCache() {
        if (this.config.getContext() != null) {
            DiskCacheFactory factory = new DiskCacheFactory(this.config.getContext());

            // Zero or less selects the defaults: 100 MB is 104857600 bytes and 240 hours is
            // 864000000 ms. The cast to long happens before multiplying, so 4096 MB gives
            // 4294967296 rather than an overflowed int.
            long maxSize = (long) HttpFactory.CACHE_MAX_SIZE_MB <= 0 ? 100L * 1024 * 1024 /*100MB*/ : (long) HttpFactory.CACHE_MAX_SIZE_MB * 1024 * 1024;
            long maxAge = (long) HttpFactory.CACHE_MAX_AGE_HOURS <= 0 ? 240 * 3600 * 1000L /*10天*/ : (long) HttpFactory.CACHE_MAX_AGE_HOURS * 3600 * 1000;

            diskCache = factory.get(maxSize, maxAge);
        }
        return diskCache;
    }


    public RequestFactory getRequestFactory() {
        return new RequestFactory(this.config);
    }


    public HttpConfigHolder getConfig() {
        return config;
    }

    public void execute(ResponseCallback responseCallback) {
        // The loader receives this dispatcher, so it can use the config, the disk cache and the
        // request factory.
        this.delivery.load(this, responseCallback);
    }
}
