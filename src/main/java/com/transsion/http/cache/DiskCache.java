package com.transsion.http.cache;

import com.transsion.http.CacheKey;

import java.io.File;

/**
 * The HTTP response cache on disk: one file per key.
 */
public interface DiskCache {

    /** The cached file of the key, or null when there is none (or it has expired). */
    File getFile(CacheKey cacheKey);

    /** Stores what the writer writes under the key, unless the key already has an entry. */
    void put(CacheKey cacheKey, CacheWriter writer);
}
