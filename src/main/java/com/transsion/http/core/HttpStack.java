/*
 * Request builder fixed to GET, whose one extra setting decides whether the response body is read.
 */
package com.transsion.http.core;

import android.content.Context;

import com.transsion.http.config.HttpConfig;

/**
 * Builds a GET request for raw bytes, such as an image (HttpFactory.newHttpStack).
 */
public class HttpStack extends HttpConfig<HttpStack> {

    public HttpStack(Context context) {
        super(context, "GET");
    }

    /** Whether the response body is read and handed on (the default); false hands on no body. */
    public HttpStack readBytes(boolean readBytes) {
        // With false the loader gets null bytes, and nothing is cached.
        setReadBytes(readBytes);
        return this;
    }
}
