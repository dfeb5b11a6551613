/*
 * Returns the app's external cache directory through the shared core context, which must already
 * be set.
 */
package com.zero.ta.common.util;

import com.transsion.core.CoreManager;

import java.io.File;

public class StorageDirs {
    /**
     * 获取应用的外部缓存目录
     *
     * @return external cache directory
     */
    public static File getExternalCacheDir() {
        return CoreManager.getContext().getExternalCacheDir();
    }


}
