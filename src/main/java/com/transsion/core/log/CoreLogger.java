/*
 * Every level call passes its android.util.Log level to one private print method. That method
 * drops the line, writes it to logcat, or also appends it through Logger.writeFile, which all
 * loggers in this package share.
 */
package com.transsion.core.log;

import android.util.Log;

import com.transsion.core.CoreManager;

/**
 * A logger that prints to logcat and, when asked, appends each line to files/log/TAG.txt (as
 * Logger's file switch does).
 */
public class CoreLogger {
    private boolean logEnabled = true;
    private boolean printToConsole = true;
    private boolean saveToFile = false;

    public static class Builder {
        /**
         * The builder fills one logger, and build returns that same object, so setters called
         * after build still change it. The defaults are enabled, console on and file off.
         */
        private final CoreLogger logger = new CoreLogger();

        public Builder setLogEnabled(boolean enabled) {
            logger.logEnabled = enabled;
            return this;
        }

        public Builder setPrintToConsole(boolean printToConsole) {
            logger.printToConsole = printToConsole;
            return this;
        }

        public Builder setSaveToFile(boolean saveToFile) {
            logger.saveToFile = saveToFile;
            return this;
        }

        public CoreLogger build() {
            return logger;
        }
    }

    public void v(String tag, String msg, Throwable tr) {
        print(Log.VERBOSE, tag, msg, tr);
    }

    public void d(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public void i(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    public void w(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private void print(int level, String tag, String msg, Throwable tr) {
        if (!logEnabled) {
            return;
        }
        // A null message prints as "null"; with a throwable, the stack trace follows on a new
        // line.
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        if (printToConsole) {
            Log.println(level, tag, text);
        }
        // The file write needs CoreManager's context, so before initialisation lines go to logcat
        // only.
        if (saveToFile && CoreManager.isInitialized()) {
            Logger.writeFile(tag, text);
        }
    }
}
