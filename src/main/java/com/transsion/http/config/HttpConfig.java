/*
 * Fluent builder base for one HTTP request. Every setter writes into a single HttpConfigHolder and
 * returns the concrete builder, so a subclass's own setters can chain after the shared ones. build
 * hands this builder to a new HttpDispatcher, which reads the holder when the request runs.
 */
package com.transsion.http.config;

import android.content.Context;

import com.transsion.http.HttpDispatcher;
import com.transsion.http.log.LoggerProvider;

import javax.net.ssl.SSLSocketFactory;

/**
 * The settings every request builder shares; each returns the concrete builder T, so the
 * builder's own settings can follow. build() gives the dispatcher that runs the request.
 */
public abstract class HttpConfig<T extends HttpConfig<T>> {
    protected final HttpConfigHolder holder;

    protected HttpConfig(Context context, String method) {
        holder = new HttpConfigHolder(context, method);
    }

    @SuppressWarnings("unchecked")
    protected final T self() {
        // This unchecked cast holds only while each subclass declares itself as T, as HttpStack
        // and RequestQueue do.
        return (T) this;
    }

    public T url(String url) {
        holder.url = url;
        return self();
    }

    public T connectTimeout(int millis) {
        holder.connectTimeout = millis;
        return self();
    }

    public T readTimeout(int millis) {
        holder.readTimeout = millis;
        return self();
    }

    public T addHeader(String name, String value) {
        // A second header with the same name replaces the first value.
        holder.headers.put(name, value);
        return self();
    }

    /** Turns the HTTP library's log on or off. */
    public T debug(boolean debug) {
        // Switches the shared logger, so it affects every request, not only this one.
        LoggerProvider.logger.setEnabled(debug);
        return self();
    }

    /** The socket factory of an https request; null keeps the system's. */
    public T sslSocketFactory(SSLSocketFactory factory) {
        holder.sslSocketFactory = factory;
        return self();
    }

    /** Answers the request from the disk cache while a fresh entry is there, and fills it. */
    public T useCache(boolean useCache) {
        holder.useCache = useCache;
        return self();
    }

    protected void setContent(String content) {
        holder.content = content;
    }

    protected void setReadBytes(boolean readBytes) {
        holder.readBytes = readBytes;
    }

    public HttpConfigHolder getHolder() {
        return holder;
    }

    /**
     * Each call makes a new dispatcher over this same builder.
     */
    public HttpDispatcher build() {
        return new HttpDispatcher(this);
    }
}
