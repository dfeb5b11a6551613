/*
 * At construction, finds which source libraries are present by reflectively creating each
 * ExistsCheck in SOURCES and keeping those whose checkExist is true. For every kept source it
 * records the summary and its per-format classes in parallel maps keyed by source name. init and
 * setTestMode then fan out to the kept summaries. getSourceNameByType maps a NetWork type to a
 * name, applies the stored source flag, and needs no instance.
 */
package com.zero.mediation.util;

import android.content.Context;

import com.zero.common.bean.AdSourceConfig;
import com.zero.common.constant.Constants;
import com.zero.common.interfacz.IBaseAdSummary;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.config.TAdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad sources in this build: each source library's ExistsCheck (an IBaseAdSummary) is looked up
 * by name, and the classes it names for each ad format are kept per source name.
 */
public class AdSourceManager {
    private static final String TAG = "AdSourceManager";
    private static final String TAN = "tan";
    private static final String ADX = "adx";
    /** Source name -> its ExistsCheck class. */
    private static final String[][] SOURCES = {
            {TAN, "com.zero.tanlibrary.check.ExistsCheck"},
            {ADX, "com.zero.adxlibrary.check.ExistsCheck"}};

    /**
     * volatile ensures that a thread seeing a non-null instance also sees the maps the constructor
     * filled.
     */
    private static volatile AdSourceManager instance;

    private final HashMap<String, IBaseAdSummary> summaries = new HashMap<>();
    private final HashMap<String, Class<?>> nativeClasses = new HashMap<>();
    private final HashMap<String, Class<?>> bannerClasses = new HashMap<>();
    private final HashMap<String, Class<?>> interClasses = new HashMap<>();
    private final HashMap<String, Class<?>> entiretyClasses = new HashMap<>();

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two threads from both constructing.
     */
    public static AdSourceManager getInstance() {
        if (instance == null) {
            synchronized (AdSourceManager.class) {
                if (instance == null) {
                    instance = new AdSourceManager();
                }
            }
        }
        return instance;
    }

    private AdSourceManager() {
        for (String[] source : SOURCES) {
            // Throwable, not Exception, is caught, so linkage errors such as NoClassDefFoundError,
            // a missing class or a failed cast also just skip that source after logging.
            try {
                IBaseAdSummary summary = (IBaseAdSummary) Class.forName(source[1]).newInstance();
                // A library whose check reports false is left out of every map, as if its class
                // were absent.
                if (!summary.checkExist()) continue;
                summaries.put(source[0], summary);
                put(nativeClasses, source[0], summary.getNativeClass());
                put(bannerClasses, source[0], summary.getBannerClass());
                put(interClasses, source[0], summary.getInterClass());
                put(entiretyClasses, source[0], summary.getEntiretyClass());
                AdLogUtil.Log().d(TAG, "ad source found: " + source[0]);
            } catch (Throwable e) {
                AdLogUtil.Log().d(TAG, "ad source not in this build: " + source[0]);
            }
        }
    }

    /**
     * Null classes are skipped, so a source without a given format has no key in that format's
     * map.
     */
    private static void put(HashMap<String, Class<?>> map, String name, Class<?> clz) {
        if (clz != null) map.put(name, clz);
    }

    /**
     * Starts every source with the app's ids: adx with its own app id and token, the others with
     * the SSP ones.
     */
    public void init(Context context, TAdManager.AdConfig config) {
        for (Map.Entry<String, IBaseAdSummary> entry : summaries.entrySet()) {
            AdSourceConfig sourceConfig = new AdSourceConfig();
            // Example: for key adx the config's adx app id and token are used; for tan, getAppId
            // and getAppToken are used.
            boolean adx = ADX.equals(entry.getKey());
            sourceConfig.appId = adx ? config.getAdxAppId() : config.getAppId();
            sourceConfig.token = adx ? config.getAdxToken() : config.getAppToken();
            sourceConfig.testDevice = config.isTestDevice();
            sourceConfig.isDebug = config.isDebug();
            // Each source's init is guarded on its own, so one failing source does not stop the
            // rest from starting.
            try {
                entry.getValue().init(context, sourceConfig);
            } catch (Throwable e) {
                AdLogUtil.Log().e(TAG, "init " + entry.getKey() + " failed: " + e);
            }
        }
    }

    /**
     * Puts every source's own servers in test (true) or release mode.
     */
    public void setTestMode(boolean testMode) {
        for (IBaseAdSummary summary : summaries.values()) {
            summary.setTestMode(testMode);
        }
    }

    /**
     * The source name for a NetWork id (Constants.AllianceType), or null when unknown or switched
     * off by the media config's source flag.
     */
    public static String getSourceNameByType(int type) {
        String name;
        switch (type) {
            case Constants.AllianceType.TAN:
                name = TAN;
                break;
            case Constants.AllianceType.ADX:
                name = ADX;
                break;
            case Constants.AllianceType.ADMOB:
                name = "admob";
                break;
            case Constants.AllianceType.FAN:
                name = "fan";
                break;
            default:
                return null;
        }
        // Example: with a stored "fan" value of 0, a FAN type yields null; with no stored value,
        // the default 1 keeps the name. admob and fan have no ExistsCheck in SOURCES, so this
        // class adds no class-map keys for them.
        return AdConfigUtil.getSourceFlag(name) == 0 ? null : name;
    }

    /**
     * The getters hand out the live maps, not copies, so a change made by one caller is seen by
     * every later caller.
     */
    public HashMap<String, Class<?>> getNativeClasses() {
        return nativeClasses;
    }

    public HashMap<String, Class<?>> getBannerClasses() {
        return bannerClasses;
    }

    public HashMap<String, Class<?>> getInterClasses() {
        return interClasses;
    }

    public HashMap<String, Class<?>> getEntiretyClasses() {
        return entiretyClasses;
    }
}
