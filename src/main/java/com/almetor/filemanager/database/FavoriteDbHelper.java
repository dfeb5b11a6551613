/*
 * Creates and versions the SQLite database behind the favorites provider, with one favorite table
 * seeded with default folders.
 */
package com.almetor.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.almetor.filemanager.R;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class FavoriteDbHelper extends SQLiteOpenHelper {
    /**
     * Default favorites keyed by string resource id; each path is joined onto the phone storage
     * path once, when the class loads.
     */
    private static Map<Integer, String> favoritePaths = new HashMap<>();

    static {
        favoritePaths.put(R.string.favorite_photo, FileUtil.joinPath(StorageInfo.getPhonePath(), "DCIM/Camera"));//favorite_photo, DCIM/Camera --photo
        favoritePaths.put(R.string.favorite_screenshot, FileUtil.joinPath(StorageInfo.getPhonePath(), "Pictures/Screenshots"));
        favoritePaths.put(R.string.favorite_ringtone, FileUtil.joinPath(StorageInfo.getPhonePath(), "Ringtones"));
    }

    public FavoriteDbHelper(Context context) {
        // Version 4; raising it runs onUpgrade on existing databases.
        super(context, "file_manager.db", null /*factory*/, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // setMaximumSize below takes bytes; the largest value leaves the favorites room to grow.
        sqLiteDatabase.execSQL("Create table "
                + "favorite" + "("
                + "_id" + " integer primary key autoincrement,"
                + "name" + " text, "
                + "path" + " text );");
        // store the default favorite data in the favorite database.
        sqLiteDatabase.setMaximumSize(Long.MAX_VALUE);                //限制最大数据库的容量
        for (Map.Entry<Integer, String > item : favoritePaths.entrySet()) {
            ContentValues values = new ContentValues();
            // The name column holds the resource id as decimal text, not the label itself.
            values.put("name", Integer.toString(item.getKey()));
            values.put("path", item.getValue());
            sqLiteDatabase.insert("favorite", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // An upgrade drops the table and reseeds only the defaults, so favorites added later do
        // not survive a version change.
        sqLiteDatabase.execSQL(" DROP TABLE IF EXISTS " + "favorite");
        onCreate(sqLiteDatabase);
    }
}
