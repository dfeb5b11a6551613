/*
 * Declares the Room queries on the per-slot config table, keyed by slotid.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

/**
 * Slot configs in AdResponseBody (ResponseBodyDaoImpl is the written-out Room implementation).
 */
@Dao
public interface IResponseBodyDao {

    @Query("SELECT * FROM AdResponseBody")
    List<ResponseBody> getAll();

    /**
     * Returns null when no row has the given slot id.
     */
    @Query("SELECT * FROM AdResponseBody where slotId = :slotId")
    ResponseBody getAdMsgById(String slotId);

    /**
     * REPLACE turns an insert for an existing slotid into an overwrite, so storing a refreshed
     * config needs no delete first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ResponseBody... adResponseBodyList);

    @Delete
    void delete(ResponseBody adResponseBody);

    @Update
    void update(ResponseBody adResponseBody);

    @Query("DELETE FROM AdResponseBody")
    void deleteAll();
}
