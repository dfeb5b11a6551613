package com.zero.mediation.util;

/**
 * The platform's HTTP user agent ("Dalvik/... (Linux; U; Android ...)"), "" when unknown.
 */
public class UserAgentUtil {

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }
}
