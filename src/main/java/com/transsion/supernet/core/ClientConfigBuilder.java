/*
 * Mutable builder whose package-visible fields are copied by ClientConfig's constructor. Every
 * setter returns this, so calls can be chained. Defaults are a connect timeout of 8, read and
 * write timeouts of 10, a cache size of -1, debug off and no base URL.
 */
package com.transsion.supernet.core;

import com.transsion.supernet.config.LogConfig;
import com.transsion.supernet.util.HeaderMap;
import com.transsion.supernet.util.SslUtils;

import java.io.File;
import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class ClientConfigBuilder {
    String baseUrl;
    long connectTimeout = 8L;
    long readTimeout = 10L;
    long writeTimeout = 10L;
    HeaderMap<String, String> headers = new HeaderMap<>();
    /**
     * Debug is off with a null tag, so ClientConfig.getBaseUrl keeps the configured base URL.
     */
    LogConfig debugConfig = new LogConfig(false, 1, null);
    SSLSocketFactory sslSocketFactory;
    HostnameVerifier hostnameVerifier;
    Logger logger;
    long cacheBytes = -1;
    File cacheDir;

    public ClientConfigBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public ClientConfigBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    @Deprecated
    public ClientConfigBuilder setSslCertificates(InputStream... certificates) {
        // Fails immediately when the certificates yield no factory, instead of letting
        // ClientConfig fall back to the system trust manager.
        SSLSocketFactory factory = SslUtils.createSocketFactory(certificates);
        if (factory == null) {
            throw new NullPointerException("sslSocketFactory == null");
        }
        this.sslSocketFactory = factory;
        return this;
    }

    /**
     * Replaces any earlier verifier, so only the host list from the last call is kept.
     */
    public ClientConfigBuilder setVerifiedHosts(String[] verifiedHosts) {
        this.hostnameVerifier = SslUtils.createHostnameVerifier(verifiedHosts);
        return this;
    }

    public ClientConfigBuilder setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public ClientConfigBuilder addHeader(String key, String value) {
        // Only the key is checked; a null value is passed to the map unchanged.
        if (key == null) {
            throw new IllegalArgumentException("key can't be null");
        }
        this.headers.put(key, value);
        return this;
    }

    public ClientConfigBuilder setCacheBytes(long cacheBytes) {
        this.cacheBytes = cacheBytes;
        return this;
    }

    public ClientConfigBuilder setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    /**
     * Every call creates a new ClientConfig, but all of them share this builder's headers map.
     */
    public ClientConfig build() {
        return new ClientConfig(this);
    }
}
