/*
 * Holds two analytics limits and an enabled flag; the getters reset bad limits to 10, keeping a
 * cache size of 0 but not an event count of 0.
 */
package com.transsion.analytics;

public class AnalyticsConfig {
    public int maxCacheSize = 10;
    public int maxEventCount = 10;

    public int getMaxCacheSize() {
        if (maxCacheSize < 0) {
            maxCacheSize = 10;
        }
        return maxCacheSize;
    }

    public int getMaxEventCount() {
        if (maxEventCount <= 0) {
            maxEventCount = 10;
        }
        return maxEventCount;
    }

    public boolean enabled = true;
}
