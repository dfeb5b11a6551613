/*
 * Builds one DiskCache per factory instance on the first get; later calls return that instance and
 * ignore their size and age arguments.
 */
package com.transsion.http.cache;

import android.content.Context;

/**
 * 缓存初始化
 */
public class DiskCacheFactory {
    private volatile DiskCache diskCache;
    private final Context context;

    public DiskCacheFactory(Context context) {
        this.context = context;
    }

    public DiskCache get(long maxSize, long maxAge) {
        // Double-checked locking; the volatile field publishes the built cache to other threads.
        if (diskCache == null) {
            synchronized (this) {
                if (diskCache == null) {
                    diskCache = new DiskLruCacheBuilder(context, maxSize, maxAge).build();
                }
            }
        }
        return diskCache;
    }
}
