/*
 * Decides whether a file should be listed. Every file is visible when the shared instance's
 * showHidden flag is on. Otherwise, files the OS reports hidden or that FileInfo.isHiddenFile
 * flags are dropped. The static helpers all go through the lazily created single instance.
 */
package com.almetor.filemanager.util;

import com.almetor.filemanager.model.FileInfo;

import java.io.File;

public class HiddenFileFilter {

    private static HiddenFileFilter instance;

    private HiddenFileFilter() {

    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static HiddenFileFilter getInstance() {
        if (instance == null) {
            instance = new HiddenFileFilter();
        }
        return instance;
    }

    /**
     * Starts false, so hidden files are filtered out by default.
     */
    private boolean showHidden;

    public boolean isShowHidden() {
        return showHidden;
    }

    public static boolean isPathVisible(String path) {
        return isFileVisible(new File(path));
    }

    /**
     * On Android, File.isHidden is true for names starting with a dot, so ".nomedia" is hidden
     * unless showHidden is on.
     */
    public static boolean isFileVisible(File file) {
        return getInstance().isShowHidden()
                || !(file.isHidden() || FileInfo.isHiddenFile(file));
    }
}
