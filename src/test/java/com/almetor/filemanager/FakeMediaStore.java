/*
 * Backs the media provider with one static in-memory SQLite table of files. The table is built on
 * first use and shared by every provider instance and test; tests fill it with add and empty it
 * with clear. query narrows rows by the media_type that the URI path implies, and splits a
 * trailing LIMIT off the sort order because the provider call has no separate limit argument.
 * Writes through the provider itself change nothing.
 */
package com.almetor.filemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * The device's media store for the tests: an in-memory files table, answering the file manager's
 * queries on content://media/external/{file, audio/media, video/media, images/media}.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, so the rows added through add are the ones every provider instance queries.
     */
    private static SQLiteDatabase db;

    private static SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " date_modified INTEGER, title TEXT, mime_type TEXT, media_type INTEGER)");
        }
        return db;
    }

    /** Records a file the test made; mediaType 1 image, 2 audio, 3 video, 0 other. */
    public static void add(File file, String mimeType, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        // Stored in seconds, as lastModified is in milliseconds: 5000000 ms becomes 5000.
        values.put("date_modified", file.lastModified() / 1000);
        values.put("title", file.getName());
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        db().insert("files", null, values);
    }

    public static void clear() {
        db().delete("files", null, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String path = uri.getPath();
        // Example: a path of /external/audio/media gives type 2, and a selection "title LIKE ?"
        // becomes "media_type = 2 AND (title LIKE ?)"; /external/file matches none, so the
        // selection is left as given.
        String type = path.contains("/audio/") ? "2" : path.contains("/video/") ? "3"
                : path.contains("/images/") ? "1" : null;
        String where = selection;
        if (type != null) {
            where = "media_type = " + type + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        }
        String limit = null;
        if (sortOrder != null && sortOrder.contains(" LIMIT ")) {
            // Adding 7 skips the text " LIMIT ": "title ASC LIMIT 100" becomes order "title ASC"
            // and limit "100".
            limit = sortOrder.substring(sortOrder.indexOf(" LIMIT ") + 7);
            sortOrder = sortOrder.substring(0, sortOrder.indexOf(" LIMIT "));
        }
        return db().query("files", projection, where, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
