/*
 * Holds process-wide static settings. A static initializer reads hosts, URL paths, folder names
 * and hex-coded byte values from a properties resource. The host is chosen on each URL build by a
 * test/production switch that also turns on debug mode. The class also keeps session values, a
 * referrer and extras, and an event-id gate that lets every id through while reportAll is true. A
 * log listener defaults to a no-op listener and can be replaced.
 */
package com.transsion.athena.config;

import android.os.Bundle;

import com.transsion.athena.cache.HexCodec;
import com.transsion.athena.util.NetworkUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public final class Config {
    /**
     * Stays a no-op until setLogger replaces it, so getLogger returns non-null unless null is
     * passed to setLogger.
     */
    private static LogListener logger = new NoopLogListener();

    public static String setTestHost;
    public static String setProdHost;
    public static String setStartUrl;
    public static String setUploadUrl;
    public static String setEventUrl;
    private static boolean useTestHost;

    /**
     * This is the only writer of debugEnabled, so debug mode follows the test-host switch.
     */
    public static void setUseTestHost(boolean value) {
        useTestHost = value;
        debugEnabled = value;
    }

    public static boolean isUseTestHost() {
        return useTestHost;
    }

    /**
     * The host is picked on every call from useTestHost.
     */
    public static String getBaseUrl() {
        return "https://" + (useTestHost ? setTestHost : setProdHost);
    }

    public static String getStartUrl() {
        // The path is appended with no separator, so start_path must begin with its own slash to
        // form a proper URL.
        return getBaseUrl() + setStartUrl;
    }

    public static String getEventUrl() {
        return getBaseUrl() + setEventUrl;
    }

    public static String getUploadUrl() {
        return getBaseUrl() + setUploadUrl;
    }

    private static String referrer = "";

    public static void setReferrer(String str) {
        referrer = str;
    }

    public static String getReferrer() {
        return referrer;
    }

    public static LogListener getLogger() {
        return logger;
    }

    public static void setLogger(LogListener l) {
        logger = l;
    }

    private static String sessionId = "";
    public static void setSessionId(String str) { sessionId = str; }
    public static String getSessionId() { return sessionId; }

    private static int sessionCode;
    public static void setSessionCode(int iSessionCode) {
        sessionCode = iSessionCode;
    }
    public static int getSessionCode() {
        return sessionCode;
    }

    private static Bundle extras;
    public static void setExtras(Bundle data) {
        extras = data;
    }
    public static Bundle getExtras() {
        return extras;
    }

    public static boolean reportAll = true;

    private static long sessionStartTime; // session启动时间
    public static void setSessionStartTime(long time) { sessionStartTime = time; }
    public static long getSessionStartTime() { return sessionStartTime; }

    /**
     * The default is ten minutes, 600000 ms.
     */
    private static long sessionInterval = 10 * 60 * 1000;
    public static void setSessionInterval(long time) {
        // Zero is ignored and the previous value is kept. Negative values are stored and then
        // filtered by the getter.
        if (time != 0) {
            sessionInterval = time;
            NetworkUtils.logger.debug("set sessionInterval:" + time);
        }
    }
    public static long getSessionInterval() {
        // Anything under five minutes, negatives included, reads back as the ten-minute default.
        // For example, a stored 180000 (3 min) returns 600000, while 300000 is returned as is.
        if (sessionInterval < (5*60*1000)) {
            return (10*60*1000);
        } else {
            return sessionInterval;
        }
    }

    public static byte[] compressedBuffer;
    public static ArrayList<byte[]> pendingPayloads;

    public static String appVersion;
    private static String appPackage = "";
    public static String getAppPackage() {
        return appPackage;
    }

    public static String userId;
    private static boolean initialized;
    public static boolean isInitialized() {
        return initialized;
    }

    private static ArrayList<Integer> allowedEvents;
    public static boolean isEventAllowed(int id) {
        // When reportAll is false and allowedEvents is null, every id is rejected.
        if (reportAll) return true;
        if (allowedEvents != null) {
            for (Integer temp : allowedEvents) {
                // The Integer is unboxed, so the ids are compared by value, not by reference.
                if (temp == id) return true ;
            }
        }
        return false;
    }

    /**
     * The opposite of isEventAllowed: when reportAll is false, every id outside allowedEvents is
     * blocked.
     */
    public static boolean isEventBlocked(int id) {
        if (reportAll) return false;
        if (allowedEvents != null) {
            for (Integer temp : allowedEvents) {
                if (temp == id) return false ;
            }
        }
        return true;
    }

    private static boolean debugEnabled;
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static String channel;

    /**
     * Hosts, paths, folders and keys come from the settings shipped beside this class.
     */
    static {
        Properties settings = new Properties();
        // The name has no leading slash, so it is resolved relative to this class's package.
        try (InputStream in = Config.class.getResourceAsStream("athena.properties")) {
            // A missing resource makes load throw, and the exception is only printed. The settings
            // stay empty, so keys read without a default come back null.
            settings.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTestHost = settings.getProperty("test_host");
        setProdHost = settings.getProperty("prod_host");
        setStartUrl = settings.getProperty("start_path");
        setUploadUrl = settings.getProperty("upload_path");
        setEventUrl = settings.getProperty("event_path");
        userId = settings.getProperty("record_dir");
        appVersion = settings.getProperty("event_dir");
        channel = settings.getProperty("config_dir");
        compressedBuffer = HexCodec.hexToBytes(settings.getProperty("file_key", ""));
        pendingPayloads = new ArrayList<>();
        // Each comma-separated piece is trimmed and decoded in order, so pendingPayloads keeps the
        // order of record_keys.
        for (String key : settings.getProperty("record_keys", "").split(",")) {
            pendingPayloads.add(HexCodec.hexToBytes(key.trim()));
        }
    }
}
