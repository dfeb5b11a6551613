/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone using the English
 * locale.
 */
package com.zero.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatTime(long time) {
        // A new formatter per call means none is shared across threads; any exception is logged
        // and becomes an empty string.
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return dataFormat.format(new Date(time));
        } catch (Exception e) {
            AdLogUtil.Log().e("TimeUtil", "exception:" + e.getMessage());
            return "";
        }
    }

}
