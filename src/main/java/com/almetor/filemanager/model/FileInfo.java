/*
 * Holds a snapshot of one file's metadata read from java.io.File, plus helpers that decide whether
 * a path should be shown. The factories return null for missing files, and fromPaths keeps those
 * nulls in place, so list positions match the input. isShownPath combines the fixed
 * secure-directory check with isHiddenFile, which treats a dot-named file, or a dot-named
 * ancestor, as hidden.
 */
package com.almetor.filemanager.model;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileInfo {
    public String fileName;
    public String filePath;

    public long fileSize;
    public long lastModified;
    /**
     * Only fromFilteredFile assigns this, and only 0 for directories, so it reads 0 for every
     * instance built here.
     */
    public int childCount;

    public boolean isDirectory;
    /**
     * No factory here sets this, so every new instance starts unselected.
     */
    public boolean isSelected;

    public boolean isHidden;
    public boolean canRead;
    public boolean canWrite;

    public static FileInfo fromPath(String path) {
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        return fromFile(new File(path));
    }

    public static FileInfo fromFile(File file) {
        if(file == null || !file.exists()) {
            return null;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileName = file.getName();
        fileInfo.filePath = file.getAbsolutePath();
        fileInfo.fileSize = file.length();
        fileInfo.lastModified = file.lastModified();
        fileInfo.isDirectory = file.isDirectory();
        fileInfo.isHidden = file.isHidden();
        fileInfo.canRead = file.canRead();
        fileInfo.canWrite = file.canWrite();
        return fileInfo;
    }

    /**
     * Same as fromFile, except that directories get no length, leaving fileSize at 0, and get a
     * childCount of 0.
     */
    public static FileInfo fromFilteredFile(File file, FilenameFilter filter, boolean isShowAllFiles) {
        if(file == null || !file.exists()) {
            return null;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileName = file.getName();
        fileInfo.filePath = file.getAbsolutePath();
        fileInfo.lastModified = file.lastModified();
        fileInfo.isDirectory = file.isDirectory();
        fileInfo.isHidden = file.isHidden();
        fileInfo.canRead = file.canRead();
        fileInfo.canWrite = file.canWrite();

        if(fileInfo.isDirectory) {
            fileInfo.childCount = 0;
        } else {
            fileInfo.fileSize = file.length();
        }
        return fileInfo;
    }

    /**
     * An empty or missing path yields a null entry rather than being skipped, so callers must
     * null-check each element. A null list throws.
     */
    public static List<FileInfo> fromPaths(List<String> paths) {
        List<FileInfo> fileInfoList = new ArrayList<>();
        for(String path : paths) {
            FileInfo fileInfo = fromPath(path);
            fileInfoList.add(fileInfo);
        }
        return fileInfoList;
    }

    /**
     * A path that does not exist counts as shown, because isHiddenFile returns false for it.
     */
    public static boolean isShownPath(String path) {
        return !isAndroidSecureDir(path) && !isHiddenFile(new File(path));
    }

    public static boolean isAndroidSecureDir(String path) {
        return TextUtils.equals(path, "/mnt/sdcard/.android_secure");
    }

    // return true if is hidden file. (file start with ".", such as ".nomedia/", ".a.txt")
    public static boolean isHiddenFile(File file) {
        // A missing file is never reported hidden, even if its name starts with a dot.
        if(file == null || !file.exists()) {
            return false;
        }
        String name = file.getName();
        if(name.startsWith(".")) {
            return true;
        }
        boolean isHidden = false;
        File target = file;
        // The storage-path test is applied to the starting file, not the current ancestor. Unless
        // file is itself a storage path, the walk goes up to the root, so a dot-named folder
        // anywhere above it marks it hidden.
        while(!StorageInfo.isStoragePath(file.getAbsolutePath()) && target != null
                && target.getParentFile() != null) {
            String parentName = target.getParentFile().getName();
            if(parentName.startsWith(".")) {
                isHidden = true;
                break;
            }
            target = target.getParentFile();
        }
        return isHidden;
    }

    /**
     * Only the text after the last dot is compared, ignoring case, so photo.DCF is true. A name
     * with no dot, or one ending in a dot, is false.
     */
    public static boolean isDcfFile(String fileName) {
        if(TextUtils.isEmpty(fileName)) {
            return false;
        }
        String extension = "";
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            extension = fileName.substring(index + 1).toLowerCase();
        }
        if (!TextUtils.isEmpty(extension) && extension.equalsIgnoreCase("dcf")) {
            return true;
        }
        return false;
    }
}
