/*
 * Abstract handle for one request that either runs synchronously or reports to a Callback.
 * DisabledCall is one shared instance that fails every call without doing any network work.
 */
package com.transsion.supernet.core;

import java.io.IOException;

public abstract class Call {
    public abstract HttpResponse execute() throws IOException;

    public abstract void enqueue(Callback callback);

    static class DisabledCall extends Call {
        /**
         * Single shared instance that HttpClient returns whenever the config reports itself
         * disabled.
         */
        protected static final Call DISABLED = new DisabledCall();

        @Override
        public void enqueue(Callback callback) {
            // Reports the failure at once on the calling thread rather than later through a
            // dispatcher.
            callback.onFailure(new IOException("HttpClient is disable"));

        }

        @Override
        public HttpResponse execute() throws IOException{
            throw new IOException("HttpClient is disable");
        }
    }
}
