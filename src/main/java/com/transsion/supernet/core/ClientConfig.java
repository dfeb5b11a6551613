/*
 * Holds the client settings copied from a ClientConfigBuilder: base URL, timeouts, default
 * headers, TLS setup, logging and cache options. The constructor is the only place where the TLS
 * socket factory is decided. A factory supplied by the builder is used as given; otherwise one is
 * built from the platform's default trust manager. HttpClient and the call factory read these
 * values through the getters. No setters are shown, but the headers map is the builder's own
 * instance, and getBaseUrl may overwrite the stored URL.
 */
package com.transsion.supernet.core;

import com.transsion.supernet.config.LogConfig;
import com.transsion.supernet.util.HeaderMap;

import java.io.File;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.Util;
import okhttp3.internal.platform.Platform;

public final class ClientConfig {
    private String baseUrl;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    private LogConfig debugConfig;
    private HeaderMap<String, String> headers;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;
    /**
     * Volatile, so every thread calling HttpClient.send sees the current value; send returns the
     * disabled call whenever this reads false.
     */
    private volatile Boolean enabled = true;
    private Logger logger;

    private long cacheBytes;
    private File cacheDir;


    ClientConfig(ClientConfigBuilder builder) {
        this.baseUrl = builder.baseUrl;
        this.connectTimeout = builder.connectTimeout;
        this.debugConfig = builder.debugConfig;
        // Plain reference assignment, so this config and its builder share one map and later puts
        // through either are visible to both.
        this.headers = builder.headers;
        this.writeTimeout = builder.writeTimeout;
        this.readTimeout = builder.readTimeout;
        this.hostnameVerifier = builder.hostnameVerifier;
        if (builder.sslSocketFactory != null) {
            this.sslSocketFactory = builder.sslSocketFactory;
            // Hands the supplied factory to OkHttp's platform hook so it can be configured for the
            // current runtime.
            Platform.get().configureSslSocketFactory(sslSocketFactory);
        } else {
            // With no factory supplied, builds one that trusts the system's default certificate
            // authorities.
            this.sslSocketFactory = createSslSocketFactory(Util.platformTrustManager());
        }
        this.logger = builder.logger;
        this.cacheBytes = builder.cacheBytes;
        this.cacheDir = builder.cacheDir;
    }

    /**
     * Returns a socket factory for TLS connections, initialized with the given trust manager.
     */
    private static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sc = Platform.get().getSSLContext();
            // Null key managers and a null random source let the context use its defaults; only
            // the trust manager is given explicitly.
            sc.init(null, new TrustManager[]{trustManager}, null);
            return sc.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw Util.assertionError("No System TLS", e); // The system has no TLS. Just give up.
        }
    }


    /**
     * Package-private, unlike the other timeout getters, so only code in this package reads the
     * connect timeout.
     */
    long getConnectTimeout() {
        return this.connectTimeout;
    }

    public long getReadTimeout() {
        return this.readTimeout;
    }

    public long getWriteTimeout() {
        return this.writeTimeout;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public LogConfig getDebugConfig() {
        return debugConfig;
    }

    public HeaderMap<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * When debug is on and the debug config has a non-null tag, the tag is written into baseUrl
     * and returned in place of the configured URL.
     */
    public String getBaseUrl() {
        if (this.debugConfig.isDebug() && this.debugConfig.getTag() != null) {
            this.baseUrl = this.debugConfig.getTag();
        }
        return baseUrl;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public long getCacheBytes() {
        return cacheBytes;
    }


}
