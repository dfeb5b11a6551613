/*
 * String suffixes for show, error, close and click; the fields are static but not final.
 */
package com.zero.ta.common.error;

public class EventSuffix {

    public static String SHOW_SUFFIX    ="_show";
    public static String ERROR_SUFFIX   ="_error";
    public static String CLOSE_SUFFIX   ="_close";
    public static String CLICK_SUFFIX   ="_click";
}
