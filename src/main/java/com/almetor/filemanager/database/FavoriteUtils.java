/*
 * Reads and writes favorite paths through the favorites content provider, matching rows by exact
 * path text. Writes are built as operation lists and sent through applyBatch with the provider's
 * authority, so the provider runs each call's inserts, updates or deletes in one transaction.
 * Every operation is marked yield-allowed.
 */
package com.almetor.filemanager.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 1 function: set favorite and delete favorite Shortcut,and so on.
 */
public class FavoriteUtils {

    public static boolean isFavorite(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(FmProvider.CONTENT_URI,
                new String[]{"_id"},
                "path" + "=?",
                new String[]{path}, null);
        // A path is a favorite when at least one row stores exactly that string; the cursor is
        // closed before returning.
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    public static Cursor queryFavorites(Context context) {
        return context.getContentResolver().query(FmProvider.CONTENT_URI, null, null, null, null);
    }

    public static List<Long> addFavorites(Context context, List<String> paths) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Stored paths are skipped, but the check only sees the database, so a path repeated
        // within paths is inserted once per occurrence. New rows set only path and leave name
        // unset; paths must not be null.
        for (String currentPath : paths) {
            if (!isFavorite(context, currentPath)) {
                ContentValues values = new ContentValues();
                values.put("path", currentPath);
                operations.add(ContentProviderOperation.newInsert(FmProvider.CONTENT_URI).
                        withValues(values).withYieldAllowed(true).build());
            }
        }
        int dataSize = 0;
        Cursor cursor = context.getContentResolver().query(FmProvider.CONTENT_URI, new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            dataSize = cursor.getCount();
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        // make sure data is not full.
        if (dataSize + operations.size() >= 1000) {
            return null;
        }

        try {
            ContentProviderResult[] results =
                    context.getContentResolver().applyBatch("com.almetor.filemanager.fmprovider", operations);
            // Ids come from the last segment of each inserted row's URI, in the order of the paths
            // not yet stored; an empty batch gives an empty list.
            List<Long> idList = new ArrayList<Long>(results.length);
            for (ContentProviderResult result : results) {
                idList.add(ContentUris.parseId(result.uri));
            }
            return idList;
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void updateFavoritePaths(Context context, Map<String, String> pathModifyItems) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Each entry rewrites every row whose path equals the key to the value; a key matching no
        // row changes nothing.
        for (Map.Entry<String, String> item : pathModifyItems.entrySet()) {
            String oldPath = item.getKey();
            String newPath = item.getValue();
            ContentValues values = new ContentValues();
            values.put("path", newPath);
            operations.add(ContentProviderOperation.newUpdate(FmProvider.CONTENT_URI).withValues(values).
                    withSelection("path" + "=?", new String[]{oldPath}).
                    withYieldAllowed(true).build());
        }
        // Failures are only printed, so the caller cannot tell whether the paths changed.
        try {
            context.getContentResolver().applyBatch("com.almetor.filemanager.fmprovider", operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    public static void removeFavorites(Context context, List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String path : paths) {
            operations.add(ContentProviderOperation.newDelete(FmProvider.CONTENT_URI).
                    withSelection("path" + "=?", new String[]{path}).
                    withYieldAllowed(true).build());
        }
        try {
            context.getContentResolver().applyBatch("com.almetor.filemanager.fmprovider", operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
