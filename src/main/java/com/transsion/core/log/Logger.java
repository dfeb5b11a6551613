/*
 * Every level method funnels into print with a level and a toFile flag. Print assembles an
 * optional border, a head row with thread and caller, and the message one row per line, then sends
 * the result to logcat and, when asked, to writeFile. writeFile is static and synchronized on the
 * class, so entries from every Logger and from CoreLogger are appended whole and never interleave.
 */
package com.transsion.core.log;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tagged logger. The head adds the thread and calling method, the border frames each message,
 * and the file switch appends each message to files/log/TAG.txt.
 */
public class Logger {
    private static final String TOP = "┌────────────────────────────────────────────────────────";
    private static final String BOTTOM = "└────────────────────────────────────────────────────────";
    private static final String LEFT = "│ ";

    /**
     * The defaults are tag "Logger", logcat on, file off, and head and border on. The builder
     * returns the very instance it filled, so later setter calls still alter it.
     */
    private String tag = "Logger";
    private boolean logSwitch = true;
    private boolean fileSwitch = false;
    private boolean headSwitch = true;
    private boolean borderSwitch = true;

    public static class Builder {
        private final Logger logger = new Logger();

        public Builder setTag(String tag) {
            logger.tag = tag;
            return this;
        }

        public Builder setLogSwitch(boolean logSwitch) {
            logger.logSwitch = logSwitch;
            return this;
        }

        public Builder setFileSwitch(boolean fileSwitch) {
            logger.fileSwitch = fileSwitch;
            return this;
        }

        public Builder setHeadSwitch(boolean headSwitch) {
            logger.headSwitch = headSwitch;
            return this;
        }

        public Builder setBorderSwitch(boolean borderSwitch) {
            logger.borderSwitch = borderSwitch;
            return this;
        }

        public Logger build() {
            return logger;
        }
    }

    public void verbose(String msg) {
        print(Log.VERBOSE, tag, msg, false);
    }

    public void d(String msg) {
        print(Log.DEBUG, tag, msg, false);
    }

    public void debug(String msg) {
        print(Log.DEBUG, tag, msg, false);
    }

    public void log(String msg) {
        print(Log.DEBUG, tag, msg, false);
    }

    public void info(String msg) {
        print(Log.INFO, tag, msg, false);
    }

    public void w(String msg) {
        print(Log.WARN, tag, msg, false);
    }

    public void warn(String msg) {
        print(Log.WARN, tag, msg, false);
    }

    public void e(String msg) {
        print(Log.ERROR, tag, msg, false);
    }

    public void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, false);
    }

    public void error(String msg) {
        print(Log.ERROR, tag, msg, false);
    }

    /** Logs as an error and always appends to the log file. */
    public void f(String msg) {
        // With toFile set, the file write happens even with the file switch off, and the text is
        // still built with the log switch off.
        print(Log.ERROR, tag, msg, true);
    }

    /** Logs a JSON object or array indented, or the text as it is when it is not JSON. */
    public void json(String json) {
        String text = json;
        try {
            // Trimming happens inside the try, so a null argument is caught and printed as "null";
            // malformed JSON falls back to the raw text.
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(2);
            }
        } catch (Exception e) {
            // not JSON: printed as given
        }
        print(Log.DEBUG, tag, text, false);
    }

    private void print(int level, String tag, String msg, boolean toFile) {
        // Returns early only when there is neither logcat output nor a forced file write to make.
        if (!logSwitch && !toFile) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (borderSwitch) {
            sb.append(TOP).append('\n');
        }
        if (headSwitch) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // trace[0] is print, trace[1] the public level method, trace[2] its caller
            String caller = trace.length > 2 ? trace[2].toString() : "";
            sb.append(borderSwitch ? LEFT : "").append("Thread: ")
                    .append(Thread.currentThread().getName()).append(", ").append(caller).append('\n');
        }
        // split drops trailing empty pieces, so "a\n" gives one row and "" gives one empty row.
        for (String line : String.valueOf(msg).split("\n")) {
            sb.append(borderSwitch ? LEFT : "").append(line).append('\n');
        }
        if (borderSwitch) {
            sb.append(BOTTOM).append('\n');
        }
        // Cuts the final newline. With border and head on, msg "a\nb" gives the top rule, the
        // thread and caller row, "│ a", "│ b" and the bottom rule.
        String text = sb.substring(0, sb.length() - 1);
        if (logSwitch) {
            // An empty or null tag falls back to this logger's tag for logcat; the file write
            // below uses the tag as passed.
            Log.println(level, TextUtils.isEmpty(tag) ? this.tag : tag, text);
        }
        // The log directory comes from CoreManager's context, so nothing is written before it is
        // initialised.
        if ((fileSwitch || toFile) && CoreManager.isInitialized()) {
            writeFile(tag, text);
        }
    }

    static synchronized void writeFile(String tag, String text) {
        File dir = new File(CoreManager.getContext().getFilesDir(), "log");
        // If the directory neither exists nor can be made, the entry is dropped without any log
        // line.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        // Opens the file in append mode for each entry; an entry is a timestamp line followed by
        // the text.
        try (FileWriter writer = new FileWriter(new File(dir, tag + ".txt"), true)) {
            writer.write(time + '\n' + text + '\n');
        } catch (IOException e) {
            Log.w(tag, "log file write failed", e);
        }
    }
}
