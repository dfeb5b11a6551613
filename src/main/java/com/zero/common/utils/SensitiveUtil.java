/*
 * Tests text against a comma-separated keyword list stored under sensitive_keywords in the common
 * preferences, matching case-insensitively by substring.
 */
package com.zero.common.utils;

import android.text.TextUtils;

public class SensitiveUtil {
    public static final String TAG = "SensitiveUtil";

    /**
     * Content and each keyword are lower-cased and trimmed before contains, so keywords "foo, Bar"
     * flag "A bar here" through "bar". Empty content, an empty stored list and empty entries such
     * as those from ",," never match, and the first hit returns true.
     */
    public static boolean isSensitive(String content) {
        if (!TextUtils.isEmpty(content)) {
            String keywords = SpUtil.getInstance().getString("sensitive_keywords" ,"");
            AdLogUtil.Log().d(TAG, "Sensitive keywords is:=" + keywords);
            if (keywords.length() > 0) {
                String[] array = keywords.split(",");
                for (String word : array) {
                    if (!TextUtils.isEmpty(word)) {
                        boolean contain = content.toLowerCase().trim().contains(word.toLowerCase().trim());
                        if (contain) {
                            AdLogUtil.Log().e(TAG, "is sensitive ,word is: " + word);
                            AdLogUtil.Log().e(TAG, "is sensitive ,content is: " + content);
                            return true;
                        }
                    }
                }
            }
        }
        AdLogUtil.Log().d(TAG, "sensitive check is pass");
        return false;
    }
}
