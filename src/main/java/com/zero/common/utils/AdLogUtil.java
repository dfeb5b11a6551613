/*
 * Wraps the core LogUtils logger for the SDK behind a lazily created singleton reached through
 * Log(). Every public method funnels into logWithThrowable. It writes only when debug mode has
 * been switched on with setIsDebug(true) and the level is at or above the adjustable minimum. It
 * then prefixes the tag and calls the LogUtils method matching the level.
 */
package com.zero.common.utils;

import com.transsion.core.CoreManager;
import com.transsion.core.log.LogUtils;

public class AdLogUtil{
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int WTF = 8;
    private final String gloableTag = "ADSDK";
    /**
     * Defaults to VERBOSE, the lowest level, so until it is raised the level check passes every
     * message and isDebug alone decides.
     */
    private int mLoggingLevel = AdLogUtil.VERBOSE;
    /**
     * False until setIsDebug(true) is called, so by default nothing is logged at any level.
     */
    private boolean isDebug;
    private static AdLogUtil adLogUtil = null;
    private final LogUtils logUtils;

    private AdLogUtil(){
        LogUtils.Builder builder = new LogUtils.Builder()
                .tag("ObjectLogUtils")
                .showThread(true)
                .showStackTrace(false);
        logUtils = builder.build();
        // The wrapped logger gets its own level of 3, equal to DEBUG here, set separately from
        // mLoggingLevel, which setLoggingLevel changes.
        logUtils.setLoggingLevel(3);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance, which every
     * later call returns.
     */
    public static synchronized AdLogUtil Log(){
        if(adLogUtil==null){
            synchronized (AdLogUtil.class){
                if(adLogUtil==null){
                    adLogUtil = new AdLogUtil();
                }
            }
        }
        return adLogUtil;
    }

    public void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public int getLoggingLevel() {
        return mLoggingLevel;
    }

    public void setLoggingLevel(int loggingLevel) {
        mLoggingLevel = loggingLevel;
    }

    private boolean shouldLog(int level) {
        // Example: with the minimum set to WARN (5), ERROR (6) passes and DEBUG (3) is dropped.
        return level >= mLoggingLevel;
    }

    public void log(int level, String tag, String msg) {
        logWithThrowable(level, tag, msg, null);
    }

    public void logWithThrowable(int level, String tag, String msg, Throwable throwable) {
        if (shouldLog(level) && isDebug) {
            // Tags get the fixed global prefix, so a tag of "TimeUtil" is written as
            // "ADSDK__TimeUtil".
            tag = gloableTag+"__"+tag;
            switch (level) {
                case VERBOSE:
                    if (throwable != null) {
                        logUtils.v(tag, msg, throwable);
                    } else {
                        logUtils.v(tag, msg);
                    }
                    break;
                case DEBUG:
                    if (throwable != null) {
                        logUtils.d(tag, msg, throwable);
                    } else {
                        logUtils.d(tag, msg);
                    }
                    break;
                case INFO:
                    if (throwable != null) {
                        logUtils.i(tag, msg, throwable);
                    } else {
                        logUtils.i(tag, msg);
                    }
                    break;
                case WARN:
                    if (throwable != null) {
                        logUtils.w(tag, msg, throwable);
                    } else {
                        logUtils.w(tag, msg);
                    }
                    break;
                case ERROR:
                    if (throwable != null) {
                        logUtils.e(tag, msg, throwable);
                    } else {
                        logUtils.e(tag, msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void v(String tag, String msg) {
        log(VERBOSE, tag, msg);
    }

    public void v(String tag, String msg, Throwable throwable){
        logWithThrowable(VERBOSE, tag, msg, null);
    }

    public void d(String tag, String msg) {
        log(DEBUG, tag, msg);
    }

    public void d(String tag, int msg) {
        // Treats msg as a string resource id and resolves it through the core context before any
        // check. An unknown id makes getString throw Resources.NotFoundException even when logging
        // is off.
        log(DEBUG, tag, CoreManager.getContext().getString(msg));
    }

    public void d(String tag, String msg, Throwable throwable){
        log(DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        log(INFO, tag, msg);
    }

    public void i(String tag, String msg, Throwable throwable){
        logWithThrowable(INFO, tag, msg, null);
    }

    public void w(String tag, String msg){
        log(WARN, tag, msg);
    }
    public void w(String tag, String msg, Throwable throwable){
        logWithThrowable(WARN, tag, msg, null);
    }

    public void e(String tag, String msg) {
        // Error messages are framed by six asterisks on each side, so "x" is written as
        // "******x******".
        log(ERROR, tag, "******" + msg+"******");
    }

    public void e(String tag, String msg, Throwable throwable){
        logWithThrowable(ERROR, tag, "******" + msg+"******", null);
    }

    public void wtf(String tag, String msg){
        log(WTF, tag, msg);
    }
    public void wtf(String tag, String msg, Throwable throwable){
        logWithThrowable(WTF, tag, msg, null);
    }
}
