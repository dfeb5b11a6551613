/*
 * Plain holder of one request's settings. Its fields are package-private, so the builder and
 * RequestFactory in this package set and read them directly, while other packages use the getters.
 */
package com.transsion.http.config;

import android.content.Context;

import com.transsion.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * The settings of one request, filled in by its builder (HttpConfig).
 */
public class HttpConfigHolder {
    final String method;
    private final Context context;
    String url;
    /**
     * Timeouts are in milliseconds; 15000 is the default when the builder never sets one.
     */
    int connectTimeout = 15000;
    int readTimeout = 15000;
    /**
     * Insertion order is kept, so headers are set on the connection in the order they were added.
     */
    final Map<String, String> headers = new LinkedHashMap<>();
    SSLSocketFactory sslSocketFactory;
    boolean useCache;
    String content;
    /**
     * Defaults to reading the body; only HttpStack.readBytes turns it off.
     */
    boolean readBytes = true;

    HttpConfigHolder(Context context, String method) {
        this.context = context;
        this.method = method;
    }

    /** The builder's context, else the one CoreManager was given, else null (no disk cache). */
    public Context getContext() {
        if (context != null) {
            return context;
        }
        return CoreManager.isInitialized() ? CoreManager.getContext() : null;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public String getContent() {
        return content;
    }

    public boolean isReadBytes() {
        return readBytes;
    }
}
