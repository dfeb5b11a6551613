/*
 * Wraps Zip4jCompressor with checks and turns every outcome into an int code instead of an
 * exception. Compression deletes a partial zip on failure or cancel. Extraction checks the
 * extension or MIME type, the zip structure and whether a password is needed before it extracts
 * anything. Both methods read the shared cancel flag after the work, and both tell a full disk
 * apart by searching the exception's cause chain for a no-space message.
 */
package com.almetor.filemanager.compress;

import android.text.TextUtils;

import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compress and extract for FileOperationTask, with its result codes: compress 800 done, -800
 * failed, -801 no space left, -2 cancelled; extract 900 done, -900 failed (or not a zip), -901
 * broken archive, -902 password needed, -903 wrong password, -904 no space left, -2 cancelled.
 */
public final class CompressHelper {
    private static final String TAG = "CompressHelper";

    private CompressHelper() {
    }

    /** Total size in bytes of the files, counting every file inside a folder. */
    public static long getFilesSize(List<FileInfo> fileInfos) {
        long size = 0;
        for (FileInfo fileInfo : fileInfos) {
            size += sizeOf(new File(fileInfo.filePath));
        }
        return size;
    }

    /**
     * Recursive: a folder counts as the sum of everything inside it and adds no size of its own. A
     * folder whose listing fails (listFiles returns null) counts as 0, and an empty list of files
     * gives 0.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public static int compressFiles(ArrayList<File> files, File zip, String password) {
        try {
            Zip4jCompressor.compress(files, zip, password);
        } catch (Exception e) {
            FileLog.logError(TAG, "compressFiles() " + e);
            // The half-written zip is removed so no broken archive is left at the target.
            zip.delete();
            return isNoSpace(e) ? -801 : -800;
        }
        // compress returns normally when it is cancelled, so a cancel is only seen here through
        // the flag, and the partial zip is deleted as well.
        if (Zip4jCompressor.isCancelled()) {
            zip.delete();
            return -2;
        }
        return 800;
    }

    public static int extractArchive(File archive, String password, String targetDir, String mimeType) {
        // A .zip name or a zip MIME type is enough. For example, "a.bin" with application/zip
        // passes, while "a.rar" with any other type gets -900.
        if (!"zip".equals(FileUtil.getExtension(archive.getName()))
                && !"application/zip".equals(mimeType)) {
            FileLog.logError(TAG, "extractArchive() not a zip: " + archive + ", " + mimeType);
            return -900;
        }
        try {
            if (!Zip4jCompressor.isValidZip(archive)) {
                return -901;
            }
            // An encrypted archive with no password is reported before extraction, so the caller
            // can ask for one. A password that is given but wrong shows up later as a
            // WRONG_PASSWORD ZipException.
            if (Zip4jCompressor.isEncrypted(archive) && TextUtils.isEmpty(password)) {
                return -902;
            }
            Zip4jCompressor.extract(archive, password, targetDir);
        } catch (ZipException e) {
            FileLog.logError(TAG, "extractArchive() " + e);
            if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
                return -903;
            }
            return isNoSpace(e) ? -904 : -900;
        } catch (Exception e) {
            FileLog.logError(TAG, "extractArchive() " + e);
            return isNoSpace(e) ? -904 : -900;
        }
        // After a cancel, files already extracted stay in targetDir; only the -2 code tells the
        // caller.
        return Zip4jCompressor.isCancelled() ? -2 : 900;
    }

    private static boolean isNoSpace(Throwable e) {
        // Walks the whole cause chain so a wrapped IOException is found too. The match is on the
        // message text only.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof IOException && t.getMessage() != null
                    && t.getMessage().contains("No space left")) {
                return true;
            }
        }
        return false;
    }
}
