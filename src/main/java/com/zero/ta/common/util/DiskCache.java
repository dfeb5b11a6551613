/*
 * Stores string values on disk through a DiskLruCache with one value per entry, opened once in an
 * external cache subfolder by the lazily created singleton. The cache handle is static and stays
 * null if opening failed. Every operation first checks for a null or closed cache and then does
 * nothing or returns null. Reads and writes are synchronized on the instance.
 */
package com.zero.ta.common.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.transsion.core.util.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * 单例，读取磁盘的LRU缓存文件
 */
public class DiskCache {
    private static DiskCache instance = null;
    private static DiskLruCache lruCache;

    private DiskCache() {
        try {
            // Passing the app version code makes DiskLruCache discard existing entries when the
            // app version changes; the last argument caps total size at 100 MB.
            lruCache = DiskLruCache.open(getCacheDir(), AppUtils.getVersionCode(), 1, 100 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static DiskCache getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed it from opening the cache twice.
        if (instance == null) {
            synchronized (DiskCache.class) {
                if (instance == null) {
                    instance = new DiskCache();
                }
            }
        }
        return instance;
    }

    /**
     * 通过 key 获取缓存的数据
     *
     * @param key key
     * @return 缓存的json字符串数据
     */
    @Nullable
    public synchronized String getString(String key) {
        if (lruCache == null || lruCache.isClosed()) {
            return null;
        }
        String content = null;
        try {
            DiskLruCache.Snapshot snapshot = lruCache.get(key);
            // A null snapshot means the key is absent, so null is returned.
            if (snapshot != null) {
                content = snapshot.getString(0/*int index*/);
                Loggers.sdkLogger.debug("get content successful." + "key=" + key + ", value=" + content);
            }
        } catch (IOException e) {
            Loggers.sdkLogger.error("read cache error: " + e.toString());
        }
        return content;
    }

    /**
     * 添加缓存
     *
     * @param key   key
     * @param value 缓存的json字符串数据
     */
    public synchronized void putString(String key, String value) {
        if (lruCache == null || lruCache.isClosed()) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = lruCache.edit(key);
            // edit returns null while another edit of the same key is in progress, in which case
            // the value is not written.
            if (editor != null) {
                editor.set(0/*int index*/, value);
                editor.commit();
                // Flushing after commit writes the journal to disk so the new entry is recorded
                // there.
                lruCache.flush();
                Loggers.sdkLogger.debug("put content successful. " + "key=" + key);
            }
        } catch (IOException e) {
            if (editor != null) {
                try {
                    // Aborting releases the pending edit so the key can be edited again later.
                    editor.abort();
                } catch (IOException e1) {
                    Loggers.sdkLogger.error("write cache error: " + e.toString());
                }
            }
        }
    }

    /**
     * 通过 key 清除缓存数据
     *
     * @param key key
     */
    public void remove(String key) {
        if (lruCache == null || lruCache.isClosed()) {
            return;
        }
        try {
            lruCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getCacheDir() {
        // Uses a fixed subfolder under StorageDirs.getExternalCacheDir(), created on first use.
        File cacheDir = new File(StorageDirs.getExternalCacheDir(), "ZERO_AD_SDK_LRUCACHE");
        if (!cacheDir.exists()) {
            // The directory is created before DiskLruCache.open receives it.
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public int toInt(String o) {
        // Empty or non-numeric input, including numbers outside int range, returns 0.
        if (TextUtils.isEmpty(o)) {
            return 0;
        }
        try {
            return Integer.valueOf(o);
        } catch (Exception e) {
            return 0;
        }
    }
}
