/*
 * Stores and loads ResponseBody records in the AdResponseBody table of a Room database. The
 * constructor builds four reusable statements: insert-or-replace, delete by slot id, update by
 * slot id, and delete all. Each is bound from a ResponseBody's getters in a fixed column order.
 * The write methods run these statements inside a transaction, so an exception rolls back the
 * work. The two read methods run a SELECT, map each row back through the same fourteen columns,
 * and turn the stored network text back into a list through the shared converter. The slotid
 * column is the key used by delete, update and the single-row lookup.
 */
package com.zero.mediation.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class ResponseBodyDaoImpl implements IResponseBodyDao {
    private final RoomDatabase database;

    /**
     * Reused for every insertAll call; its query has fourteen placeholders that bindEntity fills
     * one-to-one, in column order.
     */
    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Takes no parameters; deleteAll acquires it and releases it around each call so the same
     * prepared statement can be handed out again.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * One converter instance is shared by the insert and update binders and by both readers, so a
     * network list written as text is read back through the matching method.
     */
    private final NetWorkConverter converter = new NetWorkConverter();

    /**
     * Only prepares the statements; nothing touches the table until one of the interface methods
     * is called.
     */
    public ResponseBodyDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ResponseBody>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a new row that clashes with an existing one on a unique
                // constraint replaces it instead of failing the insert.
                return "INSERT OR REPLACE INTO `AdResponseBody`(`code`,`cid`,`rid`,`msg`,`slotid`,`adt`,`adnum`,`navt`,`offdur`,`waitime`,`cwaittime`,`model`,`network`,`lastLoadTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody entity) {
                bindEntity(stmt, entity);
            }

            // Placeholder positions follow the column list in createQuery, from 1 for code to 14
            // for lastLoadTime. The int getters bind directly, while the nullable strings and the
            // boxed Long get an explicit bindNull when absent.
            public void bindEntity(SupportSQLiteStatement stmt, ResponseBody value) {
                stmt.bindLong(1, value.getCode());
                stmt.bindLong(2, value.getCid());
                if (value.getRid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRid());
                }
                if (value.getMsg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsg());
                }
                if (value.getSlotid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSlotid());
                }
                stmt.bindLong(6, value.getAdt());
                stmt.bindLong(7, value.getAdnum());
                stmt.bindLong(8, value.getNavt());
                stmt.bindLong(9, value.getOffdur());
                stmt.bindLong(10, value.getWaitime());
                stmt.bindLong(11, value.getCwaittime());
                stmt.bindLong(12, value.getModel());
                // The network list is stored in one text column; if the converter returns null the
                // column is written as NULL.
                String _tmp = converter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                // lastLoadTime is a boxed Long, so a missing time stays NULL in the table instead
                // of becoming a number.
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getLastLoadTime());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ResponseBody>(database) {
            @Override
            public String createQuery() {
                // Rows are matched only on slotid, so every row carrying the entity's slot id is
                // removed, whatever its other fields hold.
                return "DELETE FROM `AdResponseBody` WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody entity) {
                bindSlotId(stmt, entity);

            }

            // A null slot id binds NULL, and since slotid = NULL is never true in SQL, such a
            // delete removes no rows.
            public void bindSlotId(SupportSQLiteStatement stmt, ResponseBody value) {
                if (value.getSlotid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSlotid());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ResponseBody>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement and throw; the
                // exception leaves update() before setTransactionSuccessful, so the transaction
                // rolls back.
                return "UPDATE OR ABORT `AdResponseBody` SET `code` = ?,`cid` = ?,`rid` = ?,`msg` = ?,`slotid` = ?,`adt` = ?,`adnum` = ?,`navt` = ?,`offdur` = ?,`waitime` = ?,`cwaittime` = ?,`model` = ?,`network` = ?,`lastLoadTime` = ? WHERE `slotid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResponseBody entity) {
                bindEntityForUpdate(stmt, entity);
            }

            // Positions 1 to 14 mirror the insert binding and position 15 is the match key. Slot
            // id is bound twice, so for an entity with slot id "a" the row matched by slotid = "a"
            // is rewritten with slotid "a". Update can therefore change every column except the
            // slot the row belongs to, and a null slot id matches no row.
            public void bindEntityForUpdate(SupportSQLiteStatement stmt, ResponseBody value) {
                stmt.bindLong(1, value.getCode());
                stmt.bindLong(2, value.getCid());
                if (value.getRid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRid());
                }
                if (value.getMsg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsg());
                }
                if (value.getSlotid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSlotid());
                }
                stmt.bindLong(6, value.getAdt());
                stmt.bindLong(7, value.getAdnum());
                stmt.bindLong(8, value.getNavt());
                stmt.bindLong(9, value.getOffdur());
                stmt.bindLong(10, value.getWaitime());
                stmt.bindLong(11, value.getCwaittime());
                stmt.bindLong(12, value.getModel());
                String _tmp = converter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getLastLoadTime());
                }
                // WHERE clause key
                if (value.getSlotid() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getSlotid());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AdResponseBody";
            }
        };
    }

    @Override
    public void insertAll(ResponseBody... adResponseBoList) {
        database.beginTransaction();
        try {
            insertAdapter.insert(adResponseBoList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(ResponseBody adResponseBody) {
        database.beginTransaction();
        try {
            deleteAdapter.handle(adResponseBody);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(ResponseBody adResponseBody) {
        database.beginTransaction();
        try {
            updateAdapter.handle(adResponseBody);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it is returned for reuse even when the delete throws.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    public List<ResponseBody> getAll() {
        final String _sql = "SELECT * FROM AdResponseBody";
        // Zero arguments because the query has no placeholders; the query object is released in
        // the finally block together with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up once before the loop. getColumnIndexOrThrow throws if
            // a column is missing, and the finally block still closes the cursor.
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
            final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfSlotid = _cursor.getColumnIndexOrThrow("slotid");
            final int _cursorIndexOfAdt = _cursor.getColumnIndexOrThrow("adt");
            final int _cursorIndexOfAdnum = _cursor.getColumnIndexOrThrow("adnum");
            final int _cursorIndexOfNavt = _cursor.getColumnIndexOrThrow("navt");
            final int _cursorIndexOfOffdur = _cursor.getColumnIndexOrThrow("offdur");
            final int _cursorIndexOfWaitime = _cursor.getColumnIndexOrThrow("waitime");
            final int _cursorIndexOfCwaittime = _cursor.getColumnIndexOrThrow("cwaittime");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("network");
            final int _cursorIndexOfLastLoadTime = _cursor.getColumnIndexOrThrow("lastLoadTime");
            // Sized to the row count up front; an empty table yields an empty list, not null.
            final List<ResponseBody> _result = new ArrayList<ResponseBody>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ResponseBody _item;
                final int _tmpCode;
                _tmpCode = _cursor.getInt(_cursorIndexOfCode);
                final int _tmpCid;
                _tmpCid = _cursor.getInt(_cursorIndexOfCid);
                final String _tmpRid;
                _tmpRid = _cursor.getString(_cursorIndexOfRid);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                final String _tmpSlotid;
                _tmpSlotid = _cursor.getString(_cursorIndexOfSlotid);
                final int _tmpAdt;
                _tmpAdt = _cursor.getInt(_cursorIndexOfAdt);
                final int _tmpAdnum;
                _tmpAdnum = _cursor.getInt(_cursorIndexOfAdnum);
                final int _tmpNavt;
                _tmpNavt = _cursor.getInt(_cursorIndexOfNavt);
                final int _tmpOffdur;
                _tmpOffdur = _cursor.getInt(_cursorIndexOfOffdur);
                final int _tmpWaitime;
                _tmpWaitime = _cursor.getInt(_cursorIndexOfWaitime);
                final int _tmpCwaittime;
                _tmpCwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                final int _tmpModel;
                _tmpModel = _cursor.getInt(_cursorIndexOfModel);
                final ArrayList<NetWork> _tmpNetwork;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNetwork);
                // Turns the stored text back into the list form that fromNetWorkList wrote.
                _tmpNetwork = converter.toNetWorkList(_tmp);
                final Long _tmpLastLoadTime;
                // Checked with isNull first so a NULL time comes back as null and is kept distinct
                // from any stored number.
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                // Constructor arguments follow the same column order as the insert binding.
                _item = new ResponseBody(_tmpCode, _tmpCid, _tmpRid, _tmpMsg, _tmpSlotid, _tmpAdt, _tmpAdnum, _tmpNavt, _tmpOffdur, _tmpWaitime, _tmpCwaittime, _tmpModel, _tmpNetwork, _tmpLastLoadTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ResponseBody getAdMsgById(String slotId) {
        // SQLite compares identifiers case-insensitively, so slotId here refers to the slotid
        // column.
        final String _sql = "SELECT * FROM AdResponseBody where slotId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id binds NULL, which matches no row, so the method then returns null.
        if (slotId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, slotId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
            final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfSlotid = _cursor.getColumnIndexOrThrow("slotid");
            final int _cursorIndexOfAdt = _cursor.getColumnIndexOrThrow("adt");
            final int _cursorIndexOfAdnum = _cursor.getColumnIndexOrThrow("adnum");
            final int _cursorIndexOfNavt = _cursor.getColumnIndexOrThrow("navt");
            final int _cursorIndexOfOffdur = _cursor.getColumnIndexOrThrow("offdur");
            final int _cursorIndexOfWaitime = _cursor.getColumnIndexOrThrow("waitime");
            final int _cursorIndexOfCwaittime = _cursor.getColumnIndexOrThrow("cwaittime");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("network");
            final int _cursorIndexOfLastLoadTime = _cursor.getColumnIndexOrThrow("lastLoadTime");
            final ResponseBody _result;
            // Only the first row is read; with no ORDER BY, which of several rows sharing a slot
            // id comes first is not fixed.
            if (_cursor.moveToFirst()) {
                final int _tmpCode;
                _tmpCode = _cursor.getInt(_cursorIndexOfCode);
                final int _tmpCid;
                _tmpCid = _cursor.getInt(_cursorIndexOfCid);
                final String _tmpRid;
                _tmpRid = _cursor.getString(_cursorIndexOfRid);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                final String _tmpSlotid;
                _tmpSlotid = _cursor.getString(_cursorIndexOfSlotid);
                final int _tmpAdt;
                _tmpAdt = _cursor.getInt(_cursorIndexOfAdt);
                final int _tmpAdnum;
                _tmpAdnum = _cursor.getInt(_cursorIndexOfAdnum);
                final int _tmpNavt;
                _tmpNavt = _cursor.getInt(_cursorIndexOfNavt);
                final int _tmpOffdur;
                _tmpOffdur = _cursor.getInt(_cursorIndexOfOffdur);
                final int _tmpWaitime;
                _tmpWaitime = _cursor.getInt(_cursorIndexOfWaitime);
                final int _tmpCwaittime;
                _tmpCwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                final int _tmpModel;
                _tmpModel = _cursor.getInt(_cursorIndexOfModel);
                final ArrayList<NetWork> _tmpNetwork;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfNetwork);
                _tmpNetwork = converter.toNetWorkList(_tmp);
                final Long _tmpLastLoadTime;
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                _result = new ResponseBody(_tmpCode, _tmpCid, _tmpRid, _tmpMsg, _tmpSlotid, _tmpAdt, _tmpAdnum, _tmpNavt, _tmpOffdur, _tmpWaitime, _tmpCwaittime, _tmpModel, _tmpNetwork, _tmpLastLoadTime);
            } else {
                // No matching row gives null rather than an exception.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
