/*
 * Stand-in for the content provider of the statistics app com.almetor.statistics (a host app,
 * authority com.almetor.statistics.trackdata.TrackDataProvider) that com.transsion.analytics
 * hands its event rows to. It keeps the rows in an in-memory SQLite table "events" and answers a
 * query for the column firebase_switch with one row (1 = on).
 * Whatever plays the host registers it under that authority (under Robolectric:
 * Robolectric.buildContentProvider(TrackDataProvider.class).create(TrackDataProvider.AUTHORITY))
 * and installs the package com.almetor.statistics.
 */
package com.almetor.statistics.trackdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

public class TrackDataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.almetor.statistics.trackdata.TrackDataProvider";
    private static final String FIREBASE_SWITCH = "firebase_switch";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, log_id TEXT,"
                        + " event_id TEXT, event TEXT, subevent TEXT, count TEXT, params TEXT,"
                        + " app_key_p TEXT, app_pkg TEXT, app_version TEXT, event_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (projection != null && Arrays.asList(projection).contains(FIREBASE_SWITCH)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{FIREBASE_SWITCH});
            cursor.addRow(new Object[]{1});
            return cursor;
        }
        return helper.getReadableDatabase().query("events", projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("events", null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                db.insert("events", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("events", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
