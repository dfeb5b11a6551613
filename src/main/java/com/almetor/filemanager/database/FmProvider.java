/*
 * Content provider over the favorite table, opened through FavoriteDbHelper when the provider is
 * created. A URI ending in favorite addresses the whole table (code 0), and one ending in favorite
 * plus a numeric id addresses a single row (code 1); insert accepts only the first, while delete,
 * update and query accept both. Single changes notify observers of the given URI. applyBatch runs
 * a list of operations inside one transaction and then notifies the base URI.
 */
package com.almetor.filemanager.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

public class FmProvider extends ContentProvider {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.almetor.filemanager.fmprovider/favorite");
    /**
     * Match codes: 0 for the table, 1 for a row id; other URIs make getType, insert, delete,
     * update and query throw IllegalArgumentException.
     */
    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);// NO_MATCH表示不匹配,静态代码块
        uriMatcher.addURI("com.almetor.filemanager.fmprovider", "favorite", 0);//通过addURI(String authority,String path,int code)方法使得想能够匹配到自定义的URI资源
        uriMatcher.addURI("com.almetor.filemanager.fmprovider", "favorite/#", 1);//addURI(String authority,String path,int code)
    }

    private FavoriteDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        //FavoriteDbHelper创建数据库或版本升级,创建:onCreate(),删除:onUpgrade()
        dbHelper = new FavoriteDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case 0:
                type = "vnd.android.cursor.dir/com.almetor.filemanager.fmprovider.favorite";
                break;
            case 1:
                type = "vnd.android.cursor.dir/com.almetor.filemanager.fmprovider.favorite";
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri.toString());
        }
        return type;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri result = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();//dbHelper类--FavoriteDbHelper类
        switch (uriMatcher.match(uri)) {
            case 0:
                // The row is written before the context check, so without a context the insert
                // still happens but null is returned and nobody is notified.
                long id = db.insert("favorite", null, values);
                Context context = getContext();
                if (context != null) {
                    context.getContentResolver().notifyChange(uri, null);
                    result = ContentUris.withAppendedId(uri, id);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri.toString());
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int updateCount;
        SQLiteDatabase db = dbHelper.getWritableDatabase();//dbHelper类--FavoriteDbHelper类
        switch (uriMatcher.match(uri)) {
            case 0:
                updateCount = db.delete("favorite", selection, selectionArgs);
                break;
            case 1:
                long id = ContentUris.parseId(uri);
                String where;
                String[] whereArgs;
                // The id condition comes first, so its argument goes first: id 7 with selection
                // "path=?" and args {"/a"} becomes "_id=? AND (path=?)" with {"7", "/a"}. A
                // non-empty selection needs non-null selectionArgs.
                if (TextUtils.isEmpty(selection)) {
                    where = "_id=?";
                    whereArgs = new String[]{Long.toString(id)};
                } else {
                    where = "_id=? AND (" + selection + ")";
                    whereArgs = new String[selectionArgs.length + 1];
                    whereArgs[0] = Long.toString(id);
                    System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgs.length);
                }
                updateCount = db.delete("favorite", where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri.toString());
        }
        // Observers are notified even when no row was deleted.
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return updateCount;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updateRowId;
        SQLiteDatabase db = dbHelper.getWritableDatabase();//dbHelper类
        switch (uriMatcher.match(uri)) {
            case 0:
                updateRowId = db.update("favorite", values, selection, selectionArgs);
                break;
            case 1:
                long id = ContentUris.parseId(uri);
                String where;
                String[] whereArgs;
                // Same id-plus-selection merge as in delete, with the id argument ahead of the
                // caller's.
                if (TextUtils.isEmpty(selection)) {
                    where = "_id=?";
                    whereArgs = new String[]{Long.toString(id)};
                } else {
                    where = "_id=? AND (" + selection + ")";
                    whereArgs = new String[selectionArgs.length + 1];
                    whereArgs[0] = Long.toString(id);
                    System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgs.length);
                }
                updateRowId = db.update("favorite", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri.toString());
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return updateRowId;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // The returned cursor gets no notification URI here, and a query sends no change notice.
        SQLiteDatabase db = dbHelper.getWritableDatabase();//dbHelper类
        switch (uriMatcher.match(uri)) {
            case 0:
                cursor = db.query("favorite", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 1:
                long id = ContentUris.parseId(uri);
                String where;
                String[] whereArgs;
                if (TextUtils.isEmpty(selection)) {
                    where = "_id=?";
                    whereArgs = new String[]{Long.toString(id)};
                } else {
                    where = "_id=? AND (" + selection + ")";
                    whereArgs = new String[selectionArgs.length + 1];
                    whereArgs[0] = Long.toString(id);
                    System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgs.length);
                }
                cursor = db.query("favorite", projection, where, whereArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri.toString());
        }
        return cursor;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // All operations share one transaction; if any throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back what has not been committed.
        db.beginTransaction();
        final ContentProviderResult[] results;
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            int yield = 0;
            int yieldCount = 0;
            for (int i = 0; i < numOperations; i++) {
                // Counts operations since the last yield point and fails at the 300th: with no
                // yield-allowed operations, indexes 0 to 298 run and index 299 throws. The
                // exception carries yieldCount.
                if (++yield >= 300) {
                    throw new OperationApplicationException("Too many content provider operations between yield points. " +
                            "The maximum number of operations per yield point is 300", yieldCount);
                }
                final ContentProviderOperation operation = operations.get(i);

                // A yield-allowed operation after the first resets the counter; when another
                // thread is waiting, the work so far is committed, the lock is released and a 4000
                // ms delay follows, so a later failure rolls back only what comes after.
                // FavoriteUtils marks every operation yield-allowed, so its batches never reach
                // the limit.
                if (i > 0 && operation.isYieldAllowed()) {
                    if (db.yieldIfContendedSafely(4000L)) {
                        yieldCount++;
                    }
                    yield = 0;
                }
                // Each operation receives the results filled so far, which lets it refer back to
                // earlier results by index.
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            // The notice is sent from finally, so observers of the base URI hear of it even when
            // the batch failed.
            db.endTransaction();
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(CONTENT_URI, null);
            }
        }
        return results;
    }
}
