/*
 * Keeps a shared list of four-character prefixes cut from integer ids, skipping any that are
 * already present. The copy-on-write list lets other threads add while containsPrefix iterates.
 */
package com.transsion.athena.config;

import android.util.Log;

import com.transsion.athena.util.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PrefixFilter {
    private static CopyOnWriteArrayList<Integer> prefixes;

    static {
        prefixes = new CopyOnWriteArrayList<>();
    }


    public static void addPrefix(int prefix) {
        // Cuts the first four characters of the decimal text, so 12345678 gives 1234 and -123456
        // gives -123. Ids shorter than four characters throw StringIndexOutOfBoundsException.
        String prefixStr = String.valueOf(prefix).substring(0,4);
        if (!containsPrefix(prefixStr)) {
            prefixes.add(Integer.parseInt(prefixStr));
        }
    }

    public static boolean containsPrefix(String prefix) {
        int p = 0;
        try {
            // Text that does not parse is logged and then compared as 0.
            p = Integer.parseInt(prefix);
        } catch (Throwable e) {
            NetworkUtils.logger.error(Log.getStackTraceString(e));
        }
        for (Integer value : prefixes) {
            if (value == p) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so changes made through it affect containsPrefix.
     */
    public static CopyOnWriteArrayList<Integer> getPrefixes() {
        return prefixes;
    }

}
