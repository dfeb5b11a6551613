/*
 * Chooses the ad server base URL from a static mode: 1 gives the test host on port 90, while 0 or
 * any other value gives the production HTTPS host.
 */
package com.zero.adx.config;

public class ServerConfig {
    /**
     * Starts at 0 (production); ExistsCheck.setTestMode switches it.
     */
    private static int appModle = 0;

    public static int getAppModle() {
        return appModle;
    }

    public static void setAppModle(int appModle) {
        ServerConfig.appModle = appModle;
    }

    public static String getServerUrl() {
        switch (getAppModle()) {
            case 0:
                return "https://api.ads.example";
            case 1:
                return "http://test.ads.example:90";

        }
        return "https://api.ads.example";
    }
}
