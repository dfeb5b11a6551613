/*
 * Looks the user agent up lazily on the first call and keeps it in a static field, so later calls
 * return the stored string without asking WebSettings again.
 */
package com.zero.ta.common.util;

import android.webkit.WebSettings;

import com.transsion.core.CoreManager;

/**
 * The device's web user agent, sent with ad requests. Read once; the system property http.agent
 * stands in where no WebView is available.
 */
public class UserAgentUtils {
    private static String userAgent;

    /**
     * Synchronized so that concurrent first calls run the lookup only once.
     */
    public static synchronized String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(CoreManager.getContext());
            } catch (Throwable e) {
                Loggers.sdkLogger.debug("default user agent unavailable: " + e);
            }
            // An empty string counts as a failed lookup. The fallback's default is empty, so the
            // field is non-null from then on and the lookup is never retried.
            if (userAgent == null || userAgent.length() == 0) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }
}
