/*
 * Shared logger instances for the SDK, ADX and TAN areas, differing only in tag; each prints to
 * the log with file output turned off.
 */
package com.zero.ta.common.util;

import com.transsion.core.log.Logger;

/**
 * @ClassName: Loggers
 * @Description: 日志打印
 */

public class Loggers {

    public static Logger sdkLogger = new Logger.Builder().setTag("TA_SDK").setLogSwitch(true).setFileSwitch(false).build();
    public static Logger adxLogger = new Logger.Builder().setTag("TA_SDK_ADX").setLogSwitch(true).setFileSwitch(false).build();
    public static Logger tanLogger = new Logger.Builder().setTag("TA_SDK_TAN").setLogSwitch(true).setFileSwitch(false).build();
}
