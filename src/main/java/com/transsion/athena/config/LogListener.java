package com.transsion.athena.config;

/**
 * A listener for Athena log event.
 */
public interface LogListener {

    /**
     * Athena log event callback.
     *
     * @param category category type
     * @param code     log code
     * @param value    log content
     */
    void onEvent(int category, int code, String value);
}
