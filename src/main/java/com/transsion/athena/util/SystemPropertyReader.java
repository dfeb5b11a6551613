/*
 * Reads a long system property by loading android.os.SystemProperties through the context's class
 * loader and calling its getLong method by reflection. It returns the default value when the
 * lookup fails.
 */
package com.transsion.athena.util;

import android.content.Context;

import java.lang.reflect.Method;

public final class SystemPropertyReader {

    public static Long getSystemLong(Context context, String key, long def) {
        Long result = def;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getLong", new Class[]{String.class, Long.TYPE});
            // getLong is static, so invoke ignores the receiver passed as the first argument.
            result = (Long) method.invoke(SystemProperties, new Object[]{new String(key), new Long(def)});
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            result = def;
        }

        return result;
    }

}
