/*
 * Preset config for GET calls, passing null and "GET" to HttpConfig's constructor.
 */
package com.transsion.http.builder;

import com.transsion.http.config.HttpConfig;

/**
 * Builds a GET request (HttpFactory.newDelivery).
 */
public class DefaultDelivery extends HttpConfig<DefaultDelivery> {

    public DefaultDelivery() {
        super(null, "GET");
    }
}
