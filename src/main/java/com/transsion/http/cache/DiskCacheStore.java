/*
 * Disk cache over Glide's DiskLruCache, opened lazily with a byte size limit. KeyHasher turns each
 * key into an entry id, and reads return that entry's file. Entries whose file is older than
 * maxAge, judged by last-modified time, are removed when accessed. Writes hold a per-key lock from
 * KeyLocker and write only when no fresh entry exists.
 */
package com.transsion.http.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.transsion.http.CacheKey;

import java.io.File;
import java.io.IOException;

/**
 * 磁盘缓存
 */
public class DiskCacheStore implements DiskCache {
    private final File directory;
    private final long maxSize;
    private final long maxAge;
    private DiskLruCache diskLruCache;
    private final KeyLocker keyLocker = new KeyLocker();
    private final KeyHasher keyHasher = new KeyHasher();

    protected DiskCacheStore(File directory, long maxSize, long maxAge) {
        this.directory = directory;
        this.maxSize = maxSize;
        this.maxAge = maxAge;
    }

    /**
     * 初始化缓存
     */
    private synchronized DiskLruCache getDiskLruCache() throws IOException {
        if (diskLruCache == null) {
            // A value count of 1 is why every access uses file index 0.
            diskLruCache = DiskLruCache.open(directory, 1, 1, maxSize);
        }
        return diskLruCache;
    }

    /** The entry, or null when there is none or it is older than maxAge (then it is removed). */
    private DiskLruCache.Value getFresh(String id) throws IOException {
        DiskLruCache.Value value = getDiskLruCache().get(id);
        // With a maxAge of 240 hours, a file modified 241 hours ago is removed and reported as
        // missing.
        if (value != null && System.currentTimeMillis() - value.getFile(0).lastModified() > maxAge) {
            // The field is non-null here because getDiskLruCache ran on the previous line.
            diskLruCache.remove(id);
            return null;
        }
        return value;
    }

    @Override
    public File getFile(CacheKey cacheKey) {
        return getFileForKey(cacheKey);
    }

    protected File getFileForKey(final CacheKey cacheKey) {
        File result = null;
        String id = keyHasher.hash(cacheKey);
        try {
            DiskLruCache.Value value = getFresh(id);
            if (value != null) {
                result = value.getFile(0);
            }
        } catch (IOException e) {
            // If the cache fails to open or read, the result is null, the same as a miss.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void put(CacheKey cacheKey, CacheWriter writer) {
        keyLocker.acquire(cacheKey);
        String id = keyHasher.hash(cacheKey);
        try {
            DiskLruCache.Editor editor = null;
            DiskLruCache.Value snapshot = getFresh(id);
            // An existing fresh entry is kept and the writer is not called.
            if (snapshot == null) {
                editor = diskLruCache.edit(id);
                if (editor == null) {
                    // edit returns null while another editor is open for this id. This exception
                    // is not an IOException, so it reaches the caller, but the finally block still
                    // releases the lock.
                    throw new IllegalStateException("Had two simultaneous puts for: " + id);
                } else {
                    try {
                        File file = editor.getFile(0);
                        // The entry is committed only when the write succeeds;
                        // abortUnlessCommitted discards a failed or partial file.
                        if (writer.write(file)) {
                            editor.commit();
                        }
                    } finally {
                        editor.abortUnlessCommitted();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            keyLocker.release(cacheKey);
        }
    }
}
