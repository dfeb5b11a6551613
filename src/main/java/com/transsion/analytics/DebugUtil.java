/*
 * Debug switch and log helpers for the analytics code. initDebug reads a system property by
 * reflection into debugEnabled. debug and warn log only while that flag is on, while error always
 * logs, and every tag gets the [TAS] prefix and the shared key. When debugging is on, initDebug
 * also writes the hashed device id to a text file on external storage, but only on Android M or
 * later and only with the storage write permission granted.
 */
package com.transsion.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DebugUtil {
    static String key = "";
    public static boolean debugEnabled = false;

    public static void initDebug(Context context) {
        try {
            // A missing, empty or default property becomes false, so debugging turns on only when
            // Boolean.parseBoolean reads the value as true, in any letter case.
            String tasDebug = getProperty("debug.transsion.analytics.app", "false");
            debugEnabled = Boolean.parseBoolean(tasDebug);
            Log.i("[TAS]", "get debug properties:" + tasDebug);
            if (debugEnabled) {
                String uuid = DeviceIdUtil.getDeviceId(context);
                // checkSelfPermission exists only from API 23, which is why the version test comes
                // first.
                if (!TextUtils.isEmpty(uuid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PackageManager.PERMISSION_GRANTED
                            == context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        writeToFile(uuid, "/sdcard/", "uuid.txt");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("[TAS]", "get debug properties.", e);
        }
    }


    private static String getProperty(String key, String defaultValue) throws
            ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        // SystemProperties is a hidden platform class, so its static get(String, String) is
        // reached by reflection; invoke receives the Class object as receiver, which a static
        // method ignores.
        Class<?> c = Class.forName("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class, String.class);
        String v = (String) (get.invoke(c, key, ""));
        // Both an empty value and the literal default map to the caller's default.
        if (TextUtils.isEmpty(v) || "default".equals(v)) {
            v = defaultValue;
        }
        return v;
    }

    private static void writeToFile(String result, String pathIn, String fileNameIn) {
        // Creates the file if it does not exist
        File file = makeFilePath(pathIn, fileNameIn);
        String st = pathIn + fileNameIn;
        try {
            File fp = new File(st);
            // Any existing file is deleted first, so the checks below recreate it empty before
            // anything is written.
            fp.delete();
            if (!fp.exists()) {
                DebugUtil.debug(TAG, "Create the file: " + st);
                fp.getParentFile().mkdirs();
                fp.createNewFile();
            }
            // Mode rwd writes content changes through to storage synchronously; because the file
            // is empty, it ends up holding only result's bytes in the platform default charset.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.write(result.getBytes());
            raf.close();
            DebugUtil.debug(TAG, "write content to file is finish");
        } catch (Exception e) {
            error(TAG, "writeTxtToFile", e);
        }
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    private static final String TAG = "DebugUtil";

    /**
     * Returns the File object even when createNewFile fails; that failure is only logged.
     */
    private static File makeFilePath(String path, String fileName) {
        File file = null;
        makeRootDirectory(path);
        try {
            file = new File(path + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            error(TAG, "makeFilePath", e);
        }
        return file;
    }

    /**
     * mkdir creates only the last directory level, not any missing parents.
     */
    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            error(TAG, "makeRootDirectory:", e);
        }
    }

    private static String getTag(String tag) {
        // For example, with key abc and tag AppUtils the log tag reads [TAS](abc)AppUtils.
        return "[TAS]" + "(" + key + ")" + tag;
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(getTag(tag), msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isDebug()) {
            Log.w(getTag(tag), msg);
        }
    }

    /**
     * Unlike debug and warn, error logs whatever the value of debugEnabled.
     */
    public static void error(String tag, String msg, Exception e) {
        Log.e(getTag(tag), msg, e);
    }

}
