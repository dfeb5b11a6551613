/*
 * Writes debug-only log lines to Android's Log, tagging each with the calling file, line and
 * method. Each message is first handed to every registered LogFilter; nothing happens unless DEBUG
 * is set.
 */
package com.transsion.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    public static String TAG;
    public static boolean DEBUG;
    private static List<LogFilter> filters = new ArrayList<>();

    private static String getStackTrace() {
        // Index 4 skips the stack walk's own frames, this helper and the public log method, so the
        // trace names the code that called info, debug, warn or error; calling this helper from
        // elsewhere shifts the frame.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        return "[" + TAG + "](" + element.getFileName() + ":" + element.getLineNumber() + ")." + element.getMethodName() + "()";
    }

    public static void info(String info){
        if(DEBUG){
            String trace = getStackTrace();
            for (LogFilter filter : filters){
                filter.log(Log.INFO, trace, info);
            }
            Log.i(trace, info);
        }
    }

    public static void debug(String info){
        if(DEBUG){
            String trace = getStackTrace();
            for (LogFilter filter : filters){
                filter.log(Log.DEBUG, trace, info);
            }
            Log.d(trace, info);
        }
    }

    public static void warn(String info){
        if(DEBUG){
            String trace = getStackTrace();
            for (LogFilter filter : filters){
                filter.log(Log.WARN, trace, info);
            }
            Log.w(trace, info);
        }
    }

    public static void error(String info, Throwable throwable){
        if(DEBUG){
            String trace = getStackTrace();
            for (LogFilter filter : filters){
                filter.log(Log.ERROR, trace, info);
            }
            Log.e(trace, info, throwable);
        }
    }
}
