/*
 * Calls SystemProperties.get through reflection and passes def to that call too, so an unset key
 * yields def; any reflection failure also yields def.
 */
package com.transsion.core.device;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties.
 */
public class SystemPropertyUtils {

    /** The property's value, or def when it is unset or cannot be read. */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
