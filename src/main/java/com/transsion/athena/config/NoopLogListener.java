/*
 * Discards every log event. Config uses it as the default listener.
 */
package com.transsion.athena.config;

final class NoopLogListener implements LogListener {
    @Override public final void onEvent(final int category, final int code, final String value) {}
}
