/*
 * Keeps process-wide upload settings (push interval, size threshold, once flag, last push time,
 * cache size limit, retry count, first time, debug flag and a package list) in a lazily created
 * singleton stored as encrypted JSON in global.cfg under the channel directory of the app's files
 * dir. getInstance reads and decrypts that file once, and applyServerConfig merges a server
 * response. Each public setter writes the whole object back through save. The packages list is
 * mirrored into passwords as byte arrays, which TrackStore uses as key material when it chooses a
 * cipher.
 */
package com.transsion.athena.entry.config;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache.FileCrypto;
import com.transsion.athena.cache2.CacheManager;
import com.transsion.athena.config.Config;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.CoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigSettings {
    private ConfigSettings() {

    }


    private static ConfigSettings instance;
    private long lastPushTime = -1;
    /**
     * Twelve hours in milliseconds (43,200,000); -1 makes getPushState report 1. No setter exists,
     * so only load and applyServerConfig assign it.
     */
    private long pushInterval = 12 * 60 * 60 * 1000;
    /**
     * Defaults to 150,000; setThreshold ignores non-positive values, so it stays positive.
     */
    private long threshold = 150 * 1000;
    private long maxSize = 0;
    private int retryTimes = 0;
    private long firstTime = 0;
    private boolean once = true;
    private boolean debug = false;

    /**
     * Kept index-aligned with passwords: each path that fills this list adds the getBytes copy of
     * the same string to passwords at the same position.
     */
    public List<String> packages = new ArrayList<>();

    public List<byte[]> passwords = new ArrayList<>();

    /**
     * Creates the channel directory on first use so saveEncrypted has a parent to write into;
     * returns the file path, not the directory.
     */
    private static String getConfigPath() {
        String path = CoreManager.getContext().getFilesDir() + File.separator + Config.channel + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + "global.cfg";
    }

    public static ConfigSettings getInstance() {
        if (instance == null) {
            // An absent or empty file falls through to a default instance below.
            String data = FileCrypto.readDecrypted(new File(getConfigPath()));
            if (!TextUtils.isEmpty(data)) {
                try {
                    instance = new ConfigSettings();
                    // load goes through the setters, so loading also rewrites the file and pushes
                    // the stored max size to CacheManager.
                    instance.load(data);
                    // Rebuilds passwords from packages after load, so the two lists stay aligned
                    // even if load stopped partway.
                    instance.passwords.clear();
                    for (int i = 0; i < instance.packages.size(); i++) {
                        instance.passwords.add(instance.packages.get(i).getBytes());
                    }
                } catch (Exception e) {
                    // The instance was assigned before load, so a failure here keeps the partly
                    // loaded object rather than a fresh one.
                    NetworkUtils.logger.f(Log.getStackTraceString(e));
                }

            }
            // Defaults apply here, and nothing is written until a setter or applyServerConfig
            // runs.
            if (instance == null) {
                instance = new ConfigSettings();
            }
        }
        return instance;
    }


    public final long getThreshold() {
        return threshold;
    }

    private void setThreshold(long threshold) {
        // A zero or negative value, e.g. a server threshold of 0 KB, keeps the previous value and
        // skips the save.
        if (threshold <= 0) {
            return;
        }
        this.threshold = threshold;
        save();
    }

    public final boolean isOnce() {
        return once;
    }

    private void setOnce(boolean once) {
        this.once = once;
        save();
    }

    public final void setLastPushTime(long time) {
        lastPushTime = time;
        save();
    }

    /**
     * Returns 1 when either the last push time or the interval is -1, 2 when the interval has
     * elapsed, and 3 otherwise. For example, a last push at 1,000 ms with the 43,200,000 ms
     * default gives 2 from now = 43,201,000 onward.
     */
    public final int getPushState() {
        if (lastPushTime != -1 && pushInterval != -1) {
            if (System.currentTimeMillis() - lastPushTime >= pushInterval) {
                return 2;
            } else {
                return 3;
            }
        }
        return 1;
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
        save();
    }

    public final boolean isDebug() {
        return debug;
    }

    /**
     * Also forwards the size to CacheManager before persisting.
     */
    public final void setMaxSize(long size) {
        maxSize = size;
        CacheManager.setMaxCacheSize(maxSize);
        save();
    }

    public final long getMaxSize() {
        return maxSize;
    }

    public final void setRetryTimes(int retry) {
        retryTimes = retry;
        save();
    }

    public final int getRetryTimes() {
        return retryTimes;
    }

    public final void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
        save();
    }

    public final long getFirstTime() {
        return firstTime;
    }


    /**
     * Writes the full snapshot each time; if serialization fails, it passes the empty string from
     * toJsonString.
     */
    private void save() {
        FileCrypto.saveEncrypted(getConfigPath(), toJsonString());
    }

    /**
     * These keys must match the ones load reads; the short names are the on-disk format.
     */
    private String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pd", pushInterval);
            jsonObject.put("th", threshold);
            jsonObject.put("once", once);
            jsonObject.put("pt", lastPushTime);
            jsonObject.put("ms", maxSize);
            jsonObject.put("rt", retryTimes);
            jsonObject.put("ft", firstTime);
            jsonObject.put("dd", debug);
            JSONArray array = new JSONArray();
            for (String pack : packages) {
                array.put(pack);
            }
            jsonObject.put("p", array);
            return jsonObject.toString();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Keys are read in a fixed order with throwing getters. A missing key stops parsing, so
     * earlier fields stay loaded while later ones keep their defaults; only "p" is optional.
     */
    private void load(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                // Assigned directly rather than through a setter, so it is persisted only by the
                // next setter's save.
                pushInterval = jsonObject.getLong("pd");
                setThreshold(jsonObject.getLong("th"));
                setOnce(jsonObject.getBoolean("once"));
                setLastPushTime(jsonObject.getLong("pt"));
                setMaxSize(jsonObject.getLong("ms"));
                setRetryTimes(jsonObject.getInt("rt"));
                setFirstTime(jsonObject.getLong("ft"));
                setDebug(jsonObject.getBoolean("dd"));

                if (jsonObject.has("p")) {
                    JSONArray array = jsonObject.getJSONArray("p");
                    packages.clear();
                    passwords.clear();
                    for (int i = 0; i < array.length(); i++) {
                        packages.add(array.getString(i));
                        passwords.add(array.getString(i).getBytes());
                    }
                }

            }
        } catch (Exception e) {
            NetworkUtils.logger.f(Log.getStackTraceString(e));
        }
    }

    /**
     * Server values arrive in other units: "cv" hours become milliseconds (12 → 43,200,000),
     * "threshold" kilobytes become bytes (150 → 153,600), and "once" is 1 for true.
     */
    public final void applyServerConfig(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                pushInterval = jsonObject.getLong("cv") * 60 * 60 * 1000;
                setThreshold(jsonObject.getLong("threshold") * 1024);
                setOnce(jsonObject.getInt("once") == 1);
                // When "p" is absent, the current package and password lists are kept.
                if (jsonObject.has("p")) {
                    JSONArray array = jsonObject.getJSONArray("p");
                    packages.clear();
                    passwords.clear();
                    for (int i = 0; i < array.length(); i++) {
                        packages.add(array.getString(i));
                        passwords.add(array.getString(i).getBytes());
                    }
                }
            }
        } catch (Exception e) {
            NetworkUtils.logger.f(Log.getStackTraceString(e));
        }
        // Runs even after a parse failure, persisting whatever fields were applied before it.
        save();
    }


}
