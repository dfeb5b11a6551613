package com.zero.ta.common.validation;

/**
 * Comparison is exact, so surrounding whitespace makes an id valid.
 */
public class IdValidator {
    // "-1001" is the one id treated as invalid.
    public static boolean isValid(String id) {
        return !id.equals("-1001");
    }
}
