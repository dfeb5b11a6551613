/*
 * Holds a debug flag, a log level and a tag, which are set only by the three-argument constructor;
 * the empty constructor leaves false, 0 and null.
 */
package com.transsion.supernet.config;

public class LogConfig {
    private boolean debug;
    private int logLevel;
    private String tag;

    public LogConfig() {
    }

    public LogConfig(boolean debug, int logLevel, String tag) {
        this.debug = debug;
        this.logLevel = logLevel;
        this.tag = tag;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getTag() {
        return tag;
    }
}
