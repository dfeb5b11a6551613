/*
 * Supplies the SDK version and a Splash store that gets, saves and clears IAdBean items by string
 * key.
 */
package com.zero.ta.common.adapter.data;

/**
 * 网络数据获取接口
 *
 */

public interface IDataInterface {

    public static interface Splash{
        <T extends IAdBean> T getSplashItem(String key);

        <T extends IAdBean> void saveSplashItem(String key, T data);

        void cleanSplashItem(String key);

    }

    String getSdkVersion();

    Splash getSplash();
}
