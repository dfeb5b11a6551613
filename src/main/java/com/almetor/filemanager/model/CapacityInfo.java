/*
 * Reads storage capacity for a path and turns byte counts into rounded sizes and display strings.
 * getCapacityInfo fills totalBytes and availableBytes from StatFs. getAllocatableCapacity fills
 * only allocatableBytes from StorageManager. Each returns null when it cannot answer. The static
 * unit bases are set once at class load from the API level and are shared by roundUpCapacity and
 * formatSize, so both switch together between powers of 1000 and 1024.
 */
package com.almetor.filemanager.model;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.almetor.filemanager.R;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.SdkVersion;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class CapacityInfo {
    /**
     * Each field stays zero unless the factory that built the instance sets it; neither factory
     * here sets all three.
     */
    public long totalBytes;
    public long availableBytes;
    public long allocatableBytes;

    // size units, decimal or binary
    public static long gigaBase;
    public static long megaBase;
    public static long kiloBase;

    static {
        // API 26 and above use decimal units, so 1,500,000 bytes formats as 1.5 in MB form. Below
        // that, binary units apply and the same count gives 1.4, since 1,500,000 / 1,048,576 is
        // about 1.43.
        if(SdkVersion.isApi26OrAbove()) {
            kiloBase = 1000;
            megaBase = 1000 * kiloBase;
            gigaBase = 1000 * megaBase;
        } else {
            // formula: 1024 * 1024 * 1024
            kiloBase = 1024;
            megaBase = 1024 * kiloBase;
            gigaBase = 1024 * megaBase;
        }
    }

    /**
     * Works only on API 26 and above. Older versions, a missing StorageManager and an IOException
     * while resolving the path's volume all give null. The returned instance has totalBytes and
     * availableBytes left at zero.
     */
    public static CapacityInfo getAllocatableCapacity(Context context, String path) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageManager storageManager = (StorageManager)context.getSystemService(
                    Context.STORAGE_SERVICE);
            if(storageManager == null) {
                return null;
            }
            try {
                File file = new File(path);
                UUID uuid = storageManager.getUuidForPath(file);
                FileLog.logDebug("CapacityInfo","getFreeCapacityInfo(),uuid=" + uuid);
                long freeSpace = storageManager.getAllocatableBytes(uuid);
                CapacityInfo capacityInfo = new CapacityInfo();
                capacityInfo.allocatableBytes = freeSpace;
                return capacityInfo;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when StorageInfo reports storage as not mounted, when the path does not exist,
     * or when StatFs rejects it. Otherwise both sizes are block counts times block size; for
     * example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 total bytes. allocatableBytes
     * stays zero.
     */
    public static CapacityInfo getCapacityInfo(String path) {
        boolean sdCardReady = StorageInfo.isStorageMounted();
        FileLog.logDebug("CapacityInfo", "getCapacityInfo() sdcardReady=" + sdCardReady);
        if(sdCardReady) {
            File file = new File(path);
            boolean exist = file.exists();
            FileLog.logDebug("CapacityInfo","getCapacityInfo() path="
                    + path + ", exist=" + exist);
            if(!exist) {
                return null;
            }
            try {
                StatFs statFs = new StatFs(file.getPath());
                long blockSize = statFs.getBlockSizeLong();
                long blockCount = statFs.getBlockCountLong();
                long availableCount = statFs.getAvailableBlocksLong();
                CapacityInfo capacityInfo = new CapacityInfo();
                capacityInfo.totalBytes = blockCount * blockSize;
                capacityInfo.availableBytes = availableCount * blockSize;
                return capacityInfo;
            } catch (IllegalArgumentException e) {
                // StatFs throws for an invalid path
                FileLog.logError("CapacityInfo", e.toString());
            }
        }
        return null;
    }

    /**
     * Rounds a size up to a fixed step. Negative input gives 0. Below one giga unit the steps are
     * 64, 128, 256 and 512 mega units, then one giga unit. From there they are 2, 4, 8, 16, 32,
     * 48, 64, 128, 144, 160, 192, 256 and 512 giga units. Sizes of 512 giga units or more are
     * returned unchanged. The comparisons are strict, so exactly 4 giga units becomes 8. With
     * decimal units, 58,000,000,000 bytes lies between 48 and 64 and becomes 64,000,000,000.
     */
    public static long roundUpCapacity(long capacity) {
        if(capacity < gigaBase) {
            if(capacity < 0) {
                return 0;
            }
            if(capacity < 64 * megaBase) {
                return 64 * megaBase;
            } else if(capacity < 128 * megaBase) {
                return 128 * megaBase;
            } else if(capacity < 256 * megaBase) {
                return 256 * megaBase;
            } else if(capacity < 512 * megaBase) {
                return 512 * megaBase;
            } else if(capacity < gigaBase) {
                return gigaBase;
            } else {
                return capacity;
            }
        } else {
            if(capacity < 2 * gigaBase) {
                return 2 * gigaBase;
            } else if(capacity < 4 * gigaBase) {
                return 4 * gigaBase;
            } else if(capacity < 8 * gigaBase) {
                return 8 * gigaBase;
            } else if(capacity < 16 * gigaBase) {
                return 16 * gigaBase;
            } else if(capacity < 32 * gigaBase) {
                return 32 * gigaBase;
            } else if(capacity < 48 * gigaBase) {
                return 48 * gigaBase;
            } else if(capacity < 64 * gigaBase) {
                return 64 * gigaBase;
            } else if(capacity < 128 * gigaBase) {
                return 128 * gigaBase;
            } else if(capacity < 144 * gigaBase) {
                return 144 * gigaBase;
            } else if(capacity < 160 * gigaBase) {
                return 160 * gigaBase;
            } else if(capacity < 192 * gigaBase) {
                return 192 * gigaBase;
            } else if(capacity < 256 * gigaBase) {
                return 256 * gigaBase;
            } else if(capacity < 512 * gigaBase) {
                return 512 * gigaBase;
            } else {
                return capacity;
            }
        }
    }


    /**
     * Uses the largest unit the size reaches and fills the matching string resource. Giga values
     * show two decimals. Mega and kilo values show one decimal up to 100 and none above: with
     * decimal units, 150,000 bytes gives 150 and 50,000 gives 50.0. Anything under one kilo unit,
     * negatives included, shows the raw byte count. Numbers are formatted in the default locale,
     * so the decimal separator follows it.
     */
    public static String formatSize(Context context, long size) {
        String result = null;
        if(size >= gigaBase) {
            float f = (float) size/ gigaBase;
            result = context.getString(R.string.unit_gb,
                    String.format(Locale.getDefault(), "%.2f", f));
        } else if(size >= megaBase) {
            float f = (float)size / megaBase;
            result = context.getString(R.string.unit_mb,
                    String.format(Locale.getDefault(), (f > 100 ? "%.0f" : "%.1f"), f));
        } else if(size >= kiloBase) {
            float f = (float)size / kiloBase;
            result = context.getString(R.string.unit_kb,
                    String.format(Locale.getDefault(), (f > 100 ? "%.0f" : "%.1f"), f));
        } else {
            // less than one kilo unit
            long f = size;
            result = context.getString(R.string.unit_b,
                    String.format(
                            Locale.getDefault(),
                            "%d",
                            f));
        }
        return result;
    }

}
