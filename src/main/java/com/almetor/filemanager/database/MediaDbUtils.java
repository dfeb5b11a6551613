/*
 * Keeps the platform media database in step with file operations done in the app. Paths go to the
 * media scanner through scanPath, scanFiles and scanDirectories, and directory rows are inserted
 * straight through the content resolver. Deletes and renames are each sent as one batch of content
 * provider operations, matched on the DATA column. Every writing method first checks storage
 * permission and media availability through NetworkUtils and quietly does nothing if either check
 * fails. When the rename batch throws, renameFiles falls back to deleteFiles for all the old
 * paths.
 */
package com.almetor.filemanager.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.almetor.filemanager.util.NetworkUtils;
import com.almetor.filemanager.util.PlatformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaDbUtils {
    private static final String TAG = "MediaDbUtils";
    /**
     * Wraps the path in a one-element list and passes a null commonPath, so scanFiles always takes
     * its plain single-call branch; an empty or null path is only logged.
     */
    public static void scanPath(Context context, String path) {
        FileLog.logDebug(TAG, "scan.path =" + path);
        if(!TextUtils.isEmpty(path)) {
            List<String> scanPaths = new ArrayList<>();
            scanPaths.add(path);
            scanFiles(context, scanPaths, null);
        }
    }

    /**
     * Picks one of three ways to scan by list size. A null or empty list, a null context, missing
     * permission or unavailable media ends with no scan. For example, 450 paths with no commonPath
     * go through FileUtil.partitionList with a size of 200, and each returned sublist becomes its
     * own scanFile call; 15 paths go in a single call.
     */
    public static void scanFiles(Context context, List<String> scanPaths, String commonPath) {
        FileLog.logDebug(TAG, "scan()");
        if (scanPaths == null || scanPaths.size() <= 0 || context == null) {
            FileLog.logError(TAG, "scan() params empty");
            return;
        }
        FileLog.logDebug(TAG, "scan, scanPaths.size()=" + scanPaths.size());

        int length = scanPaths.size();
        FileLog.logDebug(TAG, "scan() length = " + length);
        boolean hasPermission = NetworkUtils.hasStoragePermission(context);
        boolean mediaAvailable = NetworkUtils.isMediaAvailable(context);
        if(hasPermission && mediaAvailable) {
            // The commonPath test comes before the size-200 test, so even 5,000 paths with a
            // non-empty commonPath are never partitioned: one scan request for commonPath stands
            // in for all of them.
            if(length > 20 && !TextUtils.isEmpty(commonPath)){
                String[] paths = new String[1];
                paths[0] = commonPath;

                // Passes the application context with null MIME types and a null callback, so the
                // request is fire-and-forget and nothing here learns when scanning ends.
                MediaScannerConnection.scanFile(
                        context.getApplicationContext(),
                        paths,
                        null, null);
            } else if(length > 200) {
                List<List<String>> partitionLists = FileUtil.partitionList(scanPaths, 200);
                for(int i = 0; i < partitionLists.size(); i++) {
                    List<String> partitionList = partitionLists.get(i);
                    String[] paths = new String[partitionList.size()];
                    partitionList.toArray(paths);
                    MediaScannerConnection.scanFile(
                            context.getApplicationContext(),
                            paths,
                            null, null);
                }
            } else {
                String[] paths = new String[length];
                scanPaths.toArray(paths);

                MediaScannerConnection.scanFile(
                        context.getApplicationContext(),
                        paths,
                        null, null);
            }
        }
    }

    /**
     * Adds a row for the directory to the provider's external dir table with only DATA set, rather
     * than asking the scanner. context must be non-null because getContentResolver is called
     * before any check. The URI returned by insert is ignored.
     */
    public static void insertDirectory(Context context, String path) {
        FileLog.logDebug(TAG, "scanDirectory.path =" + path);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://media/external/dir");

        boolean hasPermission = NetworkUtils.hasStoragePermission(context);
        boolean mediaAvailable = NetworkUtils.isMediaAvailable(context);

        if(hasPermission && mediaAvailable) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            contentResolver.insert(uri, values);
        }
    }

    /**
     * Builds one delete per path, each selecting rows whose DATA equals that exact path, and
     * applies them together in a single batch on the media authority. A path with no matching row
     * simply deletes nothing. Remote and batch failures are logged and swallowed, so the caller
     * gets no signal of failure.
     */
    public static void deleteFiles(Context context, List<String> scanPaths) {
        if (scanPaths == null || scanPaths.size() == 0 || context == null) {
            return;
        }

        boolean hasPermission = NetworkUtils.hasStoragePermission(context);
        boolean mediaAvailable = NetworkUtils.isMediaAvailable(context);

        if(!(hasPermission && mediaAvailable)) {
            return;
        }

        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            for(String path : scanPaths) {
                // withYieldAllowed lets the provider yield between operations in a long batch, so
                // many deletes do not hold the database the whole time.
                ContentProviderOperation operation = ContentProviderOperation.newDelete(uri)
                        .withSelection(MediaStore.Files.FileColumns.DATA + "=?", new String[]{path})
                        .withYieldAllowed(true)
                        .build();
                operations.add(operation);
            }

            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderResult[] results = contentResolver.applyBatch(
                    MediaStore.AUTHORITY, operations);
            FileLog.logDebug(TAG, "[delete] results.length=" + results.length);

        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            FileLog.logError(TAG, "[delete] Exception: " + e.toString());
        }
    }

    /**
     * Each map entry is an old path mapped to a new path. For each entry the old row's FORMAT and
     * TITLE are read to work out a new title. An update matched on DATA equal to the old path then
     * sets DATA, DISPLAY_NAME and, when non-empty, TITLE. All updates go to the provider in one
     * batch at the end.
     */
    public static void renameFiles(Context context, Map<String, String> fileRenameMap) {
        if (fileRenameMap == null || fileRenameMap.size() == 0 || context == null) {
            return;
        }

        boolean hasPermission = NetworkUtils.hasStoragePermission(context);
        boolean mediaAvailable = NetworkUtils.isMediaAvailable(context);

        if(!(hasPermission && mediaAvailable)) {
            return;
        }

        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            ContentResolver contentResolver = context.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            for (Map.Entry<String, String> e : fileRenameMap.entrySet()) {
                String oldPath = e.getKey();
                String newPath = e.getValue();

                FileLog.logInfo(TAG, "[update] oldPath=" + oldPath + ", newPath=" + newPath);

                String[] projection = new String[]{
                        MediaStore.Files.FileColumns.FORMAT,
                        MediaStore.Files.FileColumns.TITLE
                };

                // The query runs for every entry while the batch is still being built, so each
                // title decision sees the row as it was before any update from this call.
                Cursor cursor = contentResolver.query(
                        uri,
                        projection,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{oldPath},
                        null);
                String newDisplayName = FileUtil.getFileName(newPath);
                String newTitle = "";
                // When no row matches the old path, newTitle stays empty and only DATA and
                // DISPLAY_NAME are put in the update.
                if (cursor != null && cursor.moveToFirst()) {
                    String format = cursor.getString(0);
                    newTitle = cursor.getString(1);
                    String oldDisplayName = FileUtil.getFileName(oldPath);
                    String oldFileName = FileUtil.removeExtension(oldDisplayName);

                    FileLog.logWarn(TAG, "[update] format=" + format +
                            ", oldTitle=" + newTitle + ", oldDisplayName=" + oldDisplayName +
                            ", oldName=" + oldFileName);

                    // 12289 (0x3001) is the MTP association format, i.e. a directory
                    if (!TextUtils.equals(format, "12289")) {
                        // the title only follows the new name if it matched the old name
                        if (TextUtils.equals(newTitle, oldFileName)) {
                            // A title equal to the old name with its extension removed follows the
                            // rename. Any other title, such as one set by a tag editor, is written
                            // back unchanged.
                            newTitle = FileUtil.removeExtension(newDisplayName);
                        }
                    } else {
                        // For that format the whole new display name becomes the title, with no
                        // extension stripping, whatever the old title was.
                        newTitle = newDisplayName;
                    }
                }
                // Closed on both the match and the no-match paths before the update is built.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                FileLog.logWarn(TAG, "[update] newDisplayName=" + newDisplayName + ", newTitle=" + newTitle);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, newPath);
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, newDisplayName);
                // An empty title, from a missing row or a row with no title, is not put in the
                // update, so the stored TITLE is not overwritten with an empty string.
                if (!TextUtils.isEmpty(newTitle)) {
                    values.put(MediaStore.Files.FileColumns.TITLE, newTitle);
                }
                ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                        .withValues(values)
                        .withSelection(MediaStore.Files.FileColumns.DATA + "=?", new String[]{oldPath})
                        .withYieldAllowed(true)
                        .build();
                operations.add(operation);
            }

            ContentProviderResult[] results = contentResolver.applyBatch(
                    MediaStore.AUTHORITY, operations);
            FileLog.logDebug(TAG, "[update] results.length=" + results.length);

        } catch (RemoteException | OperationApplicationException
                | SQLiteConstraintException e) {
            e.printStackTrace();
            FileLog.logError(TAG, "[update] Exception: " + e.toString());
            // On any batch failure, the rows for every old path in the map are deleted, including
            // entries whose update may have gone through. No row is added for the new paths here.
            List<String> paths = new ArrayList<>();
            for(Map.Entry<String, String> entry : fileRenameMap.entrySet()) {
                paths.add(entry.getKey());
            }
            deleteFiles(context, paths);
        } finally {
            if (!PlatformUtils.isSpreadtrumPlatform()) {
                for (Map.Entry<String, String> entry : fileRenameMap.entrySet()) {
                    String newPath = entry.getValue();
                }
            }
        }
    }

    /**
     * Sorts paths by checking the file system at call time. Existing directories each get a
     * dir-table row through insertDirectory. Every other path, including ones that no longer
     * exist, goes to scanFiles together with commonPath. scanPaths must not be null because it is
     * iterated before any check.
     */
    public static void scanDirectories(Context context, List<String> scanPaths, String commonPath) {
        FileLog.logDebug(TAG, "scanDirectory scanPaths =" + scanPaths);
        List<String> normalFiles = new ArrayList<>();
        List<String> directories = new ArrayList<>();
        for(String scanPath : scanPaths) {
            File file = new File(scanPath);
            if(file != null && file.isDirectory()) {
                directories.add(scanPath);
            } else {
                normalFiles.add(scanPath);
            }
        }

        // Files are scanned before the directory rows are inserted. The commonPath shortcut in
        // scanFiles applies only when there are more than 20 non-directory paths.
        scanFiles(context, normalFiles, commonPath);
        for(String directory : directories) {
            insertDirectory(context, directory);
        }
    }
}
