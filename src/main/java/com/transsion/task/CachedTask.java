/*
 * Wraps a Task so its non-null result is kept in a process-wide list under a string key and reused
 * by later CachedTasks with that key. Entries hold results only weakly, so call falls back to the
 * wrapped task when the collector has dropped one.
 */
package com.transsion.task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CachedTask<T> extends Task<T> {
    /**
     * Shared by CachedTasks of every result type and created on the first non-null result.
     */
    private static List<CacheEntry> cache;
    private static int maxCacheSize = 15;
    private static long expireMillis = TimeUnit.MINUTES.toMillis(10);

    private String key;

    public static <T> Task<T> wrap(Task<T> task, String cacheKey) {
        return new CachedTask<T>(task, task.logger, cacheKey);
    }

    /**
     * A weak reference that also records the key, the result's runtime class for a checked cast,
     * and the creation time used for expiry.
     */
    private static class CacheEntry<K> extends WeakReference<K> {
        String key;
        Class<? extends K> clazz;
        long timestamp;

        CacheEntry(K referent, String key, Class<? extends K> clazz) {
            super(referent);
            this.key = key;
            this.clazz = clazz;
            timestamp = System.currentTimeMillis();
        }

        K getValue() {
            return clazz.cast(get());
        }
    }

    /**
     * Returns the first entry whose key matches; a null key throws NullPointerException once the
     * list is non-empty.
     */
    private static CacheEntry findCached(String key) {
        if (cache == null || cache.isEmpty()) {
            return null;
        }

        for (CacheEntry entry : cache) {
            if (key.equals(entry.key)) {
                return entry;
            }
        }

        return null;
    }

    private CachedTask(Task<T> task, TaskLogger logger, String cacheKey) {
        super(task, logger);
        this.key = cacheKey;
    }

    @Override
    public T call() throws Exception {

        CacheEntry<T> entry = findCached(key);
        if (entry != null) {
            T result = entry.getValue();
            if (result != null) {
                logger.log("TaskCachePackage: get data from cache!");
                return result;
            } else {
                logger.log("TaskCachePackage: data removed by gc!");
                // Removing the cleared entry keeps later lookups for this key from hitting it
                // again.
                cache.remove(entry);
            }
        }
        T result = super.call();
        // Null results are not cached, so a task returning null runs every time.
        if (result == null) {
            return null;
        } else {
            if (cache == null) {
                cache = new ArrayList<>(maxCacheSize);
            }
            entry = new CacheEntry(result, key, result.getClass());
            cache.add(entry);
            evictExpired();
        }
        return result;
    }

    private synchronized void evictExpired() {
        // With maxCacheSize 15, nothing is pruned at 14 entries; at 15 or more only entries older
        // than 10 minutes go, so the list can exceed 15.
        if (cache == null || cache.size() < maxCacheSize) {
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<CacheEntry> it = cache.iterator();
        while (it.hasNext()) {
            CacheEntry entry = it.next();
            long expire = now - entry.timestamp;
            if (expire > expireMillis) {
                it.remove();
                logger.log("TaskCachePackage: remove expire data from cache!");
            }
        }

    }
}
