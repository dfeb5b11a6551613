/*
 * Single-method logging sink; DEFAULT forwards each message to OkHttp's platform logger at level 4
 * with no throwable.
 */
package com.transsion.supernet.core;

import okhttp3.internal.platform.Platform;

public interface Logger {
    void log(String message);


    Logger DEFAULT = new Logger() {
        @Override
        public void log(String message) {
            Platform.get().log(4, message, null);
        }
    };
}
