/*
 * Classifies the device from system properties read through FileUtil. The board platform is
 * matched by its prefix, and the radio multi-SIM setting by exact match against dsds, dsda or
 * tsts.
 */
package com.almetor.filemanager.util;

import android.text.TextUtils;

public class PlatformUtils
{
    public static boolean isSpreadtrumPlatform() {
        final String systemPropertyOrEmpty = FileUtil.getSystemPropertyOrEmpty("ro.board.platform");
        // An empty property never matches. A value such as sp9863a matches through the sp prefix,
        // and sc values match too.
        return !TextUtils.isEmpty((CharSequence)systemPropertyOrEmpty) && (systemPropertyOrEmpty.startsWith("sc") || systemPropertyOrEmpty.startsWith("sp"));
    }
    
    public static boolean isQualcommPlatform() {
        final String systemPropertyOrEmpty = FileUtil.getSystemPropertyOrEmpty("ro.board.platform");
        return !TextUtils.isEmpty((CharSequence)systemPropertyOrEmpty) && systemPropertyOrEmpty.startsWith("msm");
    }
    
    public static boolean isMultiSimConfig() {
        final String systemPropertyOrEmpty = FileUtil.getSystemPropertyOrEmpty("persist.radio.multisim.config");
        // TextUtils.equals gives false for an empty or different value, so only these three exact
        // strings count as multi-SIM.
        return TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"dsds") || TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"dsda") || TextUtils.equals((CharSequence)systemPropertyOrEmpty, (CharSequence)"tsts");
    }
}
