/*
 * Works out which ad source a class belongs to and hands out the shared factory for that source.
 * The static block looks up two marker classes by name once, when the class loads. getSourceType
 * returns 2 or 1 only when the class name has the matching package prefix and that marker was
 * found; otherwise it returns -1. getAdapter returns null for any other number, so
 * getDataInterface and getAthenaInterface then throw NullPointerException.
 */
package com.zero.ta.ad.bridge;

import com.zero.adx.adapter.AdxAdapterFactory;
import com.zero.ta.common.adapter.AdAdapterFactory;
import com.zero.ta.common.adapter.data.IAthenaInterface;
import com.zero.ta.common.adapter.data.IDataInterface;
import com.zero.tan.nativead.BannerAdFactory;

public class AdapterFactory {
    private static Class tanExistClass;
    private static Class adxExistClass;

    static {
        try {
            tanExistClass = Class.forName("com.zero.tan.exist.Exist");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            tanExistClass = null;
        }

        try {
            adxExistClass = Class.forName("com.zero.adx.exist.Exist");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            adxExistClass = null;
        }
    }

    public static int getSourceType(Class clazz) {
        // Example: a class under com.zero.ta.api.adx yields 2 only if the adx marker loaded. If it
        // did not, the tan prefix test fails too, giving -1.
        if (clazz.getName().startsWith("com.zero.ta.api.adx") && null != adxExistClass) {
            return 2;
        }
        if (clazz.getName().startsWith("com.zero.ta.api.tan") && null != tanExistClass) {
            return 1;
        }
        return -1;
    }

    public static AdAdapterFactory getAdapter(int sourceType) {
        if (sourceType == 2) {
            return AdxAdapterFactory.getInstance();
        } else if (sourceType == 1) {
            return BannerAdFactory.getInstance();
        }
        return null;
    }

    public static IDataInterface getDataInterface(int sourceType) {
        return getAdapter(sourceType).getDataInterface();
    }

    public static IAthenaInterface getAthenaInterface(int sourceType) {
        return getAdapter(sourceType).getAthenaInterface();
    }

}
