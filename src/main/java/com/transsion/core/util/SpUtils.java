/*
 * Wraps named SharedPreferences files in one cached instance per name, created lazily by
 * getInstance from the context stored by setContext. setContext must run before the first
 * getInstance for a name. An instance built without a context keeps a null prefs and editor for
 * good, so its writes are dropped and its reads return the default.
 */
package com.transsion.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SpUtils {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static final Object lock = null;
    /**
     * Maps each file name to its instance. Access goes through the synchronized getInstance, so
     * two threads never create two instances for one name.
     */
    private static Map<String, SpUtils> instances = new HashMap<>();
    private static final Set<String> fileNames = new HashSet<>(0);
    private static Context mContext;

    public static void setContext(@NonNull Context applicationContext) {
        mContext = applicationContext;
    }

    private SpUtils(String name) {
        if (mContext != null) {
            prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            if (prefs != null) {
                // One editor is created per instance and reused by every put and remove on that
                // instance.
                editor = prefs.edit();
            }
        }
    }

    public static synchronized SpUtils getInstance(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new RuntimeException("please make sure you have valid file name");
        }

        SpUtils instance = instances.get(name);
        if (instance == null) {
            instance = new SpUtils(name);
            instances.put(name, instance);
        }

        return instance;
    }

    public void putString(String key, String value) {
        // Null or empty values are skipped, so an existing value is never overwritten with an
        // empty string; use remove to clear a key.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || editor == null) {
            return;
        }

        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }

    public String getString(String key, String defValue) {
        if (TextUtils.isEmpty(key) || prefs == null) {
            return defValue;
        }

        return prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key) || editor == null) {
            return;
        }

        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key) || prefs == null) {
            return defValue;
        }

        return prefs.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key) || editor == null) {
            return;

        }

        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (TextUtils.isEmpty(key) || prefs == null) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key) || editor == null) {
            return;
        }

        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key, long defValue) {
        if (TextUtils.isEmpty(key) || prefs == null) {
            return defValue;
        }

        return prefs.getLong(key, defValue);
    }

    public void remove(String key) {
        if (editor == null) {
            return;
        }

        editor.remove(key);
        editor.apply();
    }

    public void removeCommit(String key) {
        if (editor == null) {
            return;
        }

        editor.remove(key);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }
}
