/*
 * Manages the on-disk event cache for one user: events are appended to per-tid files, the cache is
 * trimmed when it grows past a limit, and the files are later uploaded and deleted. init sets the
 * size limit and the directory; getCacheDir fills the directory lazily if init has not run. save
 * picks or creates a file through findFileName and writes through CacheFiles, while upload walks
 * the files of one tid and posts them. File names encode kind and tid as prefix, tid and dash,
 * e.g. "r_12-", and upload parses the tid back from that pattern.
 */
package com.transsion.athena.cache2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache.RecordFile;
import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.ConfigSettings;
import com.transsion.athena.entry.config.TrackStore;
import com.transsion.athena.entry.event.EventData;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.CoreManager;

import java.io.File;
import java.util.List;

public final class CacheManager {
    /**
     * Total byte limit for the cache; save trims once getCacheSize exceeds it.
     */
    private static long maxCacheSize;
    private static String dirPath;

    public static void init(Context context) {
        // 3 * 1024 * 1000 = 3,072,000 bytes is the floor; a larger configured max size replaces
        // it.
        maxCacheSize = 3 * 1024 * 1000;

        if (maxCacheSize < ConfigSettings.getInstance().getMaxSize()) {
            maxCacheSize = ConfigSettings.getInstance().getMaxSize();
        }
        dirPath = context.getFilesDir() + File.separator + Config.userId;
        ensureDir();
    }

    /**
     * When Config is not initialized and an app package path is set, that path serves as the cache
     * directory instead of the per-user directory.
     */
    private static String getCacheDir(){
        if(!Config.isInitialized() && !TextUtils.isEmpty(Config.getAppPackage())){
            return Config.getAppPackage();
        }
        if(dirPath ==null){
            dirPath = CoreManager.getContext().getFilesDir() + File.separator + Config.userId;
        }
        return dirPath;
    }

    /**
     * 存储事件
     */
    public static synchronized boolean save(boolean fixed, int tid, String content) {
        ensureDir();
        // Trimming receives the excess over the limit: a size of 3,200,000 against 3,072,000 gives
        // beyond 128,000. The size also counts EventData's directory, but only this cache
        // directory is trimmed.
        long size = CacheManager.getCacheSize();
        if (size > maxCacheSize) {
            long beyond = size - maxCacheSize;
            CacheFiles.trimOldFiles(getCacheDir(), beyond);
        }
        // f_ marks fixed events and r_ the rest; upload selects files by this same prefix.
        String fileFreFix = fixed ? "f_" : "r_";
        String file = findFileName(fileFreFix, String.valueOf(tid));
        String fullPath = getCacheDir() + File.separator + file;

        CacheFiles.appendToFile(fullPath, content);
        return false;

    }

    /**
     * 查找可继续写入的缓存文件名，找不到时生成新的文件名
     */
    private static synchronized String findFileName(String prefix, String tid) {
        // Reuses the first existing file for this prefix and tid that is under 921,600 bytes and
        // that RecordFile reports as having space. Otherwise the name grows by one dash past each
        // full file it meets, so a full "r_12-" leads to "r_12--". A one-character tid skips the
        // search and returns e.g. "r_5-".
        File[] files = new File(getCacheDir()).listFiles();
        String fileName = prefix + tid + "-";
        if (tid.length() >= 2) {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith(prefix + tid + "-")) {
                    if (file.length() < 900 * 1024 && new RecordFile(file.getPath()).hasSpace()) {
                        return name;
                    }
                    if (fileName.length() <= name.length()) {
                        fileName = name + "-";
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Handles every cached file of the requested kind whose parsed tid equals tid. When Config is
     * initialized, those files are moved into the app package directory instead of being posted.
     * Otherwise files under 1,843,200 bytes are posted if the callback allows it and are deleted
     * on success, and larger files are deleted without posting. Returns the last post result,
     * false after an exception, and true when there are no files.
     */
    public static synchronized boolean upload(int tid, boolean fixed, UploadCallback cb) {
        List<File> files = CacheFiles.listFiles(getCacheDir());
        NetworkUtils.logger.debug("TEST: upload tid " + tid);
        if (files.size() == 0) {
            NetworkUtils.logger.debug("TEST: no file to upload");
            return true;
        }

        boolean success= true;
        int tidInt = 0;
        try {
            for (File file : files) {
                if (file.isFile()) {
                    String index = file.getName();
                    String fileName = index.substring(index.lastIndexOf("/") + 1);
                    if ((fixed && fileName.startsWith("f_")) || (!fixed && fileName.startsWith("r_"))) {
                        long size = file.length();
                        // The tid is the text between the two-character prefix and the first dash,
                        // e.g. "12" from "r_12--".
                        String tidString = fileName.substring(2, fileName.indexOf('-'));

                        tidInt = Integer.parseInt(tidString);
                        if (tidInt == tid) {
                            int lines = 0;
                            Config.getLogger().onEvent(tidInt, 105, "size:" + size);
                            NetworkUtils.logger.debug("TEST: file size " + size);
                            if (Config.isInitialized()) {
                                NetworkUtils.logger.warn("Forbid upload data by app.");
                                if(!TextUtils.isEmpty(Config.getAppPackage())){
                                    File targetDir = new File(Config.getAppPackage());
                                    if (!targetDir.exists()) {
                                        targetDir.mkdirs();
                                    }
                                    NetworkUtils.logger.warn("move file "+file.getPath() + "to " + Config.getAppPackage());

                                    // The source is deleted only after the copy reports success.
                                    if (CacheFiles.copyFile(file.getPath(), Config.getAppPackage() + File.separator + fileName)) {
                                        CacheFiles.deleteFile(file);
                                    }
                                }
                            } else {
                                if (size < 1024 * 1800) {
                                    lines = CacheFiles.getLineCount(file);

                                    if (cb.allowUpload(tidString, lines)) {
                                        Config.getLogger().onEvent(tidInt, 106, "file:" + fileName + " Line:" + lines);
                                        boolean postResult = CacheFiles.post(fixed, tid, CacheFiles.readEncodedData(tidInt, file), lines);
                                        success = postResult;
                                        Config.getLogger().onEvent(tidInt, 109, "result:" + (postResult ? "true" : "false"));
                                        if (postResult) {
                                            NetworkUtils.logger.debug("Upload lines:" + lines);
                                            Config.getLogger().onEvent(tidInt, 111, "success f:" + fileName + " line:" + lines);
                                            CacheFiles.deleteFile(file);
                                        }
                                        cb.onResult(tidString, postResult);
                                    }
                                } else {
                                    Config.getLogger().onEvent(tidInt, 203, "file:" + fileName + " size:" + file.length());
                                    CacheFiles.deleteFile(file);
                                }
                            }
                        }
                    }
                }
            }

            // When no file name containing "_" + tid + "-" remains, the tid's password is reset
            // through TrackStore; while files are still pending, the password is kept.
            files = CacheFiles.listFiles(getCacheDir());
            boolean isSubmited = false;
            String temp = "_" + tid + "-";
            for (File file : files) {
                if (file.isFile()) {
                    if (file.getName().contains(temp)) {
                        isSubmited = true;
                    }

                }
            }
            if (!isSubmited) {
                TrackStore.getInstance().resetPassword(tid);
            }

        } catch (Exception e) {
            NetworkUtils.logger.error(Log.getStackTraceString(e));
            Config.getLogger().onEvent(tidInt, 112, "SubmitError:" + e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Deletes the files in the cache directory and in the app-version directory under files; the
     * directories themselves stay.
     */
    public static void clear() {
        CacheFiles.clearDirectory(getCacheDir());
        CacheFiles.clearDirectory(CoreManager.getContext().getFilesDir() + File.separator + Config.appVersion + File.separator);
    }

    /**
     * 事件缓存总大小
     */
    public static long getCacheSize() {
        return CacheFiles.getDirectorySize(getCacheDir()) + CacheFiles.getDirectorySize(EventData.getDataDir());

    }

    private static void ensureDir() {
        File dir = new File(getCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public interface UploadCallback {
        boolean allowUpload(String tid, int lineCount);

        void onResult(String tid, boolean result);
    }

    /**
     * Overrides the limit until the next init, which recomputes it.
     */
    public static void setMaxCacheSize(long maxCacheSize) {
        CacheManager.maxCacheSize = maxCacheSize;
    }
}
