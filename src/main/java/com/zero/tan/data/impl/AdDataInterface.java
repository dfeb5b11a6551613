/*
 * Lazily created singleton that hands out the splash cache singleton and reports the SDK version
 * string, the same one RequestBuilder sends as sdk_version.
 */
package com.zero.tan.data.impl;

import com.zero.ta.common.adapter.data.IDataInterface;

/**
 * @Description: 具体逻辑实现
 */

public class AdDataInterface implements IDataInterface{
    private static AdDataInterface instance;

    @Override public Splash getSplash() {
        return SplashCache.getInstance();
    }

    public synchronized static AdDataInterface getInstance(){
        if (instance == null) {
            instance = new AdDataInterface();
        }
        return instance;
    }

    @Override
    public String getSdkVersion() {
        return "3.3.0.17";
    }
}
