/*
 * Holds one constant and its getter; a version change means editing SDK_VERSION.
 */
package com.zero.mediation.util;

/**
 * The mediation SDK's version, sent with its requests and events.
 */
public class CarrierUtil {
    private static final String SDK_VERSION = "1.5.0.4";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
