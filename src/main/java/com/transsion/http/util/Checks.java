/*
 * Assertion helper: checkTrue throws AssertionError carrying the given message when its condition
 * is false.
 */
package com.transsion.http.util;

public class Checks {

    public static void checkTrue(boolean result, String msg) {
        if (!result) {
            throw new AssertionError(msg);
        }
    }
}
