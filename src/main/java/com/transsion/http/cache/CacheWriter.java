package com.transsion.http.cache;

import java.io.File;

/**
 * Writes one cache entry's data into the file the cache hands it.
 */
public interface CacheWriter {

    /** True when the file holds the complete data and the entry may be committed. */
    boolean write(File file);
}
