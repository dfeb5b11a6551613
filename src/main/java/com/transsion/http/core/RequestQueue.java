/*
 * Request builder fixed to POST. It has no context, so the holder falls back to the CoreManager
 * context for the disk cache.
 */
package com.transsion.http.core;

import com.transsion.http.config.HttpConfig;

/**
 * Builds a POST request with a text body (HttpFactory.newCacheProvider).
 */
public class RequestQueue extends HttpConfig<RequestQueue> {

    public RequestQueue() {
        super(null, "POST");
    }

    /** The request body, sent as UTF-8. */
    public RequestQueue content(String content) {
        setContent(content);
        return this;
    }
}
