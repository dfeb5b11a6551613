package com.transsion.core.log;

import android.util.Log;

import com.transsion.core.CoreManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A logger that prints to logcat and, when asked, appends each line to core_log.txt in the app's
 * files directory.
 */
public class CoreLogger {
    private static final String LOG_FILE = "core_log.txt";

    private boolean logEnabled = true;
    private boolean printToConsole = true;
    private boolean saveToFile = false;

    public static class Builder {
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
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        if (printToConsole) {
            Log.println(level, tag, text);
        }
        if (saveToFile && CoreManager.isInitialized()) {
            File file = new File(CoreManager.getContext().getFilesDir(), LOG_FILE);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            synchronized (CoreLogger.class) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(time + ' ' + tag + ": " + text + '\n');
                } catch (IOException e) {
                    Log.w(tag, "log file write failed", e);
                }
            }
        }
    }
}
