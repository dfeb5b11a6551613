/*
 * Supplies the concrete Room database behind BaseDatabse. It builds the SQLite open helper, whose
 * delegate creates, drops and validates the AdResponseBody table, and it hands out a lazily
 * created DAO. createAllTables runs when the file is first created. validateMigration checks the
 * live table against the expected shape after an upgrade. onOpen stores the database and starts
 * invalidation tracking before forwarding to registered callbacks. The identity hash given with
 * the delegate is checked by RoomOpenHelper against room_master_table, so a schema that changed
 * without a version bump is caught on open.
 */
package com.zero.mediation.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class BaseDatabse_Impl extends BaseDatabse {
  private volatile IResponseBodyDao responseBodyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 3 must match the @Database version; a stored version below it triggers
    // migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // slotid is the sole primary key, so the table holds one row per slot id; lastLoadTime is
        // the only nullable INTEGER column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdResponseBody` (`code` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `rid` TEXT, `msg` TEXT, `slotid` TEXT NOT NULL, `adt` INTEGER NOT NULL, `adnum` INTEGER NOT NULL, `navt` INTEGER NOT NULL, `offdur` INTEGER NOT NULL, `waitime` INTEGER NOT NULL, `cwaittime` INTEGER NOT NULL, `model` INTEGER NOT NULL, `network` TEXT, `lastLoadTime` INTEGER, PRIMARY KEY(`slotid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row holding the schema hash that later
        // opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6a7fb9790eea9308e57c77933e1c8a84\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room recreates the schema, as with the destructive migration fallback that
        // DatabaseManager configures.
        _db.execSQL("DROP TABLE IF EXISTS `AdResponseBody`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before tracker setup and callbacks so that both see the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Lists all 14 expected columns; the last Column argument is the primary-key position, 1
        // only for slotid, and the notNull flag is true for primitive fields.
        final HashMap<String, TableInfo.Column> _columnsAdResponseBody = new HashMap<String, TableInfo.Column>(14);
        _columnsAdResponseBody.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0));
        _columnsAdResponseBody.put("rid", new TableInfo.Column("rid", "TEXT", false, 0));
        _columnsAdResponseBody.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        _columnsAdResponseBody.put("slotid", new TableInfo.Column("slotid", "TEXT", true, 1));
        _columnsAdResponseBody.put("adt", new TableInfo.Column("adt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("adnum", new TableInfo.Column("adnum", "INTEGER", true, 0));
        _columnsAdResponseBody.put("navt", new TableInfo.Column("navt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("offdur", new TableInfo.Column("offdur", "INTEGER", true, 0));
        _columnsAdResponseBody.put("waitime", new TableInfo.Column("waitime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cwaittime", new TableInfo.Column("cwaittime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("model", new TableInfo.Column("model", "INTEGER", true, 0));
        _columnsAdResponseBody.put("network", new TableInfo.Column("network", "TEXT", false, 0));
        _columnsAdResponseBody.put("lastLoadTime", new TableInfo.Column("lastLoadTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdResponseBody = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdResponseBody = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdResponseBody = new TableInfo("AdResponseBody", _columnsAdResponseBody, _foreignKeysAdResponseBody, _indicesAdResponseBody);
        // Reads the actual table from SQLite; any difference in columns, keys or indices fails the
        // open with both shapes in the message.
        final TableInfo _existingAdResponseBody = TableInfo.read(_db, "AdResponseBody");
        if (! _infoAdResponseBody.equals(_existingAdResponseBody)) {
          throw new IllegalStateException("Migration didn't properly handle AdResponseBody(com.zero.mediation.bean.ResponseBody).\n"
                  + " Expected:\n" + _infoAdResponseBody + "\n"
                  + " Found:\n" + _existingAdResponseBody);
        }
      }
    }, "6a7fb9790eea9308e57c77933e1c8a84");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The helper comes from the builder's factory, using the configured file name and the callback
    // above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties AdResponseBody in one transaction.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls the table back.
      _db.execSQL("DELETE FROM `AdResponseBody`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only AdResponseBody is tracked, so observers are notified only for writes to that table.
    return new InvalidationTracker(this, "AdResponseBody");
  }

  @Override
  public IResponseBodyDao adResponseBodyDao() {
    // The volatile read gives a lock-free fast path; the locked recheck ensures at most one DAO
    // per database instance.
    if (responseBodyDao != null) {
      return responseBodyDao;
    } else {
      synchronized(this) {
        if(responseBodyDao == null) {
          responseBodyDao = new ResponseBodyDaoImpl(this);
        }
        return responseBodyDao;
      }
    }
  }
}
