/*
 * Groups SDK-wide constants: ad type codes, ad network ids, source-retained marker annotations and
 * a mutable LITE flag.
 */
package com.zero.common.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

    public static boolean LITE;
    /**
     * 广告类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdTypeInt {
    }

    /**
     * 广告来源
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdSourceInt {
    }

    /**
     * Ad type codes; -1 is the unknown value.
     */
    public interface AdType {
        int UNKNOW = -1;
        int BANNER = 1;
        int INTERSTITIAL = 2;
        int NATIVE = 3;
        int NATIVE_BANNER = 4;
        int ENTIRETY = 5;
    }

    /**
     * Network ids, as kept in TrackInfor.nwId and sent as nw.
     */
    public interface AllianceType {
        int TAN = 1;
        int ADMOB = 2;
        int FAN = 3;
        int ADX = 4;
        int STARTAPP = 5;
        int CRITEO = 6;
        int MOPUB = 7;
    }
}
