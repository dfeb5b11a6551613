/*
 * Each build resolves the cache directory and returns the DiskCacheStore registered for its
 * absolute path, creating and registering one on first use.
 */
package com.transsion.http.cache;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the disk cache in the app's cache directory (http_cache). One cache serves each
 * directory in the process, since two DiskLruCaches on one directory would spoil its journal.
 */
public class DiskLruCacheBuilder {
    private static final String DIR_NAME = "http_cache";
    private static final Map<String, DiskCache> CACHES = new HashMap<>();

    private final Context context;
    private final long maxSize;
    private final long maxAge;

    public DiskLruCacheBuilder(Context context, long maxSize, long maxAge) {
        this.context = context;
        this.maxSize = maxSize;
        this.maxAge = maxAge;
    }

    public DiskCache build() {
        File directory = new File(context.getCacheDir(), DIR_NAME);
        // The whole lookup and insert runs under the map's lock, so two threads cannot both create
        // a store for one path.
        synchronized (CACHES) {
            DiskCache cache = CACHES.get(directory.getAbsolutePath());
            if (cache == null) {
                // Only the first builder's size and age limits take effect; later builders for the
                // same directory get the existing store unchanged.
                cache = new DiskCacheStore(directory, maxSize, maxAge);
                CACHES.put(directory.getAbsolutePath(), cache);
            }
            return cache;
        }
    }
}
