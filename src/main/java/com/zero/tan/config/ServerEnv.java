/*
 * Maps the stored app mode to the ad server base URL: 0 is production, 1 is test, 2 is dev, and 3
 * and 4 are the same dev host on port 90. Any other mode yields the production URL, as does the
 * default 0 before setAppModle is called.
 */
package com.zero.tan.config;

public class ServerEnv {
  private static int appMode;

  public static int getAppModle() {
    return appMode;
  }

  public static void setAppModle(int appModle) {
    appMode = appModle;
  }

  public static String getServerUrl() {
    String serverUrl = null;
    switch (getAppModle()) {
      // PROD
      case 0:
        serverUrl = "https://api.adserver.example/tad/v2";
        break;

      // TEST
      case 1:
        serverUrl = "http://test2.adserver.example/tad/v2";
        break;

      // DEV
      case 2:
        serverUrl = "http://dev.adserver.example/tad/v2";
        break;

      case 3:
        serverUrl = "http://dev.adserver.example:90/tad/v2";
        break;

      case 4:
        serverUrl = "http://dev.adserver.example:90/tad/v2";
        break;

      default:
        serverUrl = "https://api.adserver.example/tad/v2";
        break;
    }
    return serverUrl;
  }
}
