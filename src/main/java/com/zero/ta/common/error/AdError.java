/*
 * Immutable pair of code and message, with a fixed catalogue of shared constants. Several names
 * are aliases bound to one object, so NO_AD == NO_FILL holds and both carry 9003. The class does
 * not override equals, so errors compare by reference. A new AdError(9003, ...) is neither == nor
 * equal to NO_FILL, so errors built elsewhere should be compared through getErrorCode.
 */
package com.zero.ta.common.error;

/**
 * An ad error: a code and a message. The constants are the errors both sources (tan and adx)
 * report; names that mean the same error share one instance.
 */
public class AdError {

    public static final AdError NETWORK_ERROR = new AdError(9000, "Network Error");
    /**
     * These are aliases, not copies: reading NETWORK_UNAVAILABLE or NO_NETWORK yields the 9000
     * object itself.
     */
    public static final AdError NETWORK_UNAVAILABLE = NETWORK_ERROR;
    public static final AdError NO_NETWORK = NETWORK_ERROR;

    public static final AdError SENSITIVE_CONTENT = new AdError(9001, "Sensitive AD");
    public static final AdError AD_FILTERED = SENSITIVE_CONTENT;

    public static final AdError NO_FILL = new AdError(9003, "No fill, ads list is empty");
    public static final AdError NO_AD = NO_FILL;
    public static final AdError EMPTY_AD_LIST = NO_FILL;
    public static final AdError AD_ITEM_EMPTY = NO_FILL;

    public static final AdError ILLEGAL_DATA = new AdError(9004, "Ad data is illegal");
    public static final AdError EMPTY_RESPONSE = new AdError(9006, "http response is empty");
    public static final AdError NO_CACHED_AD = new AdError(9008, "No cached ad");
    public static final AdError PLACEMENT_ID_MISMATCH = new AdError(9011, "Placement id of the response differs from the request");
    public static final AdError NO_AD_TO_SHOW = new AdError(9012, "No ad is loaded to show");
    public static final AdError NO_AD_VIEW = new AdError(9013, "Ad view is empty");
    public static final AdError EMPTY_VIEW = NO_AD_VIEW;
    public static final AdError AD_DISABLED = new AdError(9014, "Ad request is disabled");
    public static final AdError REQUEST_DISABLED = AD_DISABLED;
    public static final AdError NATIVE_LOAD_FAILED = new AdError(9015, "Native ad load failed");

    /**
     * Final fields and no setters keep each shared constant unchanged for every caller.
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
