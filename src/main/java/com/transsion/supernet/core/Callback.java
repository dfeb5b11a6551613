/*
 * Receives the outcome of Call.enqueue: either a response or an IOException.
 */
package com.transsion.supernet.core;

import java.io.IOException;

public interface Callback {
    void onResponse(HttpResponse response);

    void onFailure(IOException e);
}
