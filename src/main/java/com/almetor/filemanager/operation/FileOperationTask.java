/*
 * Runs file-manager operations (copy, move, delete, rename, new folder, favorites, compress and
 * extract) as AsyncTasks that report integer result codes and ProgressInfo updates to an
 * OperationListener. The abstract base supplies the shared steps: name validation, collision-free
 * renaming, recursive copy and delete, and free-space tests. Copy and delete go through java.io,
 * or, on API 27+ for external-storage paths, through Storage Access Framework tree URIs. Each
 * nested task sets taskType, takes a Context from params[0] and runs its body while holding the
 * application Context's lock, so these bodies run one at a time. Changed paths then go to
 * MediaDbUtils and FavoriteUtils, often on separate threads.
 */
package com.almetor.filemanager.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.almetor.filemanager.compress.CompressHelper;
import com.almetor.filemanager.control.FileCategoryHelper;
import com.almetor.filemanager.database.FavoriteUtils;
import com.almetor.filemanager.database.MediaDbUtils;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.almetor.filemanager.util.SdkVersion;
import com.transsion.analytics.EventTracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers must pass a Context as the first execute() argument, because every subclass casts
 * params[0] to Context. Failures are negative integers and successes positive ones. -2 marks
 * cancellation, both from onCancelled and from the cancel checks inside the loops.
 */
public abstract class FileOperationTask extends AsyncTask<Object, ProgressInfo, Integer> {
    private static final String TAG = "FileOperationTask";

    /**
     * Starts true so that a task which was never executed does not count as busy. onPreExecute
     * clears it, and onPostExecute or onCancelled sets it again.
     */
    private boolean taskFinished = true;
    /**
     * Cleared after onComplete in both completion paths, so the listener gets exactly one
     * completion call and the task stops holding it afterwards. setListener can attach a new one.
     */
    private OperationListener listener = null;
    /**
     * Stays -1 until a subclass constructor assigns its own value. Every listener callback passes
     * this value, so the receiver can tell the operations apart.
     */
    int taskType = -1;

    FileOperationTask(OperationListener callback) {
        listener = callback;
    }

    @Override
    protected void onPreExecute() {
        // Marks the task busy on the UI thread before doInBackground starts on the worker thread.
        taskFinished = false;
        if (listener != null) {
            FileLog.logWarn(TAG, "onPreExecute");
            listener.onError(taskType);
        }
    }

    @Override
    protected void onProgressUpdate(ProgressInfo... values) {
        // Runs on the UI thread and delegates to updateProgress, so subclasses that override this
        // method and call super keep the percentage logic.
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // AsyncTask calls this only when doInBackground finished without cancel(). onCancelled
        // covers the other case, so exactly one of the two resets the flag.
        taskFinished = true;
        if (listener != null) {
            FileLog.logWarn(TAG, "onPostExecute");
            listener.onComplete(taskType, result);
            listener = null;
        }
    }

    @Override
    protected void onCancelled() {
        // The listener gets -2 here whatever doInBackground returned, so a cancelled task always
        // reports the cancel code.
        taskFinished = true;
        if (listener != null) {
            FileLog.logWarn(TAG, "onCancelled()");
            listener.onComplete(taskType, -2);
            listener = null;
        }
    }

    protected void updateProgress(ProgressInfo... values) {
        // Only the first ProgressInfo is used, and the null checks let an empty publishProgress
        // call pass harmlessly. A percentage is computed only when isCancellable() is false; other
        // entries reach the listener unchanged.
        if (listener != null && values != null && values[0] != null) {
            if (!values[0].isCancellable()) {
                int progress = 0;
                // A known byte total takes precedence over the item count. For example, 30 of 120
                // bytes gives 30*100/120 = 25. Multiplying before dividing keeps integer
                // precision, and with both totals at zero the progress stays 0 instead of dividing
                // by zero.
                if (values[0].getTotalSize() > 0L) {
                    progress = (int) (values[0].getCurrentSize() * 100L / values[0].getTotalSize());
                } else if (values[0].getTotalNumber() > 0L) {
                    progress = (int) (values[0].getCurrentNumber() * 100L / values[0].getTotalNumber());
                }
                values[0].setProgress(progress);
            }
            listener.onProgress(taskType, values[0]);
        }
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    boolean isTaskBusy() {
        FileLog.logWarn(TAG, "isTaskBusy, mIsTaskFinished=" + this.taskFinished + ", getStatus()=" + getStatus());
        // The task is busy only while its own flag is false and AsyncTask's status is not
        // FINISHED. Either condition alone marks it idle.
        return !taskFinished && this.getStatus() != Status.FINISHED;
    }

    /**
     * Validates one path segment and returns 13 when it is usable. Otherwise it returns -3 for
     * null, empty or all-whitespace names (or when UTF-8 is unavailable), -4 when the UTF-8 form
     * is 255 bytes or more, -14 when FileUtil.containsIllegalChar reports a character, and -15 for
     * a trailing dot. Checks run in that order, so an over-long name with illegal characters
     * reports -4.
     */
    static int checkFileName(String fileName) {
        FileLog.logDebug(TAG, "fileName:" + fileName);
        if (TextUtils.isEmpty(fileName) || fileName.trim().length() == 0) {
            return -3;
        }
        try {
            byte[] bytes = fileName.getBytes("UTF-8");
            int len = bytes.length;
            FileLog.logDebug(TAG, "checkFileName: " + fileName + ",lenth= " + len);
            // The limit counts encoded bytes, not characters. For example, 100 characters that
            // each take three bytes in UTF-8 make 300 bytes and are rejected.
            if (len >= 255) {
                FileLog.logDebug(TAG, "checkFileName,fileName is too long,len=" + len);
                return -4;
            } else if (FileUtil.containsIllegalChar(fileName)) {
                return -14;
            } else {
                if (fileName.endsWith(".")) {
                    FileLog.logDebug(TAG, "checkFileName,fileName.endsWith(\".\")" + fileName.endsWith("."));
                    return -15;
                } else {
                    return 13;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * Builds the next candidate name in the same directory by adding or incrementing a "(n)"
     * suffix before the extension. It returns null when the result fails checkFileName, for
     * example once the suffix pushes the name to 255 bytes. The file on disk is only inspected,
     * never created.
     */
    public static File genrateNextNewName(File file) {
        String parentDir = file.getParent();
        String fileName = file.getName();
        FileLog.logDebug(TAG, "parentDir=" + parentDir + ",fileName=" + fileName);

        String rawName = fileName;
        String extension = "";
        // If this is a file, rename base file name
        if (file.isFile()) {
            int dotLocation = fileName.lastIndexOf(".");
            if (dotLocation != -1) {
                extension = fileName.substring(dotLocation);
                rawName = fileName.substring(0, dotLocation);
            }
        }
        // Calculate "real" filename and suffix number
        int suffixNumber = 1;
        // A trailing group of digits in parentheses is replaced by the next number, so
        // "photo(3).jpg" gives "photo(4).jpg". Non-digit contents are kept and a new suffix is
        // added, so "x(ab)" gives "x(ab)(1)". "photo()" has an empty suffix, fails the regex and
        // also gets "(1)".
        if (rawName.endsWith(")")) {
            int suffixLocation = rawName.lastIndexOf("(");
            if (suffixLocation != -1) {
                String suffix = rawName.substring(suffixLocation + 1, rawName.length() - 1);
                if (suffix.matches("[0-9]+")) {
                    FileLog.logVerbose(TAG, "Conflict folder name already contains (): "
                            + rawName + "thread id: " + Thread.currentThread().getId());
                    try {
                        // Conflicting filename already has (x) pattern, increase x.
                        suffixNumber = Integer.parseInt(suffix) + 1;
                        rawName = rawName.substring(0, suffixLocation);
                    } catch (NumberFormatException nfe) {
                        FileLog.logError(TAG, "Fn-findSuffixNumber(): " + nfe.toString());
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(rawName).append("(").append(suffixNumber).append(")").append(extension);
        FileLog.logDebug(TAG, "genrateNextNewName() sb.toString()=" + sb.toString());
        if (checkFileName(sb.toString()) < 0) {
            return null;
        }
        return new File(parentDir, sb.toString());

    }

    /**
     * Returns destFile if nothing exists there; otherwise it walks genrateNextNewName until a free
     * name appears. With "a.txt" and "a(1).txt" present, the result is "a(2).txt", because each
     * step increments the previous candidate's suffix. It returns null when the task is cancelled
     * or when no valid next name can be built.
     */
    File ensureUniqueFile(File destFile) {
        File retFile = destFile;
        while (true) {
            // Checked on every step, so cancel() can stop a long run of taken names.
            if (isCancelled()) {
                FileLog.logError(TAG, "checkFileNameAndRename,cancel.");
                return null;
            }
            if (!retFile.exists()) {
                return retFile;
            }
            retFile = genrateNextNewName(retFile);
            FileLog.logDebug(TAG, "retFile=" + retFile);
            if (retFile == null) {
                FileLog.logError(TAG, "checkFileNameAndRename,retFile is null.");
                return null;
            }
        }
    }

    /**
     * Copies a file or directory tree into targetPath under a collision-free name and returns the
     * top-level copy, or null on any failure. Each created path is added to newFiles after all of
     * its contents, so a directory's entry follows its children's. On failure, part of the tree
     * may already be on disk and listed in newFiles, and callers scan that list.
     */
    File copyFile(File srcFile, String targetPath, List<String> newFiles, ProgressInfo progressInfo) {
        if (srcFile == null || !srcFile.exists() || TextUtils.isEmpty(targetPath)) {
            FileLog.logError(TAG, "CopyFile: param is null");
            return null;
        }

        File destFile = ensureUniqueFile(new File(FileUtil.joinPath(targetPath, srcFile.getName())));
        if (destFile == null) {
            FileLog.logError(TAG, "CopyFile: destFile is null");
            return null;
        }
        // A mkdir failure is only logged. The exists() check below decides whether to continue, so
        // a directory that appeared by other means is still used.
        if (srcFile.isDirectory()) {
            if (!destFile.exists()) {
                if (!destFile.mkdir()) {
                    FileLog.logError(TAG, "CopyFile: failed to create dir!");
                }
            }

            if (!destFile.exists()) {
                FileLog.logError(TAG, "CopyFile: destFile not exist");
                return null;
            }

            // Hidden children, paths that FileInfo.isShownPath rejects, DCF names and unreadable
            // entries are skipped without error, and their bytes never reach progressInfo. The
            // first child that fails stops the whole copy with null.
            for (File child : srcFile.listFiles()) {
                String childPath = child.getAbsolutePath();
                if (!child.isHidden() && FileInfo.isShownPath(childPath)
                        && !FileInfo.isDcfFile(child.getName()) && child.canRead()) {
                    if (copyFile(child, destFile.getAbsolutePath(), newFiles,
                            progressInfo) == null) {
                        return null;
                    }
                }
            }
        } else {
            // copyFileContent returns 300 on success, -2 on cancel and -300 on other failures;
            // only the sign is checked here.
            int ret = copyFileContent(srcFile, destFile, progressInfo);
            if (ret < 0) {
                FileLog.logError(TAG, "CopyFile: failed ret=" + ret);
                return null;
            }
        }
        newFiles.add(destFile.getAbsolutePath());
        return destFile;
    }


    /**
     * Streams one regular file into destFile in 2,097,152-byte (2 MiB) chunks. Each chunk's length
     * is added to progressInfo, and progress is published whenever isTimeToUpdate allows. Returns
     * 300 on success, -2 when cancelled (after deleting the partial copy) or -300 on failure.
     * destFile must not exist yet, because createNewFile returning false aborts the copy.
     */
    private int copyFileContent(File srcFile, File destFile, ProgressInfo progressInfo) {
        if (!srcFile.exists() || srcFile.isDirectory() || destFile == null) {
            FileLog.logError(TAG, "copyFile: file not exist or is directory, "
                    + srcFile.getAbsolutePath());
            return -300;
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // A finished copy still fails when the streams cannot be closed
        int result = -300;
        try {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            // Missing parent directories are created here, so destFile may point below directories
            // that do not exist yet.
            File parentFile = destFile.getParentFile();
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    FileLog.logError(TAG, "copyFile: failed to create parent directory");
                    return -300;
                }
            }
            if (!destFile.createNewFile()) {
                FileLog.logError(TAG, "copyFile, failed to create new file.");
                return -300;
            }
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buffer = new byte[2097152];
            progressInfo.setPath(srcFile.getName());
            int temp;
            // read may return fewer bytes than requested, so only temp bytes are written and
            // counted. Cancellation is checked after each read, so the copy stops within one chunk
            // of cancel().
            while ((temp = in.read(buffer, 0, 2097152)) != -1) {
                if (isCancelled()) {
                    FileLog.logWarn(TAG, "copyFile, commit copy file cancelled; "
                            + "break while loop thread id: " + Thread.currentThread().getId());
                    if (!destFile.delete()) {
                        FileLog.logWarn(TAG, "copyFile, cancelled, delete fail in copyFile()");
                    }
                    return -2;
                }
                out.write(buffer, 0, temp);
                progressInfo.addCurrentSize(temp);
                if (progressInfo.isTimeToUpdate()) {
                    publishProgress(progressInfo);
                }
            }
            // Reached only after the whole source has been read. The early returns above keep
            // their own codes, because the finally block can change result but not a value that is
            // already being returned.
            result = 300;
        } catch (FileNotFoundException fnfe) {
            FileLog.logError(TAG, "copyFile: file not found, " + srcFile.getAbsolutePath());
            return -300;
        } catch (IOException ioe) {
            // An I/O error part-way through removes the partial destination; deleteRet is only
            // logged.
            boolean deleteRet = destFile.delete();
            FileLog.logError(TAG, "copyFile IOException: " + ioe.toString() + ", deleteRet=" + deleteRet);
            return -300;
        } finally {
            // Runs on every exit, including the early returns, so both streams get closed. The
            // flush before close pushes the buffered tail of the last chunk to disk.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException ioe) {
                FileLog.logError(TAG, "copyFile IOException: " + ioe.toString());
                result = -300;
            }
        }
        return result;
    }

    /**
     * Requires only a positive availableBytes on targetPath's volume; no data size is compared.
     * Missing capacity info counts as no space.
     */
    boolean isEnoughSpace(String targetPath) {
        CapacityInfo pathInfo;
        pathInfo = CapacityInfo.getCapacityInfo(targetPath);
        if (pathInfo != null) {
            FileLog.logDebug(TAG, "isEnoughSpace() pathInfo.available="
                    + pathInfo.availableBytes);
            return ((pathInfo.availableBytes > 0) ? true : false);
        } else {
            return false;
        }
    }

    /**
     * Same contract as copyFile, except that on API 27+ a path on the external SD card, on either
     * side, is written through the document tree of the destination's parent.
     */
    File copyExternalFile(Context context, File srcFile, String targetPath, List<String> newFiles, ProgressInfo progressInfo) {
        if (srcFile == null || !srcFile.exists() || TextUtils.isEmpty(targetPath)) {
            FileLog.logError(TAG, "copyExternalFile: param is null");
            return null;
        }
        File destFile = ensureUniqueFile(new File(FileUtil.joinPath(targetPath, srcFile.getName())));
        if (destFile == null) {
            FileLog.logError(TAG, "copyExternalFile: destFile is null");
            return null;
        }

        if (SdkVersion.isApi27OrAbove()) {
            Uri treeUri = null;
            File parentFile = destFile.getParentFile();
            // A path on external storage on either side selects the document-tree route, but the
            // tree URI is always resolved for the destination's parent. The cancel and space
            // checks run before any document is created.
            if (FileUtil.isOnExternalStorage(destFile.getPath())
                    || FileUtil.isOnExternalStorage(srcFile.getPath())) {
                // Is this folder in any children of tree uri?
                treeUri = FileUtil.getTreeUri(context, parentFile.getPath());

                if (isCancelled()) {
                    return null;
                }
                // Any free byte passes this check; size-based checks are done by the caller's
                // hasEnoughSpace.
                if (!isEnoughSpace(parentFile.getPath())) {
                    FileLog.logInfo(TAG, "copyExternalFile,not enough space.");
                    return null;
                }

                if (treeUri != null) {
                    DocumentFile parentDocument = DocumentFile.fromTreeUri(
                            context, treeUri);
                    if (srcFile.isDirectory()) {
                        if (!destFile.exists()) {
                            if (parentDocument != null) {
                                try {
                                    // Creates the directory as a child document of treeUri, which
                                    // was resolved for destFile's parent. Success is judged by
                                    // destFile.exists() below, through the java.io view of the
                                    // same path.
                                    Uri newUri = DocumentsContract.createDocument(
                                            context.getContentResolver(), treeUri,
                                            Document.MIME_TYPE_DIR, destFile.getName());
                                    DocumentFile newFile = DocumentFile
                                            .fromTreeUri(context.getApplicationContext(),
                                                    newUri);
                                } catch (FileNotFoundException e) {
                                    FileLog.logError(TAG, "copyExternalFile: e:" + e);
                                    return null;
                                }
                            }
                        }

                        if (!destFile.exists()) {
                            FileLog.logError(TAG, "copyExternalFile: destFile not exist");
                            return null;
                        }

                        // Children pass the same filters as in copyFile, and cancel is checked for
                        // each one. Each recursive call resolves its own tree URI for its own
                        // parent, which is the directory just created.
                        for (File child : srcFile.listFiles()) {
                            if (isCancelled()) {
                                return null;
                            }
                            String childPath = child.getAbsolutePath();
                            if (!child.isHidden()
                                    && FileInfo.isShownPath(childPath)
                                    && !FileInfo.isDcfFile(child.getName())
                                    && child.canRead()) {
                                if (copyExternalFile(context, child,
                                        destFile.getAbsolutePath(), newFiles,
                                        progressInfo) == null) {
                                    return null;
                                }
                            }
                        }

                    } else {
                        // Regular files go through copyExternalFileContent, which writes through
                        // the content resolver instead of java.io.
                        int ret = copyExternalFileContent(context, srcFile, destFile,
                                progressInfo);
                        if (ret < 0) {
                            FileLog.logError(TAG, "CopyFile: failed ret=" + ret);
                            return null;
                        }
                    }
                }
            }
        }
        newFiles.add(destFile.getAbsolutePath());
        return destFile;
    }

    /**
     * Writes srcFile's bytes into a new document named destFile.getName(), under the tree URI of
     * destFile's parent and with the MIME type FileUtil derives from the source path. Returns 300
     * on success, -2 when cancelled (removing the partial document if it is visible at destFile)
     * or -300 on failure. Progress advances per 2 MiB chunk, as in copyFileContent.
     */
    private int copyExternalFileContent(Context context, File srcFile, File destFile, ProgressInfo progressInfo) {
        FileLog.logDebug(TAG, "copyExternalFile() srcFile=" + srcFile
                + ", destFile=" + destFile + ", progressInfo=" + progressInfo);
        if (!srcFile.exists() || srcFile.isDirectory() || destFile == null) {
            FileLog.logError(TAG,
                    "copyExternalFile: file not exist or is directory, "
                            + srcFile.getAbsolutePath());
            return -300;
        }
        if (isCancelled()) {
            FileLog.logDebug(TAG, "The task is cancelled!!!");
            return -2;
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // Starts at 300, unlike copyFileContent; only a failed document creation or a failed close
        // lowers it.
        int result = 300;
        try {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            String mimeType = FileUtil.getMimeType(srcFile.getPath());
            // Is this folder in any children of tree uri?
            Uri treeUri = FileUtil.getTreeUri(context, destFile
                    .getParentFile().getPath());
            DocumentFile parentDocument = DocumentFile.fromTreeUri(context, treeUri);

            if (parentDocument != null) {
                try {
                    Uri newUri = DocumentsContract.createDocument(
                            context.getContentResolver(), treeUri,
                            mimeType,
                            destFile.getName());
                    out = new BufferedOutputStream(context
                            .getContentResolver()
                            .openOutputStream(newUri));
                } catch (FileNotFoundException e) {
                    // The source is still read through, but the copy is reported as failed
                    e.printStackTrace();
                    result = -300;
                }
            }

            byte[] buffer = new byte[2097152];
            int temp;
            progressInfo.setPath(srcFile.getName());
            // Reading continues even when out is null, so progress still advances by the file's
            // full length.
            while ((temp = in.read(buffer, 0, 2097152)) != -1) {
                if (isCancelled()) {
                    FileLog.logWarn(TAG, "copyExternalFile, commit copy file cancelled; "
                            + "break while loop thread id: " + Thread.currentThread().getId());
                    // The partial document is located by resolving a tree URI for destFile's own
                    // path. A failed delete is only logged and the result is still -2.
                    if (destFile.exists()) {
                        Uri uri = FileUtil.getTreeUri(context,
                                destFile.getAbsolutePath());
                        FileLog.logDebug(TAG, "1111 copyFile IOException: uri=" + uri);
                        try {
                            DocumentsContract.deleteDocument(
                                    context.getContentResolver(), uri);
                        } catch (FileNotFoundException | IllegalStateException e) {
                            FileLog.logWarn(TAG, "copyExternalFile, cancelled, delete fail in copyFile() e:" + e);
                        }
                    }
                    return -2;
                }
                if (out != null) {
                    out.write(buffer, 0, temp);
                }
                progressInfo.addCurrentSize(temp);
                if (progressInfo.isTimeToUpdate()) {
                    publishProgress(progressInfo);
                }
            }
        } catch (FileNotFoundException fnfe) {
            FileLog.logError(TAG, "copyExternalFile: file not found, "
                    + srcFile.getAbsolutePath());
            fnfe.printStackTrace();
            return -300;
        } catch (IOException ioe) {
            // An I/O error removes the partly written document the same way cancellation does,
            // then reports -300.
            FileLog.logDebug(TAG, "copyFile destFile=" + destFile);
            if (destFile.exists()) {
                Uri uri = FileUtil.getTreeUri(context,
                        destFile.getAbsolutePath());
                try {
                    boolean deleteRet = DocumentsContract.deleteDocument(
                            context.getContentResolver(), uri);
                    FileLog.logError(TAG, "copyFile deleteRet=" + deleteRet);
                } catch (FileNotFoundException | IllegalStateException e) {
                    FileLog.logError(TAG, "copyFile IOException: " + ioe.toString());
                    e.printStackTrace();
                }
            }
            return -300;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                FileLog.logError(TAG, "copyFile IOException: " + ioe.toString());
                result = -300;
            }
        }
        return result;
    }

    /**
     * Deletes fileParent and everything below it through the document tree: children first, each
     * with its own tree URI, then rootUri itself. Returns 500 on success or when the document is
     * already gone, -13 if the volume's access flag is unset, -500 for a null rootUri or a failed
     * delete, and -2 on cancel. A negative result from any child stops the walk at once, and
     * earlier deletions stay done.
     */
    int deleteExternalDirectory(Context context, String fileParent, Uri rootUri, List<Uri> deletedFiles, ProgressInfo progressInfo) {
        String rootPath = StorageInfo.getVolumeRootOf(fileParent);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Access is stored as a boolean SharedPreferences entry keyed by the volume root path from
        // StorageInfo.getVolumeRootOf. A missing key counts as not granted.
        boolean grantedAccess = pref.getBoolean(rootPath, false);
        if (!grantedAccess) {
            return -13;
        }

        if (rootUri == null) {
            return -500;
        }
        if (isCancelled()) {
            FileLog.logDebug(TAG, "The task is cancelled!!!");
            return -2;
        }

        File srcFile = new File(fileParent);
        DocumentFile documentfile = DocumentFile.fromTreeUri(context, rootUri);
        // A document that no longer exists counts as deleted and its URI is recorded, so repeating
        // a delete still succeeds.
        if (documentfile != null && !documentfile.exists()) {
            deletedFiles.add(documentfile.getUri());
            return 500;
        }
        // Only a regular file adds its own length. A directory's bytes are counted by the
        // recursive calls for its files, so each byte is added once.
        long fileSize = 0;
        if (srcFile.isDirectory()) {
            for (File srcChildFile : srcFile.listFiles()) {
                if (isCancelled()) {
                    FileLog.logDebug(TAG, "The task is cancelled!!!");
                    return -2;
                }
                Uri treeUri = FileUtil.getTreeUri(context,
                        srcChildFile.getAbsolutePath());
                int ret = deleteExternalDirectory(context, srcChildFile.getAbsolutePath(), treeUri, deletedFiles,
                        progressInfo);
                if (ret < 0) {
                    return ret;
                }
            }
        } else {
            fileSize += srcFile.length();
        }

        boolean deleteSuccess;
        try {
            deleteSuccess = DocumentsContract.deleteDocument(
                    context.getContentResolver(), rootUri);
        } catch (FileNotFoundException | IllegalStateException e1) {
            e1.printStackTrace();
            return -500;
        }
        // The name comes from the DocumentFile made before the delete, and it is set on
        // progressInfo whether or not the delete succeeded.
        if (documentfile != null) {
            String filename = documentfile.getName();
            if (progressInfo != null) {
                progressInfo.setPath(filename);
            }
        }
        if (deleteSuccess) {
            if (deletedFiles != null) {
                deletedFiles.add(rootUri);
            }
            if (progressInfo != null) {
                progressInfo.addCurrentSize(fileSize);
                if (progressInfo.isTimeToUpdate()) {
                    publishProgress(progressInfo);
                }
            }
            return 500;
        } else {
            FileLog.logDebug(TAG, "doInBackground, do delete pickedDir end.");
            return -500;
        }
    }

    /**
     * Deletes srcPath and, for a directory, its writable contents depth-first, recording removed
     * paths in deletedFiles and adding their sizes to progressInfo. Returns 500 on success or if
     * the path is already gone, -13 without write permission or volume access, -2 on cancel, and
     * -500 for an empty path or a failed delete. fileInfo is only passed on to the recursive
     * calls.
     */
    int deleteFile(Context context, String srcPath, FileInfo fileInfo, List<String> deletedFiles,
                   List<Uri> deletedFileUris, ProgressInfo progressInfo) {
        if (TextUtils.isEmpty(srcPath)) {
            FileLog.logError(TAG, "DeleteFile: null parameter, srcPath=" + srcPath);
            return -500;
        }
        File srcFile = new File(srcPath);

        // On API 27+, an external-storage path is first removed as a single document through its
        // tree URI, and its URI goes to deletedFileUris instead of deletedFiles. If no URI
        // resolves, or deleteDocument returns false or throws FileNotFoundException, the code
        // falls through to the java.io route below.
        if (SdkVersion.isApi27OrAbove()) {
            if (FileUtil.isOnExternalStorage(srcPath)) {
                String rootPath = StorageInfo.getVolumeRootOf(srcPath);
                boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                if (!grantedAccess) {
                    return -13;
                }

                if (isCancelled()) {
                    FileLog.logDebug(TAG, "The task is cancelled!!!");
                    return -2;
                }

                Uri uri = FileUtil.getTreeUri(context, srcPath);
                if (uri != null) {
                    DocumentFile documentfile = DocumentFile.fromTreeUri(context, uri);
                    boolean deleteSuccess = false;
                    try {
                        deleteSuccess = DocumentsContract.deleteDocument(
                                context.getContentResolver(), uri);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    long fileSize = 0;
                    if (documentfile != null) {
                        fileSize = documentfile.length();
                    }
                    if (deleteSuccess) {
                        if (deletedFileUris != null) {
                            deletedFileUris.add(uri);
                        }
                        if (progressInfo != null) {
                            progressInfo.addCurrentSize(fileSize);
                            if (progressInfo.isTimeToUpdate()) {
                                publishProgress(progressInfo);
                            }
                        }
                        return 500;
                    }
                }
            }
        }
        // A path that does not exist counts as already deleted and is still added to deletedFiles,
        // so its database entry can be removed later.
        if (!srcFile.exists()) {
            deletedFiles.add(srcFile.getAbsolutePath());
            return 500;
        }

        // For a directory this check runs before any child is touched, so a non-writable directory
        // fails without anything being deleted.
        if (!srcFile.canWrite()) {
            FileLog.logError(TAG, "DeleteFile: ERROR_NO_WRITE_PERMISSION");
            return -13;
        }

        // Children under FileInfo.isAndroidSecureDir and children that are not writable are left
        // in place without error. If any remain, the parent's delete below fails and the method
        // returns -500.
        if (srcFile.isDirectory()) {
            for (File srcChildFile : srcFile.listFiles()) {
                if (isCancelled()) {
                    FileLog.logDebug(TAG, "The task is cancelled!!!");
                    return -2;
                }
                String childPath = srcChildFile.getAbsolutePath();
                if (FileInfo.isAndroidSecureDir(childPath)) {
                    continue;
                }

                if (srcChildFile.canWrite()) {
                    int ret = deleteFile(context, srcChildFile.getAbsolutePath(), fileInfo, deletedFiles, deletedFileUris,
                            progressInfo);
                    if (ret < 0) {
                        return ret;
                    }
                }
            }
        }

        // The size is read before the delete, because File.length() returns 0 once the file is
        // gone.
        long fileSize = srcFile.length();
        String filename = srcFile.getName();
        if (progressInfo != null) {
            progressInfo.setPath(filename);
        }

        if (srcFile.delete()) {
            if (deletedFiles != null) {
                deletedFiles.add(srcPath);
            }
            if (progressInfo != null) {
                progressInfo.addCurrentSize(fileSize);
                if (progressInfo.isTimeToUpdate()) {
                    publishProgress(progressInfo);
                }
            }
            return 500;
        } else {
            FileLog.logError(TAG, "Failed to deleteFile: " + srcPath);
            return -500;
        }
    }


    /**
     * Decides whether dataLength bytes fit on targetPath's volume; a dataLength of 0 or less
     * always fits. Otherwise the data must leave at least 20 × CapacityInfo.megaBase of
     * availableBytes. On API 26+ for the first storage path, leaving at least 10% of the
     * allocatable bytes also passes. For example, with 1,000 allocatable bytes, a request of 800
     * leaves 200, which is at least 100, so it fits.
     */
    boolean hasEnoughSpace(Context context, long dataLength, String targetPath) {
        CapacityInfo pathInfo = CapacityInfo.getCapacityInfo(targetPath);

        // When targetPath has no capacity info of its own, the first or second storage root whose
        // prefix matches is measured instead. With no match the result is false.
        if (pathInfo == null) {
            List<String> paths = StorageInfo.getStoragePaths();
            if (paths == null || paths.size() == 0) {
                return false;
            }

            if (targetPath.startsWith(paths.get(0))) {
                pathInfo = CapacityInfo.getCapacityInfo(paths.get(0));
            } else if (paths.size() > 1 && targetPath.startsWith(paths.get(1))) {
                pathInfo = CapacityInfo.getCapacityInfo(paths.get(1));
            }
        }
        if (pathInfo == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (targetPath.startsWith(StorageInfo.getStoragePaths().get(0))) {
                CapacityInfo volumeInfo = CapacityInfo.getAllocatableCapacity(context, targetPath);
                long allocatable = volumeInfo != null ? volumeInfo.allocatableBytes : 0;
                return ((dataLength <= 0)
                        || (allocatable - dataLength >= allocatable * 0.1)
                        || pathInfo.availableBytes - dataLength >= CapacityInfo.megaBase * 20L);
            } else {
                return ((dataLength <= 0) || (pathInfo.availableBytes
                        - dataLength >= CapacityInfo.megaBase * 20L));
            }
        } else {
            return ((dataLength <= 0) || (pathInfo.availableBytes
                    - dataLength >= CapacityInfo.megaBase * 20L));
        }
    }

    /**
     * Applies the same rules as hasEnoughSpace, except that on API 26+ for the first storage path
     * the 10%-of-allocatable alternative applies only when the source is on a different volume.
     * srcPath ends up as the last entry's filePath, so that entry alone decides the volume
     * comparison; an empty list leaves it null.
     */
    boolean hasEnoughSpaceForPaths(Context context, long dataLength, List<FileInfo> files, String targetPath) {
        CapacityInfo pathInfo = CapacityInfo.getCapacityInfo(targetPath);

        if (pathInfo == null) {
            List<String> paths = StorageInfo.getStoragePaths();
            if (paths == null || paths.size() == 0) {
                return false;
            }

            if (targetPath.startsWith(paths.get(0))) {
                pathInfo = CapacityInfo.getCapacityInfo(paths.get(0));
            } else if (paths.size() > 1 && targetPath.startsWith(paths.get(1))) {
                pathInfo = CapacityInfo.getCapacityInfo(paths.get(1));
            }
        }
        if (pathInfo == null) {
            return false;
        }
        String srcPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (targetPath.startsWith(StorageInfo.getStoragePaths().get(0))) {
                for (FileInfo file : files) {
                    srcPath = file.filePath;
                }
                boolean isSame = FileUtil.isSameStorageVolume(context, srcPath, targetPath);
                if (!isSame) {
                    CapacityInfo volumeInfo = CapacityInfo.getAllocatableCapacity(context, targetPath);
                    long allocatable = volumeInfo != null ? volumeInfo.allocatableBytes : 0;
                    return ((dataLength <= 0)
                            || (allocatable - dataLength >= allocatable * 0.1)
                            || pathInfo.availableBytes - dataLength >= CapacityInfo.megaBase * 20L);

                } else {
                    return ((dataLength <= 0) || (pathInfo.availableBytes
                            - dataLength >= CapacityInfo.megaBase * 20L));
                }
            } else {
                return ((dataLength <= 0) || (pathInfo.availableBytes
                        - dataLength >= CapacityInfo.megaBase * 20L));
            }
        } else {
            return ((dataLength <= 0) || (pathInfo.availableBytes
                    - dataLength >= CapacityInfo.megaBase * 20L));
        }

    }

    /**
     * Copies a list of files or folders into destFolder. It first checks the list, the destination
     * and the total size. It then copies each entry with copyFile, or with copyExternalFile on API
     * 27+ when destFolder is on external storage, and finally passes every new path to
     * MediaDbUtils. Returns 300 on success, -6 without space, -13 without volume access, -2 on
     * cancel and -300 on other failures.
     */
    public static class CopyPasteFilesTask extends FileOperationTask {
        private static final String TAG = "CopyPasteFilesTask";

        /**
         * Both are stored as passed in and read later on the worker thread.
         */
        List<FileInfo> sourceFiles = null;
        String destFolder = null;

        public CopyPasteFilesTask(OperationListener callback, List<FileInfo> pasteFiles, String destFolder) {
            super(callback);
            this.sourceFiles = pasteFiles;
            this.destFolder = destFolder;
            taskType = 3;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            // Every task in this file locks the same application Context, so their background
            // bodies run one after another even on a thread-pool executor.
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");

                // The destination must already exist; this method never creates destFolder itself.
                if (sourceFiles.isEmpty() || TextUtils.isEmpty(destFolder) || !(new File(destFolder).exists())) {
                    FileLog.logError(TAG, "Copy failed: mPasteFiles isEmpty or mDestFolder isEmpty, or mDestFolder not exist.");
                    return -300;
                }

                // Sums FileUtil.getDirSize over every entry, including entries the loop later
                // skips as hidden or unreadable.
                long copySize = calculateCopySize(sourceFiles);
                if (!hasEnoughSpace(context, copySize, destFolder)) {
                    FileLog.logError(TAG, "Copy failed: no enough space.");
                    return -6;
                }

                String beforePath = sourceFiles.get(0).filePath;
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("before_file_directory", beforePath);
                params1.put("after_file_directory", destFolder);
                // Sends the first source path and the destination to the analytics tracker before
                // any copying starts.
                EventTracker.getInstance().trackEvent("101310018", "file_00018", "default", "0", params1);
                /* Update progress bar at first time */
                ProgressInfo progressInfo = new ProgressInfo("", copySize, 0, sourceFiles.size(), 0);
                publishProgress(progressInfo);

                List<String> mNewFiles = new ArrayList<String>();
                for (FileInfo srcFileInfo : sourceFiles) {
                    // Every cancel or failure exit in this loop first scans the files copied so
                    // far, so partial results still reach the media database. The -13 exit below
                    // returns without scanning.
                    if (isCancelled()) {
                        MediaDbUtils.scanFiles(context, mNewFiles, destFolder);
                        FileLog.logError(TAG, "Copy failed: user cancel.");
                        return -2;
                    }

                    if (srcFileInfo == null) {
                        MediaDbUtils.scanFiles(context, mNewFiles, destFolder);
                        FileLog.logError(TAG, "Copy failed: srcFileInfo is null");
                        return -300;
                    }
                    File sourceFile = new File(srcFileInfo.filePath);

                    if (!sourceFile.isHidden() && FileInfo.isShownPath(sourceFile.getAbsolutePath())
                            && !FileInfo.isDcfFile(sourceFile.getName()) && sourceFile.canRead()) {
                        // The volume-access flag is checked for each entry, against the
                        // destination's volume root.
                        if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(destFolder)) {
                            String rootPath = StorageInfo.getVolumeRootOf(destFolder);
                            boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                            if (!grantedAccess) {
                                return -13;
                            }
                            File destFile = copyExternalFile(context, sourceFile, destFolder, mNewFiles, progressInfo);
                            if (destFile == null) {
                                MediaDbUtils.scanFiles(context, mNewFiles, destFolder);
                                FileLog.logError(TAG, "Copy failed: destFile is null");
                                return -300;
                            }
                        } else {
                            File destFile = copyFile(sourceFile, destFolder, mNewFiles, progressInfo);
                            if (destFile == null) {
                                MediaDbUtils.scanFiles(context, mNewFiles, destFolder);
                                FileLog.logError(TAG, "Copy failed: destFile is null");
                                return -300;
                            }
                        }
                        progressInfo.addCurrentNumber(1);
                        if (progressInfo.isTimeToUpdate()) {
                            publishProgress(progressInfo);
                        }
                    } else {
                        progressInfo.addCurrentSize(sourceFile.length());
                        progressInfo.addCurrentNumber(1);
                        publishProgress(progressInfo);
                    }
                }
                //insert data to provider

                if (SdkVersion.isApi26OrAbove()) {
                    MediaDbUtils.scanDirectories(context, mNewFiles, destFolder);
                } else {
                    MediaDbUtils.scanFiles(context, mNewFiles, destFolder);
                }
                FileLog.logInfo(TAG, "doInBackground,return success.");

                progressInfo.setTotalSize(progressInfo.getTotalSize());
                progressInfo.setTotalNumber(progressInfo.getTotalNumber());
                progressInfo.setPath("");
                publishProgress(progressInfo);
                FileLog.logDebug(TAG, "CopyPasteFilesTask() copy success!!");
                return 300;
            }

        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }

        private long calculateCopySize(List<FileInfo> files) {
            long copySize = 0;
            for (FileInfo fileInfo : files) {
                File file = new File(fileInfo.filePath);
                copySize += FileUtil.getDirSize(file);
            }
            FileLog.logDebug(TAG, "getCopyFilesSize() copySize=" + copySize);
            return copySize;
        }
    }

    /**
     * Moves entries into destFolder one by one; an entry already in destFolder is skipped.
     * Same-volume moves use renameTo, except that an external destination on API 27+ uses
     * copyExternalFile then deleteFile. Cross-volume moves copy and then delete. Each move becomes
     * an UpdatedFileInfo, and updateIndexes processes these on failure exits, although three of
     * the four -13 exits skip it. Returns 400, -400 for a failed copy or delete, -300 for a
     * missing source or failed rename, -6, -13 or -2.
     */
    public static class CutPasteFilesTask extends FileOperationTask {
        private static final String TAG = "CutPasteFilesTask";

        private final List<FileInfo> sourceFiles;
        private final String destFolder;

        public CutPasteFilesTask(OperationListener callback, List<FileInfo> pasteFiles,
                                 String destFolder) {
            super(callback);
            this.sourceFiles = pasteFiles;
            this.destFolder = destFolder;
            taskType = 4;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");

                if (sourceFiles.isEmpty() || TextUtils.isEmpty(destFolder)) {
                    FileLog.logInfo(TAG, "doInBackground,src list or dest folder is empty.");
                    return -300;
                }
                /* Update progress bar at first time */
                long moveSize = calculateMoveSize(context, sourceFiles, destFolder);
                // moveSize counts only entries on another volume, since same-volume renames move
                // no bytes. The source list is passed along so the volumes can be compared.
                if (!hasEnoughSpaceForPaths(context, moveSize, sourceFiles, destFolder)) {
                    FileLog.logInfo(TAG, "cutPasteInDiffCard,not enough space.");
                    return -6;
                }
                List<UpdatedFileInfo> updatedFiles = new ArrayList<UpdatedFileInfo>();
                ProgressInfo progressInfo = new ProgressInfo("", moveSize, 0, sourceFiles.size(), 0);
                publishProgress(progressInfo);

                for (FileInfo fileInfo : sourceFiles) {
                    // Access to the source's volume is required before any other check on this
                    // entry.
                    if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(fileInfo.filePath)) {
                        String rootPath = StorageInfo.getVolumeRootOf(fileInfo.filePath);
                        boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                        if (!grantedAccess) {
                            return -13;
                        }
                    }

                    List<String> oldChildFiles = new ArrayList<String>();
                    List<String> newChildFiles = new ArrayList<String>();
                    List<Uri> deletedFileUris = new ArrayList<Uri>();

                    if (isCancelled()) {
                        updateIndexes(context, updatedFiles);
                        return -2;
                    }
                    File srcFile = new File(fileInfo.filePath);

                    if (!srcFile.exists()) {
                        FileLog.logError(TAG, "CutPasteFile: null param file=" + srcFile);
                        updateIndexes(context, updatedFiles);
                        return -300;
                    }

                    // An entry whose parent already is destFolder counts as done, with no progress
                    // published and no UpdatedFileInfo recorded.
                    if (TextUtils.equals(srcFile.getParent(), destFolder)) {
                        FileLog.logVerbose(TAG, "CutPasteFile: move to the same path, do nothing");
                        progressInfo.addCurrentSize(0);
                        progressInfo.addCurrentNumber(1);
                        continue;
                    }

                    String srcPath = srcFile.getAbsolutePath();
                    if (FileUtil.isSameStorageVolume(context, srcPath, destFolder)) {
                        //rename the src folder to dest folder
                        File newFile = ensureUniqueFile(new File(FileUtil.joinPath(destFolder, srcFile.getName())));
                        if (newFile == null) {
                            FileLog.logInfo(TAG, "cutPasteInSameCard,newFile is null.");
                            continue;
                        }
                        // Descendant paths are listed before the move, because afterwards they no
                        // longer exist under srcPath. They become the old paths removed from the
                        // media database.
                        List<String> srcFilePaths = FileUtil.getFilePaths(srcFile, true);
                        if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(destFolder)) {
                            String rootPath = StorageInfo.getVolumeRootOf(destFolder);
                            boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                            if (!grantedAccess) {
                                return -13;
                            }
                            {
                                // Child document URIs of the source's parent are collected before
                                // the source is deleted.
                                List<Uri> srcUris = FileUtil.listChildDocumentUris(context, FileUtil.getTreeUri(context, srcFile.getParentFile().getPath()));
                                File destFile = copyExternalFile(context, srcFile, destFolder, newChildFiles, progressInfo);
                                if (destFile == null) {
                                    updateIndexes(context, updatedFiles);
                                    return -400;
                                }
                                // The source is removed only after the copy returned a file, so a
                                // failed copy leaves the original in place. If the delete then
                                // fails, the copy stays at destFile and -400 is returned.
                                int res = deleteFile(context, srcPath, fileInfo, oldChildFiles, deletedFileUris, progressInfo);
                                if (res < 0) {
                                    updateIndexes(context, updatedFiles);
                                    return -400;
                                }
                                progressInfo.addCurrentSize(0);
                                progressInfo.addCurrentNumber(1);
                                if (progressInfo.isTimeToUpdate()) {
                                    publishProgress(progressInfo);
                                }
                                oldChildFiles.addAll(srcFilePaths);
                                deletedFileUris.addAll(srcUris);
                                newChildFiles.addAll(FileUtil.getFilePaths(destFile, true));
                                updatedFiles.add(new UpdatedFileInfo(srcPath, destFile
                                        .getAbsolutePath(), oldChildFiles, newChildFiles));
                            }

                        } else {
                            // A false result from renameTo stops the whole task with -300, after
                            // indexing the moves that already finished.
                            if (!srcFile.renameTo(newFile)) {
                                updateIndexes(context, updatedFiles);
                                return -300;
                            }
                            progressInfo.addCurrentSize(0);
                            progressInfo.addCurrentNumber(1);
                            if (progressInfo.isTimeToUpdate()) {
                                publishProgress(progressInfo);
                            }
                            oldChildFiles.addAll(srcFilePaths);
                            newChildFiles.addAll(FileUtil.getFilePaths(newFile, true));
                            updatedFiles.add(new UpdatedFileInfo(srcPath, newFile
                                    .getAbsolutePath(), oldChildFiles, newChildFiles));
                        }
                    } else if (!srcFile.isHidden()
                            && FileInfo.isShownPath(srcFile.getAbsolutePath())
                            && !FileInfo.isDcfFile(srcFile.getName())
                            && srcFile.canRead()) {
                        // Cross-volume moves use the same filters as copying. Hidden, unshown, DCF
                        // or unreadable entries fall to the last branch and are only counted, not
                        // moved.
                        File destFile;
                        if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(destFolder)) {
                            String rootPath = StorageInfo.getVolumeRootOf(destFolder);
                            boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                            if (!grantedAccess) {
                                return -13;
                            }
                            destFile = copyExternalFile(context, srcFile, destFolder, newChildFiles, progressInfo);
                        } else {
                            // When only the source is external, access to its volume is checked
                            // before the java.io copy, because the following deleteFile removes
                            // the source through the document tree.
                            if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(srcFile.getPath())) {
                                String rootPath = StorageInfo.getVolumeRootOf(srcFile.getPath());
                                boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                                if (!grantedAccess) {
                                    updateIndexes(context, updatedFiles);
                                    return -13;
                                }
                            }
                            destFile = copyFile(srcFile, destFolder, newChildFiles, progressInfo);
                        }
                        if (destFile == null) {
                            updateIndexes(context, updatedFiles);
                            return -400;
                        }
                        int res = deleteFile(context, srcPath, fileInfo, oldChildFiles, deletedFileUris, progressInfo);
                        if (res < 0) {
                            updateIndexes(context, updatedFiles);
                            return -400;
                        }
                        progressInfo.addCurrentNumber(1);
                        if (progressInfo.isTimeToUpdate()) {
                            publishProgress(progressInfo);
                        }
                        updatedFiles.add(new UpdatedFileInfo(srcPath, destFile
                                .getAbsolutePath(), oldChildFiles, newChildFiles));
                    } else {
                        // Skipped entries add their length, so the byte total can still be
                        // reached.
                        progressInfo.addCurrentSize(srcFile.length());
                        progressInfo.addCurrentNumber(1);
                        if (progressInfo.isTimeToUpdate()) {
                            publishProgress(progressInfo);
                        }
                    }
                }
                updateIndexes(context, updatedFiles);

                progressInfo.setTotalSize(progressInfo.getTotalSize());
                progressInfo.setTotalNumber(progressInfo.getTotalNumber());
                progressInfo.setPath("");
                publishProgress(progressInfo);
                return 400;
            }

        }

        /**
         * Adds FileUtil.getDirSize only for entries on a different volume from destFolder.
         */
        private long calculateMoveSize(Context context, List<FileInfo> files,
                                       String destFolder) {
            long moveSize = 0;
            for (FileInfo fileInfo : files) {
                if (FileUtil.isSameStorageVolume(context, fileInfo.filePath, destFolder)) {
                    continue;
                }
                File file = new File(fileInfo.filePath);
                moveSize += FileUtil.getDirSize(file);
            }
            return moveSize;
        }

        /**
         * Starts two threads that wait neither for each other nor for the task. One scans the new
         * paths and removes the old ones from the media database in batches; the other rewrites
         * favorite paths. Every caller returns right after this call, so updatedFiles no longer
         * changes while the threads read it.
         */
        private void updateIndexes(final Context context, final List<UpdatedFileInfo> updatedFiles) {
            new Thread() {
                @Override
                public void run() { //scan new path and remove old file path
                    List<String> mNewFileList = new ArrayList<String>();
                    for (UpdatedFileInfo info : updatedFiles) {
                        // API 26+ scans with destFolder as the root; earlier versions pass an
                        // empty string.
                        if (SdkVersion.isApi26OrAbove()) {
                            MediaDbUtils.scanDirectories(context, info.newPaths, destFolder);
                        } else {
                            MediaDbUtils.scanFiles(context, info.newPaths, "");
                        }
                        for (String oldPath : info.oldPaths) {
                            addToBatch(context, oldPath, mNewFileList);
                        }
                    }
                    flushBatch(context, mNewFileList);
                }
            }.start();

            new Thread() {
                @Override
                public void run() {
                    Map<String, String> oldNewPathMap = new HashMap<String, String>();
                    for (UpdatedFileInfo info : updatedFiles) {
                        // Rebuilds each descendant's old path by swapping the move's new root for
                        // its old root. For example, with oldPath /a/x and newPath /b/x,
                        // /b/x/y.jpg maps from /a/x/y.jpg. The map is keyed by old path.
                        for (String newPath : info.newPaths) {
                            String oldPath = FileUtil.replacePrefix(newPath,
                                    info.newPath, info.oldPath);
                            oldNewPathMap.put(oldPath, newPath);
                        }
                    }
                    FavoriteUtils.updateFavoritePaths(context, oldNewPathMap);
                }
            }.start();
        }

        /**
         * Flushes once more than 200 paths are queued, that is at 201, and then sleeps 200 ms. An
         * interrupt during the sleep is logged and the thread's interrupt flag is restored.
         */
        private void addToBatch(Context context, String path, List<String> mNewFileList) {
            mNewFileList.add(path);
            if (mNewFileList.size() > 200) {
                flushBatch(context, mNewFileList);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Removes the batched paths from the media database and empties the list for reuse. The
         * caller flushes once more at the end for the remainder.
         */
        private void flushBatch(Context context, List<String> mNewFileList) {
            MediaDbUtils.deleteFiles(context, mNewFileList);
            mNewFileList.clear();
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Deletes each listed entry: external-storage paths on API 27+ through
     * deleteExternalDirectory, all others through deleteFile. It stops at the first negative
     * result and returns it. Otherwise it logs an analytics event, removes the deleted paths from
     * the media database and favorites on a background thread, and returns 500.
     */
    public static class DeleteFilesTask extends FileOperationTask {
        private static final String TAG = "DeleteFilesTask";

        private final List<FileInfo> files;

        public DeleteFilesTask(OperationListener callback, List<FileInfo> files) {
            super(callback);
            this.files = files;
            taskType = 5;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");

                // A null or empty list fails with -500 before any progress is published.
                if (files == null || files.size() <= 0) {
                    FileLog.logError(TAG, "Fail to delete: delete file list is empty!");
                    return -500;
                }
                List<String> mDeletedFiles = new ArrayList<String>();

                // Computed before anything is deleted, because sizes cannot be read afterwards; it
                // is also reported to analytics.
                long size = calculateTotalSize(files);
                /* Update progress bar at first time */
                ProgressInfo progressInfo = new ProgressInfo("", size, 0, files.size(), 0);
                publishProgress(progressInfo);

                for (FileInfo fileInfo : files) {
                    if (isCancelled()) {
                        removeFilesFromDatabase(context, mDeletedFiles);
                        return -2;
                    }
                    int result = 0;

                    if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(fileInfo.filePath)) {
                        //external sdcard
                        Uri treeUri = FileUtil.getTreeUri(context, fileInfo.filePath);
                        // deleteExternalDirectory appends to this list, so paths deleted this way
                        // do not reach mDeletedFiles.
                        List<Uri> deletedFileUris = FileUtil.listChildDocumentUris(context, treeUri);
                        String rootPath = StorageInfo.getVolumeRootOf(fileInfo.filePath);
                        boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean(rootPath, false);
                        FileLog.logDebug(TAG, "SDcard.... grantedAccess = " + grantedAccess);
                        // Returning here skips removeFilesFromDatabase for entries deleted earlier
                        // in the loop.
                        if (!grantedAccess) {
                            return -13;
                        }
                        result = deleteExternalDirectory(context, fileInfo.filePath, treeUri,
                                deletedFileUris, progressInfo);
                    } else {
                        result = deleteFile(context, fileInfo.filePath, fileInfo, mDeletedFiles, null, progressInfo);
                    }
                    FileLog.logWarn(TAG, "doInBackground...ret=" + result);
                    // Deletions already done stay done, and their paths are still removed from the
                    // database before the code returns.
                    if (result < 0) {
                        removeFilesFromDatabase(context, mDeletedFiles);
                        return result;
                    }
                    progressInfo.addCurrentNumber(1);
                    if (progressInfo.isTimeToUpdate()) {
                        publishProgress(progressInfo);
                    }
                }

                String srcPath = files.get(0).filePath;
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("file_directory", srcPath);
                params1.put("size", size);
                EventTracker.getInstance().trackEvent("101310020", "file_00020", "default", "0", params1);

                removeFilesFromDatabase(context, mDeletedFiles);

                progressInfo.setTotalSize(progressInfo.getTotalSize());
                progressInfo.setTotalNumber(progressInfo.getTotalNumber());
                progressInfo.setPath("");
                publishProgress(progressInfo);

                FileLog.logInfo(TAG, "doInBackground,return success..");
                return 500;
            }

        }


        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }

        private long calculateTotalSize(List<FileInfo> pFileList) {
            long size = 0;
            for (FileInfo info : pFileList) {
                File tempFile = new File(info.filePath);
                size = size + FileUtil.getDirSize(tempFile);
            }
            return size;
        }

        /**
         * Runs on its own thread so the task can return without waiting. Every caller returns
         * right after this call, so deletedFiles does not change underneath it.
         */
        private void removeFilesFromDatabase(final Context context, final List<String> deletedFiles) {
            new Thread() {
                @Override
                public void run() {
                    List<String> mDeletedFileList = new ArrayList<String>();
                    for (String path : deletedFiles) {
                        addToDeleteBatch(context, path, mDeletedFileList);
                    }
                    flushDeleteBatch(context, mDeletedFileList);
                }
            }.start();
        }

        /**
         * Flushes once more than 200 paths are queued, then pauses 200 ms, restoring the interrupt
         * flag if the sleep is interrupted.
         */
        private void addToDeleteBatch(Context context, String path, List<String> mDeletedFileList) {
            mDeletedFileList.add(path);
            if (mDeletedFileList.size() > 200) {
                flushDeleteBatch(context, mDeletedFileList);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Each batch is removed from both the media database and the favorites list.
         */
        private void flushDeleteBatch(Context context, List<String> mDeletedFileList) {
            MediaDbUtils.deleteFiles(context, mDeletedFileList);
            FavoriteUtils.removeFavorites(context, mDeletedFileList);
            mDeletedFileList.clear();
        }
    }

    /**
     * Renames oldPath within its parent directory to the trimmed new name. Returns 200 on success,
     * -200 when the rename fails, -5 when the target exists, or a code from checkFileName, -15 or
     * -13. The name is validated first and the target checked for existence. The rename then runs
     * through the document tree for external storage on API 27+ and through renameTo otherwise,
     * and every descendant's path is updated in the media database and favorites.
     */
    public static class RenameTask extends FileOperationTask {
        private static final String TAG = "RenameTask";

        private final String oldPath;
        private final String newName;

        public RenameTask(OperationListener callback, String oldPath, String newName) {
            super(callback);
            this.newName = newName;
            this.oldPath = oldPath;
            taskType = 2;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");

                String normalizedName = newName.trim();
                FileLog.logWarn(TAG, "doInBackground...normalizedName=" + normalizedName);
                // Trimming comes first, so a name like "a. " becomes "a." and is rejected here.
                if (normalizedName.endsWith(".")) {
                    return -15;
                }
                int ret = checkFileName(normalizedName);
                if (ret < 0) {
                    FileLog.logInfo(TAG, "doInBackground,ret = " + ret);
                    return ret;
                }

                File fromFile = new File(oldPath);

                File toFile = new File(fromFile.getParent(), normalizedName);

                if (toFile.exists()) {
                    FileLog.logInfo(TAG, "doInBackground,new file is exist.");
                    return -5;
                }

                // Listing the tree also measures it. More than 20 paths trigger one progress
                // update before the rename starts.
                List<String> mRenamedChildFiles = FileUtil.getFilePaths(fromFile, true);
                if (mRenamedChildFiles.size() > 20) {
                    ProgressInfo progressInfo = new ProgressInfo(14, true);
                    publishProgress(progressInfo);
                }

                if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(oldPath)) {
                    //external sdcard
                    String rootPath = StorageInfo.getVolumeRootOf(oldPath);
                    boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                    if (!grantedAccess) {
                        return -13;
                    }
                    Uri uri = FileUtil.getTreeUri(context, oldPath);
                    if (uri != null) {
                        // The name already passed the same check above, so this repeat gives the
                        // same result.
                        int ret1 = checkFileName(normalizedName);
                        if (ret1 < 0) {
                            FileLog.logInfo(TAG, "doInBackground,ret = " + ret1);
                            return ret1;
                        }
                        try {
                            // Renames the document in place. Descendants are then listed from
                            // toFile through java.io, which reads the renamed location.
                            DocumentsContract.renameDocument(context.getContentResolver(), uri, normalizedName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return -200;
                        }

                        // Keys are the pre-rename paths and values the post-rename ones. With
                        // oldPath /s/a and toFile /s/b, the child /s/b/c.txt gives the key
                        // /s/a/c.txt and the value /s/b/c.txt. The same map feeds
                        // MediaDbUtils.renameFiles and FavoriteUtils.updateFavoritePaths.
                        List<String> mNewName = FileUtil.getFilePaths(toFile, true);
                        String mNewFilePath = toFile.getAbsolutePath();
                        Map<String, String> oldNewNameMap = new HashMap<String, String>();
                        for (String oldChild : mNewName) {
                            String newChild = FileUtil.replacePrefix(oldChild, mNewFilePath, oldPath);
                            addToRenameBatch(context, newChild, oldChild, oldNewNameMap);
                        }
                        flushRenameBatch(context, oldNewNameMap);
                        FileLog.logInfo(TAG, "doInBackground,return success.");
                        FileLog.logInfo(TAG, "doInBackground, sd rename return success.");
                        return 200;
                    }
                }

                // Reached for non-external paths, below API 27, or when no tree URI resolved for
                // an external path.
                if (fromFile.renameTo(toFile)) {
                    List<String> mNewName = FileUtil.getFilePaths(toFile, true);
                    String mNewFilePath = toFile.getAbsolutePath();
                    Map<String, String> oldNewNameMap = new HashMap<String, String>();
                    for (String oldChild : mNewName) {
                        String newChild = FileUtil.replacePrefix(oldChild, mNewFilePath, oldPath);
                        addToRenameBatch(context, newChild, oldChild, oldNewNameMap);
                    }
                    flushRenameBatch(context, oldNewNameMap);
                    FileLog.logInfo(TAG, "doInBackground,return success.");
                    return 200;
                } else {
                    return -200;
                }
            }

        }

        /**
         * Flushes without a pause once more than 200 pairs are queued, unlike the delete and move
         * batch helpers.
         */
        private void addToRenameBatch(Context context, String newChild, String oldChild,
                                      Map<String, String> oldNewNameMap) {
            oldNewNameMap.put(newChild, oldChild);
            if (oldNewNameMap.size() > 200) {
                flushRenameBatch(context, oldNewNameMap);
            }
        }

        /**
         * Updates the media entries and favorites for the batch, then clears the map so the caller
         * can keep filling it.
         */
        private void flushRenameBatch(Context context, Map<String, String> oldNewNameMap) {
            MediaDbUtils.renameFiles(context, oldNewNameMap);
            FavoriteUtils.updateFavoritePaths(context, oldNewNameMap);
            oldNewNameMap.clear();
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Creates one folder with the trimmed name inside mParentPath. Checks run in this order:
     * trailing dot (-15), empty parent path (-10), free space (-6), name rules, missing parent
     * (-10), existing target (-5), volume access (-13). On success it publishes the new path,
     * registers it in the media database and returns 100; a failed creation returns -100.
     */
    public static class CreateFolderTask extends FileOperationTask {
        private static final String TAG = "CreateFolderTask";

        private final String mParentPath;
        private final String mFolderName;

        public CreateFolderTask(OperationListener callback, String parentPath, String folderName) {
            super(callback);
            this.mParentPath = parentPath;
            this.mFolderName = folderName;
            taskType = 1;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                String mNormalizedName = mFolderName.trim();
                FileLog.logDebug(TAG, "doInBackground...normalizedName=" + mNormalizedName);

                if (mNormalizedName.endsWith(".")) {
                    return -15;
                }
                if (TextUtils.isEmpty(mParentPath)) {
                    return -10;
                }
                FileLog.logInfo(TAG, "mParentPath=" + mParentPath);
                if (!isEnoughSpace(mParentPath)) {
                    FileLog.logError(TAG,
                            "doInBackground: not enough space");
                    return -6;
                }
                int ret = checkFileName(mNormalizedName);
                if (ret < 0) {
                    FileLog.logInfo(TAG, "doInBackground,ret = " + ret);
                    return ret;
                }
                File toFile = new File(mParentPath);
                if (!toFile.exists()) {
                    return -10;
                }
                File dir = new File(mParentPath, mNormalizedName);
                FileLog.logDebug(TAG, "The folder to be created exist: " + dir.exists());
                if (dir.exists()) {
                    FileLog.logError(TAG, "doInBackground, dir is exist.");
                    return -5;
                }
                FileLog.logDebug(TAG, "doInBackground,StorageInfo.isSdcardReady():" + StorageInfo.isStorageMounted());
                if (SdkVersion.isApi27OrAbove() && FileUtil.isOnExternalStorage(mParentPath)) {
                    String rootPath = StorageInfo.getVolumeRootOf(mParentPath);
                    boolean grantedAccess = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(rootPath, false);
                    if (!grantedAccess) {
                        return -13;
                    }
                    // With a tree URI for the parent, the folder is created as a document and this
                    // branch returns either way. Without one, the code falls through to mkdir.
                    Uri treeUri = FileUtil.getTreeUri(context.getApplicationContext(), mParentPath);
                    if (treeUri != null) {
                        DocumentFile documentfile = DocumentFile.fromTreeUri(
                                context.getApplicationContext(), treeUri);
                        int ret1 = checkFileName(mNormalizedName);
                        if (ret1 < 0) {
                            FileLog.logInfo(TAG, "doInBackground,ret = " + ret1);
                            return ret1;
                        }
                        DocumentFile newfile = null;
                        if (documentfile != null) {
                            try {
                                Uri newUri = DocumentsContract.createDocument(
                                        context.getContentResolver(), treeUri,
                                        Document.MIME_TYPE_DIR, mNormalizedName);
                                newfile = DocumentFile
                                        .fromTreeUri(
                                                context.getApplicationContext(),
                                                newUri);
                            } catch (FileNotFoundException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        // newfile is null when documentfile was null or createDocument threw, and
                        // the method then returns -100.
                        if (newfile != null) {
                            String path = dir.getAbsolutePath();
                            ProgressInfo progressInfo = new ProgressInfo(path, 0, 0, 0, 0);
                            publishProgress(progressInfo);
                            // API 26+ inserts the directory row directly; older versions request a
                            // scan of the path.
                            if (SdkVersion.isApi26OrAbove()) {
                                MediaDbUtils.insertDirectory(context, dir.getAbsolutePath());
                            } else {
                                MediaDbUtils.scanPath(context, dir.getAbsolutePath());
                            }
                            FileLog.logInfo(TAG, "doInBackground, sd mkdir return success.");
                            return 100;
                        } else {
                            FileLog.logDebug(TAG, " mkdir failed.");
                            return -100;
                        }
                    }
                }
                // mkdir creates only the last path segment, so the parent must exist, which the
                // earlier check ensured.
                if (dir.mkdir()) {
                    FileLog.logDebug(TAG, "dir.mkdir():" + dir.mkdir());
                    String path = dir.getAbsolutePath();
                    ProgressInfo progressInfo = new ProgressInfo(path, 0, 0, 0, 0);
                    publishProgress(progressInfo);
                    if (SdkVersion.isApi26OrAbove()) {
                        MediaDbUtils.insertDirectory(context, dir.getAbsolutePath());
                    } else {
                        MediaDbUtils.scanPath(context, dir.getAbsolutePath());
                    }
                    FileLog.logInfo(TAG, "doInBackground, mkdir return success.");
                    return 100;
                } else {
                    FileLog.logDebug(TAG, dir.getAbsolutePath() + " mkdir failed.");
                    return -100;
                }
            }

        }

        /**
         * Uses the same test as the base version: any positive availableBytes passes, and missing
         * capacity info fails.
         */
        @Override
        boolean isEnoughSpace(String targetPath) {
            CapacityInfo pathInfo;
            pathInfo = CapacityInfo.getCapacityInfo(targetPath);
            if (pathInfo != null) {
                FileLog.logDebug(TAG, "isEnoughSpace() pathInfo.available="
                        + pathInfo.availableBytes);
                return ((pathInfo.availableBytes > 0) ? true : false);
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * add browser file into favorite list, persistent data storage
     */
    public static class FavoriteTask extends FileOperationTask {
        private static final String TAG = "FavoriteTask";

        private final List<FileInfo> fileInfos;

        public FavoriteTask(OperationListener callback, List<FileInfo> fileList) {
            super(callback);
            this.fileInfos = fileList;
            taskType = 6;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");

                // A null or empty list gives -600, the same code as when nothing changed.
                if (fileInfos == null || fileInfos.size() == 0) {
                    return -600;
                }

                List<String> mPaths = new ArrayList<String>();
                List<Long> addList = null;
                boolean isNewFavorite = false;
                // isNewFavorite is overwritten for each non-null entry, so it ends up telling only
                // whether the last entry was already a favorite before addFavorites ran. Null
                // entries are skipped.
                for (FileInfo fileInfo : fileInfos) {
                    if (fileInfo != null) {
                        mPaths.add(fileInfo.filePath);
                        isNewFavorite = FavoriteUtils.isFavorite(context, fileInfo.filePath);
                    }
                }
                addList = FavoriteUtils.addFavorites(context, mPaths);

                // Returns 600 when addFavorites reported added rows or the last entry was already
                // a favorite, -600 when nothing changed, and -601 when addFavorites returned null.
                if (addList != null) {
                    if (addList.size() > 0 || isNewFavorite) {
                        return 600;
                    } else {
                        return -600;
                    }
                } else {
                    return -601;
                }
            }
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Removes the non-null entries' paths from favorites and returns 700 no matter how many were
     * actually favorites. -700 is returned only for a null or empty list.
     */
    public static class UnFavoriteTask extends FileOperationTask {
        private static final String TAG = "UnFavoriteTask";

        private final List<FileInfo> fileInfos;

        public UnFavoriteTask(OperationListener callback, List<FileInfo> fileList) {
            super(callback);
            this.fileInfos = fileList;
            taskType = 7;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");
                if (fileInfos == null || fileInfos.size() == 0) {
                    return -700;
                }
                List<String> mPaths = new ArrayList<String>();

                for (FileInfo fileInfo : fileInfos) {
                    if (fileInfo != null) {
                        mPaths.add(fileInfo.filePath);
                    }
                }
                FavoriteUtils.removeFavorites(context, mPaths);

                return 700;
            }
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Packs the listed files into archivePath through CompressHelper, with the given password. If
     * the archive path already exists, the next free "(n)" name is used instead. The helper's
     * result is returned unchanged unless the task was cancelled, which turns it into -2; a
     * positive result triggers a media scan of the archive.
     */
    public static class CompressTask extends FileOperationTask {
        private static final String TAG = "CompressTask";

        private final List<FileInfo> fileInfos;
        private final String archivePath;
        private final String password;

        public CompressTask(OperationListener callback, List<FileInfo> fileList, String path,
                            String password) {
            super(callback);
            this.fileInfos = fileList;
            taskType = 8;
            archivePath = path;
            this.password = password;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");
                if (fileInfos == null || fileInfos.size() == 0) {
                    FileLog.logError(TAG, "Compress mFileInfos is empty");
                    return -800;
                }
                // hasEnoughSpace is tested against the inputs' total from
                // CompressHelper.getFilesSize.
                long fileNum = CompressHelper.getFilesSize(fileInfos);
                if (!hasEnoughSpace(context, fileNum, archivePath)) {
                    FileLog.logError(TAG, "Compress failed: no enough space.");
                    return -6;
                }
                File archiveFile = new File(archivePath);
                if (archiveFile.exists()) {
                    archiveFile = ensureUniqueFile(archiveFile);
                }
                ArrayList<File> files = new ArrayList<File>();
                for (FileInfo fileInfo : fileInfos) {
                    files.add(new File(fileInfo.filePath));
                }
                ProgressInfo progressInfo = new ProgressInfo("", 0, 100, 0, 100);
                publishProgress(progressInfo);

                // isCancelled is checked only after this call returns, so a cancel during
                // compression turns any result into -2.
                int ret = CompressHelper.compressFiles(files, archiveFile, password);

                FileLog.logDebug(TAG, "CompressTask() ret=" + ret);
                if (isCancelled()) {
                    ret = -2;
                }
                if (ret > 0) {
                    MediaDbUtils.scanPath(context, archiveFile.getAbsolutePath());
                }
                return ret;
            }
        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }
    }

    public static class UnCompressTask extends FileOperationTask {
        private static final String TAG = "UnCompressTask";

        private final List<FileInfo> fileInfos;
        private final String password;
        private final String targetDir;

        public UnCompressTask(OperationListener callback, List<FileInfo> fileList, String path,
                              String password) {
            super(callback);
            this.fileInfos = fileList;
            taskType = 9;
            targetDir = path;
            this.password = password;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            Context context = (Context) params[0];
            synchronized (context.getApplicationContext()) {
                FileLog.logWarn(TAG, "doInBackground...");
                if (fileInfos == null || fileInfos.size() == 0) {
                    FileLog.logError(TAG, "UnCompress mFileInfos is empty");
                    return -900;
                }
                File pathFile = new File(targetDir);
                if (!pathFile.exists()) {
                    return -900;
                }
                // The amount tested is CompressHelper.getFilesSize of the archives themselves.
                if (!hasEnoughSpace(context, CompressHelper.getFilesSize(fileInfos), targetDir)) {
                    FileLog.logError(TAG, "UnCompress failed: no enough space.");
                    return -6;
                }

                String beforePath = fileInfos.get(0).filePath;
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("before_file_directory", beforePath);
                params1.put("after_file_directory", targetDir);
                EventTracker.getInstance().trackEvent("101310024", "file_00024", "default", "0", params1);

                ProgressInfo progressInfo = new ProgressInfo("", 0, 100, 0, 100);
                publishProgress(progressInfo);

                // Archives are extracted in list order; the first negative result is returned at
                // once, leaving earlier output in targetDir unscanned.
                for (FileInfo fileInfo : fileInfos) {

                    int ret = CompressHelper.extractArchive(
                            new File(fileInfo.filePath), password, targetDir, FileCategoryHelper.queryMimeType(context,
                                    fileInfo.filePath));

                    if (ret < 0) {
                        return ret;
                    }
                }
                // Every path under targetDir is passed to the scan, including files that were
                // there before, with no scan root.
                List<String> mNewFileList = FileUtil.getFilePaths(pathFile, true);
                if (SdkVersion.isApi26OrAbove()) {
                    MediaDbUtils.scanDirectories(context, mNewFileList, null);
                } else {
                    MediaDbUtils.scanFiles(context, mNewFileList, null);
                }
                return 900;
            }

        }

        @Override
        protected void onProgressUpdate(ProgressInfo... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Describes one finished move: the top-level old and new paths, plus every descendant path
     * before and after the move. updateIndexes scans newPaths, removes oldPaths from the media
     * database, and uses oldPath and newPath as the prefixes for mapping favorites.
     */
    private static class UpdatedFileInfo {
        String oldPath;
        String newPath;
        List<String> oldPaths;
        List<String> newPaths;

        UpdatedFileInfo(String oldPath, String newPath, List<String> oldPaths, List<String> newPaths) {
            this.oldPath = oldPath;
            this.newPath = newPath;
            this.oldPaths = oldPaths;
            this.newPaths = newPaths;
        }

    }
}
