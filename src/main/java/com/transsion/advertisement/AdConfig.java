/*
 * Holds process-wide ad settings in static fields: a cache duration that debug setup can shorten
 * to 10 minutes, a fixed maximum age, and a flag that init sets.
 */
package com.transsion.advertisement;

import java.util.concurrent.TimeUnit;

public class AdConfig {
  private static long cacheDuration;
  private static long maxAge;
  public static volatile boolean initialized;

  static {
    // Five hours is 18,000,000 ms, and the twenty days below are 1,728,000,000 ms.
    cacheDuration = TimeUnit.HOURS.toMillis(5);
    maxAge = TimeUnit.DAYS.toMillis(20);
  }

  public static long getCacheDuration() {
    return cacheDuration;
  }

  public static void setCacheDuration(long cacheDuration) {
    AdConfig.cacheDuration = cacheDuration;
  }

  public static long getMaxAge() {
    return maxAge;
  }
}
