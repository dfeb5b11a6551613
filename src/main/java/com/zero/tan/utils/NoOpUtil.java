package com.zero.tan.utils;

/**
 * 空实现的方法
 */
public final class NoOpUtil {

    /**
     * 空方法，该方法不做任何事情
     */
    public static void noOp(String arg,String arg2,String arg3,String arg4){

    }
}
