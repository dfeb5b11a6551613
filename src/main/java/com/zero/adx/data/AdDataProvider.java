/*
 * Lazily created singleton that serves the splash cache singleton as its Splash data source and
 * reports a fixed SDK version string.
 */
package com.zero.adx.data;

import com.zero.ta.common.adapter.data.IDataInterface;

public class AdDataProvider implements IDataInterface {

    private static AdDataProvider instance;

    @Override
    public IDataInterface.Splash getSplash() {
        return SplashCache.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdDataProvider getInstance() {
        if (instance == null) {
            instance = new AdDataProvider();
        }
        return instance;
    }

    @Override
    public String getSdkVersion() {
        return "2.0.1.8";
    }
}
