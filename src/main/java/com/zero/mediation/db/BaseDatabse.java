/*
 * Declares a Room database with the ResponseBody entity as its single table, schema version 3, and
 * one DAO accessor.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.zero.mediation.bean.ResponseBody;

@Database(entities = {ResponseBody.class},version = 3,exportSchema = false)
public abstract class BaseDatabse extends RoomDatabase {

    public abstract IResponseBodyDao adResponseBodyDao();
}
