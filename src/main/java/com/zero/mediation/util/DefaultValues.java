/*
 * One static getter returning an empty string literal as the shared placeholder.
 */
package com.zero.mediation.util;

/**
 * Values sent in place of what the SDK does not collect.
 */
public class DefaultValues {

    public static String getEmptyString() {
        return "";
    }
}
