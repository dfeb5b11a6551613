/*
 * Tracks cache freshness in the SpUtils store named by sp. Each key stores a lifetime in seconds
 * and a last-modified timestamp, both under fixed prefixes plus a hash of the key. These values
 * are later compared with the current time to decide expiry and remaining lifetime.
 */
package com.zero.ta.common.util;

import android.text.TextUtils;

import com.transsion.core.util.SpUtils;
import com.transsion.core.util.StringUtils;

public class CacheExpiryUtil {

    /**
     * 缓存的过期时间
     */
    public static void putExpires(String sp, String key, int seconds) {
        SpUtils.getInstance(sp).putInt("expires_" + StringUtils.toHashKey(key), seconds);
    }

    /**
     * 上一次修改的时间，用于判断缓存是否过期
     */
    public static void putLastModified(String sp, String key) {
        SpUtils.getInstance(sp).putLong("lastModified_" + StringUtils.toHashKey(key), System.currentTimeMillis());
    }

    public static boolean isExpired(String sp, String key) {
        long currentTime = System.currentTimeMillis();
        // Stored seconds are widened to milliseconds. A key with no stored lifetime gives 0, so it
        // counts as expired whenever now is at or past lastModified.
        long exps = SpUtils.getInstance(sp).getInt("expires_" + StringUtils.toHashKey(key), 0) * 1000L;
        Loggers.sdkLogger.debug("exps is = " + exps);
        long lastModified = SpUtils.getInstance(sp).getLong("lastModified_" + StringUtils.toHashKey(key), 0);
        Loggers.sdkLogger.debug("lastModified is = " + lastModified);
        // Example: a 60-second lifetime written 10 seconds ago gives 10000 >= 60000, which is
        // false, so the entry is not expired.
        return currentTime - lastModified >= exps;
    }

    /**
     * 剩余的有效时间(毫秒)，参数为空或未设置过期时间时返回1
     */
    public static long getRemainingTime(String sp, String key) {
        if (TextUtils.isEmpty(sp) || TextUtils.isEmpty(key)) {
            return 1;
        } else {
            long currentTime = System.currentTimeMillis();
            long exps = SpUtils.getInstance(sp).getInt("expires_" + StringUtils.toHashKey(key), 0) * 1000L;
            if (exps <= 0) {
                return 1;
            }
            Loggers.sdkLogger.debug("exps is = " + exps);
            long lastModified = SpUtils.getInstance(sp).getLong("lastModified_" + StringUtils.toHashKey(key), 0);
            Loggers.sdkLogger.debug("lastModified is = " + lastModified);
            // With the same example this returns 60000 - 10000 = 50000 ms; once the lifetime has
            // passed the result is zero or negative.
            return exps - (currentTime - lastModified);
        }
    }
}
