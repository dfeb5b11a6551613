/*
 * Mutable static defaults: a track URL key and a cache expiry of 1000 × 60 × 60 = 3,600,000 ms,
 * one hour.
 */
package com.zero.adx.config;

public class Constants2 {
    public static String trackUrlKey = "track_url";
    public static long cacheExpiryMillis = 1000L * 60 * 60;
}
