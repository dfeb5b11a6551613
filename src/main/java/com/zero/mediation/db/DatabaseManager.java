/*
 * Lazily creates the process-wide Room database file zero_mediation_database and caches its DAO
 * after the first request. The constructor allows main-thread queries and falls back to
 * destructive migration, so a version bump without a migration drops stored records.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.Room;

import com.transsion.core.CoreManager;

public class DatabaseManager {

    private static DatabaseManager instance;

    private BaseDatabse database;
    private IResponseBodyDao responseBodyDao;


    /**
     * Locks on BaseDatabse.class rather than this class, with a second null check inside the lock.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (BaseDatabse.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseManager() {
        database = Room.databaseBuilder(CoreManager.getContext(), BaseDatabse.class, "zero_mediation_database").fallbackToDestructiveMigration().allowMainThreadQueries().build();
    }

    public IResponseBodyDao getResponseBodyDao() {
        // Once set, the cached DAO is returned without touching the database field again.
        if (responseBodyDao == null) {
            if (database != null) {
                responseBodyDao = database.adResponseBodyDao();
            } else {
                database = Room.databaseBuilder(CoreManager.getContext(), BaseDatabse.class, "zero_mediation_database").allowMainThreadQueries().build();
                responseBodyDao = database.adResponseBodyDao();
            }
        }
        return responseBodyDao;
    }
}
